/*
 * Carries a call's outcome as one of the four ERROR_ codes plus a message, starting at ERROR_NONE
 * with an empty message. Subclasses use the protected constructor and override toString to give
 * their text. The public constructor stores the message as given, null included.
 */
package com.obbetia.webservice;

/**
 * Result of one remote call. The base result carries only an error code and message; its text is
 * empty, so NULL (handed back by async calls) reads as "".
 */
public class RemoteCallResult {
	/** 调用成功 */
	public static final int ERROR_NONE = 0;
	/** 传输失败或无响应 */
	public static final int ERROR_NO_RESPONSE = 1;
	/** 服务端返回 SoapFault */
	public static final int ERROR_FAULT = 2;
	/** 读取响应失败 */
	public static final int ERROR_READ = 3;

	public static RemoteCallResult NULL = new RemoteCallResult();

	private int errorCode = ERROR_NONE;
	private String errorMessage = "";

	protected RemoteCallResult() {
	}

	public RemoteCallResult(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "";
	}
}
