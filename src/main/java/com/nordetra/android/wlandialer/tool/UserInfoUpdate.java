/*
 * Callback through which UserWatchManager passes an updated User to each registered listener.
 */
package com.nordetra.android.wlandialer.tool;

import com.nordetra.android.wlandialer.entity.User;

public interface UserInfoUpdate {

	public void undate(User userInfo);
	
}
