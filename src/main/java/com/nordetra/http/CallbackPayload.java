package com.nordetra.http;

import b.x;

public class CallbackPayload {
	private Callback callback;
	private x request;
	private String body;
	private Exception error;
	private int code;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setRequest(x request) {
		this.request = request;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	public void setError(Exception error) {
		this.error = error;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	public Callback getCallback() {
		return callback;
	}
	public String getBody() {
		return body;
	}
	public x getRequest() {
		return request;
	}
	public Exception getError() {
		return error;
	}

}
