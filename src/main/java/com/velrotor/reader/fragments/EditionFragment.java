/*
 * Shows one edition picked from a tree of editions: its title, formatted date and a downloaded
 * cover image, and passes the edition to an intent handler when the image is tapped. Settings come
 * from XML attributes read in onInflate, and the later callbacks rely on the context, width and
 * selection fields it stores. setFolder or setSavedInstanceState receives the root edition, and
 * findFolder picks one edition from it, either by position among the root's direct children or by
 * id through the subfolders. dataStructureChanged fills the views and starts the image task, which
 * reports back through isDoneDownloadingImage, and onPause cancels a running task.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.fragments.helper.DownloadImageTask;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.ApplicationUtility;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.IntentHandler;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.json.JSONException;

public class EditionFragment extends DialogFragment implements StructureFragment, DownloadImageTask.Notify {
	private static final String TAG = EditionFragment.class.toString();
	/**
	 * Held softly so the fragment does not keep the activity alive; each use reads it and returns
	 * early when it has been cleared.
	 */
	private SoftReference<AbstractServerActivity> activitySoftReference;
	private DownloadImageTask downloadImageTask;
	/**
	 * index stays -1 when the attribute is absent, which makes findFolder search by folderId;
	 * width is the screen width in pixels, passed to the download task.
	 */
	private int index, layout, width;
	private TextView titleView;
	private TextView dateView;
	private ImageView imageView;
	private RelativeLayout relativeLayout;
	private Edition folder;
	private String folderId, targetPackageName, dateFormat;
	private boolean useProvisionalName;
	private IntentHandler.Action action;
	private Context context;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		final AbstractServerActivity abstractServerActivity = (AbstractServerActivity) activity;
		activitySoftReference = new SoftReference<AbstractServerActivity>(abstractServerActivity);
		context = activity.getApplicationContext();
		width = abstractServerActivity.getDisplayMetrics().widthPixels;

		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.EditionArguments);
		folderId = a.getString(R.styleable.EditionArguments_edition_folder_id);
		// Falls back to the single edition layout when no layout attribute is set.
		layout = a.getResourceId(R.styleable.EditionArguments_edition_layout, R.layout.single_edition_layout);
		targetPackageName = a.getString(R.styleable.EditionArguments_target_package_name);
		useProvisionalName = a.getBoolean(R.styleable.EditionArguments_edition_use_provisional_name, false);
		action = IntentHandler.getAction(a.getString(R.styleable.EditionArguments_on_item_click_action));
		dateFormat = a.getString(R.styleable.EditionArguments_date_format);
		index = a.getInt(R.styleable.EditionArguments_edition_index, -1);
		// Recycled only after every attribute has been read, since the TypedArray must not be used
		// afterwards.
		a.recycle();

		// Any index (0 included) together with a non-empty folderId is rejected.
		if (index >= 0 && folderId != null && folderId.length() > 0) {
			throw new InvalidConfigurationException(context.getString(R.string.log_error_edition_fragment_setup, TAG));
		}

		// An empty string instead of null, so the click intent always carries a package extra.
		if (targetPackageName == null) {
			targetPackageName = "";
		} else {
			ApplicationUtility.availableOnGooglePlay(targetPackageName, context);
		}
		if (dateFormat == null) {
			dateFormat = context.getString(R.string.default_edition_fragment_date);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopDownload();
		// Drops the bitmap drawable from the view when the fragment pauses.
		Compatibility.get().setViewBackgroundDrawable(imageView, null);
	}

	private String getKey() {
		// Both index and folderId are part of the key so each configured fragment saves its own state
		return "com.velrotor.reader.model.content.edition" + index + folderId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// folder may still be null here; it is stored under the same key that
		// setSavedInstanceState reads.
		outState.putSerializable(getKey(), folder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Uses the layout from onInflate, which is the single edition layout unless the XML names
		// another.
		View view = inflater.inflate(this.layout, container, false);

		titleView = (TextView) view.findViewById(R.id.title);
		dateView = (TextView) view.findViewById(R.id.date);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.text);
		imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the activity has been collected, the tap is ignored.
				AbstractServerActivity activity = activitySoftReference.get();
				if (activity == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("com.velrotor.reader.model.content.edition", folder);
				intent.putExtra("com.velrotor.reader.uri.target.package", targetPackageName);
				IntentHandler intentHandler = new IntentHandler();
				intentHandler.handleAction(activity, action, intent);
			}
		});

		// A folder set before the view existed is shown as soon as the views are found.
		if (folder != null) {
			dataStructureChanged();
		}
		return view;
	}

	@Override
	public void setFolder(Edition folder) {
		// The argument is the root; findFolder decides which edition this fragment keeps.
		findFolder(folder);
	}
	@Override
	public void dataStructureChanged() {
		// Each view is checked for null because this can run before onCreateView has found the
		// views.
		if (folder != null) {
			if (titleView != null) {
				if (useProvisionalName) {
					// The provisional lookup runs on a new thread because it can fail with I/O or
					// JSON errors. The title is then posted to the activity's handler so the
					// TextView is set on the UI thread. The catalog string is parsed as an
					// integer.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final Provisional provisional = Provisional.getProvisional(context, folder.getCustomer(), Integer.parseInt(folder.getCatalog()));
								AbstractServerActivity activity = activitySoftReference.get();
								if (activity == null) {
									return;
								}
								activity.getHandler().post(new Runnable() {
									@Override
									public void run() {
										titleView.setText(provisional.getTitle(context));
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					titleView.setText(folder.getTitle(context));
				}
			}
			if (dateView != null) {
				// Formats the edition date with dateFormat and the locale taken from the
				// custom_locale resource.
				String formattedDate = DateHelper.convertYYYYMMDD2Format(folder.getDate(), dateFormat, getString(R.string.custom_locale));
				dateView.setText(formattedDate);
			}

			// Starts a new image task only when none exists or the last one has finished.
			startDownload();
		}
	}

	@Override
	public void setSavedInstanceState(Bundle savedInstanceState) {
		// Reads the edition stored under getKey, the same key onSaveInstanceState writes.
		Edition folder = (Edition) ActivityUtility.get(null, savedInstanceState, getKey());
		if (folder != null) {
			setFolder(folder);
		}
	}

	private void findFolder(Edition folder) {
		if (folder == null) {
			return;
		}

		/*
		 * Find folder by index
		 */
		if (index >= 0) {
			// Counts positions among the root's direct children only. For example, index 2 picks
			// the third child. With fewer children nothing is picked, and the error is logged only
			// if no edition was kept before.
			int count = 0;
			for (Edition e : folder.getEditions()) {
				if (index == count) {
					this.folder = e;
					break;
				}
				count++;
			}
			if (this.folder == null) {
				Log.e(TAG, context.getString(R.string.log_error_edition_fragment_finding_folder_index, index));
			}
			return;
		}

		/*
		 * Find folder by folderId
		 */
		if (folder.hasSubFolders()) {
			// Depth-first search: each child is compared by id, and a child that does not match is
			// searched in turn. The root passed in is never compared itself.
			for (Edition f : folder.getEditions()) {
				if (f.getId().equals(folderId)) {
					this.folder = f;
					return;
				} else {
					findFolder(f);
				}
			}
		}
	}

	@Override
	public boolean handleDialogClick(String tag, boolean positiveClick) {
		// Dialog clicks are never consumed by this fragment.
		return false;
	}

	/*
	 * BEGIN Image download related functions.
	 */
	private void stopDownload() {
		final DownloadImageTask task = downloadImageTask;
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			// Only a running task is cancelled, and cancel(true) may interrupt its thread.
			task.cancel(true);
		}
	}

	private void startDownload() {
		DownloadImageTask task = downloadImageTask;
		// A pending or running task is left alone, so two downloads never run at once from this
		// fragment.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			downloadImageTask = new DownloadImageTask(this.context, this, this.folder, width, 0, null);
			Compatibility.get().startTask(downloadImageTask);
		}
	}

	@Override
	public void isDoneDownloadingImage(ImageContainer imageContainer, final Bitmap bitmap) {
		final AbstractServerActivity activity = activitySoftReference.get();
		if (bitmap != null && imageView != null && activity != null) {
			// Before layout the view width is 0, so it is derived from the view height and the
			// bitmap's aspect ratio. For example, height 300 with a 400x200 bitmap gives width
			// 600.
			double width = imageView.getWidth();
			if (width == 0) {
				double bitMapAspect = (double) bitmap.getWidth() / bitmap.getHeight();
				width = imageView.getHeight() * bitMapAspect;
			}
			final float orgWidth = (float) width;
			final float orgHeight = imageView.getHeight();
			final float orgAspectRatio = orgWidth / orgHeight;

			activity.getHandler().post(new Runnable() {
				public void run() {
					float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
					// Fits the bitmap inside the box. For a 600x300 box (ratio 2), a 300x300
					// bitmap keeps height 300 and gets width 300. An 800x200 bitmap (ratio 4)
					// keeps width 600 and gets height 150.
					if (aspectRatio < orgAspectRatio) {
						imageView.getLayoutParams().width = (int) (orgHeight * aspectRatio);
						imageView.getLayoutParams().height = (int) orgHeight;
					} else {
						imageView.getLayoutParams().width = (int) orgWidth;
						imageView.getLayoutParams().height = (int) (orgWidth / aspectRatio);
					}
					// The text block is kept exactly as wide as the resized image.
					relativeLayout.getLayoutParams().width = imageView.getLayoutParams().width;
					Compatibility.get().setViewBackgroundDrawable(imageView, new BitmapDrawable(activity.getResources(), bitmap));
				}
			});
			// Title and date are made visible only after a bitmap arrives, and outside the posted
			// runnable.
			if (dateView != null) {
				dateView.setVisibility(View.VISIBLE);
			}
			if (titleView != null) {
				titleView.setVisibility(View.VISIBLE);
			}
		}

		// Cleared even when no bitmap came back, so the next startDownload creates a fresh task.
		downloadImageTask = null;
	}
	/*
	 * END Image download related functions.
	 */
}
