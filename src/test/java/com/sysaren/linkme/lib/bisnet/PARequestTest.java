/*
 * Runs LogoutRequest against a local HTTP server that records the form body and lat header and
 * answers with the reply a test sets. exec is expected to call back before it returns, since
 * status and response are read straight after it.
 */
package com.sysaren.linkme.lib.bisnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.LogoutRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.LogoutResponse;
import com.sysaren.linkme.lib.net.BaseStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The request rules the library rests on: fields as form, headers, the reply parsed or failed. */
@RunWith(RobolectricTestRunner.class)
public class PARequestTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String form;
    private volatile String lat;
    private volatile String reply;
    private BaseStatus status;
    private LogoutResponse response;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with reply, so reply must be set before logout runs.
        server.createContext("/", exchange -> {
            form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            lat = exchange.getRequestHeaders().getFirst("lat");
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("linkme.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void logout() {
        LogoutRequest request = new LogoutRequest((baseStatus, logoutResponse) -> {
            status = baseStatus;
            response = logoutResponse;
        });
        // The space in the session id checks form encoding; lat goes as a header, not in the form.
        request.jsessionid = "s 1";
        request.lat = "31.2";
        request.exec();
    }

    @Test
    public void annotatedFieldsGoAsFormAndReplyIsParsed() {
        reply = "{\"code\":\"000\",\"msg\":\"ok\"}";
        logout();
        // Only jsessionid is in the form, with its space encoded as %20.
        assertEquals("jsessionid=s%201", form);
        assertEquals("31.2", lat);
        assertTrue(status.isSuccessful());
        assertTrue(response.isOK());
        assertEquals("ok", response.msg);
    }

    @Test
    public void unreadableReplyFailsWithItsThrowable() {
        // A body that is not JSON fails parsing: the status carries Gson's JsonSyntaxException,
        // and no response is passed.
        reply = "<html>";
        logout();
        assertFalse(status.isSuccessful());
        assertTrue(status.getThrowable() instanceof com.google.gson.JsonSyntaxException);
        assertNull(response);
    }
}
