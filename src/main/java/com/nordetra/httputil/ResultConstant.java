/*
 * Integer codes 0 to 4 that name network request stages: start, finish, failure, response and
 * result.
 */
package com.nordetra.httputil;

public class ResultConstant {
	/**
	 * 网络请求开始
	 */
	public static final int MESSAGE_START = 0;
	/**
	 * 网络请求完成
	 */
	public static final int MESSAGE_FINISH = 1;
	/**
	 * 网络请求失败
	 */
	public static final int MESSAGE_FAILED = 2;
	/**
	 * 网络请求response返回
	 */
	public static final int MESSAGE_RESPONSE = 3;
	/**
	 * 网络请求结果
	 */
	public static final int MESSAGE_RESULT = 4;
}
