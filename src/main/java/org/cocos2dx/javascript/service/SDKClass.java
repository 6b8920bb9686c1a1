package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * Base of the services that the game's host code creates: init hands over the activity, and the
 * host forwards the activity's lifecycle to the hooks below.
 */
public abstract class SDKClass {
    public void init(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
