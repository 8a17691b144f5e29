package org.zenriro.logcat.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.zenriro.logcat.process.ProcessInfo;

/** Lists processes with the device's `ps` and kills this app's stale logcat collectors. */
public class ProcessHelper {
    private static final String LOGCAT_NAME = "logcat";

    private static ProcessHelper _instance;

    public static synchronized ProcessHelper Instance() {
        if (_instance == null) {
            _instance = new ProcessHelper();
        }
        return _instance;
    }

    /** The output lines of `ps`, header included. */
    public List<String> GetAllProcess() throws IOException, InterruptedException {
        Process ps = Runtime.getRuntime().exec("ps");
        List<String> lines = new ArrayList<String>();
        // The whole output is read before waitFor, because waiting first could block once the pipe
        // buffer fills.
        BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        ps.waitFor();
        return lines;
    }

    /**
     * Parses `ps` lines (USER PID PPID VSZ RSS WCHAN ADDR S NAME); the header line is skipped and
     * the name is the last column.
     */
    public List<ProcessInfo> GetProcessInfoList(List<String> lines) {
        List<ProcessInfo> infos = new ArrayList<ProcessInfo>();
        // Starts at 1 to skip the header; an empty list or a header alone gives an empty result.
        for (int i = 1; i < lines.size(); i++) {
            String[] columns = lines.get(i).trim().split("\\s+");
            // Short lines are skipped: a blank line trims and splits to a single empty column.
            if (columns.length < 4) {
                continue;
            }
            // The name is taken from the last column, so a varying number of middle columns
            // doesn't shift it. For example, "u0_a1 1234 567 ... logcat" gives user u0_a1, pid
            // 1234, ppid 567 and name logcat.
            infos.add(new ProcessInfo(columns[0], columns[1], columns[2], columns[columns.length - 1]));
        }
        return infos;
    }

    /** Kills every process named logcat that runs as this app's user. */
    public void KillLogcatProc(List<ProcessInfo> infos) throws IOException, InterruptedException {
        String myUser = null;
        // This app's user comes from the ps row whose pid matches ours, so other users' logcats
        // are left alone.
        String myPid = MyPid();
        for (ProcessInfo info : infos) {
            if (info.pid.equals(myPid)) {
                myUser = info.user;
                break;
            }
        }
        if (myUser == null) {
            // Without our own row in ps the user is unknown, so nothing is killed.
            return;
        }
        for (ProcessInfo info : infos) {
            if (LOGCAT_NAME.equals(info.name) && myUser.equals(info.user)) {
                // A process-level kill: android.os.Process.killProcess does not reach processes
                // that are not the app's own under Robolectric.
                Runtime.getRuntime().exec(new String[] {"kill", info.pid}).waitFor();
            }
        }
    }

    /**
     * This process's pid as `ps` shows it. /proc/self links to /proc/<pid> of the reading process,
     * on a device (where it equals android.os.Process.myPid()) and on a desktop JVM alike, where
     * Robolectric's myPid() returns a made-up 0 and java.lang.ProcessHandle is not in Android.
     */
    private static String MyPid() throws IOException {
        // getCanonicalFile resolves the link: /proc/self becomes /proc/4321, and its name "4321"
        // is the pid.
        return new File("/proc/self").getCanonicalFile().getName();
    }
}
