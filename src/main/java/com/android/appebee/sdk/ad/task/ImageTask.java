/*
 * Downloads an image as a Task keyed by its URL, held in parameters[0], so TaskManager runs at
 * most one equal download at a time. The bitmap is fetched on a worker thread through
 * ResourceManager. Back on the main thread it is added to ResourceManager's images.
 */
package com.android.appebee.sdk.ad.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.appebee.sdk.ad.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTask extends Task {
    private Context context;
    protected Bitmap image = null;
    protected boolean useStorage;

    /**
     * @param url address of the image
     * @param useStorage whether the loaded image is also kept in storage
     */
    public ImageTask(String url, boolean useStorage, Context context) {
        // TASK_APPS, not TASK_IMAGE: equality and deduplication use that value.
        super(TASK_APPS, url);
        this.useStorage = useStorage;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(this.parameters.length >= 1) {
            image = ResourceManager.instance(context).loadImage((String)this.parameters[0]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // super runs first and removes this task from TaskManager, so an equal download can be
        // queued again even when no image was loaded.
        super.onPostExecute(nothing);
        if(image != null) {
            ResourceManager.instance(context).addImage((String)this.parameters[0], image, this.useStorage);
        }
    }

    /**
     * Fetches a bitmap directly over HTTP, following redirects. Only a 200 response is decoded,
     * and an IOException or a body BitmapFactory cannot decode gives null. The stream and
     * connection are released afterwards in every case.
     */
    public Bitmap loadImage(String spec) {
        Bitmap bitmap = null;
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(spec);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException ioe) {
        }
        if(in != null) {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }
        if(urlConnection != null) {
            urlConnection.disconnect();
        }

        return bitmap;
    }
}
