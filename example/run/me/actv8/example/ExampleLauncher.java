/*
 * Runs one end-to-end pass over the example app. main runs the single test through JUnitCore and
 * turns its result into the exit status. start boots and seeds the stub backend, points the
 * session manager at it, seeds a GPS fix, then builds the activity and reads its public fields.
 * Every wait goes through await, which polls a condition and drains the Robolectric main looper
 * between checks, so work posted with runOnUiThread actually runs. The order is needed: the
 * trigger fires only after init and the first wallet have arrived, and walletUpdate is cleared
 * before the save so the next wait sees only the new answer.
 */
package me.actv8.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.WatermarkTrigger;
import module.session.SessionInterface;
import module.session.impl.SessionManager;
import stubs.server.BackendServer;

/**
 * Starts the example app in Robolectric against the stub backend and prints what the activity
 * received: the init state, the login, the wallet as its list shows it, new offers, the request from
 * the server, the location. Run: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	/**
	 * Upper bound for each await: 20000 ms, i.e. 20 s, before the run fails with an
	 * AssertionError.
	 */
	private static final long WAIT_MS = 20000;

	public static void main(String[] args) {
		// Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
		// start needs, even when launched from a plain main.
		Result result = new JUnitCore().run(ExampleLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		// Exit status 0 only when every test passed; the trace of each failure has been printed
		// above.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		server.addSamples();
		// Must come before the activity is built, so that the session manager's requests go to the
		// stub.
		SessionManager.setServerAddress(server.getAddress());
		System.out.println("stub backend at " + server.getAddress());
		try {
			Location gps = new Location(LocationManager.GPS_PROVIDER);
			gps.setLatitude(52.52);
			gps.setLongitude(13.405);
			// Seeds a known fix, 52.52 / 13.405, as the GPS last known location in Robolectric's
			// shadow LocationManager, to compare with what returnLocation reports at the end.
			shadowOf((LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);

			// setup() carries the activity through create, start and resume.
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
			final ExampleActivity app = controller.get();
			// Both are needed: initState is set on the first login answer, while walletUpdate
			// comes only after the wallet fetches queued on that success are answered.
			await(() -> app.initState != null && app.walletUpdate != null);
			System.out.println("init state: " + app.initState);
			SessionInterface.LoginStatus login = app.loginStatus;
			// loginStatus may still be null if no login was reported, which prints as "(none)".
			System.out.println("login: error " + (login == null ? "(none)" : login.getErrorCode().errorCode)
					+ ", user key " + CoreLibrary.getInstance().getUser().getSecrKey());
			printWallet(app);

			// Fires code 1001 through the activity's trigger, which CoreLibrary turns into a catch
			// request.
			app.trigger.fire("1001");
			// The one catch must yield at least two offers; with fewer, await fails after WAIT_MS.
			await(() -> app.newOffers.size() >= 2);
			for (DigitalOfferXT offer : app.newOffers) {
				DigitalOfferLight light = offer.getOfferInfoLight();
				System.out.println("new offer: " + offer.getOfferId() + " \"" + light.getTitle() + "\" from " + light.getBrand());
			}
			// Null here means no offer dialog is open; the errors list shows whether displayDialog
			// threw.
			DialogFragment dialog = (DialogFragment) app.getFragmentManager().findFragmentByTag(ExampleActivity.DIALOG_OFFER);
			System.out.println("offer dialog showing: " + (dialog != null && dialog.getDialog().isShowing())
					+ ", errors " + app.errors);

			// Cleared first so the next await is met only by the update that follows this save,
			// not by the earlier one.
			app.walletUpdate = null;
			System.out.println("saving " + app.newOffers.get(0).getOfferId() + " to the wallet");
			// On success CoreLibrary queues a fresh fetch of this wallet; on failure it tells the
			// wallet listeners directly, so either way walletUpdate should be set again.
			CoreLibrary.getInstance().saveToWallet(ExampleActivity.WALLET, app.newOffers.get(0), "1001");
			await(() -> app.walletUpdate != null);
			printWallet(app);

			// Non-null only if an earlier answer asked for a request from the server and that
			// request has been answered.
			Bundle request = app.requestFromServer;
			System.out.println("request from server (toBundle): " + (request == null ? "(none)" : bundleText(request)));
			// updateBatteryStatus and BatteryLevelReceiver name their intent actions by hidden strings (""):
			Intent battery = app.registerReceiver(null, new IntentFilter(WatermarkTrigger.setParam("")));
			System.out.println("battery: sticky intent for the hidden action \"\": " + (battery != null ? battery
					: "none, so updateBatteryStatus fails and the SDK's battery state is not set"));
			Location location = app.returnLocation();
			System.out.println("location: " + (location == null ? "(none)"
					: location.getProvider() + " " + location.getLatitude() + ", " + location.getLongitude()));

			// CoreLibrary.shutdown would reset initState to null and make isInitialized false, so
			// the printed value shows whether teardown reached it.
			controller.pause().stop().destroy();
			System.out.println("stopped; SDK initialized: " + CoreLibrary.getInstance().isInitialized());
		} finally {
			// Runs even when a wait fails, so the stub server never outlives the test.
			server.stop();
		}
	}

	private static void printWallet(ExampleActivity app) {
		// Reads the list as the screen would show it: each row is built through the adapter's
		// getView, not taken from the wallet data.
		ListView list = (ListView) app.findViewById(R.id.wallet_list);
		ListAdapter adapter = list.getAdapter();
		System.out.println("wallet \"" + ExampleActivity.WALLET + "\" list, " + adapter.getCount() + " rows:");
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Rows with a null item are printed as a single TextView in brackets; offer rows print
			// their four text fields joined by " | ".
			if (adapter.getItem(i) == null) {
				System.out.println("  [" + ((TextView) row).getText() + "]");
			} else {
				System.out.println("  " + text(row, R.id.wallet_title) + " | " + text(row, R.id.wallet_subtitle)
						+ " | " + text(row, R.id.wallet_period) + " | " + text(row, R.id.wallet_promotion));
			}
		}
	}

	private static String bundleText(Bundle bundle) {
		StringBuilder text = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			// Adds ", " before every pair but the first: right after "{" the length is 1. For
			// example keys a=1 and b=2 give {"a": 1, "b": 2}.
			text.append(text.length() > 1 ? ", " : "").append('"').append(key).append("\": ").append(bundle.get(key));
		}
		return text.append('}').toString();
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// The deadline is checked only after a failed poll, so a condition that turns true on the
		// last poll still passes.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within " + WAIT_MS + " ms");
			}
			// Draining the main looper runs work posted with runOnUiThread; the 20 ms sleep gives
			// other threads time before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last drain after success, so UI work posted along with the final callback, such as
		// setAdapter, has run before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
