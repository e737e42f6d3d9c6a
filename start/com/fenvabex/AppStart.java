/*
 * Runs either as a program or as a JUnit test. main starts the local servers, hands the class to
 * JUnitCore and exits 0 or 1. launch loads the launcher activity named in the manifest and pumps
 * the main looper until AdManager reports its initialisation finished or 10 s pass. It then prints
 * the activity, any started intent and the visible texts of the latest dialog.
 */
package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.ads.manager.AdManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric, its host here. It brings up the stand-in servers of
 * stubs/, lets Robolectric create MyApplication from the manifest, launches the launcher activity
 * with the MAIN/LAUNCHER intent, lets the main looper run and prints what the screen shows. The
 * app's log lines go to standard output (robolectric.logging=stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // Runs before JUnitCore, because RobolectricTestRunner creates the application as the test
        // starts.
        StandIns.start();
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class named by the launcher component follows whatever the manifest
        // declares; asSubclass throws ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        long deadline = System.currentTimeMillis() + 10_000;
        // The do-while idles at least once even if initialisation already finished. Running out of
        // time does not fail the test; it just prints what it has.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!AdManager.get().isInitFinish() && System.currentTimeMillis() < deadline);

        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== started: " + next);
        }
        // May be null when no dialog was ever shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their texts are printed too, and TextView is
        // checked before ViewGroup.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
