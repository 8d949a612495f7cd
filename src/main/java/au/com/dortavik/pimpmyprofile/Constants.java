/*
 * Holds shared string key constants. The private constructor blocks instances, so members are used
 * statically.
 */
package au.com.dortavik.pimpmyprofile;

public final class Constants {
	private Constants() {}

	public static final String URL = "url";
	public static final String ZOOM = "zoom";
	public static final String IS_LOCKED = "isLocked";
	public static final String IS_VIDEO = "isVideo";
	public static final String IMAGE = "image";
}
