package gsn.zingplay.utils;

import gsn.game.ZingPlayActivity;

/**
 * Hands answers back to the game: the JSON goes to the handler the game waits on, on the engine's
 * GL thread.
 */
public class HandleHelper {

    public static void stopHandler(final String handler, final String json) {
        ZingPlayActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeStopHandler(handler, json);
            }
        });
    }

    // Implemented by the engine's library
    private static native void nativeStopHandler(String handler, String json);
}
