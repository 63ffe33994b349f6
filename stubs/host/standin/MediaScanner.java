package standin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner behind MediaScannerConnection on a Robolectric host
 * (registered in robolectric.properties): a scan request reads each file again into the media
 * store through {@link MediaLibrary#addFile}, then reports the row to the caller's listener.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {

    /**
     * Calls the listener synchronously and ignores mimeTypes; Android scans asynchronously and
     * calls back later.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaLibrary.addFile(new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
