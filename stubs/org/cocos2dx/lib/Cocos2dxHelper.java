/*
 * Stand-in for the Cocos2d-x engine's helper: the device has no display cut-out here.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** The safe area's insets as {top, left, bottom, right}. */
    public static float[] getSafeArea() {
        return new float[]{0, 0, 0, 0};
    }
}
