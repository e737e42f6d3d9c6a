package com.fenvabex.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * STAND-IN for the gift-code redeem service, which can't be had here. It listens on 127.0.0.1,
 * takes the proxy tunnel, speaks TLS as redeem.example and reads the code from the request's
 * query. A code listed in the codes file answers {"status":1} the first time and {"status":2}
 * after that; any other code answers {"status":0}. start() points the JVM's https proxy at it and
 * makes the JVM trust its certificate authority through javax.net.ssl.trustStore.
 */
public final class RedeemServerStandIn {
    private static final String HOST = "redeem.example";
    private static final String TRUST_PASSWORD = "stand-in";

    private final MockWebServer server = new MockWebServer();
    private final Set<String> codes = new HashSet<>();
    private final Set<String> used = new HashSet<>();

    public RedeemServerStandIn(Path codesFile) throws IOException {
        for (String line : Files.readAllLines(codesFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                codes.add(line.trim());
            }
        }
        server.setDispatcher(new Dispatcher() {
            // each connection opens with the proxy tunnel: the server reads requests in clear
            // text until the answer that upgrades it to TLS
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                if (!"POST".equals(request.getMethod()) || !"/api/codes".equals(request.getRequestUrl().encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                // one connection a request, so that a change of the proxy settings takes effect at once
                return new MockResponse().setHeader("Content-Type", "application/json").setHeader("Connection", "close")
                        .setBody("{\"status\":" + redeem(request.getRequestUrl().queryParameter("code")) + "}");
            }
        });
    }

    private synchronized int redeem(String code) {
        if (!codes.contains(code)) {
            return 0;
        }
        return used.add(code) ? 1 : 2;
    }

    /** Starts listening, points the JVM's https proxy at this server and trusts its authority. */
    public void start() throws IOException, GeneralSecurityException {
        HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("Stand-in CA").build();
        HeldCertificate serverCertificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST)
                .commonName(HOST).signedBy(authority).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(serverCertificate, authority.certificate()).build();
        // sets up the JDK's TLS classes now, with the JDK's own providers: they can't start once
        // Robolectric has put Conscrypt first
        serverCertificates.sslSocketFactory().createSocket().close();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stand-in-ca", authority.certificate());
        File file = File.createTempFile("stand-in-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, TRUST_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }
}
