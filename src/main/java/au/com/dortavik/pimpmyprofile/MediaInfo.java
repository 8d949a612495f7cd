package au.com.dortavik.pimpmyprofile;

/**
 * One item of a ScrollGalleryView: the loader that fills its page and its thumbnail.
 */
public class MediaInfo {
	private final MediaLoader mLoader;

	private MediaInfo(MediaLoader loader) {
		mLoader = loader;
	}

	public static MediaInfo mediaLoader(MediaLoader loader) {
		return new MediaInfo(loader);
	}

	public MediaLoader getLoader() {
		return mLoader;
	}
}
