package com.obsatro.navui.api.util;

/**
 * The Log class contains methods to add a simple logging facility to the
 * application. Each log level is guarded by a flag; logging through a level
 * whose flag is disabled is reported as an invalid use of this class.
 */
@SuppressWarnings("NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
public final class Log {

    /**
     * Flag to control all debug logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean D = true;

    /**
     * Flag to control all error logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean E = true;

    /**
     * Flag to control all warning logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean W = true;

    /**
     * Flag to control all information logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean I = true;

    /**
     * Flag to control all verbose logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean V = false;

    /**
     * Flag to control programming error logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean P = false;

    /**
     * Flag to control memory logging.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean MEM = false;

    /**
     * Flag to control logging of method entry.
     * This is associated with {@link #EXIT} of the same method.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean ENTRY = false;

    /**
     * Flag to control logging of method exit.
     * This is associated with {@link #ENTRY} of the same method.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean EXIT = false;

    /**
     * Debugging the Json object reading.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean JSON = false;

    /**
     * When set, an IllegalStateException is thrown in case the Log class is wrongly used.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean INVALID_LOG_EXCEPTION = false;

    /**
     * This is set to enable some internal logging for the reflection usage.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean REFLECTION_VERBOSE = false;

    /**
     * Flag to enable or disable msc logs.
     */
    @SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean MSC = D;

    /** Tag used for logs from inside the Log class. */
    public static final String LOG_INTERNAL_TAG = "Log";

    /**
     * Private constructor to make sure the class cannot be constructed. Throws
     * an AssertionError to prevent class accidentally being constructed from
     * within the class.
     */
    private Log() {
        // Do not allow instantiation.
        throw new AssertionError();
    }

    /**
     * Reports an invalid use of the Log class. This throws an IllegalStateException when
     * {@link #INVALID_LOG_EXCEPTION} is enabled, otherwise the message is logged as an error.
     *
     * @param exceptionMessage The exception message to log.
     */
    private static void failedValidityCheck(final String exceptionMessage) {
        // Throwing makes any call through a disabled level fail loudly in a test run; otherwise
        // the misuse only shows up in the log under the "Log" tag.
        if (INVALID_LOG_EXCEPTION) {
            throw new IllegalStateException(exceptionMessage);
        } else {
            // This goes straight to android.util.Log rather than to e() in this class, so the
            // report is written even when E is false and can never recurse back into
            // failedValidityCheck.
            android.util.Log.e(LOG_INTERNAL_TAG, exceptionMessage);
        }
    }

    /**
     * Log a verbose message.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     */
    public static void v(String tag, String message) {
        // The flag does not suppress output, so callers are expected to test V themselves before
        // calling. When the check does not throw, the message below is still written.
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, message);
    }

    /**
     * Log a verbose message with stack trace information.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     * @param throwable A Throwable object to log.
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, message, throwable);
    }

    /**
     * Log a debug message.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     */
    public static void d(String tag, String message) {
        // As with v(), callers guard the call with D; an unguarded call is reported but still
        // logged.
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, message);
    }

    /**
     * Log a debug message with stack trace information.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     * @param throwable A Throwable object to log.
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, message, throwable);
    }

    /**
     * Log an information message.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     */
    public static void i(String tag, String message) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, message);
    }

    /**
     * Log an information message with stack trace information.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     * @param throwable A Throwable object to log.
     */
    public static void i(String tag, String message, Throwable throwable) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, message, throwable);
    }

    /**
     * Log a warning message.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     */
    public static void w(String tag, String message) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, message);
    }

    /**
     * Log a warning message with stack trace information.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     * @param throwable A Throwable object to log.
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, message, throwable);
    }

    /**
     * Log an error message.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     */
    public static void e(String tag, String message) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, message);
    }

    /**
     * Log an error message with stack trace information.
     *
     * @param tag The tag where this message was from.
     * @param message The message.
     * @param throwable A Throwable object to log.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, message, throwable);
    }

    /**
     * Log the start of a method.
     *
     * @param tag The tag where this message was from.
     * @param message Log message.
     */
    public static void entry(String tag, final String message) {
        if (!ENTRY) {
            failedValidityCheck("Trying to log when ENTRY is disabled");
        }
        // Entry lines go out at debug level with a "[>]" prefix and depend only on ENTRY, not on
        // D.
        android.util.Log.d(tag, "[>] " + message);
    }

    /**
     * Log the end of a method.
     *
     * @param tag The tag where this message was from.
     * @param message Log message.
     */
    public static void exit(String tag, final String message) {
        if (!EXIT) {
            failedValidityCheck("Trying to log when EXIT is disabled");
        }
        // Exit lines use "[<]" so that an entry and its matching exit can be paired by prefix.
        android.util.Log.d(tag, "[<] " + message);
    }

    /**
     * Log representation of method invocations, tagged with the current thread.
     *
     * @param tag The tag where this message was from.
     * @param start The start of the arrow.
     * @param end The end of the arrow.
     * @param message Log message.
     */
    public static void msc(String tag, String start, String end, String message) {
        if (!MSC) {
            failedValidityCheck("Trying to log when MSC is disabled");
        }
        // The thread id and name go inside the label so that arrows written by different threads
        // can be told apart.
        Thread thread = Thread.currentThread();
        // For start "a", end "b", message "go" on thread 1 named "main", this writes: msc: a => b
        // [label="go[1,main]"];
        android.util.Log.d(tag, "msc: " + start + " => " + end + " [label=\"" + message + "[" + thread.getId() + "," + thread.getName() + "]\"];"); //$NON-NLS-1$
    }

    /**
     * Log programming error.
     *
     * @param tag The tag where this message was from.
     * @param message Log message.
     */
    public static void p(String tag, final String message) {
        if (!P) {
            failedValidityCheck("Trying to log when PROGRAMMING ERROR is disabled");
        }
        // Programming errors are written at warning level, but only P is checked here, not W.
        android.util.Log.w(tag, message);
    }

    /**
     * Log memory information.
     *
     * @param tag The tag where this message was from.
     * @param message Log message.
     */
    public static void mem(String tag, final String message) {
        if (!MEM) {
            failedValidityCheck("Trying to log when MEM is disabled");
        }
        android.util.Log.d(tag, "[MEM] " + message);
    }

    /**
     * This method can be used to determine if logging should be enabled for the given counter. Will return true if the loop counter is <=
     * spamBackoffThreshold - and then return true every power of 2 if the loop counter is < spamBackoffLimit, then just every multiple of
     * spamBackoffLimit afterwards.
     *
     * @param loopCounter The loop counter
     * @param spamBackoffThreshold Value up to which you always get true
     * @param spamBackoffLimit Value below which you get true when loop counter is a power of two, or a multiple of the
     *            limit value afterwards.
     * @return whether to enable logging
     */
    public static boolean logWithBackoff(final int loopCounter, final int spamBackoffThreshold, final int spamBackoffLimit) {
        // Clearing the sign bit maps a counter that has wrapped negative back into
        // 0..Integer.MAX_VALUE. For example, -1 becomes Integer.MAX_VALUE and Integer.MIN_VALUE
        // becomes 0, so the checks below never see a negative value.
        final int sanitisedLoopCounter = loopCounter & Integer.MAX_VALUE;
        // With threshold 10 and limit 1000, counters 0 to 10 give true, then 16, 32, ..., 512,
        // then 1000, 2000, 3000 and so on. The power-of-two test x & (x - 1) == 0 also holds for
        // 0. A limit of zero reaches the modulo once the counter passes the threshold and throws
        // ArithmeticException.
        return (sanitisedLoopCounter <= spamBackoffThreshold)
                || ((sanitisedLoopCounter < spamBackoffLimit) ? ((sanitisedLoopCounter & (sanitisedLoopCounter - 1)) == 0)
                        : (sanitisedLoopCounter % spamBackoffLimit == 0));
    }

}
