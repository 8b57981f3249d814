/*
 * Stand-in for the ad banner that the launcher activity shows: an ad service can't be had here,
 * so it shows no ad.
 */
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
