/*
 * Loads one media item into image views, thumbnail and full view separately, reporting completion
 * through SuccessCallback; isImage tells whether it is an image.
 */
package au.com.dortavik.pimpmyprofile;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {
    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    boolean isImage();

    interface SuccessCallback {
        void onSuccess();
    }
}
