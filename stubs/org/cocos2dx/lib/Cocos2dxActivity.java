// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the game's activity base).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    // No GL surface here: the engine's thread is played by the main looper.
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
