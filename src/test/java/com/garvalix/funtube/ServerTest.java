package com.garvalix.funtube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Runs each test against the API server stand-in, serving src/test/resources/apps.json. */
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = new ApiServer(new File("src/test/resources/apps.json"), new File("stubs/server/images"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (Volley's deliveries, onPostExecute) until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The list's row at position, laid out as the screen shows it. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
