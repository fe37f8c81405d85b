package com.epson.pulsenseview.wellnesscommunication.utility;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Where the app wants the log messages; level is one of Logger's bit values.
 */
public interface LoggerInterface {

    void log(int level, String message);
}
