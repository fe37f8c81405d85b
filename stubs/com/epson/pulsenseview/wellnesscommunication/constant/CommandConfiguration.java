package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * The speed modes of the link.
 */
public enum CommandConfiguration {
    SPEED_MODE_HIGH_SPEED,
}
