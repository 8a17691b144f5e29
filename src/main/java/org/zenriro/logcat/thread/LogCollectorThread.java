/*
 * Runs one log-collection pass on a named background thread while holding LogHelper's partial wake
 * lock. It clears the log cache, lists running processes and passes their info to KillLogcatProc.
 * It then starts a new collector and hands off to HandleLog. Any exception is printed and written
 * to the service's own log.
 */
package org.zenriro.logcat.thread;

import android.util.Log;

import java.util.List;

import org.zenriro.logcat.process.ProcessInfo;
import org.zenriro.logcat.utils.LogHelper;
import org.zenriro.logcat.utils.ProcessHelper;

public class LogCollectorThread extends Thread {
    public LogCollectorThread() {
        super("LogCollectorThread");
        Log.d("Unity","LogCollectorThread is create" );
    }
    @Override
    public void run() {
        try {
            // The wake lock is released in the finally, whether or not a step throws.
            LogHelper.Instance().PartialWakeLock.acquire();
            LogHelper.Instance().ClearLogCache();
            List<String> processes = ProcessHelper.Instance().GetAllProcess();

            List<ProcessInfo> infos = ProcessHelper.Instance().GetProcessInfoList(processes);

            ProcessHelper.Instance().KillLogcatProc(infos);

            LogHelper.Instance().CreateLogCollector();

            Thread.sleep(1000);    //wait 1s for the log collector to start.

            LogHelper.Instance().HandleLog();
        } catch(Exception e) {
            e.printStackTrace();
            LogHelper.Instance().RecordLogServiceLog(Log.getStackTraceString(e));
        } finally {
            // The check skips release when acquire threw before the lock was held; releasing an
            // unheld wake lock throws.
            if (LogHelper.Instance().PartialWakeLock.isHeld()) {
                LogHelper.Instance().PartialWakeLock.release();
            }
        }
    }
}
