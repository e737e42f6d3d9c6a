/*
 * Drives PrivacyPageActivity through the privacy-consent flow. On first launch the dialog tagged
 * "privacy_detail" shows. Agreeing or rejecting saves a status under "privacy_policy" and starts
 * AppActivity. The dialog is skipped when a status is already saved or when the activity is not
 * the task root. The policy link opens the "web_dialog" WebView without granting consent. The
 * helpers build the manifest's launcher intent, run the main looper after setup, and read back the
 * saved status and the next started activity.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvabex.activity.PPManager;
import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.dialog.PrivacyDialogFragment;
import com.fenvabex.statistics.FenvabexTracking;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /**
     * Asks the package manager for the launch intent, so the test starts the activity the way a
     * launcher would.
     */
    private static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Activity launch() {
        Activity activity = Robolectric.buildActivity(PrivacyPageActivity.class, launcherIntent()).setup().get();
        // Idling runs posted main-thread work, such as the fragment transaction that adds the
        // dialog, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DialogFragment privacyDialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacy_detail");
    }

    /**
     * Returns -1 when nothing was stored, so a test sees -1 if no choice was saved.
     */
    private static int savedStatus() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
                .getInt("privacy_policy_status", -1);
    }

    private static String nextScreen(Activity activity) {
        // Throws NullPointerException when no activity was started, which fails the calling test
        // in that case.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheDialogAndAgreeingSavesConsentAndOpensTheGame() {
        Activity activity = launch();
        DialogFragment dialog = privacyDialog(activity);
        assertTrue(dialog.getDialog().isShowing());

        // Clicking tv_ok is the agree path, and idling afterwards runs any work the click posted
        // before the checks.
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PPManager.POLICY_GRANTED, PPManager.getStatus());
        assertEquals(PPManager.POLICY_GRANTED, savedStatus());
        // Only the agree path checks that tracking was initialised; the rejection test does not.
        assertTrue(FenvabexTracking.isInitialized());
        assertEquals(AppActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDialogRestoredAfterRecreationStillReportsTheChoice() {
        ActivityController<PrivacyPageActivity> controller =
                Robolectric.buildActivity(PrivacyPageActivity.class, launcherIntent()).setup();
        // recreate() destroys and rebuilds the activity. The dialog fragment comes back from saved
        // state, so it is found by type rather than tag, and its click must still reach the new
        // activity and save the choice.
        Activity activity = controller.recreate().get();
        DialogFragment restored = (DialogFragment) activity.getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PrivacyDialogFragment).findFirst().get();
        restored.getView().findViewById(R.id.tv_ok).performClick();
        assertEquals(PPManager.POLICY_GRANTED, savedStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectingSavesTheRefusalAndOpensTheGame() {
        Activity activity = launch();
        privacyDialog(activity).getView().findViewById(R.id.tv_no).performClick();
        assertEquals(PPManager.POLICY_DENIED, savedStatus());
        assertEquals(AppActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void anAnsweredConsentSkipsTheDialog() {
        // commit() writes at once, and the following PPManager.init call is expected to pick up
        // the saved refusal before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit()
                .putInt("privacy_policy_status", PPManager.POLICY_DENIED).commit();
        PPManager.init(RuntimeEnvironment.getApplication());
        Activity activity = launch();
        assertNull(privacyDialog(activity));
        assertEquals(AppActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aLauncherIntentOutsideTheTaskRootGoesOnWithExtrasOrFinishes() {
        // Covers both cases in one loop: with an extra, the activity is expected to start a next
        // screen; without one, it only finishes.
        for (boolean extras : new boolean[]{true, false}) {
            Intent intent = launcherIntent();
            if (extras) {
                intent.putExtra("from", "push");
            }
            ActivityController<PrivacyPageActivity> controller = Robolectric.buildActivity(PrivacyPageActivity.class, intent);
            // Set before setup() runs onCreate, where the task-root check is expected to take
            // effect.
            shadowOf(controller.get()).setIsTaskRoot(false);
            Activity activity = controller.setup().get();
            assertNull(privacyDialog(activity));
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(extras, next != null);
        }
    }

    @Test
    public void thePolicyLinkOpensTheWebDialogWithThePolicyUrl() {
        Activity activity = launch();
        TextView link = privacyDialog(activity).getView().findViewById(R.id.tv_url_content);
        // Characters 6 to 12 must be the word "Policy" and carry exactly one ClickableSpan.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(6, 12, ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("Policy", link.getText().subSequence(6, 12).toString());
        // Calling onClick directly acts as a tap on the link.
        spans[0].onClick(link);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment web = (DialogFragment) activity.getFragmentManager().findFragmentByTag("web_dialog");
        assertTrue(web.getDialog().isShowing());
        assertEquals("https://site.example/showPrivacyPolicyZh",
                shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the policy page alone must leave consent ungranted.
        assertFalse(PPManager.alreadyAuthorized());
    }
}
