/*
 * Checks FTP logins against preferences read on every call, so changes apply at once.
 */
package zhan.android.common.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zhan.ftp.server.UserAuthenticator;

/**
 * Preferences based user authenticator.
 */
public final class PrefsAuthenticator implements UserAuthenticator {

	/**
	 * Service context.
	 */
	private Context context;

	/**
	 * Constructor.
	 * 
	 * @param ctx Service context
	 */
	public PrefsAuthenticator(Context ctx) {
		context = ctx;
	}

	@Override
	public final boolean authenticate(final String user, final String password) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The user name matches ignoring case, the password exactly; both default to "anonymous",
		// so user "Anonymous" with password "anonymous" passes.
		return user.equalsIgnoreCase(settings.getString("key_user_name", "anonymous"))
				&& password.equals(settings.getString("key_password", "anonymous"));
	}
}
