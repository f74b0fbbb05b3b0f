/*
 * Loads recommended apps from a server into a list and offers buttons to quit the app or go back.
 * onCreateView inflates the layout, wires the list and buttons in initLayout, then calls
 * setCategory, which resets the paging flags and calls request. request sends a GET on the shared
 * Volley queue, hands the response text to AsyncGetAppList, and that task's onPostExecute replaces
 * or extends arrayCloseAppsData and refreshes the adapter. A tapped row is logged to analytics,
 * reported through requestSendUuid on the same queue, and then opened as a market page. onDestroy
 * stops the queue.
 */
package com.garvalix.funtube.closeapp;

import android.app.Fragment;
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
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvalix.funtube.Constant;
import com.garvalix.funtube.FuntubePreference;
import com.garvalix.funtube.MainActivity;
import com.garvalix.funtube.R;
import com.garvalix.funtube.recommend.RecommendAppsAdapter;
import com.garvalix.funtube.recommend.RecommendAppsData;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloseAppFragment extends Fragment {
	/**
	 * Static, so every instance of this fragment shares it; setCategory overwrites it with the
	 * pkgId field.
	 */
	private static String currentPkgId = "";
	private static final String defaultPkgId = "";
	private ListView list;
	private Button close_app_btn, back_app_btn;
	/**
	 * Null until the first result arrives, so the adapter is built around null; onPostExecute
	 * replaces it on the first load and appends to it on later loads.
	 */
	private ArrayList<RecommendAppsData> arrayCloseAppsData;
	private RecommendAppsAdapter adapter;
	/**
	 * Set once the loaded count reaches list_total_size, after which onScroll no longer sets the
	 * lock.
	 */
	private boolean isListEnd = false;
	/**
	 * True until the first result after setCategory is applied; it decides between replacing and
	 * appending in onPostExecute.
	 */
	private boolean isListStart = true;
	/**
	 * Set by onScroll at the bottom of a long enough list and cleared when a load finishes.
	 */
	private boolean isScrollLock = false;
	private FuntubePreference mPreference;
	private String appDescription, appName, thumbnail, pkgId, deviceId, location;
	private OnClickDataListener onClickDataListener;
	/** This fragment's one request queue, made by the first request and stopped in onDestroy. */
	private RequestQueue queue;

	// AbsListView.OnScrollListener 인터페이스를 구현
	private AbsListView.OnScrollListener mScroll = new AbsListView.OnScrollListener() {

		// ListView 스크롤 될때 호출되는 메소드. scrollState 의 따라서 동작을 다르게 할 수 있음.
		// SCROLL_STATE_IDLE : 스크롤이 이동하다가 멈추었을때
		// SCROLL_STATE_TOUCH_SCROLL : 스크롤이 진행중일때.
		// SCROLL_STATE_FLING : 스크롤 하다가 손가락을 떼었을때.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			switch (view.getId()) {
			case R.id.list:
				// firstVisibleItem: 화면의 가장 윗단에 보이는 Item 의 번호.
				// visibleItemCount : 화면에 표시되는 항목의 개수
				// totalItemCount : Adapter 가 가지고 있는 전체 아이템 개수
				// 현재 화면 맨 하단에 List 가 있고 리스트의 끝이 아니라면 스크롤을 잠근다.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isListEnd) {
						// Example: firstVisibleItem 4 plus visibleItemCount 6 equals
						// totalItemCount 10, the list is not ended and 10 is at least 10, so the
						// lock is set; a list of 8 items never locks.
						if (totalItemCount >= 10) {
							isScrollLock = true;
						}
					}
				}
				break;
			}
		}
	};

	// List Listener 구현
	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 이벤트 전송
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			easyTracker.send(MapBuilder.createEvent("CloseAppFragment", "Click", "list", null).build()); // Event

			// Reports the click before leaving the app: the tapped app's package, the device
			// locale, and the pkgId and deviceId kept in preferences.
			requestSendUuid(getActivity(), arrayCloseAppsData.get(position).getPkgId(), getResources().getConfiguration().locale.toString(),
					mPreference.getString("pkgId"), mPreference.getString("deviceId"),
					"2001");

			// A market: URI asks the store app to show the tapped package's details page.
			String url = "market://details?id=" + arrayCloseAppsData.get(position).getPkgId();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	};

	// 버튼 리스너 구현
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_list_top: {
				// 이벤트 전송
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("CloseAppFragment",
						"Cilck", "finish", null).build()); // Event
				// Sets the shared MainActivity.flag_finish to 1 before finishing; the back button
				// below finishes without setting it.
				MainActivity.flag_finish = 1;
				getActivity().finish();
				break;
			}
			case R.id.close_list_top2: {
				// 이벤트 전송
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("CloseAppFragment",
						"click", "back", null).build()); // Event
				getActivity().finish();
				break;
			}
			case R.id.img_menu: {
				// 이벤트 전송
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.send(MapBuilder.createEvent("CloseAppFragment",
						"click", "menu", null).build()); // Event
				// Passes the fragment's own pkgId field, not the id of any list row.
				if (onClickDataListener != null) {
					onClickDataListener.onClick(pkgId);
				}
				break;
			}
			case R.id.rlayout_cover: {
				if (onClickDataListener != null) {
					onClickDataListener.onClick(pkgId);
				}
			}
			}
		}
	};

	public void setOnClickDataListener(OnClickDataListener listener) {
		onClickDataListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.closeapp_list, container,
				false);

		initLayout(rootView);
		// Must run before setCategory, which reads pkgId from these preferences.
		mPreference = new FuntubePreference(getActivity());
		// This fixed value is what the menu and cover clicks pass to the listener.
		pkgId = "videoShop";
		deviceId = mPreference.getString("deviceId");
		location = getResources().getConfiguration().locale.toString();

		setCategory();
		return rootView;

	}
	
	private void initLayout(View v) {
		/* Control 초기화 */
		list = (ListView) v.findViewById(R.id.close_list);
		adapter = new RecommendAppsAdapter(getActivity(), arrayCloseAppsData);
		list.setAdapter(adapter);
		close_app_btn = (Button) v.findViewById(R.id.close_list_top);
		back_app_btn = (Button) v.findViewById(R.id.close_list_top2);
		close_app_btn.setOnClickListener(mClick);
		back_app_btn.setOnClickListener(mClick);
		list.setOnItemClickListener(listClick);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// queue stays null unless a request was made, hence the check.
		if (queue != null)
			queue.stop();
	}

	/**
	 * Fire-and-forget POST on this fragment's request queue. Responses and errors are ignored, and
	 * any exception during setup is swallowed.
	 */
	public void requestSendUuid(Context context, final String pkgId, final String location, final String fromPkgId, final String deviceId, final String dcd) {
		try {
			String url = "http://service.vendor.example:8080/api/saveRequestInfo";

			// Created lazily and shared with request, so both calls use one queue.
			if (queue == null)
				queue = Volley.newRequestQueue(context);

			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			};

			// Volley calls getParams when it builds the POST body, so the map is read at send
			// time, not here.
			StringRequest request = new StringRequest(Request.Method.POST, url,
					listener, errorListener) {

				// 파라미터를 서버로 전송하는걸 담당
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("pkgId", pkgId);
					map.put("fromPkgId", fromPkgId);
					map.put("uid", deviceId);
					map.put("loc", location);
					map.put("dcd", "2001");
					return map;
				}
			};

			queue.add(request);
			// Drops any cached response stored under this URL.
			queue.getCache().remove(url);
		} catch (Exception e) {
		}

	}

	public void setCategory() {
		// Resets the flags so the next result replaces the list instead of being appended to it.
		currentPkgId = pkgId;
		isListEnd = false;
		isListStart = true;
		// Requests with the pkgId stored in preferences, not with the pkgId field.
		request(getActivity(), mPreference.getString("pkgId"), location);
	}

	public void setCoverd(boolean flag) {
	}

	/**
	 * Parses one server response off the UI thread into temp; onPostExecute then merges temp into
	 * the fragment's list on the UI thread.
	 */
	private class AsyncGetAppList extends AsyncTask<String, Void, Boolean> {

		private String appDescription, appName, thumbnail;
		private ArrayList<RecommendAppsData> temp;
		private int list_total_size = 0;
		private int page = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list per run, so each task adds only its own result.
			temp = new ArrayList<RecommendAppsData>();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				RecommendAppsData closeAppsData = new RecommendAppsData();
				JSONObject resultJSON = new JSONObject(params[0]);
				// The response holds a single app under "appvo", so each run yields at most one
				// row.
				JSONObject jList = resultJSON.getJSONObject("appvo");

				// The value is discarded, but getString throws when the key is missing, so such a
				// response fails the whole parse.
				jList.getString("aSeq");
				String pkgId = jList.getString("pkgId");
				// The ko_KR locale reads the Korean fields; every other locale reads the fields
				// ending in "En".
				if (getResources().getConfiguration().locale.toString()
						.equalsIgnoreCase("ko_KR")) {
					appDescription = jList
							.getString("appDescription");
					appName = jList.getString("appName");
					thumbnail = jList.getString("thumbnail");

				} else {

					appDescription = jList
							.getString("appDescriptionEn");
					appName = jList.getString("appNameEn");
					thumbnail = jList
							.getString("thumbnailEn");

				}

				// Empty values become the no_info string, which the adapter shows as blank text or
				// no image.
				if (pkgId.equalsIgnoreCase("") || pkgId == null
						|| pkgId.length() == 0) {
					pkgId = getResources().getString(R.string.no_info);
				}

				if (appDescription.equalsIgnoreCase("")
						|| appDescription == null
						|| appDescription.length() == 0) {
					appDescription = getResources().getString(R.string.no_info);
				}

				if (appName.equalsIgnoreCase("") || appName == null
						|| appName.length() == 0) {
					appName = getResources().getString(R.string.no_info);
				}

				if (thumbnail.equalsIgnoreCase("") || thumbnail == null
						|| thumbnail.length() == 0) {
					thumbnail = getResources().getString(R.string.no_info);
				}

				closeAppsData.setPkgId(pkgId);
				closeAppsData.setAppDescpt(appDescription);
				closeAppsData.setAppName(appName);
				closeAppsData.setThumbNail(thumbnail);

				temp.add(closeAppsData);

			} catch (Exception e) {
				// Any parse error leaves temp empty; onPostExecute still runs and, on a first
				// load, shows an empty list.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (isListStart) {
				isListStart = false;
				arrayCloseAppsData = temp;
			} else {
				arrayCloseAppsData.addAll(temp);
			}

			/* Adapter에 데이터 삽입 */
			adapter.setArrayList(arrayCloseAppsData);
			adapter.notifyDataSetChanged();

			// Once the loaded count reaches list_total_size the list is marked ended.
			if (list_total_size <= arrayCloseAppsData.size()) {
				isListEnd = true;
			}
			isScrollLock = false;

		}
	}

	public interface OnClickDataListener {
		public void onClick(String pkgId);
	}

	/**
	 * Loads the recommended list for the given package and locale; the response goes to
	 * AsyncGetAppList and errors are ignored, leaving the list as it was.
	 */
	public void request(Context context, final String pkgId, final String location) {
		try {
			String url = Constant.getpopupAppUrl(pkgId, location);

			if (queue == null)
				queue = Volley.newRequestQueue(context);

			StringRequest getRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// AsyncTask.execute must be called on the main thread, which is where Volley
					// delivers responses.
					AsyncGetAppList getListTask = new AsyncGetAppList();
					getListTask.execute(response);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});

			queue.add(getRequest);

		} catch (Exception e) {
		}

	}
}
