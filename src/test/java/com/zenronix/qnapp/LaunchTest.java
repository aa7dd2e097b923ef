/*
 * Resolves the package's launcher intent from the manifest and checks that it names WebMain. It
 * then builds WebMain with that intent and checks that its WebView is shown. Last, it inspects the
 * camera request that WebMain records on creation, with its target and take_type extra.
 */
package com.zenronix.qnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zenronix.app.qn.R;
import com.zenronix.qnapp.activity.Photograph;
import com.zenronix.qnapp.activity.WebMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts WebMain, which shows its WebView and opens the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsWebMainWhichOpensPhotograph() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns the MAIN/LAUNCHER activity declared for the package; if none exists this is null
        // and the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.zenronix.app.qn");
        assertEquals(WebMain.class.getName(), launch.getComponent().getClassName());

        // setup() drives the activity through create, start and resume, so the view is attached
        // and isShown can be true.
        Activity web = Robolectric.buildActivity(WebMain.class, launch).setup().get();
        assertTrue(web.findViewById(R.id.web).isShown());
        assertTrue(web.findViewById(R.id.web) instanceof WebView);

        // Robolectric records startActivityForResult instead of launching; this pops the request
        // that WebMain.onCreate made.
        Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Photograph.class.getName(), started.getComponent().getClassName());
        assertEquals(web.getString(R.string.ce_app), started.getStringExtra("take_type"));
    }
}
