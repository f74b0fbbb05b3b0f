/*
 * Tests GsonRequest alone, through a real Volley queue against the test ApiServer. A JSON body is
 * decoded with Gson into the given class, and a body that isn't JSON reaches the error listener as
 * a ParseError. Both listeners add to delivered, so waitFor stops at the first delivery of either
 * kind.
 */
package com.garvalix.funtube.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garvalix.funtube.Constant;
import com.garvalix.funtube.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest extends ServerTest {

    /**
     * Gson fills only the fields declared here and skips the other JSON fields of each app.
     */
    static class AppList {
        List<App> appList;
    }

    static class App {
        String pkgId;
        String appNameEn;
    }

    private final List<Object> delivered = new ArrayList<Object>();

    private void get(String url) throws InterruptedException {
        // A new queue per call. Its dispatcher threads make the request off the main looper, and
        // waitFor pumps that looper to deliver the result.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(new GsonRequest<AppList>(Request.Method.GET, url, AppList.class, delivered::add, delivered::add));
        waitFor(() -> !delivered.isEmpty());
    }

    @Test
    public void decodesTheBodyIntoTheClass() throws InterruptedException {
        get(Constant.getRecommendListUrl("com.example.beta", "en_US"));
        // Asking with pkgId com.example.beta leaves this app and Alpha, in file order, so entry 0
        // is com.garvalix.funtube and entry 1 is Alpha.
        AppList apps = (AppList) delivered.get(0);
        assertEquals(2, apps.appList.size());
        assertEquals("com.garvalix.funtube", apps.appList.get(0).pkgId);
        assertEquals("Alpha", apps.appList.get(1).appNameEn);
    }

    @Test
    public void bodyThatIsNotJsonIsAParseError() throws InterruptedException {
        get("http://service.example:8080/images/thumb.png");
        // thumb.png is served as image bytes that Gson cannot parse, so the error listener
        // receives a ParseError.
        assertTrue(delivered.get(0) instanceof ParseError);
    }
}
