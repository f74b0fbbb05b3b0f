/*
 * Only sets the layout, so any loading or click handling on this screen comes from what
 * R.layout.closeapp inflates.
 */
package com.garvalix.funtube.closeapp;

import android.app.Activity;
import android.os.Bundle;

import com.garvalix.funtube.R;

/**
 * Shows CloseAppFragment, declared in R.layout.closeapp.
 */
public class CloseAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closeapp);
	}
}
