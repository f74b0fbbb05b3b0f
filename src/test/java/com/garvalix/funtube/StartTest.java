package com.garvalix.funtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garvalix.funtube.closeapp.CloseAppActivity;
import com.garvalix.funtube.recommend.RecommendAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bothLaunchersStartAndShowTheirViews() {
        RecommendAppsActivity recommend = Robolectric.buildActivity(RecommendAppsActivity.class).setup().get();
        assertNotNull(recommend.findViewById(R.id.recommend_list));
        assertEquals(View.GONE, recommend.findViewById(R.id.rlayout_cover).getVisibility());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloseAppActivity.class.getName(), next.getComponent().getClassName());
        CloseAppActivity close = Robolectric.buildActivity(CloseAppActivity.class, next).setup().get();
        assertNotNull(close.findViewById(R.id.close_list));
        assertNotNull(close.findViewById(R.id.close_list_top));
        assertNotNull(close.findViewById(R.id.close_list_top2));
    }
}
