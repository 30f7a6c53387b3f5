/*
 * Robolectric tests for DownloadTask against a local HttpServer that serves 50000 seeded random
 * bytes at /f. The server attaches an ETag and honours Range only when If-Range matches that ETag,
 * and it can break its first answer partway. The listener records each final callback as the event
 * name plus the state code. run starts a task and pumps the main looper until such a callback
 * arrives. The tests cover a whole download, resuming after a break, resuming when the file has
 * changed, stopping, a missing path and builder checks.
 */
package com.galvadex.downloadtask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * The quotes are part of the ETag value, and the value is compared as a whole against
     * If-Range.
     */
    private static final String ETAG = "\"v1\"";
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final byte[] data = new byte[50000];
    /**
     * Copy-on-write lists, because the server's threads append to them while the test thread reads
     * them.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>(), ifRanges = new CopyOnWriteArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;
    /**
     * Volatile, because the test thread sets these fields and the server's threads read them.
     */
    private volatile boolean cutFirst;
    private volatile String etag = ETAG;
    private int progress;
    private DownloadTaskState last;
    private File dest;

    private final DownloadTaskListener listener = new DownloadTaskListener() {
        public void onDownloadTaskComplete(DownloadTaskState s) { end("complete", s); }
        public void onDownloadTaskError(DownloadTaskState s) { end("error", s); }
        public void onDownloadTaskCancel(DownloadTaskState s) { end("cancel", s); }
        public void onProgressUpdate(DownloadTaskState s) { progress++; }
    };

    private void end(String what, DownloadTaskState s) {
        // Produces entries such as "complete0", "error1" or "cancel-1".
        calls.add(what + s.getCode());
        last = s;
    }

    @Before
    public void start() throws IOException {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        // The temporary root has no d folder, so a completed download means the task created it.
        dest = new File(dir.getRoot(), "d/a.bin");
        // Port 0 lets the system pick a free port; task() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", this::serve);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    // Honours Range when If-Range matches etag; the first answer is cut after 5000 bytes if cutFirst.
    private void serve(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range"), ifRange = ex.getRequestHeaders().getFirst("If-Range");
        ranges.add(range);
        ifRanges.add(ifRange);
        ex.getResponseHeaders().set("ETag", etag);
        OutputStream out = ex.getResponseBody();
        // Only the first request is broken. A length of 0 sends a body of unstated length, and
        // after 5000 bytes the thrown exception aborts the exchange so the client sees a stream
        // that ends early.
        if (cutFirst) {
            cutFirst = false;
            ex.sendResponseHeaders(200, 0);
            out.write(data, 0, 5000);
            out.flush();
            throw new IOException("cut");
        }
        // A header such as "bytes=5000-" keeps only its digits, giving 5000. A missing header or
        // an If-Range that differs from the current etag gives 0, and the whole file is sent.
        int from = range != null && etag.equals(ifRange) ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from > 0) {
            // For a start of 5000 this is "bytes 5000-49999/50000".
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        // Half of the rest, then a pause: for a start of 0, bytes 0 to 24999 go out, the server
        // waits 500 ms, and bytes 25000 to 49999 follow.
        int mid = (from + data.length) / 2;
        out.write(data, from, mid - from);
        out.flush();
        try {
            Thread.sleep(500); // the updater thread publishes progress meanwhile
        } catch (InterruptedException ignored) {
        }
        out.write(data, mid, data.length - mid);
        ex.close();
    }

    private DownloadTask task(String path) {
        return new DownloadTask.Builder().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path)
                .setDestination(dest.getPath()).setListener(listener).build();
    }

    /**
     * Callbacks are posted to the main looper, so it is idled every 20 ms until one arrives. After
     * 10 s the loop gives up without failing, and the later assertions catch the timeout.
     */
    private void run(DownloadTask task, Executor executor) throws Exception {
        calls.clear();
        task.executeOnExecutor(executor);
        for (long end = System.currentTimeMillis() + 10000; calls.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Exactly one completion with code 0, the exact bytes at the destination, and neither the .tmp
     * part nor the .zdl file left behind.
     */
    private void assertDone() throws IOException {
        assertEquals(Arrays.asList("complete0"), calls);
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        assertFalse(new File(dest + ".tmp").exists());
        assertFalse(new File(dest + ".zdl").exists());
    }

    @Test
    public void downloadsWholeFileWithProgress() throws Exception {
        run(task("/f"), DownloadTask.ASYNC_EXECUTOR);
        assertDone();
        // A fresh download sends no Range header.
        assertNull(ranges.get(0));
        assertEquals(data.length, last.getTotal());
        assertEquals(data.length, last.getCurrent());
        assertTrue(progress > 0);
    }

    @Test
    public void brokenRunLeavesTmpAndZdlAndNextRunResumes() throws Exception {
        cutFirst = true;
        run(task("/f"), DownloadTask.SYNC_EXECUTOR);
        // A broken stream ends with error code 1 and keeps the 5000 bytes received in .tmp,
        // together with the .zdl file; nothing is moved to the destination.
        assertEquals(Arrays.asList("error1"), calls);
        assertEquals(5000, new File(dest + ".tmp").length());
        assertTrue(new File(dest + ".zdl").exists());
        assertFalse(dest.exists());

        run(task("/f"), DownloadTask.SYNC_EXECUTOR);
        // The second run resumes at byte 5000 and sends, as If-Range, the ETag saved from the
        // first answer.
        assertEquals("bytes=5000-", ranges.get(1));
        assertEquals(ETAG, ifRanges.get(1));
        assertDone();
        // After a resume, total and current count only the 45000 bytes fetched in that run.
        assertEquals(data.length - 5000, last.getTotal());
        assertEquals(data.length - 5000, last.getCurrent());
    }

    @Test
    public void resumeAnsweredWithTheWholeFileReplacesThePart() throws Exception {
        cutFirst = true;
        run(task("/f"), DownloadTask.SYNC_EXECUTOR);
        etag = "\"v2\""; // the file changed, so the server sends it whole (200)
        run(task("/f"), DownloadTask.SYNC_EXECUTOR);
        // The Range is still sent, but the If-Range no longer matches, so a 200 with the whole
        // file comes back. assertDone proves the part was replaced; appending would give 55000
        // bytes.
        assertEquals("bytes=5000-", ranges.get(1));
        assertDone();
    }

    @Test
    public void stopKeepsThePartForTheNextRun() throws Exception {
        DownloadTask early = task("/f");
        // Stopping before execution yields a cancel with code -1 and no request.
        early.stop(); // before the background work starts
        run(early, DownloadTask.SYNC_EXECUTOR);
        assertEquals(Arrays.asList("cancel-1"), calls);

        DownloadTask task = task("/f");
        // Stops the task at about 200 ms, inside the server's 500 ms pause after the first half.
        new Thread(() -> {
            try {
                Thread.sleep(200); // the server pauses midway
            } catch (InterruptedException ignored) {
            }
            task.stop();
        }).start();
        run(task, DownloadTask.ASYNC_EXECUTOR);
        assertEquals(Arrays.asList("cancel-1"), calls);
        assertFalse(dest.exists());
        assertTrue(new File(dest + ".zdl").exists());
        long part = new File(dest + ".tmp").length();
        run(task("/f"), DownloadTask.SYNC_EXECUTOR);
        // The next run resumes from the kept length, or sends no Range if nothing was kept.
        assertEquals(part > 0 ? "bytes=" + part + "-" : null, ranges.get(2));
        assertDone();
    }

    @Test
    public void notFoundGivesErrorCode2() throws Exception {
        // The server has no context for /missing and answers 404, which the task reports as error
        // code 2.
        run(task("/missing"), DownloadTask.SYNC_EXECUTOR);
        assertEquals(Arrays.asList("error2"), calls);
        assertFalse(dest.exists());
    }

    @Test
    public void builderNeedsUrlAndDestination() {
        // An empty string counts as unset, the same as null, for both the URL and the destination.
        String[][] cases = {{null, "x"}, {"", "x"}, {"http://h/", null}, {"http://h/", ""}};
        for (String[] c : cases) {
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> new DownloadTask.Builder().setUrl(c[0]).setDestination(c[1]).build());
            assertEquals(c[0] == null || c[0].isEmpty() ? "URL not set" : "Destination not set", e.getMessage());
        }
        assertNotNull(new DownloadTask.Builder().setUrl("http://h/").setDestination("x").build());
    }
}
