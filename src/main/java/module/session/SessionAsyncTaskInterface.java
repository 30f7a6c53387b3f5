/*
 * A started session request: the param it was given and its blocking result.
 */
package module.session;

import java.util.concurrent.ExecutionException;

public interface SessionAsyncTaskInterface {

	SessionInterface.NetworkRequestParam getParam();

	Object getSync() throws ExecutionException, InterruptedException;
}
