/*
 * Fetches an image off the UI thread. Once done, it hands the decoded Bitmap to a BitmapCallback
 * on the UI thread, or null on any failure.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes the image at the url it is executed with.
 */
class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    final BitmapCallback callback;

    ImageDownloadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first url passed to execute is used; passing none throws inside the try and
            // ends as a logged null.
            InputStream input = new URL(urls[0]).openStream();
            try {
                // decodeStream returns null for data it cannot decode, and that null reaches the
                // callback too.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Throwable e) {
            new Logger().errorWithException("Image download failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onDownloadCompleted(bitmap);
    }
}
