/*
 * Defines the listener the HTTP utility reports to. Each event with a default passes down a chain
 * of alternative method names, so overriding any one name in a chain catches it; onSuccess and
 * onFinish have no default and must be implemented.
 */
package com.nordetra.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Callback extends nordetra.Callback {
	// Implementers override one of several names for each event; each default hands on to the next name.
	public default void onStart2() { onStart(); }
	public default void onStart() {}
	@Override
	public default void onNetFailure(Request request, Exception e) { onFailure(request, e); }
	public default void onFailure(Request request, Exception e) { onError(request, e); }
	public default void onError(Request request, Exception e) { onRequestFailed(request, e); }
	public default void onRequestFailed(Request request, Exception e) {}
	@Override
	public default void onNetResponse(Response response) throws IOException { onResponse(response); }
	public default void onResponse(Response response) throws IOException { onNetworkResponse(response); }
	public default void onNetworkResponse(Response response) throws IOException { onInfoReceived(response); }
	public default void onInfoReceived(Response response) throws IOException {}
	/**
	 * Called on the main thread with the response body, after decryption when the request carried
	 * a pk header.
	 */
	public void onSuccess(String body, int code, Request request);
	public void onFinish();
}
