package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Which records an index table lists.
 */
public enum IndexTableFilter {
    None,
    NotUploaded,
}
