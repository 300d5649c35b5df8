package com.velrotor.reader.utilities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrotor.reader.R;

import java.io.File;
import java.io.IOException;

/**
 * Helper class for Android version compatibility. There's different ways to do feature detection
 * and the way we do it is by using static initializer to select the correct instance for the
 * particular device.
 */
public abstract class Compatibility {

	/**
	 * Name of the class, including the "class " prefix that Class.toString() adds, used as the log
	 * tag.
	 */
	private static final String TAG = Compatibility.class.toString();

	/**
	 * Assigned once in the static initializer and never reassigned.
	 */
	private static Compatibility INSTANCE;

	/**
	 * Reads SDK_INT through reflection, so this class still loads on platforms where the field
	 * does not exist (it was added in API level 4). Any failure is swallowed and the method
	 * returns 3, which makes the initializer pick UnsupportedVersion.
	 */
	public static int getApiVersion() {
		int version = 3;
		try {
			version = android.os.Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
		} catch (Throwable t) {
		}
		return version;
	}

	static {
		final int version = getApiVersion();
		// Checks run from the highest level down, and the first match wins. There is no class for
		// levels 12 and 15, so those devices get the level 11 and level 14 implementations. Each
		// class inherits everything it does not override from the level below it.
		if (version >= 18) INSTANCE = new APIVersion18();
		else if (version >= 17) INSTANCE = new APIVersion17();
		else if (version >= 16) INSTANCE = new APIVersion16();
		else if (version >= 14) INSTANCE = new APIVersion14();
		else if (version >= 13) INSTANCE = new APIVersion13();
		else if (version >= 11) INSTANCE = new APIVersion11();
		else if (version >= 10) INSTANCE = new APIVersion10();
		else if (version >= 9) INSTANCE = new APIVersion9();
		else if (version >= 8) INSTANCE = new APIVersion8();
		else if (version >= 7) INSTANCE = new APIVersion7();
		else INSTANCE = new UnsupportedVersion();
		Log.d(TAG, "Instance " + INSTANCE);
	}

