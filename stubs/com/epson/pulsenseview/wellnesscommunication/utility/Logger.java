package com.epson.pulsenseview.wellnesscommunication.utility;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Hands each message whose level bit is set in the log level to the app's logger.
 */
public final class Logger {

    private static final int DEBUG = 2;
    private static final int INFO = 4;
    private static final int ERROR = 16;

    private static LoggerInterface sLogger;
    private static int sLogLevel = DEBUG | INFO | ERROR;

    private Logger() {
    }

    public static void setLogger(LoggerInterface logger) {
        sLogger = logger;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String message) {
        log(DEBUG, message);
    }

    public static void i(String message) {
        log(INFO, message);
    }

    public static void e(String message) {
        log(ERROR, message);
    }

    private static void log(int level, String message) {
        if (sLogger != null && (sLogLevel & level) != 0) {
            sLogger.log(level, message);
        }
    }
}
