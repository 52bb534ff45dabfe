/* Stand-in for the Ixtetor roaming SDK's record of its module versions: the built-in phonebook's, and the installed one's (kept in preferences). */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ACNModuleVersions {
	private static final String BUILTIN_PHONEBOOK = "1.0";
	private final SharedPreferences preferences;

	public ACNModuleVersions(Context context) {
		preferences = context.getSharedPreferences("ixtetor_versions", Context.MODE_PRIVATE);
	}

	public Version getBuiltinPhonebookVersion() {
		return new Version(BUILTIN_PHONEBOOK);
	}

	public Version getPhoneBookVersion() {
		return new Version(preferences.getString("phonebook", "0"));
	}

	public void setPhoneBookVersion(Version version) {
		preferences.edit().putString("phonebook", version.toString()).commit();
	}
}
