package au.com.dortavik.pimpmyprofile;

import androidx.core.content.FileProvider;

/**
 * Provides access to a file using content URIs.
 * <p/>
 * NOTE: We need to register this provider in the AndroidManifest.xml and specify which file
 * path it refers to.
 */
public class GenericFileProvider extends FileProvider {
}