	/**
	 * Returns 0 when the package manager cannot find this package; the error is logged, not
	 * thrown.
	 */
	public static int getVersionCode(final Context context) {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(TAG, context.getString(R.string.log_error_package_manager), e);
		}
		return version;
	}

	/**
	 * Private, so only the nested classes below can extend this class.
	 */
	private Compatibility() {
	}

	/**
	 * Never null once the class is initialised, because the final else branch always assigns an
	 * instance.
	 */
	public static Compatibility get() {
		return INSTANCE;
	}

	/**
	 * Returns the hardware serial number of the device (null if not available)
	 *
	 * @return String
	 */
	public abstract String getBuildSerial();

	/**
	 * Returns the value used for MATCH_PARENT layout parameters
	 *
	 * @return int
	 */
	public abstract int getMatchParent();

	/**
	 * API level < 9 doesn't support IOException(String, Throwable)
	 *
	 * @param msg       msg
	 * @param throwable throwable
	 * @return IOEXception
	 */
	public abstract IOException createIOException(String msg, Throwable throwable);

	/**
	 * Setup the action bar like in Google Play (different devices need to be supported)
	 *
	 * @param activity activity
	 * @param title    title (can be null)
	 */
	public abstract void setupActionBar(Activity activity, String title);

	/**
	 * Setup the action bar like in Google Play (different devices need to be supported)
	 *
	 * @param activity activity
	 */
	public abstract void setupActionBar(Activity activity, CustomActionBarHandler handler);

	/**
	 * Returns if custom action bar is supported
	 *
	 * @return boolean
	 */
	public abstract boolean supportCustomActionBar();

	/**
	 * Removes the action bar (if supported)
	 *
	 * @param activity activity
	 */
	public abstract void removeActionBar(Activity activity);

	/**
	 * Sets the action bar visibility
	 *
	 * @param activity activity
	 * @param visible  flag
	 */
	public abstract void showHideActionBar(Activity activity, boolean visible);

	/**
	 * Updates the action bar icon
	 *
	 * @param actionBar action bar
	 * @param icon      icon to set
	 */
	public abstract void setupActionBarIcon(ActionBar actionBar, int icon);

	/**
	 * Returns if action bar is visible or not
	 *
	 * @param activity activity
	 * @return boolean
	 */
	public abstract boolean isActionBarShowing(Activity activity);

	/**
	 * Below API level 11 the Notification constructor is used, otherwise Notification.Builder
	 *
	 * @param context     context
	 * @param icon        icon
	 * @param title       title
	 * @param content     content
	 * @param when        when
	 * @param pendingTask pendingTask
	 * @return Notification
	 */
	@SuppressWarnings("deprecation")
	public abstract Notification createNotification(Context context, int icon, String title, String content, long when, PendingIntent pendingTask);

	/**
	 * API level < 16 uses View.setBackgroundDrawable
	 * API level >= 16 uses View.setBackground
	 *
	 * @param v          view that needs the background
	 * @param background drawable to set
	 */
	public abstract void setViewBackgroundDrawable(View v, Drawable background);

	/**
	 * Android layouts differ, below API level 11 we use the date slider and
	 * from API level 11 we use the date picker
	 *
	 * @return boolean
	 */
	public abstract boolean useDateSlider();

	/**
	 * Pause the WebView (if Android version supports it)
	 *
	 * @param webView
	 */
	public abstract void pauseWebView(WebView webView);

	/**
	 * Resume the WebView (if Android version supports it)
	 *
	 * @param webView
	 */
	public abstract void resumeWebView(WebView webView);

	/**
	 * Zoom control display for WebView (API level 11 and up)
	 *
	 * @param webView  webView
	 * @param controls value to set
	 */
	public abstract void setDisplayZoomControls(WebView webView, boolean controls);

	/**
	 * Get application storage path, Android >= 2.2 requires getExternalFilesDir and Android < 2.2 is the static directory
	 *
	 * @param context context
	 * @return file
	 */
	public abstract File getApplicationStoragePath(Context context);

	/**
	 * Starts an async task runner, it depends on the Android version which one to be used.
	 *
	 * @param task   task to run
	 * @param params parameters
	 * @param <Params>   generic param
	 * @param <Progress> generic progress
	 * @param <Result>   generic result
	 */

	public abstract <Params, Progress, Result> void startTask(AsyncTask<Params, Progress, Result> task, Params... params);

	/**
	 * Sets the prefer quality over speed if the Android version supports it
	 * @param options options to set
	 */
	public abstract void setPreferQualityOverSpeed(BitmapFactory.Options options);

	/**
	 * BitmapRegionDecoder is supported from API level 10
	 * @return boolean
	 */
	public abstract boolean supportBitmapRegionDecoder();

	/**
	 * Cascade support was added in Android 2.2
	 * @return boolean
	 */
	public abstract boolean supportOnCascade();

	/**
	 * Search manager is supported from API level 11
	 * @return boolean
	 */
	public abstract boolean supportSearchManager();

	/**
	 * Sets the layertype for this view (API level 11 and up).
	 *
	 * @param view for which we set the layer type
	 * @param layerType The layer type to set
	 * @param paint Optional {@link Paint} argument when defining the layer for
	 *   hardware acceleration.
	 */
	public abstract void setLayerType(View view, int layerType, Paint paint);

	/**
	 * Builds an android resource URL for the given relative path
	 * @param context The {@link android.content.Context}
	 * @param resourceId relative path of the resource
	 * @return The {@link String} url
	 */
	public abstract String getResourceURL(Context context, String resourceId);

	/**
	 * Rotate a view to the given degrees
	 * @param view we want to change the rotation for
	 * @param toDegrees The degrees to rotate towards
	 * @param byDegrees Not used by the current implementations.
	 */
	public abstract void rotateView(View view, float toDegrees, float byDegrees);

	/**
	 * Returns true if the Canvas is hardware optimized meaning images and
	 * movies are hardware accelerated
	 * @param canvas The canvas
	 * @return {@link Boolean} value indicating if its hardware accelerated.
	 */
	public abstract boolean isHardwareAccelerated(Canvas canvas);

	/**
	 * Toggle the menu in Actionbar
	 * @param activity The activity holding the menu
	 */
	public abstract void invalidateOptionsMenu(Activity activity);

	/**
	 * Sets the layertype for this view (API level 11 and up).
	 *
	 * @param view for which we set the layer type
	 * @param layerType The layer type to set
	 */
	public abstract void setLayerType(View view, int layerType);

	/**
	 * Get the layer-type for this view.
	 * @param view for which we try to fetch the layer type
	 * @return The current layer-type
	 */
	public abstract int getLayerType(View view);

	/**
	 * Disables the {@link MenuItem} and set visibility to false. After this the {@link MenuItem} is no longer visible and can't be clicked.
	 * @param menuItem The {@link MenuItem} to disable.
	 */
	public abstract void disableMenuButton(MenuItem menuItem);

	/**
	 * Returns display width (Display.getSize(Point)) available in SDK 13 and up.
	 * @param display The display associated with the activities context. See {@link android.view.WindowManager#getDefaultDisplay()}
	 * @return The display width.
	 */
	public abstract int getDisplaySize(Display display);

	/**
	 * Returns true if the maximum heap is considered small for the device's screen size
	 */
	public abstract boolean hasLowMemory(Context context);

	/**
	 * Returns the number of free bytes of the file system
	 */
	public abstract long getFreeBytes(StatFs stats);

	/**
	 * Returns the total number of bytes of the file system
	 */
	public abstract long getTotalBytes(StatFs stats);

	/**
	 * Base for levels below 7 and the root of the whole chain. Methods that have no fallback throw
	 * UnsupportedOperationException. These are createNotification, useDateSlider,
	 * createIOException, getApplicationStoragePath and startTask. All other methods are no-ops or
	 * return fixed defaults that later levels override.
	 */
	private static class UnsupportedVersion extends Compatibility {

		private static final String UNSUPPORTED_ERROR = "This Android version isn't supported";

		@Override
		public String getBuildSerial() {
			return null;
		}

		@Override
		public Notification createNotification(final Context context, final int icon, final String title, final String content, final long when, final PendingIntent pendingTask) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}

		@Override
		public boolean supportCustomActionBar() {
			return false;
		}

		@Override
		public void setupActionBar(final Activity activity, final String title) {
		}

		@Override
		public void setupActionBar(final Activity activity, final CustomActionBarHandler handler) {
		}

		@Override
		public void removeActionBar(final Activity activity) {
		}

		@Override
		public void showHideActionBar(final Activity activity, final boolean visible) {
		}

		@Override
		public boolean isActionBarShowing(final Activity activity) {
			// Reports the bar as showing, because there is no action bar to query.
			return true;
		}

		@Override
		public void setupActionBarIcon(final ActionBar actionBar, final int icon) {
		}

		@Override
		public void setViewBackgroundDrawable(final View v, final Drawable background) {
		}

		@Override
		public boolean useDateSlider() {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}

		@Override
		public IOException createIOException(final String msg, final Throwable throwable) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}

		@Override
		public void pauseWebView(final WebView webView) {
		}

		@Override
		public void resumeWebView(final WebView webView) {
		}

		@Override
		public void setDisplayZoomControls(final WebView webView, final boolean controls) {
		}

		@Override
		public void setPreferQualityOverSpeed(final BitmapFactory.Options options) {
		}

		@Override
		public File getApplicationStoragePath(final Context context) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}

		@Override
		public <Params, Progress, Result> void startTask(final android.os.AsyncTask<Params, Progress, Result> task, final Params... params) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}

		@Override
		public boolean supportOnCascade() {
			return false;
		}

		@Override
		public void setLayerType(final View view, final int layerType, final Paint paint) {
			// Added in api level 11.
		}

		@Override
		public boolean supportBitmapRegionDecoder() {
			// Added in api level 10
			return false;
		}

		@Override
		public boolean supportSearchManager() {
			return false;
		}

		@Override
		public String getResourceURL(Context context, String resourceId) {
			// resourceId is substituted into the format string resource.
			return context.getString(R.string.android_res_pre_honeycomb, resourceId);
		}

		@Override
		public void rotateView(View view, float toDegrees, float byDegrees) {
			// Rotation is only available since API level 11 (honeycomb)
		}

		@Override
		public boolean isHardwareAccelerated(Canvas canvas) {
			// Available since API level 11.
			return false;
		}

		@Override
		public void invalidateOptionsMenu(Activity activity) {
			// Added in api level 11.
		}

		@Override
		public void setLayerType(View view, int layerType) {
			// Added in api level 11.
		}

		@Override
		public int getLayerType(View view) {
			// Added in api level 11.
			return 0;
		}

		@Override
		public void disableMenuButton(MenuItem menuItem) {
			// NO operation
		}

		@Override
		public int getMatchParent() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getDisplaySize(Display display) {
			return 0;
		}

		@Override
		public boolean hasLowMemory(Context context) {
			// Always reports low memory, so callers take their most conservative path.
			return true;
		}

		@Override
		public long getFreeBytes(StatFs stats) {
			// 0 here means the value is unknown, not that the disk is full.
			return 0L;
		}

		@Override
		public long getTotalBytes(StatFs stats) {
			return 0L;
		}
	}

	private static class APIVersion7 extends UnsupportedVersion {

		/**
		 * Only delegates to UnsupportedVersion; it has no behaviour of its own.
		 */
		@Override
		public int getMatchParent() {
			return super.getMatchParent();
		}

		@SuppressWarnings("deprecation")
		@Override
		public Notification createNotification(final Context context, final int icon, final String title, final String content, final long when, final PendingIntent pendingTask) {
			// content is used both as the ticker text and as the body text.
			final Notification notification = new Notification(icon, content, when);
			notification.setLatestEventInfo(context, title, content, pendingTask);
			return notification;
		}

		@Override
		public void setupActionBar(final Activity activity, final String title) {
			ActivityUtility.setupPreHoneyCombActionBar(activity, title, true);
		}

		@Override
		public void setupActionBar(final Activity activity, final CustomActionBarHandler handler) {
			final String title = handler.getActionBarTitle();
			final boolean displayBackButton = handler.showBackButton();
			ActivityUtility.setupPreHoneyCombActionBar(activity, title, displayBackButton);
		}

		@Override
		public void showHideActionBar(final Activity activity, final boolean visible) {
			ActivityUtility.setPreHoneyCombBarVisibility(activity, visible);
		}

		@Override
		public boolean isActionBarShowing(final Activity activity) {
			return ActivityUtility.isActionBarVisiblePreHoneyComb(activity);
		}

		@Override
		public void setViewBackgroundDrawable(final View v, final Drawable background) {
			v.setBackgroundDrawable(background);
		}

		@Override
		public boolean useDateSlider() {
			return true;
		}

		@Override
		public IOException createIOException(final String msg, final Throwable throwable) {
			// The cause is not chained; only its message is appended. For example, msg "Read
			// failed" with cause message "EOF" gives "Read failed. Exception caught EOF". A null
			// throwable raises NullPointerException here.
			return new IOException(msg + ". Exception caught " + throwable.getMessage());
		}

		@Override
		public void pauseWebView(final WebView webView) {
			// pauseTimers pauses timers for every WebView in the process, not just this one.
			webView.pauseTimers();
		}

		@Override
		public void resumeWebView(final WebView webView) {
			webView.resumeTimers();
		}

		@SuppressWarnings("deprecation")
		@Override
		public File getApplicationStoragePath(final Context context) {
			// This is the shared Android/data directory, not a per-package folder.
			return new File(Environment.getExternalStorageDirectory() + "/Android/data/");
		}

		@Override
		public <Params, Progress, Result> void startTask(final android.os.AsyncTask<Params, Progress, Result> task, final Params... params) {
			task.execute(params);
		}

		@Override
		public void disableMenuButton(MenuItem menuItem) {
			// A null item is ignored. The item stays visible, only disabled; from level 11 it is
			// also hidden.
			if (menuItem != null)
			menuItem.setEnabled(false);
		}

		@SuppressWarnings("deprecation")
		@Override
		public int getDisplaySize(Display display) {
			final Point windowSize = new Point();
			windowSize.x = display.getWidth();
			windowSize.y = display.getHeight();
			// Only the width in pixels is returned.
			return windowSize.x;
		}

		@Override
		public boolean hasLowMemory(Context context) {
			long memory = Runtime.getRuntime().maxMemory();
			boolean bigScreen = Screen.isBigScreen(context.getResources());
			// && binds tighter than ||. Memory is low on a big screen when the max heap is at most
			// small_heap, or on any screen when it is below very_small_heap. maxMemory is in
			// bytes, so both resources are compared as bytes.
			return bigScreen && memory <= context.getResources().getInteger(R.integer.small_heap)
					|| memory < context.getResources().getInteger(R.integer.very_small_heap);
		}

		@SuppressWarnings("deprecation")
		@Override
		public long getFreeBytes(StatFs stats) {
			// The cast happens before the multiply to avoid int overflow. For example, 1,000,000
			// blocks × 4096 bytes = 4,096,000,000, which is above Integer.MAX_VALUE
			// (2,147,483,647).
			return (long) stats.getFreeBlocks() * stats.getBlockSize();
		}

		@SuppressWarnings("deprecation")
		@Override
		public long getTotalBytes(StatFs stats) {
			return (long) stats.getBlockCount() * stats.getBlockSize();
		}

	}

	private static class APIVersion8 extends APIVersion7 {

		@Override
		public int getMatchParent() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public File getApplicationStoragePath(final Context context) {
			// This is a per-application directory. It can be null when external storage is
			// unavailable.
			return context.getExternalFilesDir(null);
		}

		@Override
		public boolean supportOnCascade() {
			return true;
		}
	}

	private static class APIVersion9 extends APIVersion8 {

		@Override
		public String getBuildSerial() {
			return android.os.Build.SERIAL;
		}

		@Override
		public IOException createIOException(final String msg, final Throwable throwable) {
			// Chains the cause, unlike the level 7 version.
			return new IOException(msg, throwable);
		}
	}

	private static class APIVersion10 extends APIVersion9 {

		@Override
		public void setPreferQualityOverSpeed(final BitmapFactory.Options options) {
			options.inPreferQualityOverSpeed = true;
		}

		@Override
		public boolean supportBitmapRegionDecoder() {
			return true;
		}
	}

	private static class APIVersion11 extends APIVersion10 {

		@TargetApi(11)
		@SuppressWarnings("deprecation")
		@Override
		public Notification createNotification(final Context context, final int icon, final String title, final String content, final long when, final PendingIntent pendingTask) {
			// getNotification() is the level 11 way to finish the builder; level 16 switches to
			// build().
			return new Notification.Builder(context)
					.setWhen(when)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingTask)
					.setSmallIcon(icon)
					.getNotification();
		}

		@Override
		public boolean supportCustomActionBar() {
			return true;
		}

		@Override
		public void setupActionBar(final Activity activity, final String title) {
			ActivityUtility.setupActionBar(activity, null, title);
		}

		@Override
		public void setupActionBar(final Activity activity, final CustomActionBarHandler handler) {
			ActivityUtility.setupActionBar(activity, handler, null);
		}

		@Override
		public void removeActionBar(final Activity activity) {
			ActivityUtility.removeActionBar(activity);
		}

		@Override
		public void showHideActionBar(final Activity activity, final boolean visible) {
			ActivityUtility.setPostHoneyCombBarVisibility(activity, visible);
		}

		@Override
		public boolean isActionBarShowing(final Activity activity) {
			return ActivityUtility.isActionBarVisiblePostHoneyComb(activity);
		}

		@Override
		public boolean useDateSlider() {
			return false;
		}

		@Override
		public void pauseWebView(final WebView webView) {
			// Pauses this view first, then the level 7 code pauses the process-wide timers.
			webView.onPause();
			super.pauseWebView(webView);
		}

		@Override
		public void resumeWebView(final WebView webView) {
			webView.onResume();
			super.resumeWebView(webView);
		}

		@TargetApi(11)
		@Override
		public void setDisplayZoomControls(final WebView webView, final boolean controls) {
			webView.getSettings().setDisplayZoomControls(controls);
		}

		@TargetApi(11)
		@Override
		public <Params, Progress, Result> void startTask(final android.os.AsyncTask<Params, Progress, Result> task, final Params... params) {
			// Uses the thread pool explicitly so several tasks can run in parallel instead of one
			// after another.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}

		@TargetApi(11)
		@Override
		public void setLayerType(View view, int layerType, Paint paint) {
			view.setLayerType(layerType, paint);
		}

		@Override
		public boolean supportSearchManager() {
			return true;
		}

		@Override
		public String getResourceURL(Context context, String resourceId) {
			return context.getString(R.string.android_res, resourceId);
		}

		@Override
		public void rotateView(View view, float toDegrees, float byDegrees) {
			// Sets an absolute rotation; byDegrees is ignored.
			view.setRotation(toDegrees);
		}

		@Override
		public boolean isHardwareAccelerated(Canvas canvas) {
			return canvas.isHardwareAccelerated();
		}

		@Override
		public void invalidateOptionsMenu(Activity activity) {
			// After invalidating, the menu is opened and closed at once. Level 17 overrides this
			// with the invalidate call alone.
			activity.invalidateOptionsMenu();
			activity.openOptionsMenu();
			activity.closeOptionsMenu();
		}

		@Override
		public void setLayerType(View view, int layerType) {
			// The two-argument form always passes a null Paint.
			view.setLayerType(layerType, null);
		}

		@Override
		public int getLayerType(View view) {
			return view.getLayerType();
		}

		@Override
		public void disableMenuButton(MenuItem menuItem) {
			if (menuItem != null) {
				menuItem.setEnabled(false);
				menuItem.setVisible(false);
			}
		}
	}

	private static class APIVersion13 extends APIVersion11 {

		@TargetApi(13)
		@Override
		public int getDisplaySize(Display display) {
			final Point windowSize = new Point();
			// Replaces the deprecated getWidth used at lower levels.
			display.getSize(windowSize);
			return windowSize.x;
		}

	}

	private static class APIVersion14 extends APIVersion13 {

		@TargetApi(14)
		@Override
		public void setupActionBarIcon(final ActionBar actionBar, final int icon) {
			// Below level 14 this method is a no-op.
			actionBar.setIcon(icon);
		}

	}

	private static class APIVersion16 extends APIVersion14 {

		@TargetApi(16)
		@Override
		public Notification createNotification(final Context context, final int icon, final String title, final String content, final long when, final PendingIntent pendingTask) {
			return new Notification.Builder(context)
					.setWhen(when)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingTask)
					.setSmallIcon(icon)
					.build();
		}

		@TargetApi(16)
		@Override
		public void setViewBackgroundDrawable(final View v, final Drawable background) {
			// Replaces setBackgroundDrawable, which is used below level 16.
			v.setBackground(background);
		}

		@Override
		public boolean hasLowMemory(Context context) {
			long memory = Runtime.getRuntime().maxMemory();
			boolean bigScreen = Screen.isBigScreen(context.getResources());
			// Uses the _jelly_bean thresholds. Level 17 goes back to the base thresholds, so these
			// apply on level 16 only.
			return bigScreen && memory <= context.getResources().getInteger(R.integer.small_heap_jelly_bean)
					|| memory < context.getResources().getInteger(R.integer.very_small_heap_jelly_bean);
		}


	}

	public static class APIVersion17 extends APIVersion16 {

		@TargetApi(17)
		@Override
		public void invalidateOptionsMenu(Activity activity) {
			activity.invalidateOptionsMenu();
		}

		@Override
		public boolean hasLowMemory(Context context) {
			long memory = Runtime.getRuntime().maxMemory();
			boolean bigScreen = Screen.isBigScreen(context.getResources());
			return bigScreen && memory <= context.getResources().getInteger(R.integer.small_heap)
					|| memory < context.getResources().getInteger(R.integer.very_small_heap);
		}
	}

	public static class APIVersion18 extends APIVersion17 {

		@TargetApi(18)
		@Override
		public long getFreeBytes(StatFs stats) {
			// The long getters are used, so no cast is needed before multiplying.
			return stats.getFreeBlocksLong() * stats.getBlockSizeLong();
		}

		@TargetApi(18)
		@Override
		public long getTotalBytes(StatFs stats) {
			return stats.getBlockCountLong() * stats.getBlockSizeLong();
		}
	}

}
