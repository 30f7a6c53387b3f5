/*
 * Declares the backend session with one method per NetworkTaskType, each taking its own callback
 * interface and, where the task reads input, a NetworkRequestParam. A finished request yields a
 * NetworkRequestStatus, or the subclass whose getter casts the parsed answer to that task's answer
 * type. The status carries an ErrorCode that is either one of the local constants or the backend's
 * own code. All callbacks share the empty NetworkStatusCallback type, so an implementation can
 * hold any of them in one field and cast it back by task type.
 */
package module.session;

import android.content.Context;

import me.actv8.core.classes.User;

import module.session.objects.AppLoadObjectRequest;
import module.session.objects.GetPromotionObjectRequest;
import module.session.objects.GetWalletObjectRequest;
import module.session.objects.RequestFromServerObjectRequest;
import module.session.objects.RestObjectRequest;
import module.session.objects.SyndicatedUserLoginRequest;
import module.session.postdata.AppIdentityPostData;

/**
 * The session with the backend: each call sends one request in the background and reports
 * its answer to the callback. T: the handle of the running request.
 */
public interface SessionInterface<T> {

	/**
	 * Each request's kind; SessionManager picks the post data, the answer class, the status
	 * subclass and the callback method from it.
	 */
	enum NetworkTaskType {
		LOGINTASK, NEWUSERTASK, REGISTERTASK, CATCHTASK, GETWALLETTASK, SAVETOWALLETTASK, CATCHIMPRESSION, REQUESTFROMSERVER, APPLOAD
	}

	/** The app's identity, the user whose key and token the requests carry, and where the user is. */
	void init(Context context, AppIdentityPostData appIdentity, User user, User.LocationInterface location);

	/**
	 * Sends the login with the param's loginMethod; its callback is the only one here allowed to
	 * throw InterruptedException.
	 */
	T login(LoginStatusCallback callback, NetworkRequestParam param);

	T newUser(NewUserStatusCallback callback);

	T registration(RegistrationStatusCallback callback, NetworkRequestParam param);

	T getCatchItem(CatchItemCallback callback, NetworkRequestParam param);

	T getWallet(GetWalletCallback callback, NetworkRequestParam param);

	T saveToWallet(SaveToWalletCallback callback, NetworkRequestParam param);

	T catchImpression(CatchImpressionCallBack callback, NetworkRequestParam param);

	T requestFromServer(RequestFromServerCallBack callback);

	/**
	 * In SessionManager, the answer's apiUrl becomes the base address of the other requests; until
	 * an app load sets it, they go to the server address.
	 */
	T getServerPath(GetServerPathStatusCallback callback, NetworkRequestParam param);

	/** What a request needs beyond the app and the user; each task reads the fields it names. */
	class NetworkRequestParam {
		/** GETWALLETTASK, SAVETOWALLETTASK: the wallet's source. */
		public String walletType;
		/** SAVETOWALLETTASK, CATCHIMPRESSION: the promotion. */
		public String promotionId;
		/** CATCHTASK (and the promotion's trigger for SAVETOWALLETTASK, CATCHIMPRESSION). */
		public String triggerValue;
		/**
		 * CATCHTASK: passed with the trigger value in the catch post data.
		 */
		public String triggerFunc;
		/** A name of CatchPromotionPostData_new.TriggerType. */
		public String triggerType;
		/** LOGINTASK: User.LoginType's ordinal. */
		public int loginMethod;
		/** REGISTERTASK */
		public String userEmail;
		public String userPassword;
		public String userBirthYear;
		public int userGender;
	}

	/**
	 * A request's outcome: NO_ERROR, one of the negative local codes, or the code the backend put
	 * in its answer.
	 */
	class ErrorCode {
		public static final int NO_ERROR = 0;
		/** No answer: no server address, no connection, or an HTTP error. */
		public static final int NETWORK_ERROR = -1;
		/** An answer that could not be read. */
		public static final int PARSE_ERROR = -2;
		/** The request could not be built. */
		public static final int REQUEST_ERROR = -3;

		public int errorCode;
		public String errorMsg;

