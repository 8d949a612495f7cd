/*
 * Runs MainActivity in Robolectric against the real FileProvider. camera() does the camera app's
 * part by writing bytes to the URI from the capture intent and returning a result. waitForTask
 * blocks until the resize task and its main-thread follow-up have run, so each check after it sees
 * the finished state. shownPhoto reads the bitmap now in the photo view and is shared with
 * ForegroundTest.
 */
package au.com.dortavik.pimpmyprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void launcherOpensMainActivity() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.buttonPhoto).isShown());
		// Stays disabled until a photo has arrived.
		assertFalse(activity.findViewById(R.id.buttonForeground).isEnabled());
	}

	/** FileProvider keeps the first files folder it sees, and each test has its own: one test. */
	@Test
	public void cameraPhotoIsShown() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File file = camera(activity, picture(2000, 1500), Activity.RESULT_OK);
		// Size as the camera wrote it, compared once the task is done.
		long written = file.length();
		waitForTask();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The shown bitmap keeps its 2000 width while the file on disk gets smaller.
		assertEquals(2000, shownPhoto(activity).getWidth());
		assertTrue(file.length() < written);
		assertTrue(activity.findViewById(R.id.buttonForeground).isEnabled());

		// Within 600x600 the photo is shown as it is and its file is left alone.
		camera(activity, picture(500, 400), Activity.RESULT_OK);
		written = file.length();
		waitForTask();
		assertEquals(500, shownPhoto(activity).getWidth());
		assertEquals(written, file.length());

		// A cancelled camera changes nothing.
		Bitmap shown = shownPhoto(activity);
		camera(activity, picture(300, 200), Activity.RESULT_CANCELED);
		waitForTask();
		// The same Bitmap object: a non-OK result makes onActivityResult return before starting
		// any resize.
		assertSame(shown, shownPhoto(activity));

		// A 2000x1500 GIF with no picture in it can't be decoded: its file is kept as it is.
		byte[] empty = {'G', 'I', 'F', '8', '9', 'a', (byte) 0xD0, 7, (byte) 0xDC, 5, 0, 0, 0, ';'};
		camera(activity, empty, Activity.RESULT_OK);
		waitForTask();
		assertArrayEquals(empty, Files.readAllBytes(file.toPath()));
	}

	/** Plays the camera app: writes photo behind EXTRA_OUTPUT and returns resultCode. */
	private static File camera(MainActivity activity, byte[] photo, int resultCode) throws Exception {
		activity.findViewById(R.id.buttonPhoto).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("au.com.dortavik.pimpmyprofile.provider", uri.getAuthority());
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			out.write(photo);
		}
		// MainActivity's photo branch reads the file, not the result Intent, so null data is
		// enough.
		shadowOf(activity).receiveResult(intent, resultCode, null);
		// Maps the URI back to a file by its last segment under getFilesDir, where MainActivity
		// keeps photo.jpg.
		return new File(activity.getFilesDir(), uri.getLastPathSegment());
	}

	private static byte[] picture(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			// A red diagonal: since x < width, x*height/width stays below height; for 2000x1500, x
			// = 1000 gives y = 750.
			picture.setPixel(x, x * height / width, Color.RED);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Waits for ResizeBitmapTask: AsyncTask runs tasks one at a time, so a later one ends after it. */
	private static void waitForTask() throws Exception {
		// An empty task queued behind the resize task on the serial executor.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		// Throws if the executor hasn't reached it within 30 seconds.
		after.get(30, TimeUnit.SECONDS);
		// Runs what the task posted to the main looper, so the view and the dialog are updated
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shownPhoto(MainActivity activity) {
		// setImageBitmap wraps the bitmap in a BitmapDrawable, which gives it back here.
		return ((BitmapDrawable) activity.<ImageView>findViewById(R.id.photo).getDrawable()).getBitmap();
	}
}
