/*
 * Maps every error condition the app reports to an ErrorCodeInternal triple of component id, major
 * code and minor code, printed as "CC-MMMM-mmmm". resultToLocalError turns a Result from the
 * wellness communication layer into one of these constants. It checks for success first, then a
 * nonzero GATT status through localError(int), then an ErrorCode through localError(ErrorCode),
 * and falls back to BLE_UNKNOWN_ERROR. Each constant owns one ErrorCodeInternal for the life of
 * the process, and setMinerCode writes through to it, so a change there is shared by every caller.
 */
package com.epson.pulsenseapi.ble.constant;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public enum LocalError {
		
	/**
	 * The triple 0,0,0 prints as "00-0000-0000". isSuccess compares identity with this constant,
	 * not the code, so other constants built with 0,0,0 (WEB_UNKNOWN, BLE_MANAGER_UNBIND and more)
	 * are not successes.
	 */
	ERROR_NONE(new ErrorCodeInternal( 0, 0, 0)),
	
	// 10-xxxx-xxxx web api
	WEB_VALIDATION_ERROR(
										new ErrorCodeInternal( 10, 400, 1)),
	WEB_INVALID_PASSWORD(
										new ErrorCodeInternal( 10, 400, 11)),
	WEB_LOGIN_ID_DUPLICATED(
										new ErrorCodeInternal( 20, 201, 69)),
	WEB_EMAIL_ADDRESS_DUPLICATED(
										new ErrorCodeInternal( 10, 400, 13)),
	WEB_INVALID_NEW_EMAIL_ADDRESS(
										new ErrorCodeInternal( 10, 400, 14)),
	WEB_AUTHENTICATION_FAILED(
										new ErrorCodeInternal( 10, 400, 15)),
	/**
	 * WEB_LOCKED and WEB_ACCOUNT_LOCKED both print "10-0400-0016", so a code string cannot be
	 * traced back to one constant.
	 */
	WEB_LOCKED(
										new ErrorCodeInternal( 10, 400, 16)),
	WEB_ACCOUNT_LOCKED(
										new ErrorCodeInternal( 10, 400, 16)),
	WEB_RESOURCE_DUPLICATED(
										new ErrorCodeInternal( 10, 400, 17)),
	WEB_INVAILD_DATE(
										new ErrorCodeInternal( 10, 400, 18)),
	WEB_PARSE_ERROR(
										new ErrorCodeInternal( 10, 400, 19)),
	WEB_INVAILD_START_DATE(
										new ErrorCodeInternal( 10, 400, 21)),
	WEB_INVAILD_END_DATE(
										new ErrorCodeInternal( 10, 400, 22)),
	WEB_ADVICE_NOT_SUPPORTED(
										new ErrorCodeInternal( 10, 400, 23)),
	WEB_ADVICE_EXECUTE_ERROR(
										new ErrorCodeInternal( 10, 400, 24)),
	WEB_INVALID_REQUEST(
										new ErrorCodeInternal( 10, 400, 25)),
	/**
	 * WEB_INVALID_GRANT_1 and WEB_INVALID_GRANT_2 share "10-0400-0026" and are told apart only by
	 * the constant itself.
	 */
	WEB_INVALID_GRANT_1(
										new ErrorCodeInternal( 10, 400, 26)),	
	WEB_INVALID_GRANT_2(
										new ErrorCodeInternal( 10, 400, 26)),
	WEB_PROFILE_PICTURE_SIZE_OVER(
										new ErrorCodeInternal( 10, 400, 31)),
	WEB_USER_ALREADY_EXISTS(
										new ErrorCodeInternal( 10, 400, 32)),
	WEB_ARRIVE_AFTER_DEPART_DAYTIME(
										new ErrorCodeInternal( 10, 400, 33)),
	WEB_DATA_ALREADY_EXISTS(
										new ErrorCodeInternal( 10, 400, 34)),

	WEB_CLIENT_AUTHENTICATION_ERROR(
										new ErrorCodeInternal( 10, 401, 1)),
	WEB_ACCESS_TOKEN_VERIFICATION_ERROR(
										new ErrorCodeInternal( 10, 401, 2)),
	WEB_INVALID_CLIENT(
										new ErrorCodeInternal( 10, 401, 11)),
	WEB_FORBIDDEN(
										new ErrorCodeInternal( 10, 403, 1)),
	WEB_RATE_LIMIT_EXCEEDED(
										new ErrorCodeInternal( 10, 403, 2)),
	WEB_USER_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 11)),
	WEB_MEAL_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 12)),
	WEB_EXERCISE_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 13)),
	WEB_SLEEP_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 14)),
	WEB_WEIGHT_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 15)),
	WEB_FAT_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 16)),
	WEB_GOAL_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 17)),
	WEB_MARKER_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 21)),
	WEB_DEVICE_SETTING_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 22)),
	WEB_ALARM_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 23)),
	WEB_PROFILE_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 24)),
	MANUAL_SLEEP_SETTING_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 25)),
	HEART_RATE_INFO_NOT_FOUND(
										new ErrorCodeInternal( 10, 404, 26)),
	WEB_METHOD_NOT_ALLOWED(
										new ErrorCodeInternal( 10, 405, 1)),
	WEB_NOT_ACCEPTABLE(
										new ErrorCodeInternal( 10, 406, 1)),
	WEB_PRECONDITION_FAILED(
							 			new ErrorCodeInternal( 10, 406, 11)),

	WEB_UNSUPPORTED_MEDIA_TYPE(
										new ErrorCodeInternal( 10, 415, 1)),
	WEB_INTERNAL_SERVER_ERROR(
										new ErrorCodeInternal( 10, 500, 1)),
	WEB_SERVER_ERROR(
										new ErrorCodeInternal( 10, 500, 11)),
	WEB_SYSTEM_MAINTENACE(
										new ErrorCodeInternal( 10, 503, 1)),
	WEB_SERVICE_UNAVAILABEL(
										new ErrorCodeInternal( 10, 503, 2)),		
	WEB_TEMPORARILY_UNAVAILABLE(
										new ErrorCodeInternal( 10, 503, 11)),

	WEB_COMMUNICATION_FAIL(
								new ErrorCodeInternal( 10, 5002, 1)),
	WEB_COMMUNICATION_GET(
								new ErrorCodeInternal( 10, 5001, 3)),
	/**
	 * The minor holds the HTTP status class: 100, 400 or 500 print as "10-5100-0100",
	 * "10-5100-0400" and "10-5100-0500".
	 */
	WEB_COMMUNICATION_HTTP_100(
								new ErrorCodeInternal( 10, 5100, 100)),
	WEB_COMMUNICATION_HTTP_400(
								new ErrorCodeInternal( 10, 5100, 400)),
	WEB_COMMUNICATION_HTTP_500(
								new ErrorCodeInternal( 10, 5100, 500)),

	//61xx firm update

	WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_100(
			new ErrorCodeInternal( 10, 6100, 100)),
	/**
	 * Firmware list downloads use major 6100 and firmware downloads use 6110. Minor 100, 400 or
	 * 500 gives the HTTP status class and 999 marks a failure with no class, e.g. "10-6110-0999".
	 */
	WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_400(
			new ErrorCodeInternal( 10, 6100, 400)),
	WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_500(
			new ErrorCodeInternal( 10, 6100, 500)),
	WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN(
			new ErrorCodeInternal( 10, 6100, 999)),

	WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_100(
			new ErrorCodeInternal( 10, 6110, 100)),
	WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_400(
			new ErrorCodeInternal( 10, 6110, 400)),
	WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_500(
			new ErrorCodeInternal( 10, 6110, 500)),
	WEB_FIRMUPDATE_DOWNLOAD_FAIL_UNKNOWN(
			new ErrorCodeInternal( 10, 6110, 999)),

	/**
	 * This constant has the same 0,0,0 triple as ERROR_NONE but isSuccess returns false for it.
	 */
	WEB_UNKNOWN(new ErrorCodeInternal(  0, 	 0,   0)),

	
	// 20-1xx-xxxx BLE Manager Error
	BLE_MEMORY_EXHAUSTED(
										new ErrorCodeInternal( 20, 101, 1)),	
	BLE_INTERNAL_STATE_ERROR(
										new ErrorCodeInternal( 20, 101, 2)),
	BLE_INVALID_PARAMETER(
										new ErrorCodeInternal( 20, 101, 3)),
	BLE_NOT_INITIALIZED(
										new ErrorCodeInternal( 20, 101, 4)),															
	BLE_UNSUPPOERTED(
										new ErrorCodeInternal( 20, 101, 5)),
	BLE_UNAVAILALE(
										new ErrorCodeInternal( 20, 101, 6)), 
	BLE_UNAUTHORIZED(
										new ErrorCodeInternal( 20, 101, 7)),           
	BLE_PERIPHERAL_NOT_FOUND(
			   						new ErrorCodeInternal( 20, 101, 8)),
	BLE_PERIPHERAL_NOT_CONNECTED(
										new ErrorCodeInternal( 20, 101, 9)),
	BLE_SERVICE_NOT_FOUND(
										new ErrorCodeInternal( 20, 101, 10)),															
	BLE_CHARACTERISTIC_NOT_FOUND(
										new ErrorCodeInternal( 20, 101, 11)),
	BLE_COMMAND_SEQUENCE_ERROR(
										new ErrorCodeInternal( 20, 101, 12)),
	BLE_COMMAND_INVALID_PARAMETER(
										new ErrorCodeInternal( 20, 101, 13)),
	BLE_COMMAND_NOT_AVAILABLE(
										new ErrorCodeInternal( 20, 101, 14)),															
	BLE_COMMAND_EXECUTION_FAILURE(
										new ErrorCodeInternal( 20, 101, 15)),		
	BLE_COMMAND_IS_BUSY(
										new ErrorCodeInternal( 20, 101, 16)), 
	BLE_COMMAND_UNKNOWN_ERROR(
			   							new ErrorCodeInternal( 20, 101, 17)),
	/**
	 * resultToLocalError returns this for a null Result, an unmatched GATT status, a failed Result
	 * with no status and no ErrorCode, and any ErrorCode the switch does not list.
	 */
	BLE_UNKNOWN_ERROR(																			// internal error
								new ErrorCodeInternal( 20, 101, 18)),
	BLE_READ_PRODUCT_INFORMATION_ERROR(
										new ErrorCodeInternal( 20, 101, 19)),
	BLE_READ_FIRMWARE_INFORMATION_ERROR(
										new ErrorCodeInternal( 20, 101, 20)),
	BLE_MUTEX(
										new ErrorCodeInternal( 20, 101, 23)),
	BLE_COMMAND_TIMEOUT_ERROR(
				   						new ErrorCodeInternal( 20, 101, 28)),		  
	BLE_DISABLED(
										new ErrorCodeInternal( 20, 101, 29)),
	BLE_REGISTRATION_DUPLICATED(
										new ErrorCodeInternal( 20, 101, 30)),
	BLE_PERIPHERAL_NOT_REGISTRATED(
										new ErrorCodeInternal( 20, 101, 31)),
	BLE_UPDATE_UPLOAD_FLAG_FAILURE(
										new ErrorCodeInternal( 20, 101, 32)),
	
	
	// 20-101-1xxx BLE Manager Pulsense Error
	BLE_NOT_PAIRED(
     						   							new ErrorCodeInternal( 20, 101, 1001)),
	BLE_CONNECT_TIMEOUT_ERROR(
										new ErrorCodeInternal( 20, 101, 1002)),
	BLE_LOST_PAIRING(
										new ErrorCodeInternal( 20, 101, 1004)),																
									

	// 20-102-xxxx BLE GATT error
	BLE_GATT_FAILURE(
									new ErrorCodeInternal( 20, 102, 257)),
	/**
	 * The GATT minors are the decimal forms of the status values in localError(int): 0x0101 is
	 * 257, 0x0081 is 129, 0x0085 is 133, and the small statuses keep their values, e.g. 0x000F is
	 * 15.
	 */
	BLE_GATT_INSUFFICIENT_AUTHENTICATION(
										new ErrorCodeInternal( 20, 102, 5)),
	BLE_GATT_INSUFFICIENT_ENCRYPTION(
										new ErrorCodeInternal( 20, 102, 15)),															
	BLE_GATT_INVALID_ATTRIBUTE_LENGTH(
										new ErrorCodeInternal( 20, 102, 13)),
	BLE_GATT_INVALID_OFFSET(
										new ErrorCodeInternal( 20, 102, 7)),
	BLE_GATT_READ_NOT_PERMITTED(
										new ErrorCodeInternal( 20, 102, 2)), 
	BLE_GATT_REQUEST_NOT_SUPPORTED(
										new ErrorCodeInternal( 20, 102, 6)),           
	BLE_GATT_WRITE_NOT_PERMITTED(
			   							new ErrorCodeInternal( 20, 102, 3)),
	BLE_GATT_INTERNAL_ERROR(
										new ErrorCodeInternal( 20, 102, 129)),
	BLE_GATT_ERROR(
										new ErrorCodeInternal( 20, 102, 133)),
	/**
	 * This is not reached from a GATT status. localError(ErrorCode) returns it for
	 * ExecutionFailure, giving "20-0102-9999".
	 */
	BLE_OPERATION_FAILURE(																		// Operation failed error code (Internal)
								new ErrorCodeInternal( 20, 102, 9999)),
	

	// 20-201-xxxx BLE Manager User Error
	BLE_SERVICE_DATAFLOW(																		// Invalid Service
			   							new ErrorCodeInternal( 20, 201, 101)),
	/**
	 * These codes overlap the activation entries below: 20-0201-0101 matches
	 * ACTIVATION_INVALID_SERVICE_TYPE and 20-0201-0102 matches ACTIVATION_NEEDS_REACTIVATION.
	 */
	BLE_USER_ID_DATAFLOW(																		// Invalid Userid
										new ErrorCodeInternal( 20, 201, 102)),
	BLE_USER_ID_ACTIVATION(																		// Activation error
										new ErrorCodeInternal( 20, 201, 103)),					

	// Local Error
	BLE_MANAGER_UNBIND(																			// BLEManagerがバインドされていない
										new ErrorCodeInternal( 0, 0, 0)),						
		
	ACTIVATION_REGISTRATION(														// アクティベーション情報の登録に失敗した
										new ErrorCodeInternal( 20, 201, 61)),			
    ACTIVATION_INVALID_SERVICE_TYPE(										// サービス種別が不正
										new ErrorCodeInternal( 20, 201, 101)),	
    ACTIVATION_NEEDS_REACTIVATION(											// NeedsReActivation情報
										new ErrorCodeInternal( 20, 201, 102)),	
    /**
     * Minor 9999 prints as "20-0201-9999".
     */
    ACTIVATION_CANCELED(												// ペアリングキャンセルが選択された
										new ErrorCodeInternal( 20, 201, 9999)),				
    		
    LOCATION(																		// 位置情報エラー
										new ErrorCodeInternal( 20, 201, 110)),
    REALTIME_TIME_CHANGE(
										new ErrorCodeInternal( 20, 201, 112)),
    
  	LOGIN_FORM(
										new ErrorCodeInternal( 20, 201, 65)),
  	LOGIN_PW_INPUT(
										new ErrorCodeInternal( 20, 201, 67)),
  	LOGIN_ID_INPUT(
										new ErrorCodeInternal( 20, 201, 68)),
  	MAILADDRESS_ALREADY_USE(
										new ErrorCodeInternal( 0, 0, 0)), 
  	
  
	/**
	 * This prints the same "20-0101-0001" as BLE_MEMORY_EXHAUSTED.
	 */
	MEMORY(													
										new ErrorCodeInternal( 20, 101, 1)),
	
	PASSWORD_FAIL(
										new ErrorCodeInternal( 20, 201, 70)),	
	PASSWORD_FORM(
										new ErrorCodeInternal( 20, 201, 75)),
	INVALID_PASSWORD(
										new ErrorCodeInternal( 20, 201, 74)),
	TARGET_WEIGHT_SETTING_ERROR(
										new ErrorCodeInternal( 20, 201, 71)),	
	PASSWORD_SAME(
										new ErrorCodeInternal( 20, 201, 76)),
	
	IMAGE_ERROR(																				
										new ErrorCodeInternal( 20, 204, 1)),
	
  	FACEBOOK_ERROR(																				
										new ErrorCodeInternal( 20, 203, 1)),
  	EVENT_MARKER_NOT_FOUND_NEXT_DATE(
  										new ErrorCodeInternal( 0, 0, 0)),
  	EVENT_MARKER_NOT_FOUND_PREV_DATE(
  										new ErrorCodeInternal( 0, 0, 0)),
  	INPUT_SLEEP_SAME_TIME_ERROR(
  										new ErrorCodeInternal( 0, 0, 0)),																
  										  	
  	
  	/**
  	 * All five Twitter constants print "20-0202-9999", so only the constant, not the string, tells
  	 * the cases apart.
  	 */
  	SNS_TWITTER_OAUTH_ERROR(
										new ErrorCodeInternal( 20, 202, 9999)),
  	SNS_TWITTER_SERVER_ERROR(
										new ErrorCodeInternal( 20, 202, 9999)),
  	SNS_TWITTER_BUSY_ERROR(
										new ErrorCodeInternal( 20, 202, 9999)),
  	SNS_TWITTER_FAILED_ERROR(
										new ErrorCodeInternal( 20, 202, 9999)),
  	SNS_TWITTER_LOCATION_ERROR(
										new ErrorCodeInternal( 20, 202, 9999)),
  	
  	
  	FIRMUPDATE_NO_NEWER_VERSIONS(
										new ErrorCodeInternal( 0, 0, 0)),
  	/**
  	 * This prints "20-0101-9999" and differs from BLE_UNKNOWN_ERROR's "20-0101-0018", which is
  	 * what resultToLocalError falls back to.
  	 */
  	UNKNOWN_ERROR(
										new ErrorCodeInternal( 20, 101, 9999)),


	
  	APPLICATION_CLOSE_CONFIRM(
										new ErrorCodeInternal( 0, 0, 0)),
  	MAIL_SEND_ALERT(
										new ErrorCodeInternal( 0, 0, 0)),
		


	/**
	 * The semicolon ends the constant list, so new constants must go above it.
	 */
	;

	/**
	 * The field is not final. setMinerCode changes it through the single instance of each
	 * constant, so the change holds for the rest of the process.
	 */
	private ErrorCodeInternal errorCode;
	
	private LocalError(ErrorCodeInternal errorCode){
		this.errorCode = errorCode;
	}
			
	/**
	 * Component is zero-padded to two digits and major and minor to four, e.g.
	 * WEB_AUTHENTICATION_FAILED gives "10-0400-0015". The width is a minimum, so a value with more
	 * digits prints in full and lengthens the string.
	 */
	public String getErrorCoodeString(){
		return String.format("%02d-%04d-%04d", this.errorCode.getComponentId(), this.errorCode.getMajerCode(), this.errorCode.getMinerCode());
	}
	
	
	/**
	 * The call goes to this constant's one ErrorCodeInternal, so every later reader of the
	 * constant sees whatever it changes, not just the caller.
	 */
	public void setMinerCode(int code){
		this.errorCode.setMinerCode(code);
	}

	/**
	 * This uses the given code as the minor and leaves the stored triple untouched, e.g.
	 * BLE_GATT_ERROR with 42 gives "20-0102-0042".
	 */
	public String getErrorCoodeString(int code){
		return String.format("%02d-%04d-%04d", this.errorCode.getComponentId(), this.errorCode.getMajerCode(), code);
	}


	
	/**
	 * Only identity with ERROR_NONE counts as success; a different constant whose triple is also
	 * 0,0,0 returns false.
	 */
	public boolean isSuccess() {
		if (this == ERROR_NONE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The null check comes first so that the calls below never see a null Result.
	 */
	public static LocalError resultToLocalError(Result result) {

		if (result == null) {
			return BLE_UNKNOWN_ERROR;
		}
		
		if (result.isSuccess()) {
			return ERROR_NONE;
		} else if (result.getStatus() != 0){
			return localError(result.getStatus());
		} else if (result.getErrorCode() != null){
			return localError(result.getErrorCode());
		} else {
			return BLE_UNKNOWN_ERROR;
		}		
	}
	
	
	// GATT status code to LocalError
	private static LocalError localError(int status) {

		// Each hex case matches the decimal minor of its constant, e.g. 0x0101 is 257 for
		// BLE_GATT_FAILURE. Any other nonzero status falls to BLE_UNKNOWN_ERROR.
		switch (status) {
		
		case 0x0101: return BLE_GATT_FAILURE; 
		case 0x0005: return BLE_GATT_INSUFFICIENT_AUTHENTICATION;  
		case 0x000F: return BLE_GATT_INSUFFICIENT_ENCRYPTION;    		
		case 0x000D: return BLE_GATT_INVALID_ATTRIBUTE_LENGTH;   
		case 0x0007: return BLE_GATT_INVALID_OFFSET;             
		case 0x0002: return BLE_GATT_READ_NOT_PERMITTED;         
		case 0x0006: return BLE_GATT_REQUEST_NOT_SUPPORTED;      
		case 0x0003: return BLE_GATT_WRITE_NOT_PERMITTED;        
		case 0x0081: return BLE_GATT_INTERNAL_ERROR;             
		case 0x0085: return BLE_GATT_ERROR;
			
		default: 	 return BLE_UNKNOWN_ERROR;
		}
	}
	
	/**
	 * A switch on a null enum throws NullPointerException, so this must only be called after the
	 * null check in resultToLocalError.
	 */
	private static LocalError localError(ErrorCode errorCode) {
		
		switch (errorCode) {

		// This is reached when a Result reports failure but carries NoError, and it returns
		// ERROR_NONE anyway.
		case NoError:				return ERROR_NONE;
																			
		case BluetoothUnavailable:	return BLE_UNAVAILALE;
		// A missing connection and a dropped connection both fall through to
		// BLE_PERIPHERAL_NOT_CONNECTED.
		case BluetoothNotConnected:																			
		case BluetoothDidDisconnect:return BLE_PERIPHERAL_NOT_CONNECTED;
		case InvalidParameter:		return BLE_INVALID_PARAMETER;

		case ServiceNotFound:		return BLE_SERVICE_NOT_FOUND;
		case CharacteristicNotFound:return BLE_CHARACTERISTIC_NOT_FOUND;
		// A busy manager maps to BLE_INTERNAL_STATE_ERROR, while a busy command (CommandIsBusy)
		// maps to BLE_COMMAND_IS_BUSY.
		case IsBusy:				return BLE_INTERNAL_STATE_ERROR;
		case ExecutionFailure:		return BLE_OPERATION_FAILURE;
		case PeripheralNotPaired:	return BLE_LOST_PAIRING;
			
		case CommandSequenceError:	return BLE_COMMAND_SEQUENCE_ERROR;
		// These eight invalid-argument cases fall through to one constant, so the specific
		// argument is lost.
		case CommandInvalidParameter:																		
		case CommandInvalidDataClassId:																		
		case CommandInvalidElementId:																		
		case CommandInvalidIndex:																			
		case CommandInvalidFilter:																			
		case CommandInvalidOperation: 																		
		case CommandInvalidOffset:																			
		case CommandInvalidSize:	return BLE_COMMAND_INVALID_PARAMETER;
		case CommandNotAvailable: 	return BLE_COMMAND_NOT_AVAILABLE;
		case CommandExecutionFailure:return BLE_COMMAND_EXECUTION_FAILURE;
		case CommandIsBusy:			return BLE_COMMAND_IS_BUSY;
		// A response that fails to parse is reported the same as an unknown command error.
		case CommandParseResponseError:																		
		case CommandUnknownError: 	return BLE_COMMAND_UNKNOWN_ERROR;
		case CommandTimeoutError: 	return BLE_COMMAND_TIMEOUT_ERROR;
																			
		// Any ErrorCode not listed above, including values added later, becomes BLE_UNKNOWN_ERROR.
		default: 					return BLE_UNKNOWN_ERROR;		
		}
		
	}

}
