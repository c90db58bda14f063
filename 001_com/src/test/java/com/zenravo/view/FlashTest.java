/*
 * Tests the flash animation pieces from JS. FlashDownloader fetches a zip and unpacks it into
 * flashAnims. RCTFlashView plays an animation and reports view events. FlashDataParser swaps
 * textures by frame. Before each test a loopback HttpServer is started. It serves a zip of the
 * demo files renamed to "remote", answers 404 for any path containing "missing", sends a body that
 * is not a zip for anything else, and counts every request. Tests that need local files push the
 * demo files straight to the device path.
 */
package com.zenravo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.canvasgl.ICanvasGL;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Flash animations: download, play with their events, texture swaps; as JS drives them. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    /**
     * The demo animation: demo.flajson plus its star and heart images, under the test resources.
     */
    private static final Path DEMO = Paths.get(System.getProperty("user.dir"), "src/test/resources/flash");
    private HttpServer server;
    /**
     * Counts every request the server answers, so a download that should be skipped can be
     * checked.
     */
    private final AtomicInteger fetches = new AtomicInteger();

    /** A loopback server with the demo animation zipped under the name "remote". */
    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Each pair is a zip entry name and the demo file it takes its bytes from. Renaming
            // "demo" to "remote" keeps unpacked files apart from pushed ones.
            for (String[] entry : new String[][]{{"remote.flajson", "demo.flajson"},
                    {"remote/star.png", "demo/star.png"}, {"remote/heart.png", "demo/heart.png"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(Files.readAllBytes(DEMO.resolve(entry[1])));
            }
        }
        // Port 0 lets the system pick a free port, and url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            // Only a path ending in remote.zip gets the zip. Any other path gets a body that is
            // not a zip, which is how broken.zip fails.
            byte[] body = exchange.getRequestURI().getPath().endsWith("remote.zip") ? zip.toByteArray() : "not a zip".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private static void pushDemo(JsHost host) throws Exception {
        // The directory that downloads unpack into, as the download test checks, and that the view
        // loads named animations from.
        String dir = "/sdcard/.com.tormevex.app.client/flashAnims/";
        host.push(DEMO.resolve("demo.flajson").toFile(), dir + "demo.flajson");
        host.push(DEMO.resolve("demo/star.png").toFile(), dir + "demo/star.png");
        host.push(DEMO.resolve("demo/heart.png").toFile(), dir + "demo/heart.png");
    }

    @Test
    public void downloadUnpacksTheZipAndReportsFailures() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.js("FlashDownloader.downloadAnimFile", "[\"" + url("remote.zip") + "\", \"remote\", false]");
        host.waitFor(500);
        // The first download resolves true once remote/star.png has been unpacked.
        assertTrue(host.last("call", "FlashDownloader.downloadAnimFile").getBoolean("resolve"));
        assertTrue(new File(JsHost.devicePath("/sdcard/.com.tormevex.app.client/flashAnims/remote/star.png")).exists());
        // Asking for the same name again resolves true without a wait, and the server count stays
        // at 1, so no second fetch happened.
        host.js("FlashDownloader.downloadAnimFile", "[\"" + url("remote.zip") + "\", \"remote\", false]");
        assertTrue(host.last("call", "FlashDownloader.downloadAnimFile").getBoolean("resolve"));
        assertEquals(1, fetches.get());
        for (String bad : new String[]{"missing.zip", "broken.zip"}) {
            // Both a 404 answer and a body that is not a zip must resolve false.
            host.js("FlashDownloader.downloadAnimFile", "[\"" + url(bad) + "\", \"other\", true]");
            host.waitFor(500);
            assertFalse(host.last("call", "FlashDownloader.downloadAnimFile").getBoolean("resolve"));
        }
    }

    @Test
    public void animationStartsMarksLoopsAndEnds() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        pushDemo(host);
        // Plays "pop" with loopTimes 2, so two loops are expected.
        host.view("RCTFlashView", new JSONObject("{\"flashFiles\":[\"demo\"],\"allAnims\":[\"pop\"],\"loopTimes\":2}"));
        host.waitFor(1500);
        List<String> events = new ArrayList<>();
        for (String line : host.out) {
            JSONObject json = new JSONObject(line);
            if (json.has("viewEvent")) {
                // Records each view event by name, with ":mark" appended when the event carries
                // data.
                events.add(json.getString("viewEvent") + (json.isNull("data") ? "" : ":" + json.getJSONObject("data").getString("mark")));
            }
        }
        // Expects START, then MARK:big and ONELOOPEND for each of the two loops, then STOP.
        assertEquals(Arrays.asList("START", "MARK:big", "ONELOOPEND", "MARK:big", "ONELOOPEND", "STOP"), events);

        // play starts the animation again, which writes a second START.
        host.command("play", new JSONArray());
        host.waitFor(300);
        assertEquals(2, host.out.stream().filter(l -> l.contains("\"viewEvent\":\"START\"")).count());
    }

    @Test
    public void texturesAreSwappedByFrameRangeAndMissingFilesComeFromTheUrl() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        pushDemo(host);
        ViewGroup view = (ViewGroup) host.view("RCTFlashView", new JSONObject("{\"flashFiles\":[\"demo\"],\"allAnims\":[\"pop\"],"
                + "\"loopTimes\":0,\"replaceTexture\":[{\"anim\":\"pop\",\"from\":0,\"to\":1,\"oldTex\":\"star\",\"newTex\":\"heart\"}]}"));
        // Takes the parser of the view's first child so frames can be drawn by hand.
        FlashDataParser parser = ((GLFlashTextureView) view.getChildAt(0)).mDataParser;
        List<Integer> drawn = new ArrayList<>();
        // A proxy canvas records the top-left pixel of each bitmap it is asked to draw and reports
        // a width of 750. Every other call returns null.
        ICanvasGL canvas = (ICanvasGL) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICanvasGL.class}, (proxy, method, args) -> {
                    if (method.getName().equals("drawBitmap")) {
                        drawn.add(((Bitmap) args[0]).getPixel(0, 0));
                    }
                    return method.getName().equals("getWidth") ? 750 : null;
                });
        // Draws frames 0, 1 and 2 of "pop".
        for (int frame = 0; frame < 3; frame++) {
            parser.drawCanvas(canvas, frame, new ArrayList<>(Arrays.asList("pop")), false, true);
        }
        int heart = 0xffd81b60, star = 0xfffdd835;
        // These are the colours of the four bitmaps drawn over the three frames, in order. With
        // the star-to-heart swap set for frames 0 to 1, star is drawn only once.
        assertEquals(Arrays.asList(heart, heart, star, heart), drawn);

        // "remote" is not on the device, so the view takes the url, downloads the zip and then
        // plays it.
        host.view("RCTFlashView", new JSONObject("{\"flashFiles\":[\"remote\"],\"allAnims\":[\"pop\"],\"url\":\"" + url("remote.zip") + "\"}"));
        host.waitFor(600);
        // View events appear once the download has finished, and remote.flajson has been unpacked.
        assertTrue(host.out.stream().filter(l -> l.contains("viewEvent")).count() > 0);
        assertTrue(new File(JsHost.devicePath("/sdcard/.com.tormevex.app.client/flashAnims/remote.flajson")).exists());
    }
}
