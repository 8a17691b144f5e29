/*
 * Keeps four columns of a process line as strings; toString joins them with single spaces in the
 * order user, pid, ppid, name.
 */
package org.zenriro.logcat.process;

/** One line of the device's `ps` output. */
public class ProcessInfo {
    public String user;
    public String pid;
    public String ppid;
    public String name;

    public ProcessInfo(String user, String pid, String ppid, String name) {
        this.user = user;
        this.pid = pid;
        this.ppid = ppid;
        this.name = name;
    }

    @Override
    public String toString() {
        return user + " " + pid + " " + ppid + " " + name;
    }
}
