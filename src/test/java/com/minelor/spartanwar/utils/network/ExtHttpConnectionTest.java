/*
 * Runs ExtHttpConnection requests against an HttpServer on the loopback address and checks the
 * callbacks the engine receives, as recorded by Recorder.ENGINE. serve registers a handler per
 * path that remembers the request in seen and answers with a chosen code, delay, headers and
 * chunked body. request builds a connection with the settings a script would set, and calls polls
 * the recorded engine calls until enough arrive. Each test starts from a freshly launched game and
 * an empty record, and the server and the AES key property are torn down afterwards. startGame is
 * also used by other tests that need the same device ids.
 */
package com.minelor.spartanwar.utils.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import standin.Recorder;

/** J13: requests made as the engine's scripts make them, against a local server; results reach the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExtHttpConnectionTest {
    /**
     * Prefix of every result callback; tests append JsonCallback, TextCallback, ProgressCallback
     * and the like to it.
     */
    static final String E = "ExtHttpConnection.jniCallLua";
    /**
     * NORMAL, DOWNLOAD and NOT_ENCRYPT are request modes, and UNKNOWN and TEXT are formats;
     * UNKNOWN leaves the format to the response Content-Type.
     */
    static final int NORMAL = 0, DOWNLOAD = 1, NOT_ENCRYPT = 2, UNKNOWN = 0, TEXT = 1;
    HttpServer server;
    GameActivity game;
    /**
     * Handlers run on the server's pool threads, so the last request for each path is stored in a
     * concurrent map.
     */
    final Map<String, String> seen = new ConcurrentHashMap<>();

    /** Starts the game from the launcher on a device with mounted storage, a device id and an Android id. */
    public static GameActivity startGame() {
        Context app = RuntimeEnvironment.getApplication();
        // The device id and Android id are planted before launch so the game can read them on
        // start, and the header and UDID assertions expect exactly these values.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return GameStart.launch().get();
    }

    @Before
    public void start() throws Exception {
        game = startGame();
        // Port 0 takes any free port on loopback, and request reads the chosen port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a handler that sleeps for seconds run beside the others, which the
        // timeout test relies on.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Calls made while the game launched are dropped so that only the test's own requests are
        // counted.
        Recorder.ENGINE.clear();
    }

    @After
    public void stop() {
        server.stop(0);
        // The AES key property is process-wide, so it is cleared after each test.
        System.clearProperty("engine.aes.key");
    }

    /** Answers path after delay ms with code and the chunks (100 ms apart); keeps the request seen. */
    void serve(String path, int code, long delay, byte[][] chunks, String... headers) {
        server.createContext(path, ex -> {
            try (OutputStream out = ex.getResponseBody()) {
                // The request is recorded before the delay, so seen is filled even when the client
                // gives up first.
                seen.put(path, ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()) + " " + ex.getRequestHeaders().entrySet());
                Thread.sleep(delay);
                for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
                // The declared length is the sum of the chunks, e.g. four 4-byte chunks give 16,
                // which gives the client a total to measure progress against; this library treats
                // a length of 0 as chunked.
                ex.sendResponseHeaders(code, Arrays.stream(chunks).mapToInt(c -> c.length).sum());
                for (byte[] c : chunks) {
                    out.write(c);
                    out.flush();
                    // Chunks are spaced 100 ms apart only when there are several, so progress
                    // reports see partial reads.
                    Thread.sleep(chunks.length > 1 ? 100 : 0);
                }
            } catch (InterruptedException e) {
            }
        });
    }

    void serve(String path, String body, String type, String... headers) {
        List<String> all = new ArrayList<>(List.of(headers));
        // Content-Type goes after any caller headers, and toArray allocates a bigger array because
        // all has outgrown headers.
        all.addAll(List.of("Content-Type", type));
        serve(path, 200, 0, new byte[][] {body.getBytes()}, all.toArray(headers));
    }

    ExtHttpConnection request(String path, int mode, int format) {
        // The URL is given without a scheme, as host, port and path.
        ExtHttpConnection c = new ExtHttpConnection("127.0.0.1:" + server.getAddress().getPort() + path, path);
        c.setRequestMethod("get");
        c.setRequestMode(mode);
        c.setRequsetFormat(format);
        c.setHasCommonCallBack(true);
        return c;
    }

    /** The engine's calls starting with prefix (progress only if asked), once there are n or ms passed. */
    static List<String> calls(String prefix, int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        List<String> found;
        // The do-while checks at least once, so an ms of 0 still sleeps 50 ms and reads the record
        // a single time.
        do {
            Thread.sleep(50);
            found = new ArrayList<>(Recorder.ENGINE.calls());
            // A line is dropped if it lacks the prefix, or if being a progress callback does not
            // match whether the prefix asks for progress. So calls(E, ...) sees results only, and
            // calls(E + "Progress", ...) sees only progress.
            found.removeIf(line -> !line.startsWith(prefix) || line.startsWith(E + "Progress") != prefix.endsWith("Progress"));
        } while (found.size() < n && System.currentTimeMillis() < end);
        return found;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before the bytes are taken.
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void scriptRequestDeliversOneResultOnGameThreadWithDeviceHeaders() throws Exception {
        serve("/api", "{\"ok\":1}", "application/json; charset=utf-8");
        ExtHttpConnection c = request("/api", NOT_ENCRYPT, UNKNOWN);
        c.setRequestMethod("post");
        c.setHeaderValue("X-Game", "ke");
        c.setRequestBody("a=1&b=2");
        c.setTimeOut(5);
        c.start();
        assertEquals(List.of(E + "JsonCallback(200, {\"ok\":1})"), calls(E, 1, 5000));
        // The JSON result must be delivered on the game's GL thread, not on the network thread.
        assertTrue(Recorder.ENGINE.thread(E + "JsonCallback").startsWith("GLThread"));
        String req = seen.get("/api");
        assertTrue(req, req.startsWith("POST a=1&b=2 "));
        // The server normalizes header names to one leading capital, so X-Game arrives as X-game
        // and the device headers as Androidid and Deviceid; Googleadid only has to be present.
        for (String h : new String[] {"X-game=[ke]", "Androidid=[a1b2c3d4e5f60718]", "Deviceid=[358240051111110]", "Channel=[0_0_001]", "Googleadid="}) {
            assertTrue(h + " in " + req, req.contains(h));
        }
        // Waiting a while longer shows that no second result follows the first.
        Thread.sleep(300);
        assertEquals(1, calls(E, 1, 0).size());
    }

    @Test
    public void formatComesFromSetFormatElseContentType() throws Exception {
        // Each server body is the letter after the slash, e.g. /png answers p, which arrives as
        // the byte array [112]. JSON types map to JsonCallback, image types to BinaryCallback, and
        // xml and html to TextCallback. /forced sets TEXT to override its JSON type.
        String[][] cases = {{"/json", "text/json"}, {"/xml", "application/xml"}, {"/png", "image/png"}, {"/html", "text/html"}, {"/forced", "application/json"}};
        for (String[] c : cases) {
            serve(c[0], c[0].substring(1, 2), c[1]);
            request(c[0], NOT_ENCRYPT, c[0].equals("/forced") ? TEXT : UNKNOWN).start();
        }
        List<String> got = calls(E, 5, 5000);
        for (String r : new String[] {"JsonCallback(200, j)", "TextCallback(200, x)", "BinaryCallback(200, [112])", "TextCallback(200, h)", "TextCallback(200, f)"}) {
            assertTrue(r + " in " + got, got.contains(E + r));
        }
    }

    @Test
    public void otherSuccessCodesAndAMissingTypeStillGiveTheBody() throws Exception {
        // A 201 and a response with no Content-Type both still reach TextCallback with their code
        // and body.
        serve("/made", 201, 0, new byte[][] {"made".getBytes()}, "Content-Type", "text/plain");
        serve("/bare", 200, 0, new byte[][] {"bare".getBytes()});
        for (String p : new String[] {"/made", "/bare"}) request(p, NOT_ENCRYPT, UNKNOWN).start();
        List<String> got = calls(E, 2, 5000);
        assertTrue(got.toString(), got.containsAll(List.of(E + "TextCallback(201, made)", E + "TextCallback(200, bare)")));
    }

    @Test
    public void gzipZipAndEncryptedBodiesAreUnpacked() throws Exception {
        String key = "k3y-m4de-up-h3re";
        // The key is read from this system property; both encrypted bodies are AES under that key
        // and are then Base64 encoded.
        System.setProperty("engine.aes.key", key);
        byte[] plain = SecurityUtils.encryptAes("{\"e\":1}".getBytes(), key.getBytes(), new byte[16]);
        byte[] zipped = SecurityUtils.encryptAes(gzip("{\"z\":2}".getBytes()), key.getBytes(), new byte[16]);
        // Unzipping is triggered either by Content-Encoding: gzip or by a Zip header; for
        // encrypted bodies, the Zip header means unzip after decrypting.
        serve("/gz", 200, 0, new byte[][] {gzip("gz text".getBytes())}, "Content-Type", "text/plain", "Content-Encoding", "gzip");
        serve("/zip", 200, 0, new byte[][] {gzip("zip text".getBytes())}, "Content-Type", "text/plain", "Zip", "zip");
        serve("/enc", Base64.encodeToString(plain, Base64.NO_WRAP), "application/json");
        serve("/enczip", Base64.encodeToString(zipped, Base64.NO_WRAP), "application/json", "Zip", "zip");
        // NORMAL mode is the one that decrypts, while the other tests use NOT_ENCRYPT to get
        // bodies as sent.
        for (String p : new String[] {"/gz", "/zip", "/enc", "/enczip"}) request(p, NORMAL, UNKNOWN).start();
        List<String> got = calls(E, 4, 5000);
        for (String r : new String[] {"TextCallback(200, gz text)", "TextCallback(200, zip text)", "JsonCallback(200, {\"e\":1})", "JsonCallback(200, {\"z\":2})"}) {
            assertTrue(r + " in " + got, got.contains(E + r));
        }
    }

    @Test
    public void timeoutGivesOneErrorUnlessFinishedFirst() throws Exception {
        // /slow waits 3000 ms, past the 2000 ms limit, while /fast answers at once.
        serve("/slow", 200, 3000, new byte[][] {"late".getBytes()}, "Content-Type", "text/plain");
        serve("/fast", "fast", "text/plain");
        for (String p : new String[] {"/slow", "/fast"}) {
            ExtHttpConnection c = request(p, NOT_ENCRYPT, UNKNOWN);
            c.setTimeOut(2.9); // whole seconds: 2000 ms
            c.start();
        }
        // Waiting past the slow reply shows that the late body never reaches the engine once the
        // timeout error has been given.
        Thread.sleep(3300);
        // Results keep arrival order: the fast text comes first, then a single timeout error with
        // code 0.
        assertEquals(List.of(E + "TextCallback(200, fast)", E + "ErrorCallback(0, Connection Timout)"), calls(E, 2, 0));
    }

    @Test
    public void progressReportsWholePercentsAndDownloadWritesOnlyOn200() throws Exception {
        // Sixteen bytes arrive in four spaced chunks, so progress can only land on 25, 50, 75 and
        // 100 percent.
        serve("/file", 200, 0, new byte[][] {"aaaa".getBytes(), "bbbb".getBytes(), "cccc".getBytes(), "dddd".getBytes()}, "Content-Type", "application/octet-stream");
        serve("/gone", 404, 0, new byte[][] {"no".getBytes()}, "Content-Type", "text/plain");
        // Both targets sit in a dl folder under the cache, and only the 200 response may create
        // its file.
        File dir = game.getCacheDir(), file = new File(dir, "dl/file.bin"), gone = new File(dir, "dl/gone.bin");
        ExtHttpConnection ok = request("/file", DOWNLOAD, UNKNOWN), missing = request("/gone", DOWNLOAD, UNKNOWN);
        ok.setLocalPath(file.getPath());
        missing.setLocalPath(gone.getPath());
        ok.setHasProgressCallBack(true);
        ok.start();
        missing.start();
        List<String> got = calls(E, 2, 5000);
        // The download callback carries the status and the local path whether or not the file was
        // written.
        assertTrue(got.toString(), got.containsAll(List.of(E + "DownloadCallback(200, " + file + ")", E + "DownloadCallback(404, " + gone + ")")));
        assertEquals("aaaabbbbccccdddd", new String(Files.readAllBytes(file.toPath())));
        assertFalse(gone.exists());
        List<String> progress = calls(E + "Progress", 1, 0);
        // There must be at least two progress reports, the last at 100 with an empty byte array
        // for a download.
        assertTrue(progress.toString(), progress.size() > 1 && progress.get(progress.size() - 1).equals(E + "ProgressCallback(100.0, [])"));
        for (String p : progress) assertTrue(p, p.matches(".*\\((25|50|75|100)\\.0, \\[\\]\\)"));

        Recorder.ENGINE.clear();
        ExtHttpConnection text = request("/file", NOT_ENCRYPT, TEXT);
        text.setHasProgressCallBack(true);
        text.start();
        // Without DOWNLOAD the same file comes back as text, and the final progress report carries
        // the whole body as bytes.
        assertEquals(List.of(E + "TextCallback(200, aaaabbbbccccdddd)"), calls(E, 1, 5000));
        Object[] last = Recorder.ENGINE.args(E + "ProgressCallback");
        assertEquals("100.0 aaaabbbbccccdddd", last[0] + " " + new String((byte[]) last[1]));
    }

    @Test
    public void cookieSetByOneResponseGoesWithTheNextRequest() throws Exception {
        // The login reply sets a session cookie with Path=/, which covers /next.
        serve("/login", "in", "text/plain", "Set-Cookie", "sid=s3ss10n; Path=/");
        serve("/next", "next", "text/plain");
        request("/login", NOT_ENCRYPT, UNKNOWN).start();
        // Waiting for the first result ensures the cookie is stored before the second request
        // starts.
        calls(E, 1, 5000);
        request("/next", NOT_ENCRYPT, UNKNOWN).start();
        calls(E, 2, 5000);
        assertFalse(seen.get("/login").contains("Cookie"));
        assertTrue(seen.get("/next"), seen.get("/next").contains("Cookie=[sid=s3ss10n]"));
    }

    @Test
    public void cancelStopsRequestAndBadUrlReachesEngine() throws Exception {
        serve("/hang", 200, 3000, new byte[][] {"late".getBytes()}, "Content-Type", "text/plain");
        ExtHttpConnection c = request("/hang", NOT_ENCRYPT, UNKNOWN);
        c.start();
        Thread.sleep(300);
        // The request is cancelled 300 ms in, while the server is still sleeping; by the time the
        // reply could have arrived, exactly one error with code 0 has been delivered.
        c.cancle();
        Thread.sleep(3200);
        List<String> got = calls(E, 1, 0);
        assertTrue(got.toString(), c.isCanceled() && got.size() == 1 && got.get(0).startsWith(E + "ErrorCallback(0, "));

        // An IPv6 host with no closing bracket cannot be parsed, and the constructor reports it to
        // the engine as a Lua error.
        new ExtHttpConnection("http://[::1", "bad");
        assertNotNull(Recorder.ENGINE.await("ExtHttpConnection.jniLuaLError", 1000));
    }

    @Test
    public void openUrlUsesChooserMarketOrWebStore() {
        // A URL with no scheme is opened as http through a chooser.
        ExtHttpConnection.openURL("example.com/news");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://example.com/news", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        ExtHttpConnection.openURL("market://details?id=com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        // With activity checks off, every intent resolves, so the market link is started directly
        // without a chooser.
        assertEquals("market://details?id=com.example.game", shadowOf(game).getNextStartedActivity().getDataString());

        // No market app: only the chooser resolves.
        shadowOf(game.getApplication()).checkActivities(true);
        // Only the chooser action resolves now, so the market link falls back to the web store URL
        // for the same id, wrapped in a chooser.
        ResolveInfo chooserApp = new ResolveInfo();
        chooserApp.activityInfo = new ActivityInfo();
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        ExtHttpConnection.openURL("market://details?id=com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", web.getDataString());
    }
}
