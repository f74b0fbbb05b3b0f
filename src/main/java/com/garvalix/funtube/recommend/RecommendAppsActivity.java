/*
 * Hosts a RecommendFragment in R.id.fragment_recommend and gives it a click listener that reloads
 * the fragment's list.
 */
package com.garvalix.funtube.recommend;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvalix.funtube.FuntubePreference;
import com.garvalix.funtube.R;
import com.google.analytics.tracking.android.EasyTracker;

public class RecommendAppsActivity extends FragmentActivity {

	private FuntubePreference mPreference;
	/**
	 * Created with the activity, so the click listener is set before the transaction adds the
	 * fragment. After a recreate, initLayout points it at the restored fragment instead.
	 */
	private RecommendFragment recommend_fragment = new RecommendFragment();
	private RecommendFragment.OnClickDataListener rClick = new RecommendFragment.OnClickDataListener() {

		@Override
		public void onClick(String pkgId) {

			// Goes through the field so it reaches whichever instance initLayout settled on.
			recommend_fragment.setCategory();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);

		mPreference = new FuntubePreference(RecommendAppsActivity.this);
		initLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void initLayout() {

		FragmentManager fm = this.getFragmentManager();
		// After a recreate the fragment manager has already restored the fragment; reusing it
		// keeps a second copy from being added.
		RecommendFragment restored = (RecommendFragment) fm.findFragmentById(R.id.fragment_recommend);
		if (restored != null)
			recommend_fragment = restored;
		recommend_fragment.setOnClickDataListener(rClick);
		// The transaction runs only on first creation, when no fragment is in the container.
		if (restored == null) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.fragment_recommend, recommend_fragment);
			trans.commit();
		}

	}
}
