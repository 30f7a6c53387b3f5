/*
 * Plugs an example screen into the SDK's activity base class, which drives it through the
 * overrides and callbacks below. The overrides say which wallet to list, which dialog class each
 * key opens, and that this main activity watches logins and catches. Each callback first stores
 * its value in a volatile field or a synchronized list, then posts any view work with
 * runOnUiThread, so it can be called from any thread. proceedOnInitDone and processWalletUpdate
 * both rebuild the wallet list. New offers and server requests open dialogs through openDialog,
 * which turns a failed display into an entry in errors.
 */
package me.actv8.example;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.impl.WalletAdapter;

import module.MediaPool.MediaPoolInterface;
import module.session.SessionInterface;

/**
 * An app's activity on the SDK: it names its wallet, maps its dialogs, shows the wallet through
 * getListAdapter and keeps what the SDK reports (for the launcher and the tests to read).
 */
public class ExampleActivity extends Actv8Activity {

	/** The wallet this app shows: the main wallet, which GetWalletObjectRequest names by a hidden string ("") */
	public static final String WALLET = "";
	/**
	 * Keys of the getDialogs map, passed to displayDialog; the launcher finds the open offer
	 * dialog by DIALOG_OFFER used as its fragment tag.
	 */
	public static final String DIALOG_OFFER = "offer";
	public static final String DIALOG_REQUEST = "request";
	/**
	 * Bundle key under which processNewOffer passes the offer's title to the offer dialog.
	 */
	public static final String OFFER_TITLE = "title";

	/**
	 * These hold the last values the SDK reported and stay null or false until the matching
	 * callback runs; volatile so a thread polling them, like the launcher's await, sees writes
	 * made on the callback's thread.
	 */
	public volatile CoreInterface.InitState initState;
	public volatile SessionInterface.LoginStatus loginStatus;
	public volatile String walletUpdate;
	public volatile Bundle requestFromServer;
	/**
	 * Every offer and error reported so far, in arrival order; synchronized wrappers because
	 * callbacks add to them while other code reads them.
	 */
	public final List<DigitalOfferXT> newOffers = Collections.synchronizedList(new ArrayList<DigitalOfferXT>());
	public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean locationConnected;
	/** Hands the codes it fires to the SDK's catch. */
	public final ExampleTrigger trigger = new ExampleTrigger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		// Codes fired through trigger go to the SDK singleton, whose onTriggerEvent queues a catch
		// only when the library is initialized and canCatch allows it.
		trigger.setOnTriggerEventListener(CoreLibrary.getInstance());
	}

	@Override
	public List<String> getWallets() {
		// A single wallet: CoreLibrary.init makes one DigitalWallet per entry of this list and
		// fetches each one after the first successful login.
		return Collections.singletonList(WALLET);
	}

	@Override
	public boolean isMainActivity() {
		return true;
	}

	@Override
	protected boolean isMonitoringLoginStatus() {
		return true;
	}

	@Override
	protected boolean isCatchEnabled() {
		return true;
	}

	@Override
	protected HashMap<String, Class<?>> getDialogs() {
		// Both keys map to the same MessageDialog class, which shows its fragment tag as the title
		// and so tells the two apart.
		HashMap<String, Class<?>> dialogs = new HashMap<String, Class<?>>();
		dialogs.put(DIALOG_OFFER, MessageDialog.class);
		dialogs.put(DIALOG_REQUEST, MessageDialog.class);
		return dialogs;
	}

	/** The wallet as the list shows it: separators, the offers (title, subtitle, period, promotion), last row. */
	public WalletAdapter walletAdapter() {
		return getListAdapter(this, WALLET, null, null, R.layout.wallet_item, R.layout.wallet_last_item,
				R.layout.wallet_separator_active, R.layout.wallet_separator_expired,
				new WalletAdapter.WalletResourceAdapter() {
					@Override
					public void bindOffer(View view, DigitalOfferLight offer, String periodSince, String promotionText) {
						((TextView) view.findViewById(R.id.wallet_title)).setText(offer.getTitle());
						((TextView) view.findViewById(R.id.wallet_subtitle)).setText(offer.getSubTitle());
						((TextView) view.findViewById(R.id.wallet_period)).setText(periodSince);
						((TextView) view.findViewById(R.id.wallet_promotion)).setText(promotionText);
					}
				}, null,
				new MediaPoolInterface.ImageResource(R.id.wallet_thumbnail, R.drawable.placeholder),
				new MediaPoolInterface.ImageResource(R.id.wallet_brand, R.drawable.placeholder),
				WalletAdapter.OrderType.NEWEST_FIRST, getString(R.string.since_postfix),
				getString(R.string.no_during_promotion), getString(R.string.during_promotion));
	}

	/**
	 * Each call sets a newly built adapter, so the list is rebuilt from the wallet's current
	 * contents rather than refreshed in place.
	 */
	private void showWallet() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ListView) findViewById(R.id.wallet_list)).setAdapter(walletAdapter());
			}
		});
	}

	private void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.status)).setText(text);
			}
		});
	}

	@Override
	public void proceedOnInitDone(CoreInterface.InitState initState) {
		// The field is stored before the UI work is posted, so a poller can see initState already
		// set while the list is still being replaced.
		this.initState = initState;
		showStatus(initState.name());
		showWallet();
	}

	@Override
	public void processLoginStatus(SessionInterface.LoginStatus status) {
		loginStatus = status;
	}

	@Override
	public void processWalletUpdate(String walletType) {
		// Only the latest wallet type is kept; the launcher sets it back to null before a save and
		// then waits for it to be set again.
		walletUpdate = walletType;
		showWallet();
	}

	@Override
	public boolean processError(int errCode, String errMsg) {
		// Each error is kept as code and message joined by a space, e.g. 404 with "Not found"
		// becomes "404 Not found".
		errors.add(errCode + " " + errMsg);
		return true;
	}

	@Override
	public void processNewOffer(final DigitalOfferXT offer) {
		// The offer is recorded at once, before the dialog is posted, so a count of newOffers
		// doesn't wait on the UI thread.
		newOffers.add(offer);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				// Only the title reaches the dialog, which prints each bundle value on its own
				// line.
				args.putString(OFFER_TITLE, offer.getOfferInfoLight().getTitle());
				openDialog(DIALOG_OFFER, args);
			}
		});
	}

	@Override
	public void processRequestFromServer(final Bundle status) {
		// The same bundle is kept for the launcher and handed on unchanged as the request dialog's
		// arguments.
		requestFromServer = status;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openDialog(DIALOG_REQUEST, status);
			}
		});
	}

	private void openDialog(String key, Bundle args) {
		// Any exception from displayDialog is recorded in errors instead of propagating out of the
		// posted runnable.
		try {
			displayDialog(key, args);
		} catch (Exception e) {
			errors.add(e.toString());
		}
	}

	@Override
	public void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		locationConnected = true;
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		locationConnected = false;
		errors.add("location: " + errorCode);
	}
}
