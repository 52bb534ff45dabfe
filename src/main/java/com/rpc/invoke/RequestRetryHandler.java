/*
 * Tells Apache HttpClient whether to resend a failed request. It retries only for a missing server
 * response, or for a socket or SSL error whose message contains "Broken pipe", and only while
 * fewer than three executions have been made.
 */
package com.rpc.invoke;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RequestRetryHandler implements HttpRequestRetryHandler { 
	
	final static String TAG = RequestRetryHandler.class.getSimpleName();

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) { 
		
		final int maxRetries = 3;

		// HttpClient passes 1 after the first failure, so counts 1 and 2 allow a retry and 3
		// stops, which gives at most three attempts.
		if (executionCount < maxRetries) { 
			if (exception instanceof NoHttpResponseException) { // Retry if the server dropped connection on us 
				return true; 
			} 
			
			if (exception instanceof SocketException || exception instanceof SSLException) { // Retry if the connection was broken 
				if (exception.getMessage() != null && exception.getMessage().contains("Broken pipe")) { 
					return true; 
				}
			} 
		} 
		
		return false; 
	}
}
