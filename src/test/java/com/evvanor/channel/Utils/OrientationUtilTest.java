/*
 * Checks that OrientationUtil applies the orientation saved in the "settings" preferences, that it
 * toggles it, and that it falls back on unknown values.
 */
package com.evvanor.channel.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrientationUtilTest {
    @Test
    public void appliesTheSavedOrientationAndTogglesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrientationUtil.applyOrientation(activity);
        // With nothing saved, the default is sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        OrientationUtil.toggleOrientation(activity);
        // applyOrientation is called after the toggle to read the stored value back and apply it.
        OrientationUtil.applyOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // 99 is not a known orientation. commit() writes at once, so the next apply sees it and
        // falls back to sensor landscape.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("orientation", 99).commit();
        OrientationUtil.applyOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
