/*
 * Tagged logger: each instance keeps one tag and sends formatted messages to the matching
 * android.util.Log level. forTag creates a new instance on every call. print() writes at INFO
 * through Log.println.
 */
package lib.common.log;

import android.util.Log;

/**
 * Tagged logger of the SDK: Logger.forTag(tag).debug("format %s", args).
 */
public final class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void verbose(String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public void print(String format, Object... args) {
        Log.println(Log.INFO, tag, format(format, args));
    }

    /**
     * With arguments, debug("rssi %d", -60) logs "rssi -60", and a format that does not match its
     * arguments throws IllegalFormatException. String.valueOf turns a null format into "null".
     */
    private static String format(String format, Object... args) {
        // Messages without arguments are logged as they are, so a '%' in them needs no escaping.
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
