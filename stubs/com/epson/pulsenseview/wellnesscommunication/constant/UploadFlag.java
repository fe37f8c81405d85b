package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * The upload state a record is marked with.
 */
public enum UploadFlag {
    Uploaded,
}
