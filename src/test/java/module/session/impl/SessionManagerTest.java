/*
 * Checks that SessionManager.registration fails on the device when its post data cannot be built.
 * The returned future resolves with REQUEST_ERROR, the callback receives that same status, and the
 * server counts no request. The server is started only to count requests and is stopped in
 * finally.
 */
package module.session.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.actv8.core.classes.User;
import module.session.SessionInterface;
import module.session.postdata.AppIdentityPostData;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	@Test
	public void registrationFailsByTheHiddenTableWithoutARequest() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			SessionManager.setServerAddress(server.getAddress());
			SessionManager session = new SessionManager();
			session.init(RuntimeEnvironment.getApplication(), new AppIdentityPostData(), new User(), null);
			SessionInterface.NetworkRequestParam param = new SessionInterface.NetworkRequestParam();
			param.userEmail = "someone@example.com";
			List<SessionInterface.LoginStatus> told = new ArrayList<>();
			// get with a 5 second limit throws TimeoutException if the task never finishes.
			SessionInterface.NetworkRequestStatus status = session.registration(told::add, param).get(5, TimeUnit.SECONDS);
			// Idles the main looper so a callback posted there has run before told is read.
			shadowOf(Looper.getMainLooper()).idle();
			// UserRegistrationPostData can't be built: its decoder and Application$BuildConfig's table are hidden
			assertEquals(SessionInterface.ErrorCode.REQUEST_ERROR, status.getErrorCode().errorCode);
			assertEquals(status, told.get(0));
			assertEquals(0, server.getRequestCount());
		} finally {
			server.stop();
		}
	}
}
