/*
 * Loads a list of recommended apps from a server, shows it in a list, and reports taps on it.
 * onCreateView builds the views and then calls setCategory, which calls request; that sends a
 * Volley GET, and the response body goes to AsyncGetAppList, which parses the JSON off the main
 * thread and hands the rows to the adapter in onPostExecute. Tapping a row logs an analytics
 * event, posts a click record through requestSendUuid and opens the app's store page. Both request
 * methods share one lazily created RequestQueue and one progress dialog, and the flags below
 * control whether a load replaces or extends the list.
 */
package com.garvalix.funtube.recommend;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvalix.funtube.Constant;
import com.garvalix.funtube.FuntubePreference;
import com.garvalix.funtube.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends Fragment{

    private FuntubePreference mPreference;
    private ProgressDialog pDlg;

    private String deviceId;
    private String location;
    private String pkgId;

    private static final String defaultPkgId = "";
    /**
     * Static, so one value is shared by every instance of this fragment; setCategory overwrites it
     * with the instance's pkgId before each load.
     */
    private static String currentPkgId = defaultPkgId;

    /** 리스트의 끝에 다다르면 true */
    private boolean isListEnd = false;
    /** 리스트 처음 들어오면 true */
    private boolean isListStart = true;
    /** 스크롤 강제로 잠그기 */
    private boolean isScrollLock = false;

    /**
     * These three are fields rather than locals, so each parsed item overwrites them on the
     * background thread; after a load they hold the last item's values.
     */
    private String appDescription;
    private String appName;
    private String thumbnail;

    /**
     * Null until the first load finishes; the first load replaces it with the parsed rows and
     * later loads append to it.
     */
    private ArrayList<RecommendAppsData> arrayAppsData;
    private RecommendAppsAdapter adapter;
    private ListView list;
    private RelativeLayout rlayout_cover;

    /**
     * Supplied by the host; it may be null, and every use checks for that first.
     */
    private OnClickDataListener onClickDataListener;
    /** This fragment's one request queue, made by the first request and stopped in onDestroy. */
    private RequestQueue queue;

    public void setOnClickDataListener(OnClickDataListener onClickDataListener) {
        this.onClickDataListener = onClickDataListener;
    }

    public interface OnClickDataListener {
        public void onClick(String pkgId);
    }

    //스크롤 이벤트 등록
    private AbsListView.OnScrollListener mScroll = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            switch (view.getId()) {
                case R.id.list:
                    // The bottom is reached when the first visible index plus the visible count
                    // equals the total, e.g. 5 + 5 == 10.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount
                            && !isListEnd) {
                        // The lock is only set once at least 10 rows are loaded; onPostExecute
                        // clears it after the next load.
                        if (totalItemCount >= 10 && !isScrollLock) {
                            isScrollLock = true;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //리스트 뷰에 클릭 이벤트 등록
    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(android.widget.AdapterView<?> parent,
                                View view, int position, long id) {

            EasyTracker easyTracker = EasyTracker
                    .getInstance(getActivity());
            easyTracker.send(MapBuilder.createEvent("RecommendFragment", "Click", "recommendApplist", null)
                    .build());

            // The record pairs the tapped app's pkgId with the current locale, the pkgId and
            // deviceId stored in preferences as sender and user, and the code "1001".
            requestSendUuid(getActivity(), arrayAppsData.get(position).getPkgId(), getResources().getConfiguration().locale.toString(), mPreference.getString("pkgId"), mPreference.getString("deviceId"), "1001");


            // A market: URI asks the system to open the store listing for that package.
            String url = "market://details?id="+arrayAppsData.get(position).getPkgId();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    };

    //각각의 이미지, 텍스트 클릭 이벤트 등록
    private View.OnClickListener mClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_menu:
                    EasyTracker easyTracker = EasyTracker
                            .getInstance(getActivity());
                    easyTracker.send(MapBuilder.createEvent("", "", "menu", null)
                            .build());
                    if(onClickDataListener!=null){
                        // The menu image and the cover both report this fragment's own pkgId
                        // field, which onCreateView sets to "videoShop", not the pkgId of a list
                        // row.
                        onClickDataListener.onClick(pkgId);
                    }
                    break;

                case R.id.rlayout_cover:
                    if(onClickDataListener!=null){
                        onClickDataListener.onClick(pkgId);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recommend_list, container, false);
        // The adapter is built here while arrayAppsData is still null; the rows reach it later
        // through setArrayList.
        initLayout(rootView);

        // Both must exist before setCategory runs: setCategory reads mPreference, and request
        // shows pDlg.
        mPreference = new FuntubePreference(getActivity());
        pDlg = new ProgressDialog(getActivity());

            pkgId = "videoShop";
            deviceId = mPreference.getString("deviceId");
            // Locale string such as "ko_KR"; AsyncGetAppList checks the same form to choose which
            // JSON fields to read.
            location = getResources().getConfiguration().locale.toString();
            setCategory();
        return rootView;
    }

    private void initLayout(View rootView) {
        //Layout Initialize
        list = (ListView)rootView.findViewById(R.id.recommend_list);
        rlayout_cover = (RelativeLayout) rootView.findViewById(R.id.rlayout_cover);

        adapter = new RecommendAppsAdapter(getActivity(), arrayAppsData);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listClick);
        rlayout_cover.setOnClickListener(mClick);

        list.setOnScrollListener(mScroll);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Get an Analytics tracker to report app starts and uncaught exceptions etc.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the fragment is destroyed. The null check
        // covers a fragment that never sent a request.
        if (queue != null)
            queue.stop();
    }

    /**
     * Posts one click record to the server as form fields. The response body is ignored, and
     * errors only dismiss the progress dialog.
     */
    public void requestSendUuid(final Context context, final String pkgId, final String location, final String fromPkgId, final String deviceId, final String dcd)
    {
        try
        {
            final String url = "http://service.example:8080/api/saveRequestInfo";
            // Whichever request method runs first creates the shared queue; the other one reuses
            // it.
            if (queue == null)
                queue = Volley.newRequestQueue(context);
            Response.Listener<String> listener = new Response.Listener<String>()
            {
                public void onResponse(String response)
                {

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (pDlg != null)
                        pDlg.dismiss();
                }

            };

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    listener, errorListener)
            {
                // For a POST, Volley sends this map as the form-encoded request body.
                protected Map<String, String> getParams()
                        throws AuthFailureError
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("pkgId", pkgId);
                    map.put("fromPkgId", fromPkgId);
                    map.put("uid", deviceId);
                    map.put("loc", location);
                    map.put("dcd", dcd);
                    return map;
                }
            };

            queue.add(request);
            // Removes any cached entry stored under this URL.
            queue.getCache().remove(url);

        }
        catch (Exception e)
        {
            if (pDlg != null)
                pDlg.dismiss();
        }
    }

    public void setCategory() {
        currentPkgId = pkgId;
        // Resetting both flags makes the next AsyncGetAppList replace the list instead of
        // appending to it.
        isListEnd = false;
        isListStart = true;
        // The server is queried with the pkgId stored in preferences, not with the "videoShop"
        // value just copied into currentPkgId.
        request(getActivity(), mPreference.getString("pkgId"), location);
    }

    public void request(final Context context,
                               String pkgId, String location) {

        try {
            // The dialog stays up until the error listener, a parse failure or onPostExecute
            // dismisses it.
            if (pDlg != null) {
                pDlg.setMessage(getResources().getString(R.string.loading));
                pDlg.show();
            }

            final String url = Constant.getRecommendListUrl(pkgId, location);
            if (queue == null)
                queue = Volley.newRequestQueue(context);

            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Volley calls this on the main thread, so JSON parsing is moved to a
                            // background task.
                            new AsyncGetAppList().execute(response);
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pDlg != null)
                        pDlg.dismiss();
                }
            });

            queue.add(getRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Shows or hides the cover overlay. The null check allows calls before onCreateView has found
     * the view.
     */
    public void setCoverd(boolean isOn)
    {
        if(rlayout_cover!=null)
        {
            if(isOn)
            {
                rlayout_cover.setVisibility(View.VISIBLE);
            }
            else
            {
                rlayout_cover.setVisibility(View.GONE);
            }
        }
    }

    private class AsyncGetAppList extends
            AsyncTask<String, Void, Boolean> {
        private ArrayList<RecommendAppsData> temp;
        private int list_total_size = 0;
        private int page = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list for each task, so every response is parsed into its own batch before it
            // is merged.
            temp = new ArrayList<RecommendAppsData>();

        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // The body must be an object holding an "appList" array. A missing key or a
                // malformed body throws, which the catch turns into false.
                JSONObject jObject = new JSONObject(args[0]);
                JSONArray jArray = jObject
                        .getJSONArray("appList");

                for (int i = 0; i < jArray.length(); i++) {
                    RecommendAppsData appsData = new RecommendAppsData();
                    JSONObject jList = jArray.getJSONObject(i);

                    String pkgId = jList.getString("pkgId");
                    // Only the exact locale "ko_KR" (compared ignoring case) reads the unsuffixed
                    // fields; any other, e.g. "en_US", reads appNameEn, appDescriptionEn and
                    // thumbnailEn.
                    if(getResources().getConfiguration().locale.toString().equalsIgnoreCase("ko_KR"))
                    {
                        appDescription = jList
                                .getString("appDescription");
                        appName = jList
                                .getString("appName");
                        thumbnail = jList
                                .getString("thumbnail");
                    }
                    else
                    {
                        appDescription = jList
                                .getString("appDescriptionEn");
                        appName = jList
                                .getString("appNameEn");
                        thumbnail = jList
                                .getString("thumbnailEn");
                    }

                    // An empty value is replaced by the no_info string resource, so a thumbnail
                    // can end up holding that text instead of an image address.
                    if (pkgId.equalsIgnoreCase("") || pkgId == null
                            || pkgId.length() == 0) {
                        pkgId = getResources().getString(R.string.no_info);
                    }
                    if (appDescription.equalsIgnoreCase("")
                            || appDescription == null
                            || appDescription.length() == 0) {
                        appDescription = getResources().getString(R.string.no_info);
                    }
                    if (appName.equalsIgnoreCase("")
                            || appName == null
                            || appName.length() == 0) {
                        appName = getResources().getString(R.string.no_info);
                    }
                    if (thumbnail.equalsIgnoreCase("")
                            || thumbnail == null
                            || thumbnail.length() == 0) {
                        thumbnail = getResources().getString(R.string.no_info);
                    }


                    appsData.setPkgId(pkgId);
                    appsData.setAppDescpt(appDescription);
                    appsData.setAppName(appName);
                    appsData.setThumbNail(thumbnail);
                    temp.add(appsData);
                }

            } catch (Exception e) {
                // Items added to temp before the failure remain, and onPostExecute still merges
                // them because it does not check the result.
                if (pDlg != null)
                    pDlg.dismiss();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (pDlg != null)
                pDlg.dismiss();

            {
                // The first batch after setCategory becomes the list itself; every later batch is
                // appended to it.
                if (isListStart) {
                    isListStart = false;
                    arrayAppsData = temp;

                } else {
                    arrayAppsData.addAll(temp);
                }
            }
            adapter.setArrayList(arrayAppsData);
            adapter.notifyDataSetChanged();

            if (list_total_size <= arrayAppsData.size()) {
                isListEnd = true;
            }

            // Releases the lock that onScroll sets at the bottom of the list.
            isScrollLock = false;

        }
    }
}
