package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {

    /**
     * The context is unused. The name is the uri's last path segment, which may be null.
     */
    public static String getFileName(Context context, Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        // A null name is treated as having no dot. For example, "a.tar.gz" gives "gz" and "photo."
        // gives "".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Writes a PNG for a .png name and a JPEG otherwise. With "show media in gallery" on, the
     * media scanner is told of the new file.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String directory, String fileName) {
        try {
            File folder = new File(directory);
            // The result of mkdirs is ignored. A folder that could not be made shows up as an
            // exception from FileOutputStream, which returns false.
            folder.mkdirs();
            File file = new File(folder, fileName);

            Bitmap.CompressFormat format = getExtension(fileName).equalsIgnoreCase("png") ?
                    Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            FileOutputStream output = new FileOutputStream(file);
            try {
                // On a failed compress the stream is still closed, but the partial file stays and
                // no scan is done.
                if (!bitmap.compress(format, 100, output)) {
                    return false;
                }
            } finally {
                output.close();
            }

            // The scan comes only after the stream is closed, so the scanner sees the complete
            // file.
            if (SettingsStore.forContext(context).isShowMediaInGallery()) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
            return true;
        } catch (Throwable e) {
            new Logger().errorWithException("Error saving image", e);
            return false;
        }
    }
}