		public ErrorCode(int errorCode, String errorMsg) {
			this.errorCode = errorCode;
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * The outcome of one request: its kind, its error and the answer. SessionManager attaches the
	 * answer on success and on a backend error, but leaves it null on REQUEST_ERROR, NETWORK_ERROR
	 * and PARSE_ERROR.
	 */
	class NetworkRequestStatus {
		private final NetworkTaskType taskType;
		private final ErrorCode errorCode;
		private final RestObjectRequest answer;

		public NetworkRequestStatus(NetworkTaskType taskType, ErrorCode errorCode, RestObjectRequest answer) {
			this.taskType = taskType;
			this.errorCode = errorCode;
			this.answer = answer;
		}

		public NetworkTaskType getTaskType() {
			return taskType;
		}

		public ErrorCode getErrorCode() {
			return errorCode;
		}

		/** The parsed answer, or null when there was none. */
		public RestObjectRequest getAnswer() {
			return answer;
		}
	}

	/**
	 * Given to the login, new-user and registration callbacks; getLoginObject is null when no
	 * answer came back.
	 */
	class LoginStatus extends NetworkRequestStatus {
		public LoginStatus(NetworkTaskType taskType, ErrorCode errorCode, SyndicatedUserLoginRequest answer) {
			super(taskType, errorCode, answer);
		}

		public SyndicatedUserLoginRequest getLoginObject() {
			return (SyndicatedUserLoginRequest) getAnswer();
		}
	}

	/**
	 * Given to both the get and the save wallet callbacks, with the param's walletType. A save's
	 * answer is a LogActionObjectRequest, so getWalletObject returns null for it even on success.
	 */
	class WalletUpdateStatus extends NetworkRequestStatus {
		private final String walletType;

		public WalletUpdateStatus(NetworkTaskType taskType, ErrorCode errorCode, RestObjectRequest answer, String walletType) {
			super(taskType, errorCode, answer);
			this.walletType = walletType;
		}

		public String getWalletType() {
			return walletType;
		}

		/** GETWALLETTASK's wallet, else null. */
		public GetWalletObjectRequest getWalletObject() {
			return getAnswer() instanceof GetWalletObjectRequest ? (GetWalletObjectRequest) getAnswer() : null;
		}
	}

	/**
	 * Given to the catch callback; the promotion is null when no answer came back.
	 */
	class CatchItemStatus extends NetworkRequestStatus {
		public CatchItemStatus(NetworkTaskType taskType, ErrorCode errorCode, GetPromotionObjectRequest answer) {
			super(taskType, errorCode, answer);
		}

		public GetPromotionObjectRequest getPromotionObject() {
			return (GetPromotionObjectRequest) getAnswer();
		}
	}

	class RequestFromServerStatus extends NetworkRequestStatus {
		public RequestFromServerStatus(NetworkTaskType taskType, ErrorCode errorCode, RequestFromServerObjectRequest answer) {
			super(taskType, errorCode, answer);
		}

		public RequestFromServerObjectRequest getRequestFromServerObject() {
			return (RequestFromServerObjectRequest) getAnswer();
		}
	}

	/**
	 * Given to the app-load callback; its answer's apiUrl is what SessionManager then uses as the
	 * base address.
	 */
	class ServerPathStatus extends NetworkRequestStatus {
		public ServerPathStatus(NetworkTaskType taskType, ErrorCode errorCode, AppLoadObjectRequest answer) {
			super(taskType, errorCode, answer);
		}

		public AppLoadObjectRequest getAppLoadObject() {
			return (AppLoadObjectRequest) getAnswer();
		}
	}

	class UserUpdateProfileStatus extends NetworkRequestStatus {
		public UserUpdateProfileStatus(NetworkTaskType taskType, ErrorCode errorCode, RestObjectRequest answer) {
			super(taskType, errorCode, answer);
		}
	}

	/**
	 * Common type of every callback, with no methods, so a task can keep any of them and cast it
	 * by task type.
	 */
	interface NetworkStatusCallback {
	}

	interface LoginStatusCallback extends NetworkStatusCallback {
		void onLogin(LoginStatus status) throws InterruptedException;
	}

	interface NewUserStatusCallback extends NetworkStatusCallback {
		void onNewUser(LoginStatus status);
	}

	interface RegistrationStatusCallback extends NetworkStatusCallback {
		void onRegistration(LoginStatus status);
	}

	interface CatchItemCallback extends NetworkStatusCallback {
		void onCatchItem(CatchItemStatus status);
	}

	interface GetWalletCallback extends NetworkStatusCallback {
		void onWalletUpdate(WalletUpdateStatus status);
	}

	interface SaveToWalletCallback extends NetworkStatusCallback {
		void onSaveToWallet(WalletUpdateStatus status);
	}

	/**
	 * Gets the base NetworkRequestStatus, since an impression's answer has no getter of its own.
	 */
	interface CatchImpressionCallBack extends NetworkStatusCallback {
		void onCatchImpression(NetworkRequestStatus status);
	}

	interface RequestFromServerCallBack extends NetworkStatusCallback {
		void onRequestFromServerStatus(RequestFromServerStatus status);
	}

	interface GetServerPathStatusCallback extends NetworkStatusCallback {
		void onServerPath(ServerPathStatus status);
	}

	interface UserUpdateProfileStatusCallback extends NetworkStatusCallback {
		void onUserUpdateProfile(UserUpdateProfileStatus status);
	}
}
