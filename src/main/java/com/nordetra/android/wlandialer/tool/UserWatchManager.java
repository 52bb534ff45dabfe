/*
 * Keeps a single registry of UserInfoUpdate listeners keyed by view tag and pushes a User to all
 * of them when notified.
 */
package com.nordetra.android.wlandialer.tool;

import android.util.Log;

import com.nordetra.android.wlandialer.entity.User;

import java.util.HashMap;
import java.util.Map;

public class UserWatchManager {

	private Map<String, UserInfoUpdate> needUpdateMap = new HashMap<String, UserInfoUpdate>();

	private static UserWatchManager manager = null;

	private UserWatchManager() {

	}

	public static UserWatchManager getInstance() {
		if (manager == null) {
			manager = new UserWatchManager();
		}
		return manager;
	}

	public void addUserInfoUpdate(String viewTag , UserInfoUpdate userInfoUpdate) {
		// A null listener or a tag already in use is refused and only logged, so the first
		// registration for a tag stays until it is removed.
		if (userInfoUpdate != null && !needUpdateMap.containsKey(viewTag))
			needUpdateMap.put(viewTag,  userInfoUpdate);
		else {
			Log.e("TAG", "add failed,please try again!");
		}
	}
	
	public void removeUserInfoUpdateByTag(String viewTag){
		needUpdateMap.remove(viewTag);
	}

	public void notifyAllViewUpdate(final User user) {
		// Listeners run in HashMap iteration order, which is unspecified.
		for (UserInfoUpdate needUpdate : needUpdateMap.values()) {
			needUpdate.undate(user);
		}

	}

}
