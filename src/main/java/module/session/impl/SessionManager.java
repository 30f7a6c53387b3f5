/*
 * Sends each backend request as a form-encoded POST from a NetworkAsyncTask on a shared
 * four-thread pool, and reads the JSON answer with Gson into the task type's answer class. init
 * supplies the app identity, user, location and device id that postData puts into the requests.
 * The app load goes to the server address. When it succeeds with an apiUrl, that address becomes
 * the base of every later request of this manager. Each task turns its outcome into a status
 * subclass and hands it, on the main thread, to the callback its start method took.
 */
package module.session.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.actv8.core.classes.User;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.objects.AppLoadObjectRequest;
import module.session.objects.GetPromotionObjectRequest;
import module.session.objects.GetWalletObjectRequest;
import module.session.objects.LogActionObjectRequest;
import module.session.objects.RequestFromServerObjectRequest;
import module.session.objects.RestObjectRequest;
import module.session.objects.SyndicatedUserLoginRequest;
import module.session.postdata.AbstractPostData;
import module.session.postdata.AppIdentityPostData;
import module.session.postdata.AppLoadPostData;
import module.session.postdata.CatchPromotionPostData_new;
import module.session.postdata.DeviceInfoPostData;
import module.session.postdata.GetUserProfilePostData;
import module.session.postdata.GetWalletPostData;
import module.session.postdata.InsertToWalletPostData_new;
import module.session.postdata.NewUserPostData;
import module.session.postdata.UserLoginPostData;
import module.session.postdata.UserRegistrationPostData;

/**
 * Posts each request's post data (form-encoded) to the backend and reads the answer into its
 * *ObjectRequest. The app load goes to the server address (a setting); the others go to the
 * apiUrl that the app load answers.
 */
public class SessionManager implements SessionInterface<SessionManager.NetworkAsyncTask> {
	private static final String TAG = SessionManager.class.getSimpleName();
	/** The setting that holds the backend's address, e.g. http://127.0.0.1:8080/ */
	public static final String SERVER_PROPERTY = "actv8.server";
	/**
	 * Applied to both connecting and reading, so a silent server fails the request after about
	 * five seconds per phase, reported as NETWORK_ERROR.
	 */
	private static final int TIMEOUT_MS = 5000;
	/**
	 * Read from the system property once, when the class loads, and shared by all managers. Each
	 * task reads it in the background, so a change applies to tasks that read it afterwards.
	 */
	private static String serverAddress = System.getProperty(SERVER_PROPERTY);
	/** The requests' own threads, apart from SMCore's single worker. */
	private static final Executor networkExecutor = Executors.newFixedThreadPool(4);

	/** Reads the answers, with PromotionHeaderDeserializer, MainMediaDeserializer and StringDeserializer. */
	private final Gson gson = AbstractPostData.getBackendCommunicationGson();
	/**
	 * Written by an app-load task's background thread and read by other tasks' threads, hence
	 * volatile; null until an app load answers with an apiUrl.
	 */
	private volatile String apiUrl;
	private AppIdentityPostData appIdentity;
	private User user;
	private User.LocationInterface location;
	private String udid;

