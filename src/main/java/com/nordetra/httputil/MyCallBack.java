/*
 * Extends the network Callback with start, result and finish hooks around the inherited response
 * and failure methods; a result carries the body text, status code and request.
 */
package com.nordetra.httputil;

import nordetra.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public interface MyCallBack extends Callback {
	
	void onNetStart();
	
	@Override
	void onNetResponse(Response response) throws IOException;
	
	void onNetResult(String result, int statusCode, Request request);
	
	@Override
	void onNetFailure(Request request, Exception e);
	
	void onNetFinish();



}
