/*
 * Base class for the Robolectric tests, which starts a fresh ApiServer before every test and stops
 * it after. Subclasses drive activities against that server. waitFor pumps the paused main looper
 * so that network callbacks get delivered, and row lays out a ListView so that its child rows
 * exist. assertStoreOpened checks both the store intent and the saveRequestInfo record the server
 * captured.
 */
package com.garvalix.funtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Runs each test against the API server stand-in, serving src/test/resources/apps.json unless it says otherwise. */
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        serve(new File("src/test/resources/apps.json"));
    }

    /** Starts the stand-in on the apps of appsFile, with its placeholder images. */
    protected void serve(File appsFile) throws IOException {
        // Each server binds port 8080, so the previous one must be stopped before serve is called
        // again, as CloseAppTest does.
        server = new ApiServer(appsFile, new File("stubs/server/images"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (Volley's deliveries, onPostExecute) until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit, so a result that never arrives fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's paused main looper runs posted work only when idled, so without this
            // call no Volley response would ever reach its listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The list's row at position, laid out as the screen shows it. */
    protected static View row(ListView list, int position) {
        // A ListView creates child rows only during layout, so it is measured and laid out at a
        // fixed 480x800 before getChildAt can return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // getChildAt counts from the first visible row. With position 1 and first visible position
        // 0, this returns child index 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A row's tap opened pkgId's store page and saved one record with this app's stored values. */
    protected void assertStoreOpened(Activity activity, String pkgId, String dcd) throws InterruptedException {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + pkgId, store.getDataString());
        // The save request leaves over the network after the tap, so its record can arrive later
        // than the intent, and the test waits for it.
        waitFor(() -> server.records.size() == 1);
        Map<String, String> record = server.records.get(0);
        assertEquals(pkgId, record.get("pkgId"));
        assertEquals("com.garvalix.funtube", record.get("fromPkgId"));
        // A new FuntubePreference reads the UUID already stored, because deviceId is only
        // generated when absent, so it matches what the app sent.
        String deviceId = new FuntubePreference(activity).getString("deviceId");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, record.get("uid"));
        assertEquals("en_US", record.get("loc"));
        assertEquals(dcd, record.get("dcd"));
    }

    /** Volley's network threads that are running now. */
    protected static long dispatchers() {
        // Each started Volley queue runs its own NetworkDispatcher threads, so an unchanged count
        // before and after an action shows that no new queue was built.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
