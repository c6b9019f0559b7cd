package com.dordalix.cool1001games.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /**
     * Serves stubs/catalog on a free loopback port, once; "HOST" in JSON files becomes its
     * address. Each call points the data URL setting at its data.json.
     */
    public static synchronized void serveCatalog() throws IOException {
        if (server == null) {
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
        }
        System.setProperty("cool1001games.dataURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/data.json");
    }

    /** Starts MainActivity as the launcher does, with Picasso's provider set up. */
    public static MainActivity create() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dordalix.cool1001games.com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts MainActivity and runs it until the splash hands on. */
    public static MainActivity launch() {
        MainActivity activity = create();
        runUntil(() -> page(activity) != 0);
        return activity;
    }

    /** Launches, then leaves the language page with OK, as a first launch does. */
    public static MainActivity launchToGrid() {
        MainActivity activity = launch();
        activity.findViewById(R.id.okbtn).performClick();
        idle();
        return activity;
    }

    /** Runs the main looper a little, so that posted work and layout are done. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static void pressBack(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @SuppressWarnings("deprecation")
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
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
