/*
 * Starts the app as a tap on its icon would. A single test gets the launcher intent from the
 * package manager, builds the activity that intent names, and collects the visible text of its
 * window by walking the view tree. It then prints that text and requires the launcher screen to be
 * PermissionsActivity.
 */
package com.alvanor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the screen that the manifest's launcher intent names, as a user's tap on the
 * app's icon does, and prints what it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named by the launcher intent is loaded and cast to an Activity subclass so
        // Robolectric can build it.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("Started " + activity.getClass().getName() + ", showing:" + shown);
        assertTrue(activity instanceof PermissionsActivity);
    }

    private static void texts(View view, StringBuilder shown) {
        // A hidden or gone view is skipped with all its children, so only text a user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
