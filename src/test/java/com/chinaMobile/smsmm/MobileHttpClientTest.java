/*
 * Runs MobileHttpClient.post against an in-process JDK HttpServer that answers with "reply to"
 * plus the request body. On the /gzip path the server compresses the reply and sets a
 * Content-Encoding header. Assertions check the body the server received and the entries logged
 * under the MobileURLConnetion tag, read through Robolectric's ShadowLog: first the URL, then the
 * decoded reply.
 */
package com.chinaMobile.smsmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

/** Posting to a URL, with a plain or a gzip reply. */
@RunWith(RobolectricTestRunner.class)
public class MobileHttpClientTest {
    private HttpServer server;
    /**
     * Set on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = ("reply to " + received).getBytes("UTF-8");
            if (exchange.getRequestURI().getPath().equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The exact plain or compressed length is sent as the content length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String lastLog() {
        // Index 1 is the second entry under the tag, which the tests expect to be the reply text.
        return ShadowLog.getLogsForTag("MobileURLConnetion").get(1).msg;
    }

    @Test
    public void plainReplyIsLogged() throws Exception {
        // The non-ASCII character checks that the body survives UTF-8 encoding on the way out and
        // back.
        MobileHttpClient.post("http://127.0.0.1:" + server.getAddress().getPort() + "/plain", "a=1&b=中");
        assertEquals("a=1&b=中", received);
        assertEquals("reply to a=1&b=中", lastLog());
    }

    @Test
    public void gzipReplyIsInflated() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gzip";
        MobileHttpClient.post(url, "x=2");
        assertEquals(url, ShadowLog.getLogsForTag("MobileURLConnetion").get(0).msg);
        assertEquals("reply to x=2", lastLog());
        assertTrue(received.equals("x=2"));
    }
}
