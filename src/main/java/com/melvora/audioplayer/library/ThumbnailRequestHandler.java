/*
 * A Picasso RequestHandler that makes thumbnails for URIs with the "music" or "video" scheme, read
 * from the file path in the URI. For music it decodes the embedded picture and scales it to
 * 150x150. For video it makes a micro thumbnail and scales it to 96x96. When no image can be made
 * it returns null.
 */
package com.melvora.audioplayer.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class ThumbnailRequestHandler extends RequestHandler {

    /**
     * Both scheme fields are public and not final, so changing them changes what canHandleRequest
     * and load match.
     */
    public static String musicScheme = "music";
    public static String videoScheme = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        // A scheme is accepted when its hashCode equals the hashCode of one of the two scheme
        // fields. A null scheme is rejected.
        return (scheme != null && (scheme.hashCode() == musicScheme.hashCode() || scheme.hashCode() == videoScheme.hashCode()));
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        String scheme = request.uri.getScheme();
        RequestHandler.Result result = null;

        Bitmap bitmap;

        if (scheme != null) {
            if (scheme.hashCode() == musicScheme.hashCode()) {

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                byte[] data;
                try {
                    mediaMetadataRetriever.setDataSource(request.uri.getPath());

                    data = mediaMetadataRetriever.getEmbeddedPicture();
                } finally {
                    // The retriever is released in finally, so it is freed even when setDataSource
                    // throws. That exception still propagates out of load.
                    mediaMetadataRetriever.release();
                }

                if (data != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Copies to a mutable ARGB_4444 bitmap, then scales to 150x150 regardless of
                    // aspect ratio. A picture that does not decode gives null, and load returns
                    // null.
                    if (bitmap != null) {
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    }
                } else {
                    bitmap = null;
                }
                if (bitmap != null) {
                    result = new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    // The micro thumbnail is scaled again to a fixed 96x96, so its aspect ratio is
                    // not kept.
                    bitmap = Bitmap.createScaledBitmap(bitmap,96,96,true);
                    result = new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            }
        }
        return result;
    }
}
