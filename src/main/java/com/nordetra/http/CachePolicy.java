package com.nordetra.http;

public enum CachePolicy {
	
	/**
	 * Force to fetch data from network.
	 */
	ONLY_NETWORK, 
	
	/**
	 * Force to read data from local cache.
	 */
	ONLY_CACHED, 
	
	/**
	 * Fetch data from local cache. If there are no cache, fetch data from network.
	 */
	CACHED_ELSE_NETWORK, 
	
	/**
	 * Fetch data from network. If data from network failed, fetch data from local cache.
	 */
	NETWORK_ELSE_CACHED
}
