/*
 * Drives the whole foreground choice: a photo is handed to MainActivity, and the intent it starts
 * opens DU30Gallery. A tapped thumbnail and Done produce a result, which goes back to
 * MainActivity, whose shown bitmap is then checked. The other tests recreate the gallery and feed
 * its pager a synthetic two-finger pinch.
 */
package au.com.dortavik.pimpmyprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForegroundTest {

	@Test
	public void chosenForegroundIsDrawnOverThePhoto() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		// Skips the camera: OnSuccess stores this 400x300 white photo and enables the foreground
		// button.
		main.OnSuccess(photo);
		main.findViewById(R.id.buttonForeground).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();

		DU30Gallery gallery = Robolectric.buildActivity(DU30Gallery.class, pick).setup().get();
		ViewPager pager = gallery.<ScrollGalleryView>findViewById(R.id.scroll_gallery_view)
				.getViewPager();
		ViewGroup thumbnails = gallery.findViewById(R.id.thumbnails);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, thumbnails.getChildCount());
		// The gallery opens on its last page, index 5.
		assertEquals(5, pager.getCurrentItem());
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		thumbnails.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		gallery.findViewById(R.id.buttonDone).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		Intent result = shadowOf(gallery).getResultIntent();
		// The chosen page index comes back as overlayId.
		assertEquals(2, result.getIntExtra("overlayId", -1));

		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
		Bitmap shown = MainActivityTest.shownPhoto(main);
		// The centre pixel takes the overlay's colour while the corner still shows the white
		// photo.
		assertEquals(Color.rgb(30, 60, 220), shown.getPixel(200, 150));
		assertEquals(Color.WHITE, shown.getPixel(5, 5));
	}

	@Test
	public void galleryIsRecreated() {
		// Passes as long as recreating the gallery with its retained page fragments throws
		// nothing.
		Robolectric.buildActivity(DU30Gallery.class).setup().recreate();
	}

	@Test
	public void pinchOnThePagerEnlargesThePage() {
		DU30Gallery gallery = Robolectric.buildActivity(DU30Gallery.class).setup().get();
		ViewPager pager = gallery.<ScrollGalleryView>findViewById(R.id.scroll_gallery_view)
				.getViewPager();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties()};
		ids[0].id = 0;
		ids[1].id = 1;
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 0; i < 4; i++) {
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(),
					new MotionEvent.PointerCoords()};
			// The fingers spread: 100 apart at i = 0 (100 and 200), and 280 apart at i = 3 (10 and
			// 290).
			at[0].x = 100 - 30 * i;
			at[1].x = 200 + 30 * i;
			// The first event puts the second finger down and the rest move both fingers, 20 ms
			// apart.
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i,
					i == 0 ? MotionEvent.ACTION_POINTER_2_DOWN : MotionEvent.ACTION_MOVE,
					2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// No swipe happened: with two fingers down, the page kept the pager from intercepting.
		assertEquals(5, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0).getScaleX() > 1);
	}
}
