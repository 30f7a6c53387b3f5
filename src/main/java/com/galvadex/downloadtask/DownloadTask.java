/*
 * Downloads a URL into a destination file on an AsyncTask and can resume a partial download.
 * Beside the destination it keeps a ".tmp" file with the bytes received so far and a ".zdl" JSON
 * file with the server validator (ETag or Last-Modified). doInBackground sends these back as Range
 * and If-Range headers, then appends to or overwrites the temp file depending on the response
 * code. Once the stream ends it renames the temp file onto the destination. An UpdaterThread calls
 * publishProgress until the kill flag is set, and stop() sets the volatile cancel flag that the
 * copy loop checks.
 */
package com.galvadex.downloadtask;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes set on the state: 0 means completed, -1 cancelled, 1 any other failure, and 2 an
 * UnknownHostException or FileNotFoundException.
 */
public class DownloadTask extends AsyncTask<Void, Void, DownloadTaskState> {

    // --------------------------------------------------------------
    // CONSTANTS
    // --------------------------------------------------------------

    public static final Executor ASYNC_EXECUTOR = new AsyncExecutor();
    /**
     * Runs the task inside the caller's execute call, so doInBackground blocks that thread;
     * ASYNC_EXECUTOR above starts a new thread for each task instead.
     */
    public static final Executor SYNC_EXECUTOR = new SyncExecutor();
    private static final String TAG = DownloadTask.class.getSimpleName();
    // --------------------------------------------------------------
    // STATIC CLASSES
    // --------------------------------------------------------------

