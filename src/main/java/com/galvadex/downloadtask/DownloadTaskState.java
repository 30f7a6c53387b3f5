package com.galvadex.downloadtask;

/**
 * What a DownloadTask reports: code (0 success, 1 error, 2 unknown host or not found, -1 stopped),
 * total (the response's content length) and current (bytes read in this run).
 */
public class DownloadTaskState {

    private final String url;
    private final String destination;
    private int code;
    private long total;
    private long current;

    public DownloadTaskState(String url, String destination) {
        this.url = url;
        this.destination = destination;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }
}
