/*
 * Checks BitmapUtils' size arithmetic on hand-built bounds and through a real JPEG round trip;
 * native graphics mode makes compress and decode run real codecs.
 */
package au.com.dortavik.pimpmyprofile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

	@Test
	public void inSampleSizeKeepsBothSidesAtLeastTheRequestedOnes() {
		// Halving 1000x800 gives a width of 500, under 640, so 1 stays.
		assertEquals(1, BitmapUtils.calculateInSampleSize(bounds(1000, 800), 640, 480));
		// 4000x3000 divided by 4 is 1000x750, still at least 640x480; divided by 8 it would be
		// 500x375.
		assertEquals(4, BitmapUtils.calculateInSampleSize(bounds(4000, 3000), 640, 480));
	}

	@Test
	public void sampleSizeFollowsTheLimitingSide() {
		BitmapUtils.ScalingLogic fit = BitmapUtils.ScalingLogic.FIT;
		BitmapUtils.ScalingLogic crop = BitmapUtils.ScalingLogic.CROP;
		// Expected values equal integer quotients of one side: 4000/1024 is 3 for FIT, and
		// 1000/768 is 1 for CROP.
		assertEquals(3, BitmapUtils.calculateSampleSize(4000, 1000, 1024, 768, fit));
		assertEquals(1, BitmapUtils.calculateSampleSize(4000, 1000, 1024, 768, crop));
		// For the tall source, 4000/768 is 5 and 1000/1024 is 0.
		assertEquals(5, BitmapUtils.calculateSampleSize(1000, 4000, 1024, 768, fit));
		assertEquals(0, BitmapUtils.calculateSampleSize(1000, 4000, 1024, 768, crop));
	}

	@Test
	public void unknownQualityLevelsFallBackToNormal() {
		assertEquals(60, BitmapUtils.getCompressionPercentage(99));
		assertEquals(1024, BitmapUtils.getImageWidthByQuality(99));
		assertEquals(768, BitmapUtils.getImageHeightByQuality(99));
	}

	@Test
	public void streamIsDecodedAtTheSampledSize() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		try (InputStream in = new FileInputStream(file)) {
			// Expects each side of the 1000x800 source halved.
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromStream(in, 250, 200);
			assertEquals(500, bitmap.getWidth());
			assertEquals(400, bitmap.getHeight());
		}
	}

	/**
	 * Fills only the size fields, as a bounds-only decode would.
	 */
	private static BitmapFactory.Options bounds(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}
}
