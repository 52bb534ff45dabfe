package com.nordetra.http;

import b.f;
import b.x;

public interface Callback extends f {
	public void onStart2();
	@Override
	public void a(x request, Exception e);
	public void onSuccess(String body, int code, x request);
	public void onFinish();
}
