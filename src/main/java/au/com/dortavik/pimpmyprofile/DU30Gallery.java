/*
 * Lets the user pick one of six overlay drawables, thumb1 to thumb6, from a zoomable scroll
 * gallery. onCreate wires DONE, fills the gallery, then selects the starting item. DONE returns
 * the current pager index as the "overlayId" extra and finishes.
 */
package au.com.dortavik.pimpmyprofile;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class DU30Gallery extends FragmentActivity {
	  private ScrollGalleryView mScrollGalleryView;
	  private Button mDoneButton;
	  /**
	   * Its length sets how many thumbN drawables are looked up and shown.
	   */
	  private int[] mOverlayIds = new int[6];
	  private int mCurrentOverlay = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

		mScrollGalleryView = findViewById(R.id.scroll_gallery_view);
		mDoneButton = findViewById(R.id.buttonDone);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is the pager position, an index into mOverlayIds, not a resource id.
				mCurrentOverlay = mScrollGalleryView.getViewPager().getCurrentItem();
				// The launching intent is reused as the result, so any extras it carried go back
				// with overlayId.
				Intent resultIntent = getIntent();
				resultIntent.putExtra("overlayId", mCurrentOverlay);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		setupImageGallery();
		// Runs after setupImageGallery so the gallery already holds its items.
		mScrollGalleryView.setCurrentItem(mCurrentOverlay);
		Toast.makeText(this, "Click DONE to use the selected foreground image.", Toast.LENGTH_LONG)
				.show();
    }

    private void setupImageGallery() {
	    Resources res = getResources();

	    // Get ids of overlay resources (drawables such as thumb1, thumb2, ...)
		int n = mOverlayIds.length;
		for (int i = 0; i < n; i++) {
			// Names start at 1: i = 0 gives thumb1.
			String resName = String.format("thumb%d", i + 1);
			// getIdentifier yields 0 when no drawable has that name.
			mOverlayIds[i] = res.getIdentifier(resName, "drawable", getPackageName());
		}

		List<MediaInfo> infos = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			infos.add(MediaInfo.mediaLoader(new DefaultImageLoader(mOverlayIds[i])));
		}

		mScrollGalleryView
				.setThumbnailSize(100)
				.setZoom(true)
				.setFragmentManager(getSupportFragmentManager())
		        .addMedia(infos);
    }
}
