package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * The end of an operation: a GATT status (0 when none) and an ErrorCode.
 */
public class Result {

    public static final Result SUCCESS = new Result(0, ErrorCode.NoError);

    private final int mStatus;
    private final ErrorCode mErrorCode;

    public Result(int status, ErrorCode errorCode) {
        mStatus = status;
        mErrorCode = errorCode;
    }

    public boolean isSuccess() {
        return mStatus == 0 && mErrorCode == ErrorCode.NoError;
    }

    public int getStatus() {
        return mStatus;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }
}
