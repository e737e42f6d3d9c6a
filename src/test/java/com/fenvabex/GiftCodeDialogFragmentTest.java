/*
 * Exercises GiftCodeDialogFragment end to end: a code is typed into cus_input, bt_confirm is
 * clicked, and the test waits for the status callback. Each request reports STATUS_VERIFY_START
 * and then success or failure, so redeem waits for two new statuses. The result appears in an
 * alert dialog whose message names the outcome, and its OK button closes the fragment only after a
 * success.
 */
package com.fenvabex;

import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_FAILURE;
import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_START;
import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.fenvabex.dialog.GiftCodeDialogFragment;
import com.fenvabex.network.http.HttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    private final List<Integer> statuses = new ArrayList<>();
    private DialogFragment fragment;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Shown on AppActivity's fragment manager, as the game shows it. */
    @Before
    public void show() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // statuses::add records every status the fragment reports, in order.
        GiftCodeDialogFragment.show(activity.getFragmentManager(), statuses::add);
        // show commits its transaction later; executing it now lets findFragmentByTag find the
        // fragment.
        activity.getFragmentManager().executePendingTransactions();
        fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("gift_code");
    }

    private void redeem(String code) throws InterruptedException {
        int before = statuses.size();
        ((EditText) fragment.getView().findViewById(R.id.cus_input)).setText(code);
        fragment.getView().findViewById(R.id.bt_confirm).performClick();
        // Waits for a start and a result on top of the statuses already recorded, so redeem can be
        // called several times in one test.
        StandIns.idleUntil(() -> statuses.size() == before + 2);
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aListedCodeIsRedeemedAndOkClosesTheDialog() throws Exception {
        redeem("GIFT2026");
        assertEquals(Arrays.asList(STATUS_VERIFY_START, STATUS_VERIFY_SUCCESS), statuses);
        assertEquals(fragment.getString(R.string.game_api_unlock_game_content), shownMessage());

        // OK after a success dismisses the whole fragment once the main looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void closingWhileTheRequestIsInFlightStillReportsTheAnswer() throws Exception {
        ((EditText) fragment.getView().findViewById(R.id.cus_input)).setText("SUMMER26");
        fragment.getView().findViewById(R.id.bt_confirm).performClick();
        // Clicked straight after confirm, before the request's answer can arrive on the main
        // looper.
        fragment.getView().findViewById(R.id.bt_close).performClick();
        StandIns.idleUntil(() -> statuses.size() == 2);
        assertEquals(Arrays.asList(STATUS_VERIFY_START, STATUS_VERIFY_SUCCESS), statuses);
        // No result dialog appears once the fragment has been closed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyOrUnfinishedCodeIsRefusedWithoutARequest() {
        // Codes of 0 and 7 characters, both short of the 8 that GiftCodeInputView.CODE_LENGTH
        // allows.
        for (String code : new String[]{"", "GIFT202"}) {
            ((EditText) fragment.getView().findViewById(R.id.cus_input)).setText(code);
            fragment.getView().findViewById(R.id.bt_confirm).performClick();
            assertEquals(fragment.getString(R.string.game_api_redeem_code_illegal), ShadowToast.getTextOfLatestToast());
        }
        // No status at all means neither code started a request.
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void aUsedOrUnlistedCodeFailsWithItsReasonAndOkKeepsTheDialog() throws Exception {
        redeem("WELCOME1");
        // The same code twice: the first redeem succeeds and the second fails as already used.
        redeem("WELCOME1");
        assertEquals(fragment.getString(R.string.game_api_gift_code_already_used), shownMessage());
        redeem("NOTACODE");
        assertEquals(fragment.getString(R.string.game_api_gift_code_invalid), shownMessage());
        assertEquals(Arrays.asList(STATUS_VERIFY_START, STATUS_VERIFY_SUCCESS, STATUS_VERIFY_START,
                STATUS_VERIFY_FAILURE, STATUS_VERIFY_START, STATUS_VERIFY_FAILURE), statuses);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a failure, OK dismisses the alert but leaves the fragment open for another try.
        assertTrue(fragment.isAdded());
    }

    @Test
    public void anUnreachableServerShowsTheRequestError() throws Exception {
        // The redeem runs inside StandIns.withDeadProxy for https.proxyPort, and the test expects
        // the request-error message.
        StandIns.withDeadProxy("https.proxyPort", () -> redeem("STARTER8"));
        assertEquals(Arrays.asList(STATUS_VERIFY_START, STATUS_VERIFY_FAILURE), statuses);
        assertEquals(fragment.getString(R.string.game_api_gift_code_request_error), shownMessage());
    }

    @Test
    public void aMalformedAnswerFailsWithoutADialog() throws Exception {
        // A self-signed certificate, served by the mock server and trusted by the client that
        // HttpUtils.initClient installs below.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("redeem.example").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        try (MockWebServer redeem = new MockWebServer()) {
            redeem.useHttps(server.sslSocketFactory(), true);
            // The mock server acts as the HTTPS proxy: the first response answers the CONNECT and
            // then switches the socket to TLS, and the second gives the tunnelled request a body
            // that isn't JSON.
            redeem.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
            redeem.enqueue(new MockResponse().setBody("<html>busy</html>"));
            // Port 0 takes any free port, which is read back with getPort.
            redeem.start(InetAddress.getByName("127.0.0.1"), 0);
            String port = System.getProperty("https.proxyPort");
            System.setProperty("https.proxyPort", String.valueOf(redeem.getPort()));
            // initClient replaces the shared client, so this request and any later ones use the
            // trust material above.
            HttpUtils.initClient(new HttpUtils.ClientBuilder().sslSocketFactory(client.sslSocketFactory(),
                    client.trustManager()));
            try {
                redeem("SPRING26");
            } finally {
                // Restored even when redeem fails, so that later tests are not routed to this
                // server.
                System.setProperty("https.proxyPort", port);
            }
        }
        assertEquals(Arrays.asList(STATUS_VERIFY_START, STATUS_VERIFY_FAILURE), statuses);
        // A body that can't be parsed fails without showing a result dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
