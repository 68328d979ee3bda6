/*
 * Shared Robolectric setup for the app tests. Before the class it waits for the local backend to
 * listen on port 443; before each test it registers Picasso's content provider and clears
 * GlobalSingleton.leagues_remote; after each test it restores network access and tears the
 * activity down. Because the main looper is paused, helpers such as waitFor, click and idle drive
 * it by hand while Volley answers come back from the backend. start() launches MainActivity and
 * returns the games fragment once its view exists, and offline swaps the JVM-wide proxy so
 * requests fail.
 */
package com.evvirio.microtech;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.ui.MainActivity;
import com.evvirio.microtech.ui.MainGamesFragment;
import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app against the backend stand-in (started by Maven) and waits on the paused main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Captured once when the class loads, so offline(false) can put the original selector back.
     */
    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    @BeforeClass
    public static void waitForStub() throws Exception {
        // Up to 100 attempts, each a connect of at most 200 ms plus a 100 ms pause on failure, so
        // about 30 s at most before the class fails.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                // Only the open port matters; try-with-resources closes the probe socket.
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        fail("backend stand-in not listening on 127.0.0.1:443 (python3 stubs/stub.py)");
    }

    @Before
    public void installPicassoProvider() {
        // a device creates the manifest's provider; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evvirio.microtech.com.squareup.picasso");
        // Static state survives between tests in one JVM, so it is cleared to start each test
        // without leagues from an earlier one.
        GlobalSingleton.leagues_remote = null;
    }

    @After
    public void destroy() {
        // Network is restored first, so a test that failed while offline does not leave the next
        // one offline.
        offline(false);
        // controller stays null when a test never called start().
        if (controller != null) controller.pause().stop().destroy();
    }

    /** While true, requests go to a closed port, as when the device is offline. */
    protected static void offline(boolean off) {
        // Every connection is then sent through a proxy at local port 1, so requests fail as they
        // would with no network.
        ProxySelector.setDefault(off ? ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)) : ONLINE);
    }

    /** Starts the app and waits for today's games. */
    protected MainGamesFragment start() {
        // setup() runs create, start, resume and visible, so onCreate's requests are already
        // queued when the wait begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return waitForFragment("F_GAMES");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForFragment(String tag) {
        // The view check matters: a fragment found by tag may not have run onCreateView yet.
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        // The cast is unchecked, so a T that does not match the fragment's class fails with
        // ClassCastException at the call site.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper until the condition holds (about 15 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // 300 rounds of idle plus a 50 ms sleep give Volley's worker threads time to post their
        // answers to the main looper.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition never held");
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper, including posted Volley
        // responses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling lets anything the click posted, such as a fragment commit, run before the caller
        // checks.
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String day(int offset) {
        // The L suffix makes the product a long, so large offsets do not overflow int; e.g.
        // day(-3) is the date three days ago as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Asks the stand-in directly, as the app would. */
    protected static JSONObject backend(String query) throws Exception {
        // Uses the same base URL as the app's requests and goes through the current ProxySelector,
        // so it also fails while offline(true).
        URL url = new URL("https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&" + query);
        try (InputStream in = url.openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
