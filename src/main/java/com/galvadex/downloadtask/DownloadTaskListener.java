package com.galvadex.downloadtask;

/**
 * Callbacks of a DownloadTask, on the main thread: progress, then one of complete, error or cancel.
 */
public interface DownloadTaskListener {

    void onDownloadTaskComplete(DownloadTaskState state);

    void onDownloadTaskError(DownloadTaskState state);

    void onDownloadTaskCancel(DownloadTaskState state);

    void onProgressUpdate(DownloadTaskState state);
}
