/*
 * Checked exception that carries a LocalError code, read back through getLocalError; no message is
 * passed on, so getMessage returns null.
 */
package com.epson.pulsenseapi.exception;

import com.epson.pulsenseapi.ble.constant.LocalError;

public class WellnessCommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private LocalError mLocalError;

	public WellnessCommunicationException(LocalError e) {
		mLocalError = e;
	}

	public LocalError getLocalError() {
		return mLocalError;
	}
}
