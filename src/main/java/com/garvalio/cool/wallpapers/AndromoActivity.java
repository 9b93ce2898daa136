package com.garvalio.cool.wallpapers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of every screen. onCreate sets the layout through the subclass's setContentView(),
 * and the other hooks give the answers a plain screen has until a subclass overrides them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes after super.onCreate, because AppCompat's setContentView relies on the
		// delegate that super.onCreate sets up.
		setContentView();
	}

	protected abstract void setContentView();

	// The title goes into the action bar that the application theme gives the screen.
	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		// The action bar is null when the theme gives none, and the title is then dropped.
		if (actionBar != null)
			actionBar.setTitle(titleResId);
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * This is empty: a plain screen names no parent screens.
	 */
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isParentReachable() {
		return false;
	}

	protected String getActivityTitleForAnalytics() {
		// valueOf turns a null title into the text "null".
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	// Called when an ad load was put off; screens with a banner load it here.
	public void onDelayedAdLoad() {
	}
}
