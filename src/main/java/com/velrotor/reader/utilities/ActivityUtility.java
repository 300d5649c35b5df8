/*
 * Static helpers shared by screens: starting the main edition screen, reading a value from saved
 * state before the intent, and showing or hiding a bar. setupActionBar hides the compat view
 * before it configures the platform bar, so only one of the two is shown at a time.
 */
package com.velrotor.reader.utilities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.StructureEditionActivity;

import java.io.Serializable;

/**
 * Helpers for starting the main screen, reading saved or passed values, and the action bar: the
 * platform bar from API level 11, the R.id.actionbar_compat view of the layouts before.
 */
public final class ActivityUtility {

	/**
	 * What the starting activity does after starting another one.
	 */
	public enum ActivityAction {
		KEEP_RUNNING, FINISH
	}

	private ActivityUtility() {
	}

	public static void startMainActivity(Activity activity, Intent intent) {
		StructureEditionActivity.start(activity, intent);
	}

	/**
	 * @return the saved state's value when it holds the key, else the intent's extra, else null;
	 *         either source may be null
	 */
	public static Serializable get(Intent intent, Bundle savedInstanceState, String key) {
		// Saved state is checked first, with containsKey, so a key saved with a null value returns
		// null rather than falling back to the intent.
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			return savedInstanceState.getSerializable(key);
		}
		return intent != null ? intent.getSerializableExtra(key) : null;
	}

	public static boolean get(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			// When saved state holds the key, its value is used even if the intent carries a
			// different one. The default applies only when neither source has the key.
			return savedInstanceState.getBoolean(key, defaultValue);
		}
		return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
	}

	public static String get(Intent intent, Bundle savedInstanceState, String key, String defaultValue) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			// A key saved as null returns null here, not defaultValue. hasExtra makes the intent
			// fall back to the default only when the key is absent.
			return savedInstanceState.getString(key);
		}
		return intent != null && intent.hasExtra(key) ? intent.getStringExtra(key) : defaultValue;
	}

	public static void addIndeterminateProgress(Activity activity) {
		activity.setProgressBarIndeterminate(true);
	}

	public static void setProgressBarVisibility(Activity activity, boolean visible) {
		activity.setProgressBarIndeterminateVisibility(visible);
	}

	/**
	 * Hides the compat bar view and sets up the platform action bar: through the handler when there
	 * is one, else with the title and an up button.
	 */
	@TargetApi(11)
	public static void setupActionBar(Activity activity, CustomActionBarHandler handler, String title) {
		// The compat view is hidden first so it never shows alongside the platform bar. When the
		// activity has no platform bar, the method stops after that step.
		setPreHoneyCombBarVisibility(activity, false);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar == null) {
			return;
		}
		if (handler != null) {
			// The handler draws its own bar and decides on the up button. Without a handler, the
			// plain title is shown and up is always enabled.
			handler.setupCustomActionBar();
			actionBar.setDisplayHomeAsUpEnabled(handler.showBackButton());
		} else {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	public static void removeActionBar(Activity activity) {
		// Hides only the platform bar; the compat view is left as it is.
		setPostHoneyCombBarVisibility(activity, false);
	}

	@TargetApi(11)
	public static void setPostHoneyCombBarVisibility(Activity activity, boolean visible) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			if (visible) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

	@TargetApi(11)
	public static boolean isActionBarVisiblePostHoneyComb(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		return actionBar != null && actionBar.isShowing();
	}

	/**
	 * Shows the title in the compat bar view; with back, tapping it closes the screen.
	 */
	public static void setupPreHoneyCombActionBar(final Activity activity, String title, boolean back) {
		View view = activity.findViewById(R.id.actionbar_compat);
		// Only a TextView with that id is used; a missing view or a view of another type makes the
		// call do nothing. A null title falls back to the activity's own title.
		if (view instanceof TextView) {
			((TextView) view).setText(title != null ? title : activity.getTitle());
			view.setVisibility(View.VISIBLE);
			// Without back the click listener is cleared, so a listener set by an earlier call
			// does not stay.
			view.setOnClickListener(!back ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public static void setPreHoneyCombBarVisibility(Activity activity, boolean visible) {
		View view = activity.findViewById(R.id.actionbar_compat);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static boolean isActionBarVisiblePreHoneyComb(Activity activity) {
		View view = activity.findViewById(R.id.actionbar_compat);
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
