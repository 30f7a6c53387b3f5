/*
 * Drives the example app's ExampleActivity through its lifecycle against a local BackendServer. It
 * covers start-up and wallet display, callbacks stopping after destroy, dialog display and
 * teardown, and location lookup. Tests read what the activity stores in its fields (initState,
 * walletUpdate, newOffers, requestFromServer) and wait on them with await.
 */
package me.actv8.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.actv8.core.CoreInterface;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.impl.WalletAdapter;
import me.actv8.example.ExampleActivity;
import me.actv8.example.R;
import module.session.impl.SessionManager;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class Actv8ActivityTest {
	BackendServer server;
	ActivityController<ExampleActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Shuts the singleton down before anything else, so a session left by an earlier test
		// cannot answer for this one.
		CoreLibrary.getInstance().shutdown(null);
		server = BackendServer.start(0);
		// Promotion "7" is the key the tests later fire through the activity's trigger.
		server.addPromotion("7", BackendServer.promotion("a", "Caught one", "Brand"));
		SessionManager.setServerAddress(server.getAddress());
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Same polling as the core test, with one extra idle after the condition holds. Work posted by
	 * the callback that satisfied it then also runs before the assertions.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	ExampleActivity start(boolean withServer) {
		if (!withServer) // no answers, so no dialogs from the server
			SessionManager.setServerAddress(null);
		// setup() takes the activity through create, start, resume and visible in one call.
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		return controller.get();
	}

	@Test
	public void startsAndShowsTheWallet() throws Exception {
		ExampleActivity app = start(true);
		await(() -> app.initState != null && app.walletUpdate != null);
		assertEquals(CoreInterface.InitState.INITIALIZED, app.initState);
		// An error code of 0 is what a successful login reports here.
		assertEquals(0, app.loginStatus.getErrorCode().errorCode);
		// the server asks for the email: toBundle's keys are hidden strings (""), the last value put stays
		await(() -> app.requestFromServer != null);
		assertEquals("userEmail", app.requestFromServer.getString(""));
		app.trigger.fire("7");
		await(() -> app.newOffers.size() == 1);
		assertEquals("Caught one", app.newOffers.get(0).getOfferInfoLight().getTitle());
		// saving a promotion fetches the wallet again
		app.walletUpdate = null;
		CoreLibrary.getInstance().saveToWallet(ExampleActivity.WALLET, app.newOffers.get(0), "7");
		await(() -> app.walletUpdate != null);
		WalletAdapter adapter = app.walletAdapter();
		assertEquals(3, adapter.getCount()); // separator, the offer, last row
		// Position 1 is the offer row, after the separator.
		View row = adapter.getView(1, null, null);
		assertEquals("Caught one", ((TextView) row.findViewById(R.id.wallet_title)).getText().toString());
		controller.pause().stop().destroy();
		controller = null;
		// Without auto mode, destroying the only activity leaves the library uninitialized; the
		// next test shows the opposite with auto mode.
		assertFalse(CoreLibrary.getInstance().isInitialized());
	}

	@Test
	public void destroyedActivityHearsNoMoreWhileTheSessionGoesOn() throws Exception {
		server.setAutoModeDuration(60000); // auto mode: destroy leaves the session running
		ExampleActivity app = start(true);
		await(() -> app.walletUpdate != null);
		app.trigger.fire("7");
		await(() -> app.newOffers.size() == 1);
		controller.pause().stop().destroy();
		controller = null;
		app.walletUpdate = null;
		// A concurrent list, so the listener can add from whichever thread delivers the change
		// while await reads it.
		List<String> changed = new CopyOnWriteArrayList<>();
		CoreLibrary.getInstance().addOnWalletChangeListener(ExampleActivity.WALLET, (src, size, offers) -> changed.add(src));
		CoreLibrary.getInstance().saveToWallet(ExampleActivity.WALLET, app.newOffers.get(0), "7");
		await(() -> !changed.isEmpty());
		// The library's own listener heard the change, but the destroyed activity's field stays
		// null.
		assertNull(app.walletUpdate);
	}

	@Test
	public void displayDialogShowsMappedDialogsOnly() throws Exception {
		ExampleActivity app = start(false);
		Bundle args = new Bundle();
		args.putString("title", "hello");
		// A key mapped in the activity's dialogs shows a fragment holding the very Bundle passed
		// in.
		DialogFragment dialog = app.displayDialog(ExampleActivity.DIALOG_OFFER, args);
		// Idles so the fragment transaction commits and the dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
		assertSame(args, dialog.getArguments());
		try {
			// An unmapped key throws, with the key itself as the message.
			app.displayDialog("unknown");
			fail();
		} catch (Exception expected) {
			assertEquals("unknown", expected.getMessage());
		}
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing removes the shown dialog.
		assertFalse(dialog.isAdded());
		controller.stop();
		// Once stopped, the activity shows no dialog and returns null.
		assertNull(app.displayDialog(ExampleActivity.DIALOG_OFFER));
		controller.destroy();
		controller = null;
	}

	@Test
	public void returnLocationGivesTheLastKnownLocation() throws Exception {
		ExampleActivity app = start(false);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(1.5);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		// With only a network fix known, that fix is returned.
		assertEquals(1.5, app.returnLocation().getLatitude(), 0);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLongitude(2.5);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// Once GPS also has a fix, it takes precedence over the network one.
		assertEquals(2.5, app.returnLocation().getLongitude(), 0);
		controller.pause().stop(); // disconnects the client
		// After the client disconnects, no location is given even though fixes are still known.
		assertNull(app.returnLocation());
		controller.destroy();
		controller = null;
	}
}