	public static String getServerAddress() {
		return serverAddress;
	}

	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	@Override
	public void init(Context context, AppIdentityPostData appIdentity, User user, User.LocationInterface location) {
		this.appIdentity = appIdentity;
		this.user = user;
		this.location = location;
		// The device's ANDROID_ID, sent as the device id in every request that carries the user's
		// key.
		this.udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private DeviceInfoPostData device() {
		// The coordinates stay null when there is no location source or getLocation returns null.
		// The locale is sent as Locale.toString, e.g. en_US.
		String latitude = null;
		String longitude = null;
		if (location != null && location.getLocation() != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}
		return new DeviceInfoPostData(Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, latitude, longitude, Locale.getDefault().toString());
	}

	/**
	 * Matches the param's name case-insensitively, so a lower-case name matches too. A null or
	 * unknown name gives null, which the post data then carries.
	 */
	private static CatchPromotionPostData_new.TriggerType triggerType(String name) {
		for (CatchPromotionPostData_new.TriggerType type : CatchPromotionPostData_new.TriggerType.values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	private NetworkAsyncTask start(NetworkTaskType type, NetworkStatusCallback callback, NetworkRequestParam param, String path) {
		// The param is stored before the task starts because doInBackground and status read it
		// from the task, not from their arguments. getWallet and saveToWallet need it non-null,
		// since status reads its walletType.
		NetworkAsyncTask task = new NetworkAsyncTask(type, callback, path);
		task.setParam(param);
		task.executeOnExecutor(networkExecutor, param);
		return task;
	}

	@Override
	public NetworkAsyncTask login(LoginStatusCallback callback, NetworkRequestParam param) {
		return start(NetworkTaskType.LOGINTASK, callback, param, "login");
	}

	@Override
	public NetworkAsyncTask newUser(NewUserStatusCallback callback) {
		// No param: the new-user post data needs only the app and the device.
		return start(NetworkTaskType.NEWUSERTASK, callback, null, "newUser");
	}

	@Override
	public NetworkAsyncTask registration(RegistrationStatusCallback callback, NetworkRequestParam param) {
		return start(NetworkTaskType.REGISTERTASK, callback, param, "registration");
	}

	@Override
	public NetworkAsyncTask getCatchItem(CatchItemCallback callback, NetworkRequestParam param) {
		return start(NetworkTaskType.CATCHTASK, callback, param, "catch");
	}

	@Override
	public NetworkAsyncTask getWallet(GetWalletCallback callback, NetworkRequestParam param) {
		return start(NetworkTaskType.GETWALLETTASK, callback, param, "getWallet");
	}

	@Override
	public NetworkAsyncTask saveToWallet(SaveToWalletCallback callback, NetworkRequestParam param) {
		return start(NetworkTaskType.SAVETOWALLETTASK, callback, param, "saveToWallet");
	}

	@Override
	public NetworkAsyncTask catchImpression(CatchImpressionCallBack callback, NetworkRequestParam param) {
		return start(NetworkTaskType.CATCHIMPRESSION, callback, param, "catchImpression");
	}

	@Override
	public NetworkAsyncTask requestFromServer(RequestFromServerCallBack callback) {
		return start(NetworkTaskType.REQUESTFROMSERVER, callback, null, "requestFromServer");
	}

	@Override
	public NetworkAsyncTask getServerPath(GetServerPathStatusCallback callback, NetworkRequestParam param) {
		// The param is not read: the app-load post data needs only the app and the device.
		return start(NetworkTaskType.APPLOAD, callback, param, "appLoad");
	}

	/** The post data of a request, built from the app, the user, the device and the request's param. */
	private AbstractPostData postData(NetworkTaskType type, NetworkRequestParam p) throws Exception {
		// For every task but the app load and new user, a null user throws here, which
		// doInBackground reports as REQUEST_ERROR.
		switch (type) {
			case APPLOAD:
				return new AppLoadPostData(appIdentity, device());
			case NEWUSERTASK:
				return new NewUserPostData(appIdentity, device());
			case REGISTERTASK:
				return new UserRegistrationPostData(appIdentity, device(), p.userEmail, p.userPassword,
						p.userBirthYear, p.userGender, user.secr_key, udid);
			case LOGINTASK:
				return new UserLoginPostData(appIdentity, device(), user.secr_key, udid, null, null,
						0, p.loginMethod, null, null, null, null, null);
			case CATCHTASK:
				return new CatchPromotionPostData_new(appIdentity, device(), triggerType(p.triggerType), p.triggerValue,
						null, p.triggerFunc, user.sessionToken, user.secr_key, udid);
			case GETWALLETTASK:
				return new GetWalletPostData(appIdentity, device(), user.secr_key, udid, user.sessionToken, p.walletType,
						String.valueOf(System.currentTimeMillis()));
			case SAVETOWALLETTASK:
			// Save and impression send the same post data; only the path, the status class and the
			// callback differ.
			case CATCHIMPRESSION:
				return new InsertToWalletPostData_new(appIdentity, device(), user.secr_key, udid, user.sessionToken, p.promotionId,
						null, null, null, p.triggerValue, triggerType(p.triggerType));
			case REQUESTFROMSERVER:
				return new GetUserProfilePostData(appIdentity, device(), user.secr_key, udid, user.sessionToken);
			default:
				// Reached only by a task type with no case above; doInBackground reports it as
				// REQUEST_ERROR.
				throw new IllegalArgumentException(type.name());
		}
	}

	private static Class<? extends RestObjectRequest> answerClass(NetworkTaskType type) {
		switch (type) {
			case APPLOAD:
				return AppLoadObjectRequest.class;
			case NEWUSERTASK:
			case LOGINTASK:
			case REGISTERTASK:
				return SyndicatedUserLoginRequest.class;
			case CATCHTASK:
				return GetPromotionObjectRequest.class;
			case GETWALLETTASK:
				return GetWalletObjectRequest.class;
			case REQUESTFROMSERVER:
				return RequestFromServerObjectRequest.class;
			default:
				// SAVETOWALLETTASK and CATCHIMPRESSION land here, so their answers are read as
				// LogActionObjectRequest.
				return LogActionObjectRequest.class;
		}
	}

	private String post(String url, AbstractPostData postData) throws Exception {
		// Each pair becomes name=value, with both parts URL-encoded as UTF-8 and pairs joined by
		// &; a null value leaves name=. E.g. (id, 7), (q, a b), (t, null) gives id=7&q=a+b&t=.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postData.getPostData()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// Any status other than 200 throws, so doInBackground reports NETWORK_ERROR without
			// reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}

	private static String withSlash(String address) {
		return address.endsWith("/") ? address : address + "/";
	}

	/** One request: posts in the background, reports to its callback on the main thread. */
	public class NetworkAsyncTask extends SessionTaskInterface.AbstractNetworkAsyncTask {
		private final NetworkTaskType type;
		private final NetworkStatusCallback callback;
		private final String path;

		NetworkAsyncTask(NetworkTaskType type, NetworkStatusCallback callback, String path) {
			this.type = type;
			this.callback = callback;
			this.path = path;
		}

		@Override
		protected NetworkRequestStatus doInBackground(NetworkRequestParam... params) {
			// Each failing step returns at once with its own code. A failure building the post
			// data gives REQUEST_ERROR; a missing base address or a failed POST gives
			// NETWORK_ERROR; a failure reading the JSON gives PARSE_ERROR.
			AbstractPostData postData;
			try {
				postData = postData(type, param);
			} catch (Exception e) {
				CLog.e(TAG, Log.getStackTraceString(e));
				return status(new ErrorCode(ErrorCode.REQUEST_ERROR, String.valueOf(e.getMessage())), null);
			}
			// The app load always uses the server address; other tasks use it only until an app
			// load has set apiUrl.
			String base = type == NetworkTaskType.APPLOAD || apiUrl == null ? serverAddress : apiUrl;
			if (base == null) {
				// The message is the property's name, telling which setting is absent.
				return status(new ErrorCode(ErrorCode.NETWORK_ERROR, SERVER_PROPERTY), null);
			}
			String body;
			try {
				body = post(withSlash(base) + path, postData);
			} catch (Exception e) {
				CLog.e(TAG, Log.getStackTraceString(e));
				return status(new ErrorCode(ErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage())), null);
			}
			RestObjectRequest answer;
			try {
				answer = gson.fromJson(body, answerClass(type));
			} catch (Exception e) {
				CLog.e(TAG, Log.getStackTraceString(e));
				return status(new ErrorCode(ErrorCode.PARSE_ERROR, String.valueOf(e.getMessage())), null);
			}
			// Gson gives null for an empty body; the body itself then becomes the message.
			if (answer == null) {
				return status(new ErrorCode(ErrorCode.PARSE_ERROR, body), null);
			}
			if (answer.error != ErrorCode.NO_ERROR) {
				// A backend-side error: its own code and message pass through, with the answer
				// attached.
				return status(new ErrorCode(answer.error, answer.errorMessage), answer);
			}
			// The cast holds since answerClass maps APPLOAD to AppLoadObjectRequest; a null apiUrl
			// keeps the previous base.
			if (type == NetworkTaskType.APPLOAD && ((AppLoadObjectRequest) answer).apiUrl != null) {
				apiUrl = ((AppLoadObjectRequest) answer).apiUrl;
			}
			return status(new ErrorCode(ErrorCode.NO_ERROR, answer.errorMessage), answer);
		}

		/**
		 * Picks the status subclass that onPostExecute casts to for this task type. Casts of a
		 * null answer succeed, so failures reach the callback too.
		 */
		private NetworkRequestStatus status(ErrorCode errorCode, RestObjectRequest answer) {
			switch (type) {
				case APPLOAD:
					return new ServerPathStatus(type, errorCode, (AppLoadObjectRequest) answer);
				case NEWUSERTASK:
				case LOGINTASK:
				case REGISTERTASK:
					return new LoginStatus(type, errorCode, (SyndicatedUserLoginRequest) answer);
				case CATCHTASK:
					return new CatchItemStatus(type, errorCode, (GetPromotionObjectRequest) answer);
				case GETWALLETTASK:
				case SAVETOWALLETTASK:
					return new WalletUpdateStatus(type, errorCode, answer, param.walletType);
				case REQUESTFROMSERVER:
					return new RequestFromServerStatus(type, errorCode, (RequestFromServerObjectRequest) answer);
				default:
					return new NetworkRequestStatus(type, errorCode, answer);
			}
		}

		@Override
		protected void onPostExecute(NetworkRequestStatus status) {
			try {
				switch (type) {
					case APPLOAD:
						((GetServerPathStatusCallback) callback).onServerPath((ServerPathStatus) status);
						break;
					case NEWUSERTASK:
						((NewUserStatusCallback) callback).onNewUser((LoginStatus) status);
						break;
					case LOGINTASK:
						((LoginStatusCallback) callback).onLogin((LoginStatus) status);
						break;
					case REGISTERTASK:
						((RegistrationStatusCallback) callback).onRegistration((LoginStatus) status);
						break;
					case CATCHTASK:
						((CatchItemCallback) callback).onCatchItem((CatchItemStatus) status);
						break;
					case GETWALLETTASK:
						((GetWalletCallback) callback).onWalletUpdate((WalletUpdateStatus) status);
						break;
					case SAVETOWALLETTASK:
						((SaveToWalletCallback) callback).onSaveToWallet((WalletUpdateStatus) status);
						break;
					case CATCHIMPRESSION:
						((CatchImpressionCallBack) callback).onCatchImpression(status);
						break;
					case REQUESTFROMSERVER:
						((RequestFromServerCallBack) callback).onRequestFromServerStatus((RequestFromServerStatus) status);
						break;
					default:
						break;
				}
			} catch (InterruptedException e) {
				// Only onLogin declares InterruptedException; it is logged here and not passed on.
				CLog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}
}
