package com.Dorvadex.XposedModules.IgZoom;

import android.util.Log;

/**
 * Logger with the levels the hooks use, each written to the Android log under the logger's tag.
 */
public class LogcatLogger extends Logger {

    /**
     * Writes at info level under the logger's tag.
     */
    public void info(final String message) {
        Log.i(getTag(), decorate(message));
    }

    public void warn(final String message) {
        Log.w(getTag(), decorate(message));
    }

    /**
     * Same output as warn, under another name.
     */
    public void logWarning(final String message) {
        warn(message);
    }

    /**
     * Goes to debug level, not info.
     */
    public void log(final String message) {
        debug(message);
    }

    /**
     * With a throwable, log writes an error, not debug output.
     */
    public void log(final String message, final Throwable error) {
        errorWithException(message, error);
    }

    public void error(final String message, final Throwable error) {
        errorWithException(message, error);
    }
}
