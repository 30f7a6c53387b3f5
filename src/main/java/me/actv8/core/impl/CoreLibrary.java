/*
 * Runs the SDK session as a chain of requests fed through SMCore. init builds the user store,
 * location provider, session manager and media pool, then queues the app load. The app load answer
 * queues a new-user or login request, and the first successful user answer marks the library
 * initialized and queues a fetch for each wallet. Each request is wrapped in a Request whose
 * callbacks all lead to answered, which retries network errors, dispatches by task type to the
 * listeners and queues a request-from-server when an answer asks for one. All state lives in this
 * singleton, and init, shutdown, queue, wallet and removeListeners synchronize on it.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.CLog;

import module.MediaPool.MediaPool;
import module.MediaPool.MediaPoolInterface;
import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;
import module.session.SessionInterface;
import module.session.SessionInterface.NetworkRequestParam;
import module.session.SessionInterface.NetworkRequestStatus;
import module.session.SessionInterface.NetworkTaskType;
import module.session.impl.SessionManager;
import module.session.objects.RestObjectRequest;
import module.session.objects.SyndicatedUserLoginRequest;
import module.session.postdata.AppIdentityPostData;

/**
 * The SDK's heart: joins the user store, the location provider, SMCore, the session manager and the
 * media pool, and drives the session through SMCore's queue: app load, new user or login, the wallets;
 * then catches, saves to wallet, impressions and registrations as they come.
 */
public final class CoreLibrary implements TriggerInterface.OnCodeTriggerEventListener {
	private static final String TAG = CoreLibrary.class.getSimpleName();
	/** Tries of a request that got no answer before its failure is reported. */
	static final int MAX_TRIES = 3;
	/**
	 * LruCache counts each entry as 1 by default, so the media pool's cache keeps at most 64
	 * bitmaps.
	 */
	private static final int MEDIA_CACHE_ENTRIES = 64;

	/**
	 * The singleton, made lazily by getInstance under the class lock.
	 */
	private static CoreLibrary me = null;

	Location location;

	/**
	 * One User for the library's whole life: onUser fills in its key and token in place, and every
	 * DigitalWallet is built with this same object.
	 */
	private final User user = new User();
	private CoreLibraryUserStore userStore;
	private CoreLibraryLocationProvider locationProvider;
	/**
	 * Null before init and after shutdown; init and queue use it as the "session running" flag.
	 */
	SMCore smCore;
	private SessionInterface<?> sessionManager;
	private MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool;
	/**
	 * Replaced with a copy of the factory's list by init and cleared by shutdown.
	 */
	private List<TriggerInterface> triggers = new ArrayList<TriggerInterface>();

	/**
	 * Null until the first user answer or a failed app load, and again after shutdown; onUser sets
	 * it only while it is null.
	 */
	private CoreInterface.InitState initState;
	private CoreInterface.OnInitListener initListener;
	private CoreInterface.OfferListener offerListener;
	private SessionInterface.RequestFromServerCallBack requestFromServerListener;
	/**
	 * Copy-on-write sets: listeners can be added or removed while an answer is being delivered,
	 * and adding one listener twice keeps it once.
	 */
	private final Set<SessionInterface.LoginStatusCallback> loginListeners = new CopyOnWriteArraySet<SessionInterface.LoginStatusCallback>();
	private final Set<SessionInterface.GetWalletCallback> walletUpdateListeners = new CopyOnWriteArraySet<SessionInterface.GetWalletCallback>();
	/**
	 * Wallets by source name, created on first use by wallet() and cleared on each fresh init.
	 */
	private final HashMap<String, DigitalWallet> wallets = new HashMap<String, DigitalWallet>();

	/**
	 * Inputs to canCatch, set through setIsForeground, the battery setters, onResume and onPause.
	 */
	private boolean isForeground;
	private boolean paused;
	private boolean batteryLow;
	private boolean charging;
	/** From the app load: how long (ms) catching goes on once the app is in the background. */
	private long autoModeDuration;
	/**
	 * Time in ms at which the app last went from foreground to background; it is stamped only on
	 * that change.
	 */
	private long backgroundSince;

	private CoreLibrary() {
	}

	public static synchronized CoreLibrary getInstance() {
		if (me == null) {
			me = new CoreLibrary();
		}
		return me;
	}

