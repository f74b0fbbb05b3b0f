/*
 * Robolectric tests of the back-button flow. MainActivity's back opens CloseAppActivity, whose
 * list is filled from getPopupApp. A row tap opens the store and saves a record, and the two top
 * buttons either just return or make MainActivity finish through flag_finish. pressBack drives
 * both activities' lifecycles by hand and waits for the adapter's change notification.
 */
package com.garvalix.funtube.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;

import com.garvalix.funtube.MainActivity;
import com.garvalix.funtube.R;
import com.garvalix.funtube.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CloseAppTest extends ServerTest {

    /**
     * Set up once per test instance, and every pressBack in a test reuses this MainActivity.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private CloseAppActivity close;
    private ListView list;

    /** Presses back in MainActivity and starts the screen it asks for; waits for the list's result. */
    private void pressBack() throws InterruptedException {
        main.get().onBackPressed();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CloseAppActivity.class.getName(), next.getComponent().getClassName());
        // Pausing main as the new screen covers it means a later main.resume() runs the onResume
        // that checks flag_finish.
        main.pause();
        // The fragment's request leaves in onCreate; its answer runs only when the main looper
        // idles, after the observer is in place.
        ActivityController<CloseAppActivity> screen = Robolectric.buildActivity(CloseAppActivity.class, next).create();
        close = screen.get();
        list = close.findViewById(R.id.close_list);
        // An array, because the anonymous observer cannot assign to a captured local variable.
        boolean[] changed = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        screen.start().resume().visible();
        // Waiting for onChanged rather than a row count also lets the empty case finish, since a
        // notification with zero rows still sets the flag.
        waitFor(() -> changed[0]);
    }

    @Test
    public void backOpensTheCloseAppScreenWithThePopupApp() throws Exception {
        pressBack();
        assertTrue(server.requests.contains("GET /api/getPopupApp?pkgId=com.garvalix.funtube&loc=en_US"));
        // Alpha is the first app in apps.json that isn't com.garvalix.funtube, so the popup list
        // holds only Alpha.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alpha", text(row(list, 0), R.id.title_txt));
        assertEquals("Alpha app", text(row(list, 0), R.id.description_txt));

        // No app but this one: the server answers without appvo and the list stays empty.
        server.stop();
        File onlyThisApp = File.createTempFile("apps", ".json");
        Files.writeString(onlyThisApp.toPath(), "[{\"pkgId\": \"com.garvalix.funtube\"}]");
        // The old server was stopped first because the new one binds the same port.
        serve(onlyThisApp);
        // Finishing the old screen and resuming main return both activities to the state that
        // pressBack expects.
        close.finish();
        main.resume();
        pressBack();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tapSavesTheRequestAndOpensTheStore() throws InterruptedException {
        pressBack();
        list.performItemClick(row(list, 0), 0, 0);
        // The popup screen's tap sends dcd 2001, while the recommend list's tap sends 1001.
        assertStoreOpened(close, "com.example.alpha", "2001");
    }

    @Test
    public void backButtonReturnsAndCloseButtonExits() throws InterruptedException {
        pressBack();
        // close_list_top2 only finishes this screen, and flag_finish stays 0, so main keeps
        // running.
        close.findViewById(R.id.close_list_top2).performClick();
        assertTrue(close.isFinishing());
        main.resume();
        assertFalse(main.get().isFinishing());

        pressBack();
        // close_list_top sets flag_finish to 1, so main's next onResume resets it and finishes.
        close.findViewById(R.id.close_list_top).performClick();
        assertEquals(1, MainActivity.flag_finish);
        assertTrue(close.isFinishing());
        main.resume();
        assertTrue(main.get().isFinishing());
    }
}
