/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no JavaScript engine here, so
 * each script is written to the log under this class's name instead of being run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
    }
}
