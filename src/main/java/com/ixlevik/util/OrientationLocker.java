/*
 * Pins an activity to the orientation it shows right now, and later releases it. lockOrientation
 * reads the default display's current width, height and rotation. From these it infers whether the
 * device is naturally portrait, then maps the rotation to the matching fixed ActivityInfo
 * orientation. unlockOrientation sets SCREEN_ORIENTATION_UNSPECIFIED so the system picks the
 * orientation again.
 */
package com.ixlevik.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

public class OrientationLocker {
    public static void lockOrientation(Activity host) {
        Log.d("LOCKER", "Lock");
        //Disable rotation by system
        DisplayMetrics dm = new DisplayMetrics();	
        host.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width and height are those of the current rotation, so they swap as the device turns.
        // This is what lets size and rotation reveal the natural orientation.
        int height = host.getWindowManager().getDefaultDisplay().getHeight();
        int width = host.getWindowManager().getDefaultDisplay().getWidth();
        int rotation = host.getWindowManager().getDefaultDisplay().getRotation();

        Point mPoint = new Point();
        mPoint.x = width;   
        mPoint.y = height;                   

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && mPoint.x <= mPoint.y
                || (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && mPoint.x > mPoint.y) {
            // Example: a 1080x1920 phone at ROTATION_0 has width at most height and locks
            // PORTRAIT. Turned to ROTATION_90 it reports 1920x1080, which still matches this
            // branch, and it locks LANDSCAPE.
            switch(rotation) {
                case Surface.ROTATION_0:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;        
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Example: a 1920x1080 display at ROTATION_0 fails both tests above and locks
            // LANDSCAPE. At ROTATION_270 the same display locks PORTRAIT.
            switch(rotation) {
                case Surface.ROTATION_0:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;        
            }
        }
    }

    public static void unlockOrientation(Activity host) {
        Log.d("LOCKER", "Unlock");
        // Clears whichever fixed orientation lockOrientation requested.
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
        
}
