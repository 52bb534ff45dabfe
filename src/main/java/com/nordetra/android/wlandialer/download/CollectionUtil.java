/*
 * Null-safe emptiness check for collections; a null collection and a zero-size one both count as
 * empty.
 */
package com.nordetra.android.wlandialer.download;

import java.util.Collection;

public class CollectionUtil {
	/**
	 * 功能描述：判断是否为空 <br>
	 * 输入参数：@param collection
	 * 输入参数：@return
	 */
	public static boolean isEmpty(Collection<? extends Object> collection) {
		return collection == null || collection.isEmpty();
	}
}
