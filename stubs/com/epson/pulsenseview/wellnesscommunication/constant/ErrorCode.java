package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * The causes an operation can end with.
 */
public enum ErrorCode {
    NoError,
    BluetoothUnavailable,
    BluetoothNotConnected,
    BluetoothDidDisconnect,
    InvalidParameter,
    ServiceNotFound,
    CharacteristicNotFound,
    IsBusy,
    ExecutionFailure,
    PeripheralNotPaired,
    CommandSequenceError,
    CommandInvalidParameter,
    CommandInvalidDataClassId,
    CommandInvalidElementId,
    CommandInvalidIndex,
    CommandInvalidFilter,
    CommandInvalidOperation,
    CommandInvalidOffset,
    CommandInvalidSize,
    CommandNotAvailable,
    CommandExecutionFailure,
    CommandIsBusy,
    CommandParseResponseError,
    CommandUnknownError,
    CommandTimeoutError,
}
