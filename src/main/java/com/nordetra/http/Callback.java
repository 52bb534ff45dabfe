package com.nordetra.http;

import java.io.IOException;

import b.f;
import b.x;
import b.z;

public interface Callback extends f {
	// Implementers override one of several names for each event; each default hands on to the next name.
	public default void onStart2() { onStart(); }
	public default void onStart() {}
	@Override
	public default void a(x request, Exception e) { onFailure(request, e); }
	public default void onFailure(x request, Exception e) { onError(request, e); }
	public default void onError(x request, Exception e) { onRequestFailed(request, e); }
	public default void onRequestFailed(x request, Exception e) {}
	@Override
	public default void a(z response) throws IOException { onResponse(response); }
	public default void onResponse(z response) throws IOException { onNetworkResponse(response); }
	public default void onNetworkResponse(z response) throws IOException { onInfoReceived(response); }
	public default void onInfoReceived(z response) throws IOException {}
	public void onSuccess(String body, int code, x request);
	public void onFinish();
}
