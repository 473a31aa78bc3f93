// Stand-in for TapTap's image loader: loads a URL's bytes off the main thread with OkHttp, decodes them and sets the bitmap
// on the main thread; failures are logged.
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TdsImage {
    private static final String TAG = "TdsImage";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private TdsImage() {
    }

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public ImageRequest load(String url) {
        return new ImageRequest(url);
    }

    public static class ImageRequest {
        private final String url;

        ImageRequest(String url) {
            this.url = url;
        }

        public void into(final ImageView imageView) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
                        try {
                            byte[] bytes = response.body().bytes();
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap == null) {
                                Log.w(TAG, "cannot decode " + url);
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        } finally {
                            response.close();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "cannot load " + url, e);
                    }
                }
            }).start();
        }
    }
}
