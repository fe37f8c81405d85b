package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Receives the answer to a data class request.
 */
public interface DataClassResultCallback<T> {

    void onComplete(int dataClassId, T data, Result result);
}
