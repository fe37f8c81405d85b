package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Receives each chunk of a data class transfer; completed is true on the last.
 */
public interface DataClassProgressCallback<T> {

    void onProgress(int dataClassId, T data, boolean completed, Result result);
}
