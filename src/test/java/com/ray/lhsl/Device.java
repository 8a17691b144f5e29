package com.ray.lhsl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.dalritro.pmdg.sdk.SDKManager;
import com.qk.ad.sdk.utils.Constant;
import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Plays the device for a run under Robolectric: the server stand-in with both server settings
 * pointed at it, the game's MainActivity, the activities and started services the app asks for,
 * and the messages Unity receives.
 */
public class Device {
    /**
     * One server for every Device in this JVM, created on first use, so accounts and codes it
     * holds carry over from test to test.
     */
    private static StandInServer server;

    public final ActivityController<MainActivity> main;
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    /**
     * Both settings are reassigned on every call, not only when the server is created. A test that
     * points ServerConfig.serverUrls[0] elsewhere is undone by the next new Device. Synchronized
     * so two first calls can't create two servers.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        ServerConfig.serverUrls[0] = server.accountUrl();
        Constant.sConnectHostUrl = server.trackingUrl();
        return server;
    }

    public Device() throws Exception {
        server();
        // Android grants the manifest's (normal) permissions at install and creates its content
        // providers before anything else runs.
        Application app = RuntimeEnvironment.getApplication();
        // One lookup with both flags fills requestedPermissions and providers together.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // A new process holds no session; statics outlive a test here.
        GameSessionManager.getInstance().logout(app);
        // Built last, so MainActivity starts with permissions granted, providers in place and no
        // session.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Logs in as a guest through the account screens, as a player would; returns the uid. */
    public String loginAsGuest() {
        // Login must come before launch, because launch only picks up activities already started.
        SDKManager.getInstance().Login("Quick");
        AccountActivity account = launch(AccountActivity.class);
        // The account screens are fragments that appear only after the looper runs, so each view
        // is waited for before it is clicked.
        waitFor("register screen", () -> account.findViewById(R.id.back_container) != null);
        account.findViewById(R.id.back_container).performClick();
        waitFor("guest tips", () -> account.findViewById(R.id.guest_skip_button) != null);
        account.findViewById(R.id.guest_skip_button).performClick();
        waitFor("guest login", account::isFinishing);
        return GameSessionManager.getInstance().getLoginSession().getUserData().getUid();
    }

    public MainActivity activity() {
        return main.get();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What Unity received, one "object.method(arg)" a message. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Messages come back in the order they were logged under that tag. Each call builds a new
        // list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static boolean unityGot(String message) {
        return unity().contains(message);
    }

    /** Launches the next activity the app started, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
                launched.add(controller);
                return controller.get();
            }
        }
        return null;
    }

    /** Starts and stops the app's started services, as Android would. */
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && !services.containsKey(component.getClassName())) {
                try {
                    Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                    services.put(component.getClassName(), Robolectric.buildService(type, intent).create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Runs a launched activity's lifecycle to its end, as Android does after a finish. */
    public void end(Activity activity) {
        for (ActivityController<?> controller : launched) {
            // Matches by identity, and skips an activity already destroyed, so end followed by
            // close runs the lifecycle only once.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Launched activities end first, in launch order, and MainActivity last.
     */
    public void close() {
        for (ActivityController<?> controller : launched) {
            end(controller.get());
        }
        main.pause().stop().destroy();
    }
}