    private static class AsyncExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            new Thread(runnable).start();
        }
    }

    private static class SyncExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    }

    // --------------------------------------------------------------
    // INNER CLASSES
    // --------------------------------------------------------------

    public static class Builder {

        private String url;
        private String destination;
        private DownloadTaskListener listener;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public Builder setListener(DownloadTaskListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Throws if the URL or destination is null or empty; the listener may stay null, since
         * every callback checks for it.
         */
        public DownloadTask build() {
            if (url == null || url.length() == 0) {
                throw new RuntimeException("URL not set");
            }

            if (destination == null || destination.length() == 0) {
                throw new RuntimeException("Destination not set");
            }

            return new DownloadTask(url, destination, listener);
        }

    }

    /**
     * Polls progress every 700 ms until kill is set; with no listener the loop never runs. An
     * interrupt is only printed and polling goes on.
     */
    private class UpdaterThread extends Thread {

        @Override
        public void run() {
            while (!kill && listener != null) {
                publishProgress();
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // --------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------

    private InputStream input;
    private RandomAccessFile output;

    /**
     * Created at the start of doInBackground; a stop() before that finds it null and only sets
     * cancel.
     */
    private DownloadTaskState state;
    /**
     * Volatile because stop() is called from a different thread than the copy loop that reads it.
     */
    private volatile boolean cancel;
    /**
     * Volatile stop signal for UpdaterThread, set on both the normal and the exception path.
     */
    private volatile boolean kill;

    // --------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------

    private String url;
    private String destination;

    protected DownloadTask(String url, String destination, DownloadTaskListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }


    // --------------------------------------------------------------
    // EVENT LISTENER
    // --------------------------------------------------------------

    private DownloadTaskListener listener;

    // --------------------------------------------------------------
    // METHODS
    // --------------------------------------------------------------

    @Override
    protected void onPostExecute(DownloadTaskState result) {
        // Cancel takes precedence over the code, so a stopped download always reaches
        // onDownloadTaskCancel whatever code the state holds.
        if (listener != null) {
            if (!cancel) {
                if (result.getCode() == 0) {
                    listener.onDownloadTaskComplete(result);
                } else {
                    listener.onDownloadTaskError(result);
                }
            } else {
                listener.onDownloadTaskCancel(result);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onProgressUpdate(state);
        }
    }

    @Override
    protected DownloadTaskState doInBackground(Void... params) {

        // Side files share the destination name, e.g. "a.zip" gives "a.zip.tmp" and "a.zip.zdl".
        String tmpFileName = destination + ".tmp";
        String zdlFileName = destination + ".zdl";
        File zdlFile = new File(zdlFileName);
        File tmpFile = new File(tmpFileName);
        // Creates the destination's directory so both side files and the final rename have
        // somewhere to go.
        tmpFile.getParentFile().mkdirs();

        long downloadedSize = 0;
        String ifRange = "";

        state = new DownloadTaskState(url, destination);
        HttpURLConnection connection = null;

        try {
            // load status if file with status exists
            if (zdlFile.exists() && tmpFile.exists()) {
                // Resumes only when both side files exist. The offset comes from the temp file's
                // length, not from the status file, so any bytes flushed before a crash still
                // count.
                BufferedReader reader = new BufferedReader(new FileReader(zdlFile), 8912);

                String status = reader.readLine();
                reader.close();
                JSONObject jsonObject = new JSONObject(status);
                ifRange = jsonObject.getString("If-Range");
                downloadedSize = tmpFile.length();
            }

            // create connection to the target url
            URL targetUrl = new URL(url);
            connection = (HttpURLConnection) targetUrl.openConnection();
            // Request headers must be set before connect(); afterwards the connection rejects
            // them.
            setInfoForResuming(downloadedSize, ifRange, connection);
            connection.connect();

            // getting if-range
            ifRange = getIfRange(connection);

            // determine input stream size
            long streamSize = connection.getContentLength();
            // Content-Length is -1 when the server omits it, and on a 206 answer it counts only
            // the remaining bytes.
            state.setTotal(streamSize);

            // progress updater thread
            new UpdaterThread().start();

            // create streams for read and write
            input = new BufferedInputStream(connection.getInputStream(), 8912);
            // Mode "rw" creates the file if needed but keeps existing bytes, which the seek below
            // relies on.
            output = new RandomAccessFile(tmpFileName, "rw");
            // A 206 means the server honoured Range and the validator still matched. For example,
            // with 5000 bytes on disk the request was "bytes=5000-", so writing starts at offset
            // 5000.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                output.seek(downloadedSize);
            } else {
                // Any other answer carries the whole body, which replaces the temp file's bytes.
                output.setLength(0);
            }

            // write and reading from stream
            byte[] data = new byte[1024];
            int count;
            // read() runs before the cancel check. When cancel is set, the chunk just read is
            // dropped and count stays positive; at end of stream read returns -1 and the loop ends
            // with count at -1.
            while ((count = input.read(data)) > 0 && !cancel) {
                state.setCurrent(state.getCurrent() + count);
                downloadedSize += count;
                output.write(data, 0, count);
            }

            output.close();
            input.close();
            // Stops the updater only after both streams are closed.
            kill = true;

            // A positive count can only come from the cancel check ending the loop, as traced
            // above.
            if (count > 0) {
                // stop() ended the loop before the end of the stream. The temp file and validator
                // stay, so a later run resumes it.
                state.setCode(-1);
                saveStatus(zdlFile, ifRange);
            } else {
                // rename temporary file
                renameTemporaryFile(tmpFileName, destination);

                // delete status information file
                zdlFile.delete();
            }

            // Releases the connection only after the temp file is resolved either way.
            connection.disconnect();


        } catch (Exception e) {
            // stop the progress updater thread
            kill = true;
            if (connection != null) {
                connection.disconnect();
            }

            try {
                // force finish work with input and output streams
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignore) {
                // ignore exception
            }

            // Keeps the validator for a retry. If the failure came before getIfRange, this is
            // still the previously saved value or "".
            saveStatus(zdlFile, ifRange);
            int errorCode;

            // Compares exact classes, so subclasses of these exceptions get code 1.
            if (e.getClass() == UnknownHostException.class ||
                    e.getClass() == FileNotFoundException.class) {
                errorCode = 2;
            } else {
                e.printStackTrace();
                errorCode = 1;
            }

            // Overwrites any -1 set by stop() during the run, though onPostExecute still reports a
            // cancel because cancel is true.
            state.setCode(errorCode);
        }

        return state;
    }

    /**
     * Callable from any thread. The code -1 is visible at once, while the copy loop stops at its
     * next check.
     */
    public void stop() {
        cancel = true;
        if (state != null) {
            state.setCode(-1);
        }
    }

    /**
     * Moves the finished temp file onto the destination name.
     */
    private void renameTemporaryFile(String tmpFileName, String fileName) {
        File from = new File(tmpFileName);
        File to = new File(fileName);
        from.renameTo(to);
    }

    /**
     * Range is sent only when bytes exist; If-Range goes out on every request, as "" on a first
     * run.
     */
    private void setInfoForResuming(long downloadedSize, String ifRange, HttpURLConnection connection) {
        if (downloadedSize > 0) {
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
        }
        connection.setRequestProperty("If-Range", ifRange);

    }

    private String getIfRange(HttpURLConnection connection) {
        String ifRange = connection.getHeaderField("ETag");
        // ETag is preferred and Last-Modified is the fallback, and "" if the server sends
        // neither, so that the status file keeps the key.
        if (ifRange == null || ifRange.equals("")) {
            ifRange = connection.getHeaderField("Last-Modified");
        }
        return ifRange == null ? "" : ifRange;
    }

    /**
     * Replaces the status file with a single-line JSON object that doInBackground reads back with
     * readLine. Write errors are only printed, so a failure just loses the resume information.
     */
    private void saveStatus(File zdlFile, String ifRange) {

        try {

            zdlFile.delete();
            OutputStream outputStream = new FileOutputStream(zdlFile, false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("If-Range", ifRange);

            outputStream.write(jsonObject.toString().getBytes());
            outputStream.flush();

            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
