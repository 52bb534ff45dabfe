/*
 * Cache policies: network only, cache only, or one falling back to the other.
 */
package com.nordetra.httputil;

/**
 * 缓存类型
 */
public enum CacheType {
	
	ONLY_NETWORK,ONLY_CACHED,CACHED_ELSE_NETWORK,NETWORK_ELSE_CACHED
}
