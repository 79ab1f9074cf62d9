/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and turns
 * throwables into text. describe builds the message and stack trace and recurses into each cause;
 * by default it escapes line breaks so an error logs as a single line, while callers building
 * multi-line reports pass false.
 */
package com.Dorvadex.XposedModules.IgZoom;

public class Logger {
	private String tag = "XposedZoomForInstagram";

	public Logger() {
		super();
	}
	
	public static String describe(final Throwable ex) {
        return describe(ex, true);
    }
    
    /**
     * A null throwable gives an empty string; each cause is described with the same encoding
     * choice.
     */
    public static String describe(final Throwable ex, final boolean encodeString) {
        if (ex == null) {
            return "";
        }
        String text = "Exception message: " + ex.getMessage();
        text = text + "\r\n\r\n Stack trace:";
        text += formatStackTrace(ex.getStackTrace(), false);
        if (ex.getCause() != null) {
            text += "\r\n\r\nInner exception:\r\n";
            text += describe(ex.getCause(), encodeString);
        }
        if (encodeString) {
            // CR and LF become the two-character sequences \r and \n, so the whole description
            // stays on one log line.
            return text.replace("\r", "\\r").replace("\n", "\\n");
        }
        return text;
    }
    
    /**
     * Joins frames with CRLF and no trailing break; an empty trace gives an empty string.
     */
    public static String formatStackTrace(final StackTraceElement[] stackTrace, final boolean encodeResult) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stackTrace.length; ++i) {
            if (i > 0) {
                builder.append("\r\n");
            }
            builder.append(stackTrace[i].toString());
        }
        if (encodeResult) {
            return builder.toString().replace("\r", "\\r").replace("\n", "\\n");
        }
        return builder.toString();
    }

	
	public String getTag() {
		return tag;
	}

	public void debug(final String message) {
		android.util.Log.d(tag, decorate(message));
	}

	public void errorWithException(final String message, final Throwable error) {
		android.util.Log.e(tag, decorate(message) + lineBreak() + describe(error));
	}

	public String lineBreak() {
		// Returns the escaped text \r\n rather than real line breaks, matching the escaped
		// describe output it is joined with.
		return "\\r\\n";
	}

	public void error(final String message) {
		android.util.Log.e(tag, decorate(message));
	}

	/**
	 * Returns the message unchanged; debug, error and errorWithException all pass their message
	 * through here.
	 */
	public String decorate(final String message) {
		return message;
	}
}