	/**
	 * Starts the session; a later call while it runs only hands the state to the new activity.
	 * The owner, version and apiKey go in the app identity that each request carries.
	 */
	public synchronized void init(String appId, String appVersion, String apiKey, String sdkOwner, Actv8Activity activity) {
		// Set before the running check, so a second activity becomes the init listener even while
		// a session is already running.
		initListener = activity;
		if (smCore != null) {
			// If no answer has come yet, the new listener simply waits for setInitState.
			if (initState != null) {
				activity.onInitDone(initState);
			}
			return;
		}
		// Debug logging follows the app's debuggable flag: true only if FLAG_DEBUGGABLE is set in
		// its flags.
		A8DataDic.isDebugActive = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		CLog.i(TAG, appId + appVersion);
		ModuleFactory.getInstance().init(activity);
		userStore = new CoreLibraryUserStore(this, activity);
		locationProvider = new CoreLibraryLocationProvider(this, activity);
		locationProvider.refreshLocation();

		// Starts from only the activity's wallets, each created empty by wallet(), so the first
		// successful login fetches exactly these.
		wallets.clear();
		if (activity.getWallets() != null) {
			for (String source : activity.getWallets()) {
				wallet(source);
			}
		}
		// ModuleFactory.getSessionModule and getMediaPoolModule load classes whose names are hidden
		// strings (they give ""), so the session manager and the media pool are made here directly
		sessionManager = new SessionManager();
		// The session manager gets the same User instance that onUser later fills in.
		sessionManager.init(activity.getApplicationContext(), new AppIdentityPostData(sdkOwner, appVersion, null, null, apiKey), user, locationProvider);
		mediaPool = new MediaPool();
		mediaPool.init(activity.getApplicationContext(), new LruCache<String, Bitmap>(MEDIA_CACHE_ENTRIES));

		// SMCore must be set up and started before anything is queued; until smCore is set, queue
		// drops requests.
		smCore = ModuleFactory.getInstance().getSMModule();
		smCore.init(sessionManager);
		smCore.start();
		triggers = new ArrayList<TriggerInterface>(ModuleFactory.getInstance().getTriggerModule());
		for (TriggerInterface trigger : triggers) {
			trigger.setOnTriggerEventListener(this);
		}
		// The first request; the rest of the startup chain follows from its answer in answered.
		queue(NetworkTaskType.APPLOAD, new NetworkRequestParam());
	}

	public boolean isInitialized() {
		// False before the first user answer, after a failed one, and after shutdown.
		return initState == CoreInterface.InitState.INITIALIZED;
	}

	// ---- requests that the app makes

	/** Saves the offer to the wallet; the wallet is fetched again once the server took it. */
	public void saveToWallet(String walletType, DigitalOffer offer, String triggerValue) {
		NetworkRequestParam param = new NetworkRequestParam();
		param.walletType = walletType;
		param.promotionId = offer.getOfferId();
		// The wallet type travels with the request, so on success answered refetches exactly this
		// wallet.
		param.triggerValue = triggerValue;
		queue(NetworkTaskType.SAVETOWALLETTASK, param);
	}

	/** Tells the server that the user saw the offer. */
	public void catchImpression(DigitalOffer offer, String triggerValue) {
		NetworkRequestParam param = new NetworkRequestParam();
		param.promotionId = offer.getOfferId();
		param.triggerValue = triggerValue;
		queue(NetworkTaskType.CATCHIMPRESSION, param);
	}

	/** Registers the user; the answer goes to the login listeners. */
	public void registration(String email, String password, String birthYear, int gender) {
		NetworkRequestParam param = new NetworkRequestParam();
		param.userEmail = email;
		param.userPassword = password;
		param.userBirthYear = birthYear;
		param.userGender = gender;
		queue(NetworkTaskType.REGISTERTASK, param);
	}

	@Override
	public void onTriggerEvent(AbstractTrigger.CodeTriggerEvent event) {
		AbstractTrigger.TriggerData data = event.getValue();
		// Catches are dropped, not held for later: before init, for removal events, for invalid
		// data, or when canCatch refuses.
		if (!isInitialized() || !event.isAdd() || !data.isValid || !canCatch()) {
			return;
		}
		NetworkRequestParam param = new NetworkRequestParam();
		param.triggerValue = data.id;
		param.triggerFunc = data.func;
		param.triggerType = data.trigger;
		queue(NetworkTaskType.CATCHTASK, param);
	}

