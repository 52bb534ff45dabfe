/*
 * Bundles a callback with its request and that request's outcome (a body string, an exception and
 * an int code) so they travel together as one mutable object.
 */
package com.nordetra.http;

import okhttp3.Request;

public class CallbackPayload {
	private Callback callback;
	private Request request;
	private String body;
	private Exception error;
	/**
	 * Defaults to 0 until setCode is called.
	 */
	private int code;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setRequest(Request request) {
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
	public Request getRequest() {
		return request;
	}
	public Exception getError() {
		return error;
	}

}
