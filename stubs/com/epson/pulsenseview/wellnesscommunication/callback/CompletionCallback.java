package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Receives the end of an operation.
 */
public interface CompletionCallback {

    void onComplete(Result result);
}
