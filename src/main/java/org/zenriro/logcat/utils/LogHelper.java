package org.zenriro.logcat.utils;

import android.content.Context;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The log folder, the running `logcat -f` collector and the service's own log. */
public class LogHelper {
    private static final String LOG_FOLDER = "logcat";
    private static final String SERVICE_LOG_NAME = "logservice.log";

    /**
     * Made lazily by Instance(); UnityPlayer.currentActivity must be set by the time of the first
     * call.
     */
    private static LogHelper _instance;

    /** Name of the log file the current collector writes (in GetLogPath()). */
    public String CurrentInstallLogName;
    public PowerManager.WakeLock PartialWakeLock;
    /** The device's logcat program (found on PATH). */
    public String LogcatProgram = "logcat";

    private final Context _context;
    // Set by the collector thread, read and cleared by the service's onDestroy.
    private volatile Process _logCollector;

    /**
     * Synchronized so two threads can't each build a helper.
     */
    public static synchronized LogHelper Instance() {
        if (_instance == null) {
            _instance = new LogHelper();
        }
        return _instance;
    }

    private LogHelper() {
        // Keeps the application context, which outlives the activity; a null currentActivity makes
        // this throw.
        _context = UnityPlayer.currentActivity.getApplicationContext();
        PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        PartialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "logcat:collector");
    }

    /** The log folder under the app's files, ending with a separator; made if missing. */
    public String GetLogPath() {
        File folder = new File(_context.getFilesDir(), LOG_FOLDER);
        // The result is ignored because mkdirs also returns false when the folder already exists.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /** Clears the device log buffer (`logcat -c`) and waits for it. */
    public void ClearLogCache() throws IOException, InterruptedException {
        // Waits for the clear to finish, so a collector started afterwards doesn't read the old
        // lines.
        Runtime.getRuntime().exec(new String[] {LogcatProgram, "-c"}).waitFor();
    }

    /** Starts `logcat -f <folder><new log name> -v time` and keeps it as the running collector. */
    public void CreateLogCollector() throws IOException {
        // Locale.US keeps ASCII digits in the name, e.g. log_yyyyMMdd_HHmmss.log. Two collectors
        // started in the same second get the same name.
        CurrentInstallLogName = "log_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        // The array form passes the path as one argument, with no shell splitting. "-v time" puts
        // a date and time before each line.
        _logCollector = Runtime.getRuntime().exec(new String[] {
                LogcatProgram, "-f", GetLogPath() + CurrentInstallLogName, "-v", "time"});
    }

    /** Stops the running collector, if any. */
    public void StopLogCollector() {
        // The field is read and cleared before destroy, so a later call finds null and does
        // nothing.
        Process collector = _logCollector;
        _logCollector = null;
        if (collector != null) {
            collector.destroy();
        }
    }

    /** Records whether the collector started a moment ago is writing its log file. */
    public void HandleLog() {
        // Copied once so that a StopLogCollector in between can't null it between the check and
        // exitValue.
        Process collector = _logCollector;
        File logFile = new File(GetLogPath() + CurrentInstallLogName);
        if (collector == null) {
            RecordLogServiceLog("log collector stopped before writing " + logFile);
            return;
        }
        try {
            // exitValue throws IllegalThreadStateException while the process runs, so reaching the
            // next line means it has already exited.
            int exitCode = collector.exitValue();
            RecordLogServiceLog("log collector exited with code " + exitCode + ", not writing " + logFile);
        } catch (IllegalThreadStateException stillRunning) {
            if (logFile.exists()) {
                RecordLogServiceLog("writing " + logFile);
            } else {
                RecordLogServiceLog("log collector running but " + logFile + " was not created");
            }
        }
    }

    /** Appends a timestamped line to the service's own log in the log folder; never throws. */
    public void RecordLogServiceLog(String text) {
        // SimpleDateFormat is not thread-safe, so one is made per call.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Append mode keeps earlier entries, and try-with-resources closes the writer even when
        // the write fails.
        try (FileWriter writer = new FileWriter(GetLogPath() + SERVICE_LOG_NAME, true)) {
            writer.write(time + " " + text + "\n");
        } catch (Exception e) {
            // Any failure, such as an unwritable folder, only prints the trace, so callers never
            // see an exception.
            e.printStackTrace();
        }
    }
}
