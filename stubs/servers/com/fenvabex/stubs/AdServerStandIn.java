package com.fenvabex.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * STAND-IN for the ad-management server, which can't be had here. It listens on 127.0.0.1 and
 * answers AdManager's rules request with the ad configuration kept in a JSON file. The app
 * reaches it through the JVM's http proxy settings, which start() points at it.
 */
public final class AdServerStandIn {
    private static final String RULES_PATH = "/ad_management/app/ad_manage_info/v0806";

    private final MockWebServer server = new MockWebServer();

    public AdServerStandIn(Path configFile) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // a proxied request names the whole URL, which getRequestUrl() leaves out
                HttpUrl url = HttpUrl.parse(request.getRequestLine().split(" ")[1]);
                if (url == null || !RULES_PATH.equals(url.encodedPath()) || url.queryParameter("appId") == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    // one connection a request, so that a change of the proxy settings takes effect at once
                    return new MockResponse().setHeader("Content-Type", "application/json").setHeader("Connection", "close")
                            .setBody(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    /** Starts listening and points the JVM's http proxy at this server. */
    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }
}
