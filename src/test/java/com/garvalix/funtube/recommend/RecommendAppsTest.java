/*
 * Robolectric tests of RecommendAppsActivity's list. They cover the getRecommendAppList request,
 * row text and thumbnails in English and Korean, row recycling, the progress dialog on a network
 * error, the store tap, and the cover that reloads the list after a recreate. Comparing dispatcher
 * counts checks that taps and reloads reuse the existing request queue instead of starting new
 * network threads.
 */
package com.garvalix.funtube.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvalix.funtube.R;
import com.garvalix.funtube.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppsTest extends ServerTest {

    private RecommendAppsActivity activity;
    private ListView list;

    /**
     * Waits until the adapter holds the given number of rows. The caller passes how many apps the
     * server will list: two in apps.json besides this app.
     */
    private void start(int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(RecommendAppsActivity.class).setup().get();
        list = activity.findViewById(R.id.recommend_list);
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void listsTheOtherAppsInEnglish() throws InterruptedException {
        // Two rows, the apps.json entries other than com.garvalix.funtube: Alpha at position 0 and
        // Beta at position 1.
        start(2);
        assertTrue(server.requests.contains("GET /api/getRecommendAppList?pkgId=com.garvalix.funtube&loc=en_US"));
        View alpha = row(list, 0);
        assertEquals("Alpha", text(alpha, R.id.title_txt));
        assertEquals("Alpha app", text(alpha, R.id.description_txt));
        ImageView thumb = alpha.findViewById(R.id.thumb_nail);
        // The thumbnail arrives through a second request after the row text, so it is waited for
        // separately.
        waitFor(() -> thumb.getDrawable() != null);
        // Beta's empty English name becomes no_info, which the row leaves blank.
        View beta = row(list, 1);
        assertEquals("", text(beta, R.id.title_txt));
        assertEquals("Beta app", text(beta, R.id.description_txt));
        // Alpha's row recycled for Beta keeps none of Alpha's name or thumbnail.
        View recycled = list.getAdapter().getView(1, alpha, list);
        assertEquals("", text(recycled, R.id.title_txt));
        assertNull(thumb.getDrawable());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanLocaleListsTheKoreanFields() throws InterruptedException {
        start(2);
        // The ko-rKR qualifier makes the rows take the Korean name and description fields instead
        // of the English ones.
        assertEquals("알파", text(row(list, 0), R.id.title_txt));
        assertEquals("베타 설명", text(row(list, 1), R.id.description_txt));
    }

    @Test
    public void networkErrorOnlyClosesTheDialog() throws InterruptedException {
        // Stopping the server before the activity starts makes the first list request fail.
        server.stop();
        activity = Robolectric.buildActivity(RecommendAppsActivity.class).setup().get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.recommend_list)).getAdapter().getCount());
    }

    @Test
    public void tapSavesTheRequestAndOpensTheStore() throws InterruptedException {
        start(2);
        // Dispatcher count before the tap. An equal count afterwards shows the save reused the
        // existing request queue.
        long dispatchers = dispatchers();
        list.performItemClick(row(list, 1), 1, 1);
        // Beta, at position 1, is tapped from the recommend list, which sends dcd 1001.
        assertStoreOpened(activity, "com.example.beta", "1001");
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void tapOnTheCoverReloadsTheList() throws InterruptedException {
        // Recreated as on a rotation: the restored fragment is the only one and has the listener.
        ActivityController<RecommendAppsActivity> controller = Robolectric.buildActivity(RecommendAppsActivity.class).setup();
        controller.recreate();
        activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        list = activity.findViewById(R.id.recommend_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        long dispatchers = dispatchers();
        RecommendFragment fragment = (RecommendFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_recommend);
        View cover = activity.findViewById(R.id.rlayout_cover);
        // setCoverd(true) shows the cover, and clicking it starts a reload that shows the progress
        // dialog again.
        fragment.setCoverd(true);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(cover.performClick());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
        // Three list requests: from the first activity, from the recreated one, and from the cover
        // tap.
        assertEquals(3, server.requests.stream().filter(r -> r.contains("getRecommendAppList")).count());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(dispatchers, dispatchers());
        // Hiding the cover sets it to GONE, not INVISIBLE, so it takes no layout space.
        fragment.setCoverd(false);
        assertEquals(View.GONE, cover.getVisibility());
    }
}
