/*
 * Acts as an abstract base activity that ties the Android lifecycle to the CoreLibrary singleton.
 * onCreate starts the library, registers listeners and builds a Play services location client, and
 * the later lifecycle callbacks tell the library whether the app is in the foreground. Library
 * callbacks for init, wallet changes, login, new offers, server requests and profile updates are
 * filtered here and passed to abstract hooks that subclasses implement. Only an activity whose
 * isMainActivity returns true registers the offer and server-request listeners and may shut the
 * library down. The wallets map caches light offer lists per wallet name and feeds getListAdapter,
 * and dialogs are created by key from the class map that getDialogs returns.
 */
package me.actv8.core.util;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.impl.WalletAdapter;

import module.MediaPool.MediaPoolInterface;
import module.session.SessionInterface;
import module.session.objects.RequestFromServerObjectRequest;

import org.apache.http.NameValuePair;

public abstract class Actv8Activity extends
		AppCompatActivity implements CoreInterface.OnInitListener,
		CoreInterface.OfferListener, SessionInterface.LoginStatusCallback, DigitalWallet.WalletListener,
		CoreInterface.ActivityInfo, SessionInterface.RequestFromServerCallBack, SessionInterface.GetWalletCallback,
		SessionInterface.UserUpdateProfileStatusCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public final static String CHILD_EXIT_APP = WatermarkTrigger.setParam("");
	/**
	 * The only request code that onActivityResult handles.
	 */
	public static final int REQUEST_CHILD_ACTIVITY = 1;
	public static final int REQUEST_TOTAL = 2;

	private Location location;

	private static final String TAG = Actv8Activity.class.getSimpleName();
	private ProgressDialog netWorkRequestDialog;
	/**
	 * Holds one entry per name from getWallets and is null until initWallet first runs; a key
	 * present here is what lets onWalletChanged forward a change.
	 */
	private HashMap<String, List<DigitalOfferLight>> wallets;
	/**
	 * True from onCreate or onRestart until onStop; while it is false, displayDialog shows nothing
	 * and returns null.
	 */
	private boolean uiAccessible = false;
	/**
	 * Set by finish so that onPause can tell a finishing activity apart and avoid marking the
	 * library background unless this is the main activity.
	 */
	private boolean requestFinish = false;
	/**
	 * Stays true until the first onResume, so that first resume skips the foreground and battery
	 * update, which onInitDone performs once init succeeds.
	 */
	private boolean firstStart = true;
	/**
	 * True while navigating to an activity whose class name matches the marker; onPause then keeps
	 * the library in the foreground, and the next onResume skips re-marking it before resetting
	 * the flag.
	 */
	private boolean requestStart = false;
	private DialogFragment currentDialog;
	private HashMap<String, Class<?>> dialogMap;
	/**
	 * Collects every dialog shown by displayDialog so onPause can dismiss the ones still attached.
	 */
	HashSet<DialogFragment> dialogList = new HashSet<DialogFragment>();

	/* Progress dialog start */
	private static final int MAX_AVAILABLE = 10;
	private final Semaphore progressDialogLock = new Semaphore(MAX_AVAILABLE,
			true);

	/**
	 * Flattens a request status into a Bundle for processRequestFromServer. Any other status type
	 * yields an empty bundle. With a server object it copies the error code, the message and each
	 * non-null requirement field; without one it copies the status's own error code and message.
	 */
	public static Bundle toBundle(SessionInterface.NetworkRequestStatus status) {
		Bundle aBundle = new Bundle();
		if (!(SessionInterface.RequestFromServerStatus.class.isAssignableFrom(status.getClass())))
			return aBundle;
		RequestFromServerObjectRequest object = ((SessionInterface.RequestFromServerStatus) status)
				.getRequestFromServerObject();
		if (object != null) {
			try {
				if (object.requirements.reqFieldMessage != null) {
					aBundle.putString(WatermarkTrigger.setParam(""),
							object.requirements.reqFieldMessage);
				}
				if (object.requirements.reqFieldType != null) {
					aBundle.putString(WatermarkTrigger.setParam(""),
							object.requirements.reqFieldType);
				}
				aBundle.putInt(WatermarkTrigger.setParam(""), object.error);
				aBundle.putString(WatermarkTrigger.setParam(""),
						object.errorMessage);
				if (object.requirements.reqFieldName != null) {
					aBundle.putString(WatermarkTrigger.setParam(""),
							object.requirements.reqFieldName);
				}

				if (object.requirements.onUserAppoveMessage != null) {
					aBundle.putString(WatermarkTrigger.setParam(""),
							object.requirements.onUserAppoveMessage);
				}
				if (object.requirements.onUserRejectMessage != null) {
					aBundle.putString(WatermarkTrigger.setParam(""),
							object.requirements.onUserRejectMessage);
				}

			} catch (Exception e) {
				CLog.e(WatermarkTrigger.setParam(""),
						Log.getStackTraceString(e));
				// Null tells onRequestFromServerStatus to drop the request; for example, a null
				// requirements object throws inside the try and lands here.
				return null;
			}

		} else {
			aBundle.putInt(WatermarkTrigger.setParam(""), status
					.getErrorCode().errorCode);
			aBundle.putString(WatermarkTrigger.setParam(""), status
					.getErrorCode().errorMsg);

		}

		return aBundle;
	}

	public abstract List<String> getWallets();

	/**
	 * Rebuilds the cache in place, so clear keeps the same map instance. A null getWallets leaves
	 * it empty, and a later call repopulates every key from the library.
	 */
	private void initWallet() {
		if (wallets != null)
			wallets.clear();
		else
			wallets = new HashMap<String, List<DigitalOfferLight>>();
		if (getWallets() == null)
			return;
		for (String wallet : getWallets()) {
			wallets.put(wallet, CoreLibrary.getInstance()
					.getWalletLightInfoList(wallet));
		}
	}

	/**
	 * Runs only for the main activity; a wallet-change listener is added for each cached wallet
	 * key, so the map is built first if needed.
	 */
	private void registerCoreLibraryListeners() {
		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().setRequestFromServerListener(this);
			if (isCatchEnabled())
				CoreLibrary.getInstance().setOfferListener(this);
			if (wallets == null)
				initWallet();
			for (Map.Entry<String, List<DigitalOfferLight>> entry : wallets
					.entrySet()) {
				CoreLibrary.getInstance().addOnWalletChangeListener(
						entry.getKey(), this);
			}

		}
	}

	@Override
	public abstract boolean isMainActivity();

	private boolean canUpdateCoreLibraryState() {

		return isMainActivity();
	}

	protected abstract boolean isMonitoringLoginStatus();

	/**
	 * Callbacks come back to this activity; onResume connects the client and onStop disconnects
	 * it.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * The dialog map, geofence list and location client are created before the library starts
	 * because onResume uses them. If the package lookup fails, the error is logged and init is not
	 * called at all.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiAccessible = true;
		setDialogs();
		mGeofenceList = new ArrayList<Geofence>();
		buildGoogleApiClient();
		try {
			CLog.e(TAG,
					WatermarkTrigger.setParam(""));
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			CoreLibrary.getInstance().init(pInfo.packageName,
					pInfo.versionName, WatermarkTrigger.setParam(""),
					pInfo.packageName, this);

		} catch (PackageManager.NameNotFoundException e) {
			CLog.e(WatermarkTrigger.setParam(""),
					Log.getStackTraceString(e));
		}
		// check login status
		if (isMonitoringLoginStatus()) {
			CoreLibrary.getInstance().addLoginStatusListener(this);
			CoreLibrary.getInstance().addWalletUpdateStatusListener(this);
		}

		registerCoreLibraryListeners();

	}

	public abstract void proceedOnInitDone(CoreInterface.InitState initState);

	/**
	 * May arrive off the main thread: the wallet cache is rebuilt on the calling thread, while
	 * subclass hooks run on the UI thread. Only the INITIALIZED state marks the library foreground
	 * and reports the battery; a battery failure is logged and does not stop the hook.
	 */
	@Override
	public void onInitDone(final CoreInterface.InitState state, SessionInterface.ErrorCode... errorCode) {
		CLog.i(TAG, WatermarkTrigger.setParam("")
				+ state.name());
		initWallet();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				proceedOnInitDone(state);
				if (state == CoreInterface.InitState.INITIALIZED) {
					CLog.w(TAG,
							WatermarkTrigger.setParam(""));
					CoreLibrary.getInstance().setIsForeground(true);
					try {
						updateBatteryStatus();
					} catch (Exception e) {
						CLog.e(WatermarkTrigger.setParam(""), Log
								.getStackTraceString(e));
					}
				}
			}
		});

	}

	/**
	 * Passing a null receiver returns the current sticky intent matching the filter without
	 * registering anything. The charging state is reported before the level check, so it is sent
	 * even when the level is missing. Example: a level of 12 on a scale of 100 gives 0.12, which
	 * is at or below 0.15, so it is flagged low; 50 of 100 gives 0.5, which is not low.
	 */
	private void updateBatteryStatus() throws Exception {
		final float low_treshold = 0.15f;
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				WatermarkTrigger.setParam("")));
		int level = batteryIntent.getIntExtra(WatermarkTrigger.setParam(""), -1);
		int scale = batteryIntent.getIntExtra(WatermarkTrigger.setParam(""), -1);
		int status = batteryIntent.getIntExtra(WatermarkTrigger.setParam(""), -1);
		boolean bCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;
		CoreLibrary.getInstance().setBatteryChargeState(bCharging);
		// A missing extra defaults to -1, and a zero scale would divide by zero, so the level
		// report is skipped.
		if (level < 0 || scale <= 0) return;

		float batteryPct = (float) level / scale;
		if (batteryPct <= low_treshold) {
			CoreLibrary.getInstance().setBatteryLevel(true);
		} else if (batteryPct > low_treshold) {
			CoreLibrary.getInstance().setBatteryLevel(false);
		}

	}

	public Set<String> getWalletSources() {
		return wallets.keySet();
	}

	public abstract void processWalletUpdate(String walletType);

	/**
	 * Changes for wallets this activity did not cache are ignored; tracked ones are posted to the
	 * UI thread.
	 */
	@Override
	public void onWalletChanged(final String source, int size,
			final List<DigitalOffer> walletModification) {
		if (wallets.get(source) != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processWalletUpdate(source);
				}
			});
	}

	public abstract boolean processError(int errCode, String errMsg);

	public abstract void processLoginStatus(SessionInterface.LoginStatus status);

	/**
	 * An error goes to processError, but processLoginStatus still runs with the same status
	 * afterwards.
	 */
	@Override
	public void onLogin(final SessionInterface.LoginStatus status) throws InterruptedException {
		if (isFinishing())
			return;
		if (status.getErrorCode().errorCode != SessionInterface.ErrorCode.NO_ERROR)
			processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
		processLoginStatus(status);
	}

	/**
	 * Exactly one of the two hooks runs: the error handler or the wallet update.
	 */
	@Override
	public void onWalletUpdate(SessionInterface.WalletUpdateStatus status) {
		if (status.getErrorCode().errorCode != SessionInterface.ErrorCode.NO_ERROR)
			processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
		else
			processWalletUpdate(status.getWalletType());

	}

	protected abstract boolean isCatchEnabled();

	public void processNewOffer(DigitalOfferXT offer) {

	}

	public boolean canProcessPromotionError() {
		return false;
	}

	/**
	 * Each offer is adapted to the extended type before reaching the hook. An error is reported
	 * only when no list arrives and the subclass opts in through canProcessPromotionError.
	 */
	@Override
	public void onNewOffer(List<DigitalOffer> newOffer, SessionInterface.CatchItemStatus status) {

		if (!isCatchEnabled())
			return;

		if (newOffer != null)
			for (DigitalOffer offer : newOffer) {
				processNewOffer(DigitalOfferXT.adapt(offer));
			}
		else if (status != null && status.getErrorCode().errorCode != SessionInterface.ErrorCode.NO_ERROR && canProcessPromotionError())
			processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);


	}

	public abstract void processRequestFromServer(Bundle status);

	@Override
	public void onRequestFromServerStatus(
			SessionInterface.RequestFromServerStatus notificationFromServerStatus) {
		Bundle newBundle = toBundle(notificationFromServerStatus);
		if (newBundle != null)
			processRequestFromServer(newBundle);
	}

	public abstract void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status);

	/**
	 * A null status skips the error branch and is passed on to proceedUpdateProfile.
	 */
	@Override
	public void onUserUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
		if (status != null && status.getErrorCode().errorCode != SessionInterface.ErrorCode.NO_ERROR)
			processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
		else
			proceedUpdateProfile(status);
	}

	/**
	 * Restores UI access after onStop, but only the main activity tells the library it has
	 * resumed.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		uiAccessible = true;
		if (canUpdateCoreLibraryState())
			CoreLibrary.getInstance().onResume(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (canUpdateCoreLibraryState()) {
			CLog.i(TAG,
					WatermarkTrigger.setParam(""));
			CoreLibrary.getInstance().onResume(this);
			CoreLibrary.getInstance().setOfferListener(this);

		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (intent != null
				&& intent.getComponent() != null
				&& intent.getComponent().getClassName() != null
				&& intent.getComponent().getClassName()
						.contains(WatermarkTrigger.setParam(""))) {

			requestStart = true;
		} else {
			CLog.w(
					this.getClass().getSimpleName(),
					WatermarkTrigger.setParam("")
							+ intent.getComponent());
			requestStart = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent != null
				&& intent.getComponent() != null
				&& intent.getComponent().getClassName() != null
				&& intent.getComponent().getClassName()
						.contains(WatermarkTrigger.setParam(""))) {
			requestStart = true;
		} else {
			CLog.w(
					this.getClass().getSimpleName(),
					WatermarkTrigger.setParam("")
							+ intent.getComponent());
			requestStart = false;
		}
		super.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		requestFinish = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mGoogleApiClient.connect();
		CoreLibrary.getInstance().onResume(this);
		if (canUpdateCoreLibraryState())
			CoreLibrary.getInstance().setOfferListener(this);

		if (!firstStart && !requestStart
				&& CoreLibrary.getInstance().isInitialized()) {
			CLog.d(TAG,
					WatermarkTrigger.setParam(""));
			CoreLibrary.getInstance().setIsForeground(true);

			try {
				updateBatteryStatus();
			} catch (Exception e) {
				CLog.e(WatermarkTrigger.setParam(""), Log
						.getStackTraceString(e));
			}
		} else

		{
			firstStart = false;
		}
		requestStart = false;

		// Listeners are added again because onPause and onStop remove them.
		if (isMonitoringLoginStatus()) {
			CoreLibrary.getInstance().addLoginStatusListener(this);
			CoreLibrary.getInstance().addWalletUpdateStatusListener(this);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		CoreLibrary.getInstance().onPause(this);

		if (((!requestFinish) || (requestFinish && canUpdateCoreLibraryState()))
				&& !requestStart) {
			CLog.d(TAG,
					WatermarkTrigger.setParam(""));
			CoreLibrary.getInstance().setIsForeground(false);

		}

		// Only the wallet listener is dropped here; the login listener stays until onStop.
		if (isMonitoringLoginStatus()) {
			CoreLibrary.getInstance().removeWalletUpdateStatusListener(this);
		}
		// Dismissing only the attached dialogs avoids acting on fragments that were never added or
		// were already removed; the set is then emptied.
		for (DialogFragment dialog : dialogList) {
			if (dialog.isAdded())
				dialog.dismiss();
		}
		dialogList.clear();

	}

	@Override
	public void onStop() {
		super.onStop();
		uiAccessible = false;
		if (canUpdateCoreLibraryState()
				&& !CoreLibrary.getInstance().isAutoModeOn())
			CoreLibrary.getInstance().onPause(this);
		if (isMonitoringLoginStatus()) {
			CoreLibrary.getInstance().removeLoginStatusListener(this);

		}

		if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (canUpdateCoreLibraryState())
			CoreLibrary.getInstance().removeListeners(this);
		if (canUpdateCoreLibraryState()
				&& !CoreLibrary.getInstance().isAutoModeOn()) {
			CLog.w(TAG,
					WatermarkTrigger.setParam(""));
			CoreLibrary.getInstance().shutdown(this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().onResume(this);
			CoreLibrary.getInstance().setOfferListener(this);
		}

		switch (requestCode) {
		case REQUEST_CHILD_ACTIVITY:
			CLog.i(this.getClass().getSimpleName(),
					WatermarkTrigger.setParam("")
							+ data);
			if (data != null
					&& data.getBooleanExtra(
							WatermarkTrigger.setParam(""),
							false)) {
				requestStart = false;
			}
			break;

		}

	}

	// handling wallet tasks

	public WalletAdapter getListAdapter(Context context, String source,
			String category, String filterConstraint, int layout_id,
			int layout_lastItemid, int layoutSeparatorActive,
			int layoutSeparatorExpired,
			WalletAdapter.WalletResourceAdapter resAdapter,
			List<NameValuePair> dataViewMap,
			final MediaPoolInterface.ImageResource thumbnailResourceId,
			final MediaPoolInterface.ImageResource brandResourceId, WalletAdapter.OrderType Direction,
			String periodSINCE_POSTFIX, String NO_DURING_PROMOTION_TEXT,
			String DURING_PROMOTION_TEXT) {
		// A source missing from the cache triggers a full rebuild; if it is still missing
		// afterwards, the adapter receives a null list.
		if (wallets == null)
			initWallet();
		if (wallets.get(source) == null)
			initWallet();
		return new WalletAdapter(context, filterConstraint, layout_id,
				layout_lastItemid, layoutSeparatorActive,
				layoutSeparatorExpired, resAdapter, CoreLibrary.getInstance()
						.getMediaPoolManager(), wallets.get(source), category,
				source, thumbnailResourceId, brandResourceId, Direction,
				periodSINCE_POSTFIX, NO_DURING_PROMOTION_TEXT,
				DURING_PROMOTION_TEXT);
	}

	protected abstract HashMap<String, Class<?>> getDialogs();

	public void setDialogs() {
		dialogMap = getDialogs();

	}

	/**
	 * Keeps at most one current dialog, dismissing the previous one and logging any failure. An
	 * unknown key throws, and a class that is not a DialogFragment throws ClassCastException.
	 * newInstance needs an accessible no-argument constructor, only the first Bundle becomes
	 * arguments, and the key doubles as the fragment tag.
	 */
	public synchronized DialogFragment displayDialog(String key,
			Bundle... params) throws Exception {
		if (!uiAccessible){
            return null;
        }
		if (currentDialog != null) {
			try {
				currentDialog.dismiss();
			} catch (Exception e) {
				CLog.e(WatermarkTrigger.setParam(""),
						Log.getStackTraceString(e));

			}
			currentDialog = null;

		}
		Class<?> clazz = dialogMap.get(key);
		if (clazz == null){
			throw new Exception(WatermarkTrigger.setParam("") + key
					+ WatermarkTrigger.setParam(""));
        }
		if (!DialogFragment.class.isAssignableFrom(clazz)){
			throw new ClassCastException(WatermarkTrigger.setParam("")
					+ clazz.getName()
					+ WatermarkTrigger.setParam("")
					+ DialogFragment.class
							.getName() + WatermarkTrigger.setParam(""));
        }
		currentDialog = (DialogFragment) clazz.newInstance();

		if (params.length > 0)
			currentDialog.setArguments(params[0]);
		if (currentDialog == null){
			throw new Exception(WatermarkTrigger.setParam("") + key
					+ WatermarkTrigger.setParam(""));
        }
		currentDialog.show(getFragmentManager(), key);
		dialogList.add(currentDialog);
		return currentDialog;
	}

    protected ArrayList<Geofence> mGeofenceList;
    protected GoogleApiClient mGoogleApiClient;

	/**
	 * Returns the fused provider's last cached fix, which can be null when none is cached or the
	 * client is not connected.
	 */
	public Location returnLocation(){
		location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		return location;
	}

}