	@Override
	public void onTriggerStatus(TriggerInterface.TriggerStatus status) {
		CLog.i(TAG, String.valueOf(status));
	}

	private boolean canCatch() {
		// Low battery blocks catching unless the device is charging; otherwise auto mode or a
		// resumed foreground allows it. For example, low battery while charging, in the foreground
		// and not paused: allowed.
		if (batteryLow && !charging) {
			return false;
		}
		return isAutoModeOn() || (isForeground && !paused);
	}

	// ---- listeners

	public void addLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		loginListeners.add(listener);
	}

	public void removeLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		loginListeners.remove(listener);
	}

	public void addWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		walletUpdateListeners.add(listener);
	}

	public void removeWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		walletUpdateListeners.remove(listener);
	}

	public void setRequestFromServerListener(SessionInterface.RequestFromServerCallBack listener) {
		requestFromServerListener = listener;
	}

	public void setOfferListener(CoreInterface.OfferListener listener) {
		offerListener = listener;
	}

	public void addOnWalletChangeListener(String source, DigitalWallet.WalletListener listener) {
		wallet(source).addOnWalletChangedListener(listener);
	}

	/** Forgets a destroyed activity wherever it is still the listener. */
	public synchronized void removeListeners(Actv8Activity activity) {
		// Compared by identity, so only this exact activity is cleared; a newer activity that has
		// already taken its place stays.
		if (initListener == activity) {
			initListener = null;
		}
		if (offerListener == activity) {
			offerListener = null;
		}
		if (requestFromServerListener == activity) {
			requestFromServerListener = null;
		}
		for (DigitalWallet wallet : wallets.values()) {
			wallet.removeOnWalletChangedListener(activity);
		}
	}

	public List<DigitalOfferLight> getWalletLightInfoList(String source) {
		return wallet(source).getLightList();
	}

	/**
	 * Creates and registers a wallet on first use, so any source name, known or not, yields a
	 * wallet.
	 */
	private synchronized DigitalWallet wallet(String source) {
		DigitalWallet wallet = wallets.get(source);
		if (wallet == null) {
			wallet = new DigitalWallet(source, user);
			wallets.put(source, wallet);
		}
		return wallet;
	}

	public User getUser() {
		return user;
	}

	public MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolManager() {
		return mediaPool;
	}

	// ---- the app's state

	public void setIsForeground(boolean foreground) {
		// Only a change from foreground to background stamps the time; repeated false calls keep
		// the first stamp.
		if (isForeground && !foreground) {
			backgroundSince = System.currentTimeMillis();
		}
		isForeground = foreground;
	}

	public void setBatteryLevel(boolean isLow) {
		batteryLow = isLow;
	}

	public void setBatteryChargeState(boolean isCharging) {
		charging = isCharging;
	}

	public void onResume(Context context) {
		paused = false;
		if (locationProvider != null) {
			locationProvider.refreshLocation();
		}
	}

	public void onPause(Context context) {
		paused = true;
	}

	/** Whether catching goes on in the background: for autoModeDuration after the app left the foreground. */
	public boolean isAutoModeOn() {
		// Off when the app load gave 0. For example, with a duration of 60000 after 30000 ms in
		// the background, 30000 < 60000, so it is on; after 60000 ms it is off.
		return autoModeDuration > 0 && (isForeground || System.currentTimeMillis() - backgroundSince < autoModeDuration);
	}

	/** Stops SMCore's worker and ends the session; init starts a new one. */
	public synchronized void shutdown(Context context) {
		// Triggers are detached first so that no new catch is queued while SMCore stops.
		for (TriggerInterface trigger : triggers) {
			trigger.setOnTriggerEventListener(null);
		}
		triggers.clear();
		if (smCore != null) {
			smCore.shutdown();
		}
		smCore = null;
		// Clearing initState makes isInitialized false and lets the next init's first user answer
		// report init again.
		initState = null;
	}

	// ---- the queue and the answers

	private synchronized void queue(NetworkTaskType type, NetworkRequestParam param) {
		// While no session runs, requests are dropped silently.
		if (smCore != null) {
			// The Request is also the callback that carries its answer back to answered.
			smCore.addState(new SMCore.SMState(new Request(type, param), type, param));
		}
	}

	/** Fetches the wallet of the source. */
	private void queueWallet(String source) {
		NetworkRequestParam param = new NetworkRequestParam();
		param.walletType = source;
		queue(NetworkTaskType.GETWALLETTASK, param);
	}

	private void answered(Request request, NetworkRequestStatus status) {
		// Read once into a local so a shutdown that sets smCore to null can't change it partway;
		// an answer arriving after shutdown is ignored.
		SMCore core = smCore;
		if (core == null) {
			return;
		}
		// Network errors requeue the same Request, and errors are counted per task type. With
		// MAX_TRIES 3 the first two failures are retried and the third is reported; any other
		// answer resets the count.
		if (status.getErrorCode().errorCode == SessionInterface.ErrorCode.NETWORK_ERROR) {
			core.increaseErrorCount(request.type);
			if (core.getErrorCount(request.type) < MAX_TRIES) {
				core.addState(new SMCore.SMState(request, request.type, request.param));
				return;
			}
		} else {
			core.resetErrorCount(request.type);
		}
		// Only NO_ERROR counts as success; every other code, including a network error after the
		// last try, is treated as a failure.
		boolean ok = status.getErrorCode().errorCode == SessionInterface.ErrorCode.NO_ERROR;
		switch (request.type) {
			case APPLOAD:
				// Each cast matches the status type that the Request callback for this task
				// receives.
				onAppLoad((SessionInterface.ServerPathStatus) status, ok);
				break;
			case NEWUSERTASK:
			case LOGINTASK:
			case REGISTERTASK:
				onUser((SessionInterface.LoginStatus) status, ok);
				break;
			case GETWALLETTASK:
				onWallet((SessionInterface.WalletUpdateStatus) status, ok);
				break;
			case SAVETOWALLETTASK:
				if (ok) {
					// After a successful save the wallet is fetched again, and its listeners hear
					// through onWallet; a failed save's status goes to them directly.
					queueWallet(request.param.walletType);
				} else {
					tellWalletUpdateListeners((SessionInterface.WalletUpdateStatus) status);
				}
				break;
			case CATCHTASK:
				onCatch((SessionInterface.CatchItemStatus) status, ok);
				break;
			case REQUESTFROMSERVER:
				if (requestFromServerListener != null) {
					requestFromServerListener.onRequestFromServerStatus((SessionInterface.RequestFromServerStatus) status);
				}
				break;
			default:
				break;
		}
		// Any answer may ask for a request from the server; one is queued unless this answer is
		// already that request's, which keeps the chain from repeating forever.
		RestObjectRequest answer = status.getAnswer();
		if (answer != null && answer.requestFromServer && request.type != NetworkTaskType.REQUESTFROMSERVER) {
			queue(NetworkTaskType.REQUESTFROMSERVER, null);
		}
	}

	private void onAppLoad(SessionInterface.ServerPathStatus status, boolean ok) {
		if (!ok) {
			setInitState(CoreInterface.InitState.FAILED, status.getErrorCode());
			return;
		}
		// Auto mode comes from the app load. A stored key leads to a login with the stored method;
		// no key leads to a new user.
		autoModeDuration = status.getAppLoadObject().autoModeDuration;
		userStore.retrieveUser(user);
		if (user.secr_key == null) {
			queue(NetworkTaskType.NEWUSERTASK, null);
		} else {
			NetworkRequestParam param = new NetworkRequestParam();
			// The login method is sent as the stored type's ordinal, e.g. TWITTERLOGIN sends 2.
			param.loginMethod = user.loginType.ordinal();
			queue(NetworkTaskType.LOGINTASK, param);
		}
	}

	private void onUser(SessionInterface.LoginStatus status, boolean ok) {
		SyndicatedUserLoginRequest answer = status.getLoginObject();
		// Only non-null answer fields replace the user's, and the user is saved only on success.
		if (ok) {
			if (answer.userSecrKey != null) {
				user.secr_key = answer.userSecrKey;
			}
			if (answer.userToken != null) {
				user.sessionToken = answer.userToken;
			}
			userStore.saveUser(user);
		}
		// Listeners hear every user answer, good or bad; an InterruptedException from one is
		// logged and the rest are still called.
		for (SessionInterface.LoginStatusCallback listener : loginListeners) {
			try {
				listener.onLogin(status);
			} catch (InterruptedException e) {
				CLog.e(TAG, Log.getStackTraceString(e));
			}
		}
		// Only the first user answer decides init; later logins or registrations leave the state
		// alone.
		if (initState == null) {
			if (ok) {
				setInitState(CoreInterface.InitState.INITIALIZED);
				// Loops over a copy of the keys, so a wallet that wallet() adds meanwhile can't
				// disturb the loop.
				for (String source : new ArrayList<String>(wallets.keySet())) {
					queueWallet(source);
				}
			} else {
				setInitState(CoreInterface.InitState.FAILED, status.getErrorCode());
			}
		}
	}

	private void onWallet(SessionInterface.WalletUpdateStatus status, boolean ok) {
		if (ok) {
			String source = status.getWalletType();
			try {
				// Adapts the server's wallet object into DigitalOffer items for this source and
				// hands them to the wallet; a failure is logged and the listeners are still told.
				wallet(source).updateWallet(status.getWalletObject().adapt(source, user, DigitalOffer.class));
			} catch (Exception e) {
				CLog.e(TAG, Log.getStackTraceString(e));
			}
		}
		tellWalletUpdateListeners(status);
	}

	private void tellWalletUpdateListeners(SessionInterface.WalletUpdateStatus status) {
		for (SessionInterface.GetWalletCallback listener : walletUpdateListeners) {
			listener.onWalletUpdate(status);
		}
	}

	private void onCatch(SessionInterface.CatchItemStatus status, boolean ok) {
		// With no offer listener, the catch answer is dropped.
		if (offerListener == null) {
			return;
		}
		List<DigitalOffer> offers = null;
		// offers stays null on failure or when the answer has no promotion, so the listener gets
		// null together with the status that explains it.
		if (ok && status.getPromotionObject().getPromotion() != null) {
			offers = status.getPromotionObject().adapt(DigitalOffer.class);
		}
		offerListener.onNewOffer(offers, status);
	}

	private void setInitState(CoreInterface.InitState state, SessionInterface.ErrorCode... errorCode) {
		// The state is stored before the listener is told, so a later init call can replay it to a
		// new activity.
		initState = state;
		if (initListener != null) {
			initListener.onInitDone(state, errorCode);
		}
	}

	/** One queued request: hands its answer, whatever its type, back to the library. */
	private class Request implements SessionInterface.LoginStatusCallback, SessionInterface.NewUserStatusCallback,
			SessionInterface.RegistrationStatusCallback, SessionInterface.CatchItemCallback, SessionInterface.GetWalletCallback,
			SessionInterface.SaveToWalletCallback, SessionInterface.CatchImpressionCallBack,
			SessionInterface.RequestFromServerCallBack, SessionInterface.GetServerPathStatusCallback {
		/**
		 * Kept with the callback so a retry can requeue the request unchanged and answered can
		 * branch on its type.
		 */
		final NetworkTaskType type;
		final NetworkRequestParam param;

		Request(NetworkTaskType type, NetworkRequestParam param) {
			this.type = type;
			this.param = param;
		}

		@Override
		public void onLogin(SessionInterface.LoginStatus status) {
			answered(this, status);
		}

		@Override
		public void onNewUser(SessionInterface.LoginStatus status) {
			answered(this, status);
		}

		@Override
		public void onRegistration(SessionInterface.LoginStatus status) {
			answered(this, status);
		}

		@Override
		public void onCatchItem(SessionInterface.CatchItemStatus status) {
			answered(this, status);
		}

		@Override
		public void onWalletUpdate(SessionInterface.WalletUpdateStatus status) {
			answered(this, status);
		}

		@Override
		public void onSaveToWallet(SessionInterface.WalletUpdateStatus status) {
			answered(this, status);
		}

		@Override
		public void onCatchImpression(NetworkRequestStatus status) {
			answered(this, status);
		}

		@Override
		public void onRequestFromServerStatus(SessionInterface.RequestFromServerStatus status) {
			answered(this, status);
		}

		@Override
		public void onServerPath(SessionInterface.ServerPathStatus status) {
			answered(this, status);
		}
	}
}
