/*
 * Checks that HttpUtils puts a request's URL parameters in the query for both GET and POST,
 * delivers each answer to a StringCallback on the main thread, and reports a non-2xx status as a
 * failure. Each test starts a MockWebServer on a free loopback port and queues canned answers in
 * order. It then sends a call and pumps the main looper through StandIns.idleUntil until the
 * Recorder holds the expected number of answers. Last, it reads the recorded requests back from
 * the server in the order they arrived.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Runs once per class, before Robolectric creates the application, so the servers and proxy
     * properties set by StandIns.start() exist when the app starts.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Records each answer and whether it came on the main thread. */
    private static final class Recorder implements StringCallback {
        /**
         * Each entry is "true " or "false " (whether the callback ran on the main looper) followed
         * by the body or "failure", so one list equality checks both content and thread.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onSuccess(String value) {
            answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + value);
        }

        @Override
        public void onFailure(Throwable throwable) {
            answers.add((Looper.myLooper() == Looper.getMainLooper()) + " failure");
        }
    }

    @Test
    public void parametersAreSentInTheQueryAndAnswersArriveOnTheMainThread() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Answers are handed out in queue order: the first request gets "got it" and the
            // second gets "posted".
            server.enqueue(new MockResponse().setBody("got it"));
            server.enqueue(new MockResponse().setBody("posted"));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // "A B&C" holds a space and an ampersand, so the query checks below pass only if the
            // value is encoded on the way out and decodes back whole instead of splitting at "&".
            HttpRequest request = new HttpRequest.ClientBuilder().addUrlParams("code", "A B&C")
                    .addUrlParams("version", "1.0").build();
            Recorder recorder = new Recorder();
            HttpUtils.getInstance().get("", server.url("/rules").toString(), request, recorder);
            // The calls are asynchronous. Waiting for the first answer before sending the POST
            // keeps the answers and the recorded requests in a fixed GET-then-POST order.
            StandIns.idleUntil(() -> recorder.answers.size() == 1);
            HttpUtils.getInstance().post("", server.url("/codes").toString(), request, recorder);
            StandIns.idleUntil(() -> recorder.answers.size() == 2);

            // takeRequest returns requests in the order the server received them, which the waits
            // above make GET first.
            RecordedRequest get = server.takeRequest();
            assertEquals("GET", get.getMethod());
            assertEquals("A B&C", get.getRequestUrl().queryParameter("code"));
            assertEquals("1.0", get.getRequestUrl().queryParameter("version"));
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("A B&C", post.getRequestUrl().queryParameter("code"));
            assertEquals(List.of("true got it", "true posted"), recorder.answers);
        }
    }

    @Test
    public void aNon2xxAnswerIsAFailure() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The body is valid JSON with a status field, yet the test expects onFailure, so the
            // 503 status alone must decide.
            server.enqueue(new MockResponse().setResponseCode(503).setBody("{\"status\":1}"));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            Recorder recorder = new Recorder();
            HttpUtils.getInstance().get("", server.url("/").toString(), new HttpRequest.ClientBuilder().build(), recorder);
            StandIns.idleUntil(() -> recorder.answers.size() == 1);
            assertEquals(List.of("true failure"), recorder.answers);
        }
    }
}
