/*
 * Back opens the close-app screen, and the static flag_finish, shared with that screen, decides on
 * the next onResume whether this activity ends.
 */
package com.garvalix.funtube;

import android.app.Activity;
import android.content.Intent;

import com.garvalix.funtube.closeapp.CloseAppActivity;

/**
 * The launcher. Back opens the close-app screen instead of leaving; its close button sets
 * flag_finish, and this activity finishes when it comes back.
 */
public class MainActivity extends Activity {

	public static int flag_finish = 0;

	@Override
	protected void onResume() {
		super.onResume();
		if (flag_finish == 1) {
			// The flag is reset before finishing so that a later launch doesn't finish on its
			// first resume.
			flag_finish = 0;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, CloseAppActivity.class));
	}
}
