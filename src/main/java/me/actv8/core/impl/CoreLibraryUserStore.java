/*
 * Saves a User's secret key, session token and login type into a private SharedPreferences file,
 * and reads them back into that User's fields. Both methods do nothing when the context is null,
 * so with no context a retrieved User keeps whatever values it already had.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import me.actv8.core.classes.User;

class CoreLibraryUserStore implements User.UserDataInterface {
	final Context context;
	final CoreLibrary coreLibrary;

    CoreLibraryUserStore(CoreLibrary coreLibrary, Context context) {
		this.coreLibrary = coreLibrary;
		this.context = context;
	}
	
	@Override
	public void saveUser(User user) {
		if (context == null) {
			return;
		}
	    SharedPreferences settings = context.getSharedPreferences(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), user.getSecrKey());
	    editor.putString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), user.getSessionToken());
	    editor.putString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), user.getLoginType() + "");
	    
	    // commit writes to storage synchronously and blocks the calling thread until the write
	    // finishes.
	    editor.commit();
	}

	@Override
	public void retrieveUser(User user) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Context.MODE_PRIVATE);
		// A missing key leaves the secret key null.
		user.secr_key = settings.getString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), null);
		user.sessionToken= settings.getString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
		
		// The login type is stored as the string form of the enum, produced by concatenation in
		// saveUser.
		String loginMethod = settings.getString(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), User.LoginType.EMAILLOGIN.name());
	    if (loginMethod == null) {
			user.loginType = User.LoginType.EMAILLOGIN;
		} else {
			// A value valueOf cannot match falls back to EMAILLOGIN; for example a User saved with
			// a null login type stores "null", and valueOf("null") throws.
			try {
				user.loginType = User.LoginType.valueOf(loginMethod);
			} catch (Exception e) {
				user.loginType = User.LoginType.EMAILLOGIN;
			}
		}
	}

}
