/*
 * Base activity that gives every screen the same options menu handling, a main-thread Handler, a
 * list of attached fragments and analytics visit reporting. Subclasses supply the menu resource
 * and the spinner toggle. Background work, such as structure loading, uses getHandler and
 * getFragments to reach the screen's fragments on the UI thread. onResume and onPause report start
 * and stop to the shared tracker, passing isPageVisit so that subclasses decide what counts as a
 * visit.
 */
package com.velrotor.reader.utilities;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.R;

import java.util.ArrayList;
import java.util.List;

import fi.norvetix.areader.preferences.PreferencesActivity;

/**
 * Base of the app's screens: the shared menu items, a main-thread handler, the attached fragments
 * and the analytics visit reports.
 */
public abstract class AbstractServerActivity extends FragmentActivity {

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @return the menu resource inflated into the options menu
	 */
	protected abstract int getMenuResource();

	/**
	 * Shows or hides the busy indicator; may be called from any thread.
	 */
	public abstract void setSpinnerState(boolean state);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(getMenuResource(), menu);
		return true;
	}

	/**
	 * Handles the menu items every screen shares; returns false, without asking the superclass,
	 * for the others so that subclasses handle them.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		// Login, edition and settings are consumed here by starting their screens. The edition
		// item goes through the main screen starter with no intent.
		if (id == R.id.menu_login) {
			LoginActivity.startLoginActivity(this);
		} else if (id == R.id.menu_edition) {
			ActivityUtility.startMainActivity(this, null);
		} else if (id == R.id.menu_settings) {
			startActivity(new Intent(this, PreferencesActivity.class));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * @return the fragments added to this activity, without nulls; never null
	 */
	public List<Fragment> getFragments() {
		List<Fragment> attached = new ArrayList<Fragment>();
		// Both a null list and null entries are skipped, and fragments that are not currently
		// added are left out.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isAdded()) {
					attached.add(fragment);
				}
			}
		}
		return attached;
	}

	/**
	 * @return a handler on the main thread
	 */
	public Handler getHandler() {
		return handler;
	}

	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * @return whether showing this screen counts as a page visit for the analytics tracker
	 */
	protected boolean isPageVisit() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtilities.getTracker(this).trackActivityStart(this, isPageVisit());
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtilities.getTracker(this).trackActivityStop(this, isPageVisit());
	}
}
