package com.dordalix.cool1001games.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dordalix.cool1001games.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Does the host's part that Robolectric leaves out: serves the catalog stub in stubs/catalog from
 * this machine and points the data URL setting at it, creates Picasso's content provider, and
 * runs the main looper in real time so that Volley's and Picasso's threads can answer.
 */
public final class AppHost {

    private static final Path CATALOG = Paths.get("stubs/catalog").toAbsolutePath();
    private static HttpServer server;

    private AppHost() {
    }

    /** Serves stubs/catalog on a free loopback port; "HOST" in JSON files becomes its address. */
    public static synchronized void serveCatalog() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            Path file = CATALOG.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = new byte[0];
            if (file.startsWith(CATALOG) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (file.toString().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("HOST", host).getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("cool1001games.dataURL", "http://" + host + "/data.json");
    }

    /** Starts MainActivity as the launcher does and runs it until the splash hands on. */
    public static MainActivity launch() throws IOException {
        serveCatalog();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dordalix.cool1001games.com.squareup.picasso");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> page(activity) != 0);
        return activity;
    }

    public static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.containter)).getCurrentItem();
    }

    /** Advances the main looper, waiting in real time between steps, until done or 30 s. */
    public static void runUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 3000) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
