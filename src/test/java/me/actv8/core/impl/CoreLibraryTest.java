/*
 * Runs the core library end to end under Robolectric against a local BackendServer. Each test
 * starts a TestActivity that records every callback into a list, then polls that list while
 * draining the main looper. setUp registers a promotion and an auto mode duration on the server
 * and points SessionManager at it before any activity starts. tearDown destroys the activity,
 * shuts the CoreLibrary singleton down and stops the server, so no session carries into the next
 * test. The last two tests drive SMCore directly with their own SessionManager to check its queue.
 */
package me.actv8.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.User;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.Actv8Activity;
import me.actv8.example.ExampleTrigger;
import module.session.SessionInterface;
import module.session.SessionInterface.NetworkTaskType;
import module.session.impl.SessionManager;
import module.session.postdata.AppIdentityPostData;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {
	/**
	 * Appends callbacks to seen in the order they arrive, so tests can check both what came and
	 * where it sits in the sequence, for example seen.get(1). A wallet update is stored as the
	 * marker "wallet" rather than its payload so a plain contains() finds it.
	 */
	public static class TestActivity extends Actv8Activity {
		final List<Object> seen = new ArrayList<>();
		public List<String> getWallets() { return Arrays.asList(""); } // "" is the wallet type GetWalletObjectRequest reads "wallet" for
		public boolean isMainActivity() { return true; }
		protected boolean isMonitoringLoginStatus() { return true; }
		protected boolean isCatchEnabled() { return true; }
		protected HashMap<String, Class<?>> getDialogs() { return new HashMap<>(); }
		public void proceedOnInitDone(CoreInterface.InitState s) { seen.add(s); }
		public void processWalletUpdate(String w) { seen.add("wallet"); }
		/**
		 * Joins code and message with no separator, the exact form loginErrorReachesLoginListener
		 * looks for, and returns true.
		 */
		public boolean processError(int code, String msg) { seen.add(code + msg); return true; }
		public void processLoginStatus(SessionInterface.LoginStatus s) { seen.add(s); }
		public void processNewOffer(DigitalOfferXT offer) { seen.add(offer); }
		public void processRequestFromServer(Bundle b) { seen.add(b); }
		public void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus s) { }
		public void onConnected(Bundle b) { }
		public void onConnectionFailed(int e) { }
	}

	/**
	 * Started fresh in every setUp with port 0; the test that needs the actual port reads it back
	 * with getPort().
	 */
	BackendServer server;
	/**
	 * Stays null unless start() ran, which is why tearDown checks it before driving the lifecycle
	 * down.
	 */
	ActivityController<TestActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		server.addPromotion("1001", BackendServer.promotion("p1", "Two for one", "Pizza"));
		// The 60000 value is what lets the first test find auto mode on after the activity goes to
		// the background.
		server.setAutoModeDuration(60000);
		// Must run before start(), or the activity's init would address another server.
		SessionManager.setServerAddress(server.getAddress());
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		// Shuts down the singleton so the next test's activity initializes from scratch instead of
		// reusing this session.
		CoreLibrary.getInstance().shutdown(null);
		server.stop();
	}

	/**
	 * Polls the condition every 10 ms for up to 10 s, idling the main looper each round so
	 * callbacks posted there can run. It fails the assertion on timeout. A condition already true
	 * returns at once, without draining the looper.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	TestActivity start() {
		// Drives the activity to resumed; the callbacks it triggers arrive later through the
		// looper, so callers follow this with await.
		controller = Robolectric.buildActivity(TestActivity.class).create().start().resume();
		return controller.get();
	}

	@Test
	public void sessionRunsFromNewUserToWalletAndCatch() throws Exception {
		final TestActivity activity = start();
		// The wallet update comes after init, so once it is seen INITIALIZED must already sit as
		// the second recorded callback.
		await(() -> activity.seen.contains("wallet"));
		assertEquals(CoreInterface.InitState.INITIALIZED, activity.seen.get(1));
		CoreLibrary core = CoreLibrary.getInstance();
		assertNotNull(core.getUser().getSessionToken());

		// in the background, auto mode (the app load's autoModeDuration) keeps catching
		core.onPause(activity);
		core.setIsForeground(false);
		assertTrue(core.isAutoModeOn());
		ExampleTrigger trigger = new ExampleTrigger();
		trigger.setOnTriggerEventListener(core);
		// "1001" is the promotion key registered in setUp, so the server answers with offer p1.
		trigger.fire("1001");
		// Waits until the newest recorded callback is an offer, not just until any offer arrived.
		await(() -> activity.seen.get(activity.seen.size() - 1) instanceof DigitalOfferXT);
		DigitalOffer offer = (DigitalOffer) activity.seen.get(activity.seen.size() - 1);
		assertEquals("p1", offer.getOfferId());

		final List<DigitalOffer> changed = new ArrayList<>();
		// Registered before saveToWallet, so the change caused by the save reaches it.
		core.addOnWalletChangeListener("", (src, size, offers) -> changed.addAll(offers));
		core.saveToWallet("", offer, "1001");
		await(() -> !changed.isEmpty());
		assertEquals("p1", changed.get(0).getOfferId());
		assertEquals("p1", core.getWalletLightInfoList("").get(0).getOfferId());
		// Exactly one light entry, the saved p1, is expected in that wallet.
		assertEquals(1, core.getWalletLightInfoList("").size());
	}

	@Test
	public void loginErrorReachesLoginListener() throws Exception {
		// the user store's preference keys are hidden strings (""): a stored key the server doesn't know
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putString("", "nobody").commit();
		final TestActivity activity = start();
		await(() -> activity.seen.contains(CoreInterface.InitState.FAILED));
		assertTrue(activity.seen.contains(BackendServer.ERROR_UNKNOWN_USER + "unknown user nobody"));
		// The second callback must be the login status, carrying the same error code as the
		// recorded error.
		SessionInterface.LoginStatus status = (SessionInterface.LoginStatus) activity.seen.get(1);
		assertEquals(BackendServer.ERROR_UNKNOWN_USER, status.getErrorCode().errorCode);
	}

	@Test
	public void noAnswerIsTriedThreeTimesThenInitFails() throws Exception {
		int port = server.getPort();
		server.stop();
		// Points the library at the now closed port, so every APPLOAD attempt fails to connect.
		// The APPLOAD error count ending at MAX_TRIES shows the retries stop at that limit before
		// init reports FAILED.
		SessionManager.setServerAddress("http://127.0.0.1:" + port + "/");
		final TestActivity activity = start();
		await(() -> activity.seen.contains(CoreInterface.InitState.FAILED));
		assertEquals(CoreLibrary.MAX_TRIES, CoreLibrary.getInstance().smCore.getErrorCount(NetworkTaskType.APPLOAD));
	}

	/**
	 * Initializes the session with a new identity and user, then builds an SMCore on it and starts
	 * its worker. The caller owns the returned core and must shut it down.
	 */
	static SMCore started(SessionManager session) {
		session.init(org.robolectric.RuntimeEnvironment.getApplication(), new AppIdentityPostData(), new User(), null);
		SMCore core = new SMCore();
		core.init(session);
		core.start();
		return core;
	}

	@Test
	public void requestFromServerIsThrottled() throws Exception {
		SessionManager session = new SessionManager();
		SMCore core = started(session);
		final List<SessionInterface.NetworkRequestStatus> answers = new ArrayList<>();
		SessionInterface.RequestFromServerCallBack callback = answers::add;
		// Two identical server requests are queued, then an app load. Only one of the two requests
		// may reach the server: the second recorded answer is the app load, and the server counts
		// two requests in all.
		core.addState(new SMCore.SMState(callback, NetworkTaskType.REQUESTFROMSERVER, null));
		core.addState(new SMCore.SMState(callback, NetworkTaskType.REQUESTFROMSERVER, null));
		// The cast gives the method reference its target type, the callback kind an APPLOAD state
		// uses.
		core.addState(new SMCore.SMState((SessionInterface.GetServerPathStatusCallback) answers::add, NetworkTaskType.APPLOAD, null));
		await(() -> answers.size() == 2);
		// Shuts the worker down before the assertions, so it stops whether or not they pass.
		core.shutdown();
		assertEquals(NetworkTaskType.APPLOAD, answers.get(1).getTaskType());
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void restartWhileBusyRunsTheQueue() throws Exception {
		// Delays getServerPath by 500 ms so the first APPLOAD holds SMCore's worker while start()
		// is called again.
		SessionManager session = new SessionManager() {
			@Override
			public NetworkAsyncTask getServerPath(SessionInterface.GetServerPathStatusCallback callback, SessionInterface.NetworkRequestParam param) {
				try {
					Thread.sleep(500); // keeps SMCore's worker busy
				} catch (InterruptedException ignored) {
				}
				return super.getServerPath(callback, param);
			}
		};
		SMCore core = started(session);
		final List<SessionInterface.NetworkRequestStatus> answers = new ArrayList<>();
		SessionInterface.GetServerPathStatusCallback callback = answers::add;
		core.addState(new SMCore.SMState(callback, NetworkTaskType.APPLOAD, null));
		// Gives the worker time to pick up the first state before the second start().
		Thread.sleep(100);
		core.start(); // while the worker is busy with the first
		core.addState(new SMCore.SMState(callback, NetworkTaskType.APPLOAD, null));
		// Both answers arriving shows the second start neither dropped nor stalled the queue.
		await(() -> answers.size() == 2);
		core.shutdown();
	}
}
