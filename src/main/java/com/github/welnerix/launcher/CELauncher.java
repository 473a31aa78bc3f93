/*
 * Builds the SDL engine's command line from a comma-separated build constant plus an optional
 * "cmd" extra, and can restart itself with a game id.
 */
package com.github.welnerix.launcher;

import android.content.Intent;

import com.github.welnerix.BuildConfig;

import org.libsdl.app.SDLActivity;

/**
 * Starts the engine target with the built-in command line plus the intent's "cmd" extra.
 */
public abstract class CELauncher extends SDLActivity {

    @Override
    protected String[] getLibraries() {
        return new String[] { BuildConfig.EXECUTE_TARGET };
    }

    @Override
    protected String[] getArguments() {
        String line = BuildConfig.COMMAND_LINE;
        String cmd = getIntent().getStringExtra("cmd");
        if (cmd != null && cmd.length() > 0) {
            // For a built line "a,b" and a cmd of "game=7,url_launch", the joined
            // "a,b,game=7,url_launch" splits into four arguments; a null or empty cmd adds
            // nothing.
            line += "," + cmd;
        }
        return line.split(",");
    }

    public void urlLaunchGame(String id) {
        // Targets the running subclass, since this class is abstract, and finishes the current
        // instance after starting the new one.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("cmd", "game=" + id + ",url_launch");
        startActivity(intent);
        finish();
    }
}
