// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge: logs each script it is handed.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJsBridge";

    /** Returns 1 when a script was handed over, 0 for an empty one. */
    public static int evalString(String js) {
        Log.d(TAG, "evalString: " + js);
        return js == null || js.isEmpty() ? 0 : 1;
    }
}
