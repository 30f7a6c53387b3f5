/*
 * Models the app-load response as a Gson object in which every top-level field carries @Expose. It
 * covers the app's disabled state and alert, service and content URLs, the daily touch limit, the
 * auto-mode duration, share texts, a touch-catch block and a feed of stories. All fields are
 * public and read directly; only dailyScratchersEnabled also has an accessor.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;

public class AppLoadObjectRequest extends RestObjectRequest {
	@Expose
	public boolean appDisabled;
	@Expose
	public String message;
	@Expose
	public appAlertMessage appAlertMessage;
	@Expose
	public String apiUrl;
	@Expose
	public String appVersion;
	@Expose
	public int touchLimitPerDay;
	@Expose
	public String  videoUrl;
	@Expose
	public HashMap<String, String> assets ;
	@Expose
	public String winnersListUrl;

	@Expose
	public boolean isSyndicated;

	@Expose
	public String gameScheduleUrl;

	@Expose
	public TouchCatch touchCatch;

	@Expose
	public long autoModeDuration;

	public class MobiiFeed{
		public List<StoryObject> feedData;
		public long lastUpdated;

	}

	public boolean isDailyScratchersEnabled() {
		return dailyScratchersEnabled;
	}

	@Expose
	public boolean dailyScratchersEnabled;

	@Expose
	public MobiiFeed mobiiFeed;

	@Expose
	public String userIP;

	public static class TouchCatch {

		public String touchValue;

		public long lastUpdated;

		public List<String> touchValues;

		public String touchType;
	}

	public class appAlertMessage{
		public String body;
		public String buttonText;
		public String title;
		public String upgradeLinkAndroid;

	}
	@Expose
	public String os;
	@Expose
	public String device;

	@Expose
	public String location;

	@Expose
	public String rules;

	@Expose
	public String locMessage;

	@Expose
	public String termsUrl;

	@Expose
	public String contactUs;

	@Expose
	public String scheduleUrl;

	@Expose
	public String privacyUrl;

	@Expose
	public String prizesUrl;

	@Expose
	public int scratcherShareAddAmount;

	@Expose
	public int emailVerificationTimeout;

	@Expose
	public String mobiiChatUrl;

	@Expose
	public String mobiiMallUrl;

	@Expose
	public String entertainmentUrl;

	@Expose
	public String facebookShareMsg;

	@Expose
	public String twitterShareMsg;

}
