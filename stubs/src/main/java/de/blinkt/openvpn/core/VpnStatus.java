// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's status bus: byte counts and log lines go out to the listeners.
 */
public class VpnStatus {
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    /** The last in, out, diffIn and diffOut. */
    private static long[] mlastByteCount = {0, 0, 0, 0};

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public static class LogItem {
        private final String message;

        LogItem(String message) {
            this.message = message;
        }

        /**
         * The context is ignored here. The engine's log items can hold a resource id that needs
         * it.
         */
        public String getString(Context context) {
            return message;
        }
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void addNotificationsListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static long[] getMlastByteCount() {
        return mlastByteCount;
    }

    /**
     * A byte count from the tunnel: the totals in and out since it came up.
     */
    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - mlastByteCount[0];
        long diffOut = out - mlastByteCount[1];
        mlastByteCount = new long[]{in, out, diffIn, diffOut};
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }
}
