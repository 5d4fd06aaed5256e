/*
 * Checks that ZaloUtils' network calls reach Zalo's endpoints with the expected paths and bodies,
 * and that only answers holding JSON get through to the engine. The static block routes https
 * requests for the two Zalo hosts to a local HttpServer, whose port it reads from the
 * "zalo.test.port" system property. Before each test, a fresh server starts on a free port and
 * records every request as path and body. Then the property is set, the game is started and Zalo
 * is signed out. Each test makes its calls, waits with waitFor until a callback or request shows
 * up, then asserts.
 */
package gsn.zingplay.utils.social;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;

import gsn.game.GameTest;
import gsn.game.ZingPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A local server stands in for Zalo's: https requests to Zalo's two hosts are sent to it.
 */
public class ZaloRequestsTest extends GameTest {

    /**
     * An https URL for any other host gets an IOException, so no test can reach a real network
     * over https.
     */
    private static final List<String> ZALO_HOSTS = Arrays.asList("oauth.zaloapp.com", "openapi.zaloapp.com");

    static {
        try {
            // A JVM accepts only one URL stream handler factory and throws an Error on a second
            // call. Returning null for protocols other than https keeps the JDK's built-in
            // handlers for them.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!ZALO_HOSTS.contains(u.getHost())) {
                        throw new IOException("only Zalo's hosts are served in tests");
                    }
                    // Keeps the path and query from getFile but swaps the scheme, host and port.
                    // Integer.getInteger gives null while the property is unset, and unboxing that
                    // throws, so startServer must set it before any request.
                    return new URL("http", "127.0.0.1", Integer.getInteger("zalo.test.port"), u.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox; it reads the port afresh each time
        }
    }

    /** Each request the server got, as {path, body}. */
    private final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
    private HttpServer server;
    private ZingPlayActivity game;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so servers from repeated runs don't clash. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            requests.add(new String[] {exchange.getRequestURI().getPath(), body});
            // A body containing "bad-token" gets "denied", which holds no JSON. Any other body
            // gets {"id":"x"} followed by " trailing", which shows whether only the first JSON
            // object is passed on.
            byte[] answer = (body.contains("bad-token") ? "denied" : "{\"id\":\"x\"} trailing").getBytes(ISO_8859_1);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("zalo.test.port", String.valueOf(server.getAddress().getPort()));
        game = startGame();
        // The ZaloOAuth singleton is static, so this clears any sign-in left by an earlier test.
        ZaloOAuth.Instance.unauthenticate();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void assertUpload(String body, String token) {
        String part = "Content-Disposition: form-data; name=";
        assertTrue(body.contains(part + "\"act\"\r\n\r\nimage\r\n"));
        assertTrue(body.contains(part + "\"appid\"\r\n\r\n" + game.ZALO_ID + "\r\n"));
        assertTrue(body.contains(part + "\"accessTok\"\r\n\r\n" + token + "\r\n"));
        assertTrue(body.contains(part + "\"upload\"; filename=\"logo.png\"\r\nContent-Type: application/octet-stream\r\n\r\n\u0089PNG"));
    }

    @Test
    public void uploadSendsTheImageAndHandsBackTheFirstJsonObject() throws Exception {
        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 ARGB bitmap compressed to the temp file gives the upload a real PNG to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZaloUtils.uploadImage("tok", png.getPath());
        waitFor(() -> !receivedBy("onZaloUploadImg").isEmpty());

        assertEquals("/upload", requests.get(0)[0]);
        assertUpload(requests.get(0)[1], "tok");
        // The answer was {"id":"x"} trailing, and only {"id":"x"} reaches the engine.
        assertEquals(Collections.singletonList("{\"id\":\"x\"}"), receivedBy("onZaloUploadImg"));
    }

    @Test
    public void uploadWithoutAPathSendsTheAppIconAndAnAnswerWithoutJsonIsDropped() throws Exception {
        // Both calls send logo.png with no path given. The first answer is "denied", which gives
        // no callback, so exactly one onZaloUploadImg arrives, from the second call.
        ZaloUtils.uploadImage("bad-token", "");
        ZaloUtils.uploadImage("tok", "");
        waitFor(() -> !receivedBy("onZaloUploadImg").isEmpty());

        assertEquals(2, requests.size());
        assertUpload(requests.get(0)[1], "bad-token");
        assertUpload(requests.get(1)[1], "tok");
        assertEquals(Collections.singletonList("{\"id\":\"x\"}"), receivedBy("onZaloUploadImg"));
    }

    @Test
    public void sendMessagePostsTheAppAndCode() throws Exception {
        ZaloUtils.sendMessage("");
        waitFor(() -> !requests.isEmpty());

        assertEquals("/v2/access_token", requests.get(0)[0]);
        // An empty code still gives the key with an empty value: "code=" ends the form-encoded
        // body.
        assertEquals("app_id=" + game.ZALO_ID + "&app_secret=" + game.ZALO_SECRET + "&code=", requests.get(0)[1]);
    }
}
