/*
 * Shows one drawable resource as a gallery item: loading a thumbnail reuses the page load, which
 * sets the resource on the given ImageView and reports success at once, on the calling thread.
 */
package au.com.dortavik.pimpmyprofile;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one drawable into both the page and the thumbnail.
 */
public class DefaultImageLoader implements MediaLoader {
	private final int mDrawableId;

	public DefaultImageLoader(int drawableId) {
		mDrawableId = drawableId;
	}

	@Override
	public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
		loadMedia(context, thumbnailView, callback);
	}

	@Override
	public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
		imageView.setImageResource(mDrawableId);
		callback.onSuccess();
	}

	@Override
	public boolean isImage() {
		return true;
	}
}
