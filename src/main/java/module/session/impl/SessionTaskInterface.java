/*
 * Provides an abstract AsyncTask base for session network requests that holds one
 * NetworkRequestParam and can be waited on synchronously. Subclasses still supply doInBackground.
 * getSync wraps the task's blocking get(), so a caller receives either the background result or
 * the same exception, after that exception is logged with its stack trace.
 */
package module.session.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import me.actv8.core.util.CLog;

import module.session.SessionAsyncTaskInterface;
import module.session.SessionInterface;

public interface SessionTaskInterface {
	
	public static abstract class AbstractNetworkAsyncTask extends AsyncTask<SessionInterface.NetworkRequestParam, Integer, SessionInterface.NetworkRequestStatus> implements SessionAsyncTaskInterface {		
		
		protected SessionInterface.NetworkRequestParam param = null;
		
		@Override
		public SessionInterface.NetworkRequestParam getParam() { return param; }
		
		public void setParam(SessionInterface.NetworkRequestParam param) { this.param = param; }

		@Override
		public Object getSync() throws ExecutionException, InterruptedException {
			Object result = null;
			try {
				result = get();
			} catch (InterruptedException e) {
				CLog.e("SessionTaskInterface getSync Trace (a):", Log.getStackTraceString(e));
				throw e;
			} catch (ExecutionException e) {
				CLog.e("SessionTaskInterface getSync Trace (b):", Log.getStackTraceString(e));
				throw e;
			}
			return result;
		}
	}

}
