/*
 * Robolectric tests for reading the main colour of an image fetched over HTTP and for listing
 * local music from media rows. For URLs and music queries, each test waits after the js call and
 * then reads the latest recorded call result.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** An image's colour and the device's music, as JS asks for them. */
@RunWith(RobolectricTestRunner.class)
public class ColorAndMusicTest {

    @Test
    public void theDominantColourOfAServedImage() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // Columns 0 to 44 are red and columns 45 to 59 are blue, so red covers 45 of 60
                // columns: 2700 of 3600 pixels, three quarters of the image.
                bitmap.setPixel(x, y, x < 45 ? Color.rgb(0xe5, 0x39, 0x35) : Color.rgb(0x1e, 0x88, 0xe5));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS choose a free port, which is read back below. The server listens on
        // loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /two.png are handled. Any other path, such as /missing.png, gets the
        // server's default 404.
        server.createContext("/two.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            host.js("ColorGrabber.recognizerColorWithPath", "[\"" + url + "/two.png\"]");
            host.waitFor(300);
            // The result is a colour string that Color.parseColor accepts. A plain pixel average
            // would give red about 0xb3 and blue about 0x61, failing both bounds, so passing shows
            // the red majority was chosen.
            int colour = Color.parseColor(host.last("call", "ColorGrabber.recognizerColorWithPath").getString("resolve"));
            assertEquals(true, Color.red(colour) > 0xc0 && Color.blue(colour) < 0x60);
            host.js("ColorGrabber.recognizerColorWithPath", "[\"" + url + "/missing.png\"]");
            host.waitFor(100);
            // A 404 resolves with an empty string rather than rejecting.
            assertEquals("", host.last("call", "ColorGrabber.recognizerColorWithPath").getString("resolve"));
            // A local path resolves "" at once, from the js call itself, with no wait.
            assertEquals("", host.js("ColorGrabber.recognizerColorWithPath", "[\"/sdcard/picture.png\"]").getString("resolve"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void musicRowsComeFromTheMediaStore() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // Numbers are given as strings in the row, yet they come back as integers. The second row
        // lacks album, duration and size.
        host.media(new JSONObject("{\"title\": \"Song\", \"artist\": \"Ann\", \"album\": \"A\", \"_display_name\": \"song.mp3\","
                + " \"duration\": \"61000\", \"_size\": \"1234\", \"relative_path\": \"Music/\"}"));
        host.media(new JSONObject("{\"title\": \"Other\", \"artist\": \"Bob\", \"_display_name\": \"other.mp3\", \"relative_path\": \"Music/\"}"));
        // An empty selection returns every row, two here.
        host.js("LocalMusicModule.getLocalMusicList", "[\"\"]");
        host.waitFor(300);
        JSONArray all = host.last("call", "LocalMusicModule.getLocalMusicList").getJSONArray("resolve");
        assertEquals(2, all.length());
        JSONObject song = all.getJSONObject(0);
        assertEquals("Ann", song.getString("artist"));
        assertEquals(61000, song.getInt("duration"));
        assertEquals(1234, song.getInt("size"));
        assertEquals(true, song.getString("url").endsWith(".mp3"));
        // A non-empty argument filters the rows like an SQL where clause: only Bob's track
        // matches.
        host.js("LocalMusicModule.getLocalMusicList", "[\"artist = 'Bob'\"]");
        host.waitFor(300);
        assertEquals("Other", host.last("call", "LocalMusicModule.getLocalMusicList").getJSONArray("resolve").getJSONObject(0).getString("title"));
        // A selection that is not valid SQL rejects with "-1".
        host.js("LocalMusicModule.getLocalMusicList", "[\"bogus ((\"]");
        host.waitFor(300);
        assertEquals("-1", host.last("call", "LocalMusicModule.getLocalMusicList").getJSONArray("reject").getString(0));
    }
}
