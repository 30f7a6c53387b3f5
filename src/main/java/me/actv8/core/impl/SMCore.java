/*
 * Runs session network requests one at a time on a single background worker. Callers queue SMState
 * entries with addState; start launches an SMWorkerTask on a one-thread executor, which takes
 * entries from a blocking queue, dispatches each by task type to the session manager given to
 * init, and waits up to one second for its result. stop cancels the worker and queues an empty
 * state so a worker blocked on the queue wakes and exits. init must come first, because a worker
 * that meets a real entry with no session manager leaves its loop. Per-task error counters and a
 * server-request throttle are also kept here.
 */
package me.actv8.core.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;

/**
     * Single worker thread class for Session manager
     */
final class SMCore {
    private static final String TAG = SMCore.class.getSimpleName();
    private static String TAG(){
    	// Reads the line number from a fixed depth of the current stack, so the number logged
    	// depends on how deeply TAG() is called.
    	return TAG + ModuleFactory$CoreLibrary$LISTENNING_STATE.run("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
	}
    private SessionInterface<?> sessionManager;
    private LinkedBlockingQueue<SMState> taskList;
    private SMWorkerTask mainTask = null;
    /**
     * Plain HashMap with no locking; a task with no entry counts as zero in getErrorCount.
     */
    private HashMap<SessionInterface.NetworkTaskType, Integer> errorCount;
    protected SMCore() {
        CLog.i(TAG(), ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
        taskList = new LinkedBlockingQueue<SMState>();
        errorCount = new HashMap<>();
    }
    /**
     * The first error for a task stores 1, and each later one adds 1.
     */
    protected void increaseErrorCount(SessionInterface.NetworkTaskType task){
        if (errorCount.containsKey(task)) {
            Integer value = errorCount.get(task);
            errorCount.put(task, value + 1);
        }else{
            CLog.v(TAG(),ModuleFactory$CoreLibrary$LISTENNING_STATE.run("")+task.name());
            errorCount.put(task, 1);
        }
    }
    protected void resetErrorCount(SessionInterface.NetworkTaskType task){
        // Stores 0 rather than removing the key, so the next error goes from 0 to 1 through the
        // increment branch.
        errorCount.put(task, 0);
    }
    protected int getErrorCount(SessionInterface.NetworkTaskType task){
        Integer value = 0;
        if (errorCount.containsKey(task)) {
             value = errorCount.get(task);
        }
        return value;
    }
    protected void init(SessionInterface<?> sessionManager) {
        this.sessionManager = sessionManager;
    }

    protected void shutdown() {
        this.stop();
    }
    /**
     * Static, so every SMCore shares this single thread; a worker started right after stop only
     * begins once the previous worker's doInBackground has returned.
     */
    private static Executor taskExecutor = Executors.newFixedThreadPool(1);

    protected void start() {
        // Stopping first means each SMCore drives at most one worker at a time.
        this.stop();
        mainTask = new SMWorkerTask();
        mainTask.executeOnExecutor(taskExecutor);

    }

    protected void stop() {
        if (mainTask != null) {
            // cancel(false) does not interrupt the thread, and a worker waiting in take() would
            // never see the flag, hence the empty state queued next.
            mainTask.cancel(false);
            if (taskList != null) {
                try {
                    addState(new SMState(null, SessionInterface.NetworkTaskType.NEWUSERTASK, null));
                } catch (IllegalStateException e) {
                    CLog.e(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Log.getStackTraceString(e));
                }

            }
        }
        mainTask = null;
    }

    /**
     * offer on this unbounded queue does not block, and it returns true unless the queue is full,
     * which cannot happen here.
     */
    protected synchronized void addState(SMState state) {
        taskList.offer(state);
    }

    protected static class SMState {
        private SessionInterface.NetworkTaskType taskType;
        private SessionInterface.NetworkStatusCallback listener;
        private SessionInterface.NetworkRequestParam param;

        public SMState(SessionInterface.NetworkStatusCallback listener, SessionInterface.NetworkTaskType taskType, SessionInterface.NetworkRequestParam param) {
            this.listener = listener;
            this.taskType = taskType;
            this.param = param;
        }
    }
	protected  long lastRequestFromServer=0;
	/**
	 * Static counter shared by all instances, used only to give each worker thread a distinct
	 * name.
	 */
	protected static  int smTaskCounter=0;
	
    private class SMWorkerTask extends AsyncTask<SMState, Integer, Void> {
    	String myName ;
        @Override
        protected Void doInBackground(SMState... params) {
        	myName=this.getClass().getSimpleName()+ModuleFactory$CoreLibrary$LISTENNING_STATE.run("")+smTaskCounter;
        	// The pool thread keeps this name after the task ends, until the next worker renames
        	// it.
        	Thread.currentThread().setName(myName);
        	smTaskCounter++;
            while (!this.isCancelled()) {
                SessionManager.NetworkAsyncTask aTask = null;
                try {
                    if (taskList == null) {
                        break;
                    }
                    // Blocks until an entry arrives; an InterruptedException here is logged and
                    // the loop goes on.
                    SMState state = taskList.take();
                    if (state == null || state.listener == null) {
                        // an empty state (as queued by stop()) ends the worker that stop() cancelled;
                        // one left behind by a worker that was busy when stopped is passed over
                        if (!this.isCancelled()) {
                            continue;
                        }
                        this.cancel(false);
                        break;
                    }

                    // With no session manager the worker stops after the first real entry, and the
                    // remaining queued entries stay untaken.
                    if (sessionManager != null) {
                        switch (state.taskType) {
                            case LOGINTASK:
                                // The listener is cast to the callback type matching the task
                                // type; a mismatch throws ClassCastException, which the last catch
                                // logs before moving on to the next entry.
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.login((SessionInterface.LoginStatusCallback) state.listener, state.param);
                                break;
                            case NEWUSERTASK:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.newUser((SessionInterface.NewUserStatusCallback) state.listener);
                                break;
                            case REGISTERTASK:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.registration((SessionInterface.RegistrationStatusCallback) state.listener, state.param);
                                break;
                            case CATCHTASK:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.getCatchItem((SessionInterface.CatchItemCallback) state.listener, state.param);
                                break;
                            case GETWALLETTASK:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.getWallet((SessionInterface.GetWalletCallback) state.listener, state.param);
                                break;
                            case SAVETOWALLETTASK:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.saveToWallet((SessionInterface.SaveToWalletCallback) state.listener, state.param);
                                break;
                            case CATCHIMPRESSION:
                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.catchImpression((SessionInterface.CatchImpressionCallBack) state.listener, state.param);
                                break;
                            case REQUESTFROMSERVER:
                            	// throttle server requests to at most one every two seconds
                            	long now = System.currentTimeMillis();
                            	// Example: a request at 1000 ms runs, one at 2500 ms is dropped
                            	// because 1500 is not above 2000, and one at 3001 runs; a dropped
                            	// request never calls its listener.
                            	if (now - lastRequestFromServer  > 2000L) {
                        			lastRequestFromServer = now;
	                                aTask = (SessionManager.NetworkAsyncTask) sessionManager.requestFromServer((SessionInterface.RequestFromServerCallBack) state.listener);
								}
                            	break; 
                            case APPLOAD:
                            	aTask= (SessionManager.NetworkAsyncTask) sessionManager.getServerPath((SessionInterface.GetServerPathStatusCallback) state.listener,state.param);
                            	break;
                            default:
                                break;
                        }

                        if (aTask != null) {
                            try {
                                // After 1000 ms the worker logs the timeout and moves on while the
                                // request keeps running; failures surface as ExecutionException
                                // and are logged below.
                                SessionInterface.NetworkRequestStatus resStatus = aTask.get(1000L, TimeUnit.MILLISECONDS);
                                CLog.v(TAG(), state.taskType.toString() + ModuleFactory$CoreLibrary$LISTENNING_STATE.run("") + resStatus.getErrorCode().errorCode);
                            } catch (TimeoutException e) {
                                CLog.e(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Log.getStackTraceString(e));

                            }
                        }

                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    CLog.e(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Log.getStackTraceString(e));

                } catch (ExecutionException e) {
                    CLog.e(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Log.getStackTraceString(e));

                } catch (Exception e) {
                    CLog.e(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), Log.getStackTraceString(e));
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }
}
