package com.garvalix.funtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvalix.funtube.closeapp.CloseAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void backOpensTheCloseAppScreen() {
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
