package au.com.dortavik.pimpmyprofile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode images at reduced size and re-encode them as JPEG, keyed by the
 * IMAGE_QUALITY_* levels.
 */
public class BitmapUtils {

	public static final int IMAGE_QUALITY_BASIC = 1;
	public static final int IMAGE_QUALITY_NORMAL = 2;
	public static final int IMAGE_QUALITY_FINE = 3;
	public static final int IMAGE_QUALITY_ORIGINAL = 4;

	/**
	 * Target bounds for each quality level, returned by the getters below. ORIGINAL maps to
	 * SUPERFINE_*.
	 */
	public static final int BASIC_WIDTH = 640;
	public static final int BASIC_HEIGHT = 480;
	public static final int NORMAL_WIDTH = 1024;
	public static final int NORMAL_HEIGHT = 768;
	public static final int FINE_WIDTH = 1536;
	public static final int FINE_HEIGHT = 1180;
	public static final int SUPERFINE_WIDTH = 1600;
	public static final int SUPERFINE_HEIGHT = 1200;

	/**
	 * Private constructor to prevent instantiation
	 */
	private  BitmapUtils() {
	}

	/**
	 * Power-of-two sample size taken from outWidth/outHeight of a bounds-only decode. Example:
	 * 4000x3000 into 640x480 gives halves 2000x1500, and 1500/2=750>480
	 * and 2000/2=1000>640, so the size becomes 4 and the loop stops at 375<=480.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
	                                        int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Integer ratio along the side that limits the scale. FIT uses the relatively wider side and
	 * CROP the other. Division truncates: FIT of 4000x3000 into 1024x768 has equal aspects, so the
	 * result is 3000/768=3. The decoder rounds this down to 2, and a result of 0 or 1 means no
	 * subsampling.
	 */
	public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
	                                      ScalingLogic scalingLogic) {

		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}

	}


	/*
 * ScalingLogic defines how scaling should be carried out if source and
 * destination image has different aspect ratio.
 *
 * CROP: Scales the image the minimum amount while making sure that at least
 * one of the two dimensions fit inside the requested destination area.
 * Parts of the source image will be cropped to realize this.
 *
 * FIT: Scales the image the minimum amount while making sure both
 * dimensions fit inside the destination area. The resulting destination
 * area will have the same exact ratio as the source image.
 */
	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Two passes: the first reads only the bounds, the second decodes with the sample size. Any
	 * Throwable, including OutOfMemoryError, yields null instead of propagating.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final Options options = new Options();
		// This pass allocates no pixels. It only fills outWidth/outHeight for the sample size
		// calculation.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth,
				reqHeight, ScalingLogic.FIT);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeFile(filename, options);
		} catch (final Exception e) {
			e.printStackTrace();
		} catch (final Throwable e) {
			img = null;
		}
		return img;
	}

	/**
	 * Decode and sample down a bitmap from a file to the size that belongs to
	 * the given quality.
	 * Use this function to avoid exhausting memory when dealing with high definition pictures
	 * @param filename
	 *            The full path of the file to decode
	 * @param quality One of IMAGE_QUALITY_* values
	 * @return A bitmap sampled down from the original, or null if decoding failed
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int quality) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		int reqWidth = getImageWidthByQuality(quality);
		int reqHeight = getImageHeightByQuality(quality);
		// The quality level only chooses the bounds. Unknown levels get 1024x768 from the getters'
		// defaults.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth,
				reqHeight, ScalingLogic.FIT);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeFile(filename, options);
		} catch (final Exception e) {
			e.printStackTrace();
		} catch (final Throwable e) {
			img = null;
		}
		return img;
	}

	/**
	 * Uses the power-of-two calculateInSampleSize and catches nothing, so decode errors reach the
	 * caller.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Both passes read the same stream: it is marked before the first and reset before the second.
	 * Null if it can't be rewound.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight ) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		final BufferedInputStream in = new BufferedInputStream(is);
		in.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(in, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try {
			in.reset();
		} catch (IOException e) {
			return null;
		}
		return BitmapFactory.decodeStream(in, null, options);
	}


	/**
	 * @param sPath
	 *            Path of the Image to be loaded
	 * @param w
	 *            width of image
	 * @param h
	 *            height of image
	 * @return the resized bitmap, which is also written back to sPath as JPEG
	 */
	private static Bitmap ResizeBitmap(String sPath, int w, int h, int quality) {
		// If the sampled decode yields null, this falls back to a full-size decode.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(sPath, w, h);
		if(bitmap == null) {
			bitmap = BitmapFactory.decodeFile(sPath);
		}
		try {
			File file = new File(sPath);
			File written = new File(sPath + ".tmp");
			try {
				// Write errors are only logged. The in-memory bitmap is still returned, and the
				// source file is left as it was.
				try (FileOutputStream fOut = new FileOutputStream(written)) {
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG,
							getCompressionPercentage(quality), fOut)) {
						throw new IOException("JPEG not written");
					}

					fOut.flush();
				}
				// Only once the JPEG is written does it replace the source file. The decoded bitmap
				// is already in memory.
				if (file.exists()) {
					file.delete();
				}
				written.renameTo(file);
			} catch (Exception e) {
				written.delete();
				Log.d("Picture:ResizeBitmap1", e.getMessage());
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Picture:ResizeBitmap2", e.getMessage());
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * JPEG quality for Bitmap.compress: 40/60/70/80 for BASIC through ORIGINAL.
	 */
	public static int getCompressionPercentage(int imageQuality) {
		int iResult = 60;
		switch (imageQuality) {
			case BitmapUtils.IMAGE_QUALITY_BASIC:
				iResult = 40;
				break;
			case BitmapUtils.IMAGE_QUALITY_NORMAL:
				iResult = 60;
				break;
			case BitmapUtils.IMAGE_QUALITY_FINE:
				iResult = 70;
				break;
			case BitmapUtils.IMAGE_QUALITY_ORIGINAL:
				iResult = 80;
				break;
			default:
				break;
		}
		return iResult;
	}

	/**
	 * Unrecognised levels get 768, the NORMAL height.
	 */
	public static int getImageHeightByQuality(int imageQuality) {
		int iResult = NORMAL_HEIGHT;
		switch (imageQuality) {
			case BitmapUtils.IMAGE_QUALITY_BASIC:
				iResult = BASIC_HEIGHT;
				break;
			case BitmapUtils.IMAGE_QUALITY_NORMAL:
				iResult = NORMAL_HEIGHT;
				break;
			case BitmapUtils.IMAGE_QUALITY_FINE:
				iResult = FINE_HEIGHT;
				break;
			case BitmapUtils.IMAGE_QUALITY_ORIGINAL:
				iResult = SUPERFINE_HEIGHT;
				break;
			default:
				break;
		}
		return iResult;
	}

	/**
	 * Unrecognised levels get 1024, the NORMAL width.
	 */
	public static int getImageWidthByQuality(int imageQuality) {
		int iResult = NORMAL_WIDTH;
		switch (imageQuality) {
			case BitmapUtils.IMAGE_QUALITY_BASIC:
				iResult = BASIC_WIDTH;
				break;
			case BitmapUtils.IMAGE_QUALITY_NORMAL:
				iResult = NORMAL_WIDTH;
				break;
			case BitmapUtils.IMAGE_QUALITY_FINE:
				iResult = FINE_WIDTH;
				break;
			case BitmapUtils.IMAGE_QUALITY_ORIGINAL:
				iResult = SUPERFINE_WIDTH;
				break;
			default:
				break;
		}
		return iResult;
	}

	/**
	 * Resizes an image file off the UI thread. The result is a Bitmap on success, the message
	 * String on an Exception, or null on any other Throwable.
	 */
	public static class ResizeBitmapTask extends AsyncTask<Void, Void, Object>{
		private final MainActivity mainActivity;
		private final String sImagePath;
		private int defaultImageWidth;
		private int defaultImageHeight;

		public ResizeBitmapTask(MainActivity mainActivity, String path)	{
			this.mainActivity = mainActivity;
			this.sImagePath = path;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mainActivity.ShowProgressDialog("Processing Image...");
			// Images that fit within 600x600 are decoded as is. Larger ones are scaled to NORMAL
			// bounds and overwritten on disk.
			defaultImageWidth = 600;
			defaultImageHeight = 600;
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			try {
				try {
					Bitmap bitmap = null;
					Options options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(sImagePath, options);
					if (options.outHeight > defaultImageHeight
							|| options.outWidth > defaultImageWidth) {
						int imageWidth = BitmapUtils.getImageWidthByQuality(BitmapUtils.IMAGE_QUALITY_NORMAL);
						int imageHeight = BitmapUtils.getImageHeightByQuality(BitmapUtils.IMAGE_QUALITY_NORMAL);
						bitmap = ResizeBitmap(sImagePath, imageWidth, imageHeight, BitmapUtils.IMAGE_QUALITY_NORMAL);
					}
	                else {
						bitmap = BitmapFactory.decodeFile(sImagePath);
					}
					return bitmap;
				} catch (Exception e) {
					// A null message gives a null result.
					return e.getMessage();
				}
			}catch(Throwable e)
			{
				return (null);
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			mainActivity.DismissProgressDlg();
			// A null result means the image could not be decoded or processed.
			if (result == null)
			{
				mainActivity.OnFailure("Could not process the image");
			}
			else
			{
				if (result instanceof String)
				{
					mainActivity.OnFailure((String)result);
				}
				else
				{
					mainActivity.OnSuccess((Bitmap)result);
				}
			}
		}
	}
}
