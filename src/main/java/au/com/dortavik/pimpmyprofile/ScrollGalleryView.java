/*
 * Keeps one list of MediaInfo that both the pager's adapter and the thumbnail strip index.
 * addMedia appends each item, builds a square thumbnail whose tap selects that item's page, and
 * tells the adapter the count changed; the adapter then makes a PageFragment per page on demand.
 * setFragmentManager must run before addMedia, which calls the adapter, and setThumbnailSize must
 * also come first, as the size is read when each thumbnail is made. Zoom is read only when a page
 * fragment is created.
 */
package au.com.dortavik.pimpmyprofile;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of media pages, one Fragment each, over a horizontal strip of thumbnails. A tapped
 * thumbnail shows its page.
 */
public class ScrollGalleryView extends LinearLayout {
	/**
	 * Shared by every load here: success is not tracked.
	 */
	private static final MediaLoader.SuccessCallback LOADED = new MediaLoader.SuccessCallback() {
		@Override
		public void onSuccess() {
		}
	};

	private final List<MediaInfo> mMedia = new ArrayList<>();
	private final ViewPager mViewPager;
	private final LinearLayout mThumbnails;
	/**
	 * 0 until set, which would give 0x0 thumbnails.
	 */
	private int mThumbnailSize;
	private boolean mZoom;

	public ScrollGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.scroll_gallery_view, this);
		mViewPager = findViewById(R.id.viewPager);
		mThumbnails = findViewById(R.id.thumbnails);
	}

	public ScrollGalleryView setThumbnailSize(int size) {
		mThumbnailSize = size;
		return this;
	}

	public ScrollGalleryView setZoom(boolean zoom) {
		mZoom = zoom;
		return this;
	}

	public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
		// The state adapter may destroy pages away from the current one and calls getItem again
		// when they return; only the current page is resumed.
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager,
				FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return mMedia.size();
			}

			@Override
			public Fragment getItem(int position) {
				return PageFragment.newInstance(mMedia.get(position), mZoom);
			}
		});
		return this;
	}

	public ScrollGalleryView addMedia(List<MediaInfo> infos) {
		for (MediaInfo info : infos) {
			// Index taken before the add: with 3 items already, the new one is page 3, which its
			// tap selects.
			final int position = mMedia.size();
			mMedia.add(info);
			ImageView thumbnail = new ImageView(getContext());
			thumbnail.setLayoutParams(new LayoutParams(mThumbnailSize, mThumbnailSize));
			thumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			info.getLoader().loadThumbnail(getContext(), thumbnail, LOADED);
			mThumbnails.addView(thumbnail);
		}
		// getAdapter() is null unless setFragmentManager ran first.
		mViewPager.getAdapter().notifyDataSetChanged();
		return this;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * One page: the media's image, which a pinch enlarges when its Constants.ZOOM argument is set.
	 */
	public static class PageFragment extends Fragment {
		/**
		 * Set straight on the instance and in no Bundle, so it lives only as long as this retained
		 * object.
		 */
		private MediaInfo mMediaInfo;

		static PageFragment newInstance(MediaInfo info, boolean zoom) {
			PageFragment fragment = new PageFragment();
			fragment.mMediaInfo = info;
			Bundle args = new Bundle();
			args.putBoolean(Constants.ZOOM, zoom);
			fragment.setArguments(args);
			// No Bundle holds the MediaInfo: keep the fragment when the screen is recreated.
			fragment.setRetainInstance(true);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			final ImageView imageView = new ImageView(getContext());
			mMediaInfo.getLoader().loadMedia(getContext(), imageView, LOADED);
			if (getArguments().getBoolean(Constants.ZOOM)) {
				final ScaleGestureDetector detector = new ScaleGestureDetector(getContext(),
						new ScaleGestureDetector.SimpleOnScaleGestureListener() {
							@Override
							public boolean onScale(ScaleGestureDetector gesture) {
								// Scale grows by each step's factor but never below 1: at 1.5, a
								// factor of 0.5 gives 0.75, which is clamped to 1, so a page can't
								// shrink past its size.
								float scale = Math.max(1f, imageView.getScaleX() * gesture.getScaleFactor());
								imageView.setScaleX(scale);
								imageView.setScaleY(scale);
								// Returning true makes the detector measure the next factor from
								// this step.
								return true;
							}
						});
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A second finger makes a pinch: the pager must not take it as a swipe.
						if (event.getPointerCount() > 1) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
						return detector.onTouchEvent(event);
					}
				});
			}
			return imageView;
		}
	}
}
