package com.ray.lhsl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalritro.pmdg.sdk.SDKManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game (an example, not a test): the server stand-in, MainActivity under Robolectric,
 * then Unity's part, the SDKManager calls named on the command line, each a method name followed
 * by its arguments, e.g. {@code Login Quick InitIronSrcSDK key LoadRewardAdVideo coins u1}.
 * It prints each message Unity receives and each activity the app starts.
 */
public class Start {
    public static void main(String[] args) {
        // JUnit creates Run itself, so the words go through a system property. Joining with
        // newlines lets split recover them. With no arguments the property is "", and the loop
        // stops at once.
        System.setProperty("start.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * Number of Unity messages already printed, so each report prints only new ones.
         */
        private int seen;

        @Test
        public void run() throws Exception {
            Device device = new Device();
            report(device);
            List<String> words = Arrays.asList(System.getProperty("start.calls").split("\n"));
            // Words after a method name are its arguments, and i skips past them. Too few words
            // ends in an IndexOutOfBoundsException.
            for (int i = 0; i < words.size() && !words.get(i).isEmpty(); ) {
                Method method = find(words.get(i));
                Object[] values = new Object[method.getParameterCount()];
                for (int p = 0; p < values.length; p++) {
                    String word = words.get(i + 1 + p);
                    // Boolean.valueOf gives false for any word other than "true", ignoring case.
                    values[p] = method.getParameterTypes()[p] == boolean.class ? Boolean.valueOf(word) : word;
                }
                System.out.println("> " + method.getName() + Arrays.toString(values));
                Object answer = method.invoke(SDKManager.getInstance(), values);
                if (answer != null) {
                    System.out.println("< " + answer);
                }
                i += 1 + values.length;
                report(device);
            }
            device.close();
        }

        /** The SDKManager method of that name whose parameters are all strings or booleans. */
        private static Method find(String name) {
            // getMethods has no set order, so with two qualifying overloads either may be chosen.
            // Overloads taking any other type are never chosen.
            for (Method method : SDKManager.class.getMethods()) {
                if (method.getName().equals(name) && Arrays.stream(method.getParameterTypes())
                        .allMatch(type -> type == String.class || type == boolean.class)) {
                    return method;
                }
            }
            throw new IllegalArgumentException("SDKManager has no call " + name);
        }

        /** Lets the app work for a moment, then prints what reached Unity and what it started. */
        private void report(Device device) throws InterruptedException {
            // About 1.5 s of idle rounds 50 ms apart. Each round also starts or stops services the
            // app asked for.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                Device.waitFor("idle", () -> true);
                device.runServices();
                Thread.sleep(50);
            }
            List<String> messages = Device.unity();
            for (; seen < messages.size(); seen++) {
                System.out.println("Unity got: " + messages.get(seen));
            }
            Application app = RuntimeEnvironment.getApplication();
            // Started activities are consumed here and printed, not launched. An implicit intent
            // prints its action.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("App started: " + (intent.getComponent() != null
                        ? intent.getComponent().getClassName() : intent.getAction()));
            }
        }
    }
}
