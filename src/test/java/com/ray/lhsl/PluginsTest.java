/*
 * Checks the game's plugin utilities under Robolectric, with a fresh Device for each test: the
 * restart alarm and process kill, network reachability and device strings, the chained crash
 * handler, and the logcat collector. The logcat tests look at real child processes of this JVM.
 * They list every process through ProcessHelper and keep those whose parent pid is ME. The
 * processHelper test starts real sleep processes and writes made-up ps lines that name them, so
 * the test can watch which ones a kill really ends.
 */
package com.ray.lhsl;

import static com.ray.lhsl.Device.unity;
import static com.ray.lhsl.Device.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvirio.Util.RestartUtil;
import com.talvirio.reachability.Reachability;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.zenriro.logcat.AndroidLogcatSdk;
import org.zenriro.logcat.process.ProcessInfo;
import org.zenriro.logcat.thread.LogCollectorThread;
import org.zenriro.logcat.utils.LogHelper;
import org.zenriro.logcat.utils.ProcessHelper;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * This JVM's pid as text, matched against the ppid column so that only processes started by
     * this run count. It is also written as the parent in the made-up ps lines.
     */
    private static final String ME = String.valueOf(ProcessHandle.current().pid());
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void close() {
        device.close();
    }

    /** Restart sets an alarm a second ahead that relaunches MainActivity, then ends the process. */
    @Test
    public void restart() {
        // Taken before restart runs, so an alarm set a second after restart's own clock reading
        // must be at least now + 1000.
        long now = System.currentTimeMillis();
        RestartUtil.getInstance().restart("");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(device.activity().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The upper bound leaves room for a slow run while still telling "a second ahead" apart
        // from a later time.
        assertTrue(alarm.triggerAtTime >= now + 1000 && alarm.triggerAtTime < now + 5000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // ShadowProcess records killProcess instead of ending the JVM, so the test goes on and can
        // check the pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Network none / Wi-Fi / mobile / present but unavailable; device and OS; a crash tells Unity, then the previous handler. */
    @Test
    public void reachabilityAndCrashHandler() throws Exception {
        ConnectivityManager cm = device.activity().getSystemService(ConnectivityManager.class);
        Reachability reachability = new Reachability();
        // Each row is {network type, or -1 for no active network; 1 if available, else 0; expected
        // status}. For example, {TYPE_WIFI, 0, 0} is a connected Wi-Fi network marked unavailable,
        // and it must report 0, the same as no network.
        int[][] cases = {{-1, 1, 0}, {ConnectivityManager.TYPE_WIFI, 1, 1}, {ConnectivityManager.TYPE_MOBILE, 1, 2},
                {ConnectivityManager.TYPE_WIFI, 0, 0}};
        for (int[] c : cases) {
            // Arguments are detailed state, type, subtype 0, isAvailable and state; a null active
            // network stands for "none".
            shadowOf(cm).setActiveNetworkInfo(c[0] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, c[1] == 1, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], reachability.getCurReachabilityStatus());
        }
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        assertEquals("Pixel 9 15", Reachability.getDevice() + " " + Reachability.getOS());

        // The JVM-wide default handler is saved and restored in finally so later tests don't
        // inherit this chain. The lambda set next becomes the previous handler that
        // initUncaughtException must pass throwables on to.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        Reachability.getInstance().initUncaughtException();
        try {
            Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
            thread.start();
            // join returns only after the thread has died, which follows the uncaught handler, so
            // both assertions below see its effects.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(unity().contains("CatchException_Object.OnCatchException(boom)"));
        assertEquals("boom", passedOn.get(0).getMessage());
    }

    /** The logcat collectors this JVM started, as the device's ps shows them. */
    private static List<ProcessInfo> collectors() {
        try {
            List<ProcessInfo> infos = ProcessHelper.Instance().GetProcessInfoList(ProcessHelper.Instance().GetAllProcess());
            // Keeps only entries named logcat whose parent is this JVM, so logcat processes from
            // the system or other runs are not counted.
            infos.removeIf(info -> !info.name.equals("logcat") || !info.ppid.equals(ME));
            return infos;
        } catch (Exception e) {
            // Checked failures become AssertionError so this can be called inside waitFor's
            // BooleanSupplier, which can't throw them.
            throw new AssertionError(e);
        }
    }

    /** EnableLogcat on (Init on demand) (service, log file, collector) and off (both stop). */
    @Test
    public void logcat() throws Exception {
        AndroidLogcatSdk sdk = AndroidLogcatSdk.getInstance();
        // Starts uninitialised, so the next assertion shows that EnableLogcat initialises on
        // demand.
        assertFalse(sdk.IsInit());
        sdk.EnableLogcat(true);
        assertTrue(sdk.IsInit() && sdk.IsEnabled());
        // Robolectric only records startService, so Device starts the requested service here.
        device.runServices();
        LogHelper log = LogHelper.Instance();
        File serviceLog = new File(log.GetLogPath(), "logservice.log");
        // GetLogFileName stays null until the collector has named its file, and that happens
        // asynchronously, so the test polls.
        waitFor("log file", () -> sdk.GetLogFileName() != null && new File(log.GetLogPath(), sdk.GetLogFileName()).exists());
        assertEquals(1, collectors().size());
        // The expected line joins the log path and file name directly, with no separator added by
        // the test.
        waitFor("HandleLog", () -> serviceLog.exists() && read(serviceLog).contains("writing " + log.GetLogPath() + sdk.GetLogFileName()));
        sdk.EnableLogcat(false);
        // Hands the stop request to Device, which destroys the service. The collector process then
        // has to go, so the test polls until none is left.
        device.runServices();
        waitFor("collector stopped", () -> collectors().isEmpty());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A logcat that can't be started is written to the service's own log instead of crashing; the wake lock is let go. */
    @Test
    public void logcatMissing() {
        LogHelper log = LogHelper.Instance();
        // LogcatProgram belongs to the shared LogHelper singleton, so it is put back in finally
        // for later tests.
        log.LogcatProgram = "logcat-missing";
        try {
            // run() is called on this thread, not start(), so the failure and its cleanup are over
            // before the assertions.
            new LogCollectorThread().run();
        } finally {
            log.LogcatProgram = "logcat";
        }
        assertFalse(log.PartialWakeLock.isHeld());
        assertTrue(read(Paths.get(log.GetLogPath(), "logservice.log").toFile()).contains("Cannot run program \"logcat-missing\""));
    }

    /** ps lines parse (header and short lines skipped); only logcat processes of this app's user are killed. */
    @Test
    public void processHelper() throws Exception {
        List<Process> running = new ArrayList<>();
        // A header, a line too short to parse, and one line for this JVM (user app, name java),
        // followed below by one line for each spawned process.
        List<String> lines = new ArrayList<>(List.of("USER PID PPID VSZ RSS WCHAN ADDR S NAME", "short line", "app " + ME + " 1 9 9 0 0 S java"));
        String[][] procs = {{"app", "logcat"}, {"other", "logcat"}, {"app", "sleep"}};
        for (String[] p : procs) {
            Process process = new ProcessBuilder("sleep", "60").start();
            running.add(process);
            lines.add(p[0] + " " + process.pid() + " " + ME + " 9 9 0 0 S " + p[1]);
        }
        try {
            ProcessHelper ps = ProcessHelper.Instance();
            List<ProcessInfo> infos = ps.GetProcessInfoList(lines);
            // Four entries: the JVM's line plus the three spawned ones; the header and the short
            // line are dropped.
            assertEquals(4, infos.size());
            assertEquals("app " + running.get(0).pid() + " " + ME + " logcat", infos.get(1).toString());
            // Without the entry whose pid is ME, the app logcat is still running after 200 ms, so
            // nothing is killed.
            ps.KillLogcatProc(infos.subList(1, 4));
            assertFalse(running.get(0).waitFor(200, TimeUnit.MILLISECONDS));
            // With the JVM's entry included, only app/logcat ends. other/logcat (another user) and
            // app/sleep (not logcat) stay alive.
            ps.KillLogcatProc(infos);
            assertTrue(running.get(0).waitFor(5, TimeUnit.SECONDS));
            assertFalse(running.get(1).waitFor(200, TimeUnit.MILLISECONDS));
            assertTrue(running.get(2).isAlive());
        } finally {
            // Ends every spawned sleep whatever the outcome, so no 60-second process is left
            // behind.
            running.forEach(Process::destroy);
        }
    }
}
