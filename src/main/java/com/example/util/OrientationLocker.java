/*
 * Drives the activity's requested orientation from the accelerometer and from manual toggles. An
 * OrientationEventListener, enabled in the constructor, maps tilt angles to portrait, landscape or
 * reverse landscape while system auto-rotate is on. toggleOrientation and resetOrientation set
 * switching, so the sensor does not undo a manual change until the device is physically turned to
 * match it. The sensor and the manual methods share orientationState, which holds 0 for portrait,
 * 1 for landscape and 2 for reverse landscape.
 */
package com.example.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Manual screen orientation locker.
 */
public class OrientationLocker {
    /** When locked, the orientation sensor will not switch the screen back to portrait. */
    private boolean locked;
    /** Whether the orientation listener is enabled. */
    private boolean enabled = true;
    /**
     * True after a manual change until the sensor sees a pose that ends the switch; while true,
     * angle changes never call setRequestedOrientation.
     */
    private boolean switching;
    /**
     * Set when a landscape reading ends a switch; afterwards a portrait reading can also end a
     * switch.
     */
    private boolean reversed;
    private int orientationState;
    /**
     * Set when a portrait reading ends a switch; afterwards a landscape reading can also end a
     * switch.
     */
    private boolean portraitHeld;

    /**
     * Mirrors the last value passed to setRequestedOrientation; its setter changes only this
     * field, not the activity.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private OrientationEventListener listener;
    private Activity activity;

    public OrientationEventListener getListener() {
        return listener;
    }

    public void setListener(OrientationEventListener listener) {
        this.listener = listener;
    }
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public OrientationLocker(Activity activity) {
        this.activity = activity;
        startListener();
    }

    private void startListener() {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Read on every sensor event, so turning system auto-rotate off stops all
                // sensor-driven changes at once; a missing setting counts as off.
                boolean autoRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                if (!autoRotate)
                    return;

                // Portrait band is 0 to 30 or 330 and up, landscape 230 to 310, and reverse
                // landscape 31 to 94. Other angles, and -1 when the device lies flat, change
                // nothing.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    if (switching) {
                        // For example, after a toggle to portrait (state 0), a reading of 10 ends
                        // the switch. After a toggle to landscape (state 1), an upright reading
                        // waits unless reversed is already set.
                        if (orientationState <= 0 || reversed) {
                            portraitHeld = true;
                            switching = false;
                            orientationState = 0;
                        }
                    } else {
                        // locked blocks only this return to portrait; the landscape branches below
                        // ignore it.
                        if (orientationState > 0 && !locked) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            orientationState = 0;
                            switching = false;
                        }
                    }
                } else if (orientation >= (360 - 130) && orientation <= (360 - 50)) {
                    if (switching) {
                        // For example, a toggle from portrait sets state 1. Holding the device at
                        // 270 then ends the switch and marks reversed, and turning it upright
                        // afterwards goes back to portrait.
                        if (orientationState == 1 || portraitHeld) {
                            reversed = true;
                            switching = false;
                            orientationState = 1;
                        }
                    } else {
                        if (orientationState != 1) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            orientationState = 1;
                            switching = false;
                        }
                    }
                } else if (orientation > 30 && orientation < 95) {
                    if (switching) {
                        if (orientationState == 2 || portraitHeld) {
                            reversed = true;
                            switching = false;
                            orientationState = 2;
                        }
                    } else {
                        // When no switch is in progress, entering reverse landscape from any other
                        // state requests it immediately.
                        if (orientationState != 2) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            orientationState = 2;
                            switching = false;
                        }
                    }
                }
            }
        };
        // Listening starts in the constructor, which matches enabled starting as true.
        listener.enable();
    }

    /**
     * 切換螢幕旋轉
     */
    public void toggleOrientation() {
        // Every toggle starts a switch. Any non-zero state goes to portrait, so a toggle from
        // reverse landscape (2) also lands in portrait.
        switching = true;
        if (orientationState == 0) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationState = 1;
            reversed = false;
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationState = 0;
            portraitHeld = false;
        }
    }

    /**
     * 重置螢幕旋轉
     * @return 需要等待的毫秒数，无需旋转时为0
     */
    public int resetOrientation() {
        // Only a non-portrait state rotates. The caller gets 500 ms to wait for the rotation, or 0
        // when the screen is already portrait.
        if (orientationState > 0) {
            switching = true;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationState = 0;
            portraitHeld = false;
            return 500;
        } else {
            return 0;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turns the listener created in the constructor on or off; the flag only records the last
        // call.
        if (this.enabled) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    public void stopListener() {
        if (listener != null)
            listener.disable();
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public int getOrientationState() {
        return orientationState;
    }

    public void setOrientationState(int orientationState) {
        this.orientationState = orientationState;
    }

    public boolean isPortraitHeld() {
        return portraitHeld;
    }

    public void setPortraitHeld(boolean portraitHeld) {
        this.portraitHeld = portraitHeld;
    }

    public int getRequestedOrientation() {
        return requestedOrientation;
    }

    public void setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
    }
}
