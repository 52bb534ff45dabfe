package com.nordetra.android.wlandialer;

import android.content.Context;

import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.model.AccountInfo;
import com.nordetra.android.wlandialer.wifi.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot accounts that the free-trial and gift screens receive from the app's server, on the program's
 * account store ({@link LocalDataDao}): a received account waits here until the screen's login button saves it.
 */
public final class AccountStore {
	/** The realm of the server's time cards, as the program saves a bought card. */
	public static final String CARD_DOMAIN = "wlan.sck.chntel.com";
	private static final List<AccountInfo> received = new ArrayList<AccountInfo>();

	private AccountStore() {
	}

	/** Keeps an account that the server handed out; answers the id under which {@link #save} saves it. */
	public static synchronized int receive(AccountInfo info) {
		received.add(info);
		return received.size() - 1;
	}

	/** Saves the received account with this id among the saved accounts (an unknown id saves nothing). */
	public static synchronized void save(Context context, int id) {
		if (id >= 0 && id < received.size()) {
			AccountInfo info = received.get(id);
			LocalDataDao.saveAccount(new Account(info.name, info.password, CARD_DOMAIN, -1));
		}
	}

	/** The free-trial screen's name for {@link #save}. */
	public static void setAccountType(Context context, int id) {
		save(context, id);
	}

	/** The program keeps an account's realm apart from its user name (Account's domain), so the name takes no suffix. */
	public static String getSuffix(AccountInfo info) {
		return "";
	}
}
