/*
 * Checks what the download and file helpers leave on disk when a transfer or write fails. Before
 * each test the app folder is pointed at a fresh temporary folder and a local HTTP server
 * answering 404 to every path is started; it is stopped after. One test drives DownloadUtil
 * against that server, one drives HttpDown against a raw socket that cuts the body short, and one
 * covers a write into a missing folder, a TCP reply that never comes and a thumbnail read from a
 * full path.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads and files: what a failed transfer leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * A new temporary folder per test, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    HttpServer server;
    String root;

    @Before
    public void serve() throws Exception {
        // AppPath is read with file names appended directly, so it needs the trailing slash.
        anUtils.AppPath = dir.getRoot() + "/";
        // Port 0 lets the system pick a free port; the real one is read back when building root.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The 21-byte body matches the length sent in the headers, so the 404 response is complete
        // and only its status marks the failure.
        server.createContext("/", exchange -> {   // a missing file
            byte[] page = "<html>Not here</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each round so
     * messages posted to a main-looper Handler are delivered; on timeout it returns quietly and
     * the caller's get(0) then fails.
     */
    static void waitFor(List<Integer> messages) throws InterruptedException {
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anHttpErrorIsAFailureAndSavesNothing() throws Exception {
        List<String> events = new ArrayList<>();
        new DownloadUtil().download(root + "gone.txt", anUtils.AppPath, new DownloadUtil.OnDownloadListener() {
            @Override public void onDownloadSuccess() { events.add("success"); }
            @Override public void onDownloading(int progress) { }
            @Override public void onDownloadFailed() { events.add("failed"); }
        });
        // This loop only sleeps and never idles the main looper, so the events it sees must come
        // from listener calls not posted there.
        for (int i = 0; i < 500 && events.isEmpty(); i++) Thread.sleep(20);
        // Exactly one event, the failure: success must not also be reported.
        assertEquals("[failed]", events.toString());
        assertFalse(FileCls.fileExists(anUtils.AppPath + "gone.txt"));
    }

    @Test
    public void aBrokenDownloadKeepsTheTextFileItReplaces() throws Exception {
        String file = anUtils.AppPath + "cut.txt";
        FileCls.writeTextFile(file, "old\r\nlines\r\n");
        List<Integer> messages = new ArrayList<>();
        // The socket's port is bound before the client thread starts, so the download cannot
        // connect too early; closing it at the end unblocks any accept still waiting.
        try (ServerSocket cut = new ServerSocket(0)) {   // the connection drops a few bytes into the file
            new Thread(() -> {
                for (int i = 0; i < 2; i++) {   // its length is asked first, then the file
                    try (Socket client = cut.accept()) {
                        // One read is enough to take the request off the socket before replying.
                        client.getInputStream().read(new byte[4096]);
                        // The header promises 1000 bytes but only 5 follow, so the body is 995
                        // bytes short.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nnew\r\n".getBytes(StandardCharsets.UTF_8));
                        client.getOutputStream().flush();
                        Thread.sleep(100);
                        // Linger on with zero timeout makes the close send a reset instead of a
                        // normal end, so the client sees a broken connection.
                        client.setSoLinger(true, 0);
                    } catch (Exception e) {
                    }
                }
            }).start();
            new HttpDown().downloadFile("http://127.0.0.1:" + cut.getLocalPort() + "/cut.txt", file,
                    new Handler(Looper.getMainLooper(), m -> messages.add(m.what)));
            waitFor(messages);
        }
        // The first message must already be the failure; no success may come before it.
        assertEquals(HttpDown.DOWNLOAD_FAIL, (int) messages.get(0));
        List<String> lines = new ArrayList<>();
        FileCls.loadTextFile(file, lines);
        // The old two lines must survive intact, so the partial body never replaced the file.
        assertEquals("[old, lines]", lines.toString());
    }

    @Test
    public void filesAndRepliesThatAreNotThere() throws Exception {
        FileCls.writeFile(anUtils.AppPath + "missing/data.bin", new byte[] {1});   // no such folder
        // The write must neither create the folder nor throw, or the test would stop here.
        assertFalse(FileCls.fileExists(anUtils.AppPath + "missing/data.bin"));

        try (ServerSocket closing = new ServerSocket(0)) {   // closes without a reply
            new Thread(() -> { try { closing.accept().close(); } catch (Exception e) { } }).start();
            // A connection closed with no reply must give the empty string rather than an
            // exception.
            assertEquals("", FileCls.tcpdata("127.0.0.1", closing.getLocalPort(), "hello", 5000));
        }

        String image = dir.getRoot() + "/cover.png";   // a full path, not under the app folder
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new java.io.FileOutputStream(image));
        Bitmap thumb = anUtils.getThumbnail(image, 10, 10);
        // The shadow bitmap's description names its source, so it must show the path exactly as
        // passed, not one joined to the app folder; the description doubles as the failure
        // message.
        assertTrue(shadowOf(thumb).getDescription(), shadowOf(thumb).getDescription().contains("file:" + image));
    }
}
