// Stand-in for the SDL engine host activity: makes the content layout (a FrameLayout holding the engine's surface view),
// keeps the activity, and logs the libraries and arguments the engine would start with (no native library is loaded).
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

public class SDLActivity extends Activity {
    private static final String TAG = "SDLActivity";

    protected static SDLActivity mSingleton;
    protected static FrameLayout mLayout;

    protected String[] getLibraries() {
        return new String[] {"SDL2", "main"};
    }

    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        mLayout = new FrameLayout(this);
        mLayout.addView(new SurfaceView(this));
        setContentView(mLayout);
        Log.i(TAG, "start " + Arrays.toString(getLibraries()) + " args " + Arrays.toString(getArguments()));
    }

    public static Context getContext() {
        return mSingleton;
    }

    public static View getContentView() {
        return mLayout;
    }
}
