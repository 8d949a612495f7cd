/*
 * Takes a camera photo into a private file shared through a FileProvider, has
 * BitmapUtils.ResizeBitmapTask process it, then overlays a chosen foreground drawable. OnSuccess
 * stores the photo in mPhoto and enables the foreground button. The foreground branch of
 * onActivityResult reads mPhoto, so that button must stay disabled until a photo has arrived. The
 * foreground is drawn on a copy, so mPhoto stays the bare photo for the next choice.
 */
package au.com.dortavik.pimpmyprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The launcher screen: takes a profile photo with the camera app and draws the foreground chosen
 * in DU30Gallery over it.
 */
public class MainActivity extends Activity {
	/**
	 * Must match the authority of a FileProvider declared for the app, or getUriForFile fails.
	 */
	private static final String AUTHORITY = "au.com.dortavik.pimpmyprofile.provider";
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_FOREGROUND = 2;

	private ImageView mPhotoView;
	private Button mForegroundButton;
	private ProgressDialog mProgressDialog;
	private File mPhotoFile;
	private Bitmap mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mPhotoView = findViewById(R.id.photo);
		// One fixed file under the app's private files folder; each new photo overwrites it.
		mPhotoFile = new File(getFilesDir(), "photo.jpg");

		findViewById(R.id.buttonPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(MainActivity.this, AUTHORITY, mPhotoFile));
				// Lets the camera app write to the content URI.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});

		mForegroundButton = findViewById(R.id.buttonForeground);
		mForegroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, DU30Gallery.class),
						REQUEST_FOREGROUND);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, leaves the photo and the view
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PHOTO) {
			new BitmapUtils.ResizeBitmapTask(this, mPhotoFile.getPath()).execute();
		} else if (requestCode == REQUEST_FOREGROUND) {
			// overlayId 0 means thumb1, as in DU30Gallery.
			Resources res = getResources();
			// Example: overlayId 2 names the resource thumb3.
			int resId = res.getIdentifier("thumb" + (data.getIntExtra("overlayId", 0) + 1),
					"drawable", getPackageName());
			Bitmap overlay = BitmapUtils.decodeSampledBitmapFromResource(res, resId,
					mPhoto.getWidth(), mPhoto.getHeight());
			Bitmap result = mPhoto.copy(Bitmap.Config.ARGB_8888, true);
			// A null source rect takes the whole overlay and stretches it over the full photo, for
			// example 400x300.
			new Canvas(result).drawBitmap(overlay, null,
					new Rect(0, 0, result.getWidth(), result.getHeight()), null);
			mPhotoView.setImageBitmap(result);
		}
	}

	public void ShowProgressDialog(String message) {
		// DismissProgressDlg uses this stored dialog, so it needs this call to have run first.
		mProgressDialog = ProgressDialog.show(this, null, message, true);
	}

	public void DismissProgressDlg() {
		mProgressDialog.dismiss();
	}

	public void OnSuccess(Bitmap bitmap) {
		mPhoto = bitmap;
		mPhotoView.setImageBitmap(bitmap);
		mForegroundButton.setEnabled(true);
	}

	public void OnFailure(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
