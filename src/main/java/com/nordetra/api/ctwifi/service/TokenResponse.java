package com.nordetra.api.ctwifi.service;

/**
 * The shop's answer to AuthenService.
 */
public class TokenResponse {
	int result;
	String errorDescription;
	String token;
	String tradeKey;
	String orderKey;

	TokenResponse(int result, String errorDescription, String token, String tradeKey, String orderKey) {
		this.result = result;
		this.errorDescription = errorDescription;
		this.token = token;
		this.tradeKey = tradeKey;
		this.orderKey = orderKey;
	}
}
