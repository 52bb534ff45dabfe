package com.nordetra.httputil;

import okhttp3.Request;

/**
 * One request's outcome, handed from the network thread to the main thread with the callback that gets it.
 */
public class HandlerResultBean {
	private MyCallBack callBack;
	private Request mRequest;
	private int statusCode;
	private String result;
	private Exception exception;

	public MyCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(MyCallBack callBack) {
		this.callBack = callBack;
	}

	public Request getmRequest() {
		return mRequest;
	}

	public void setmRequest(Request mRequest) {
		this.mRequest = mRequest;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
