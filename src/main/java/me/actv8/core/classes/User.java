package me.actv8.core.classes;

public class User {
	public String secr_key;
	public String sessionToken;
	public LoginType loginType = LoginType.EMAILLOGIN;

	public String getSecrKey() {
		return secr_key;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	// How the user logged in (UserLoginPostData.loginMethod is its ordinal)
	public enum LoginType {
		EMAILLOGIN, FACEBOOKLOGIN, TWITTERLOGIN
	}

	// Keeps the user between runs
	public interface UserDataInterface {
		void saveUser(User user);

		void retrieveUser(User user);
	}

	// Where the user is
	public interface LocationInterface {
		void refreshLocation();

		double getLongitude();

		Object getLocation();

		double getLatitude();
	}
}
