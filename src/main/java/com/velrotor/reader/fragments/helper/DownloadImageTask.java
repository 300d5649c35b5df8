/*
 * Runs as an AsyncTask. doInBackground reads the whole image into memory, can measure it with a
 * bounds-only decode to choose a power-of-two sample size, and then decodes it; onPostExecute
 * hands the bitmap to Notify on the main thread. The sample size is written into the options
 * object passed to the constructor, so a caller who shares that object carries it into later
 * decodes.
 */
package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads and decodes the image of an ImageContainer off the main thread, then tells Notify on the
 * main thread (with a null bitmap when there is no image, no network, or the download or decoding
 * fails). A cancelled task tells nobody.
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = DownloadImageTask.class.getSimpleName();

	public interface Notify {
		void isDoneDownloadingImage(ImageContainer imageContainer, Bitmap bitmap);
	}

	private final Context context;
	private final Notify notify;
	private final ImageContainer imageContainer;
	private final int width, height;
	private final BitmapFactory.Options options;

	/**
	 * @param width   wanted width in pixels, 0 for no hint; the image is subsampled by powers of two
	 *                while it stays at least this wide (and at least height high)
	 * @param options decoding options, null for the defaults
	 */
	public DownloadImageTask(Context context, Notify notify, ImageContainer imageContainer, int width, int height,
			BitmapFactory.Options options) {
		// Keeps the application context when there is one, so a pending task holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.notify = notify;
		this.imageContainer = imageContainer;
		this.width = width;
		this.height = height;
		this.options = options != null ? options : new BitmapFactory.Options();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		String url = imageContainer != null ? imageContainer.getImageUrl() : null;
		if (url == null || url.length() == 0 || !NetworksUtility.isNetworkAvailable(context)) {
			return null;
		}
		try {
			byte[] data = download(url);
			// A task cancelled during the download skips decoding; AsyncTask then calls
			// onCancelled instead of onPostExecute.
			if (isCancelled()) {
				return null;
			}
			// Without a size hint the image is decoded at full size; otherwise a first pass reads
			// only its dimensions.
			if (width > 0 || height > 0) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.w(TAG, "Image download failed: " + url, e);
			return null;
		}
	}

	/**
	 * Doubles the sample while halving the image once more still meets the wanted size. Example:
	 * an image 450 wide, width 100, height 0: 225 and 112 are both at least 100, but 56 is not, so
	 * the result is 4. The result is never below 1, and a bound of 0 is ignored.
	 */
	private int sampleSize(int imageWidth, int imageHeight) {
		int sample = 1;
		while ((width <= 0 || imageWidth / (sample * 2) >= width)
				&& (height <= 0 || imageHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		return sample;
	}

	private static byte[] download(String url) throws IOException {
		InputStream in = DownloadUtilities.openStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		notify.isDoneDownloadingImage(imageContainer, bitmap);
	}
}
