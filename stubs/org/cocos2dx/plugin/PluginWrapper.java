package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** Stand-in for the cocos2d-x plugin layer: no plugins are loaded here, so each call does nothing. */
public class PluginWrapper {

    public static void init(Context context) {
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
