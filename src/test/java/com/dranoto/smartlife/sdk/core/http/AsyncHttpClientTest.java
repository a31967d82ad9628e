/*
 * Tests AsyncHttpClient.send and MultipartEncoder.write against a JDK HttpServer on a loopback
 * port. The server records each request's method, content type and body in a queue and answers
 * with the body upper-cased. That lets a test check both what the client sent and what it did with
 * the answer. send turns the asynchronous callback into a return value through a one-slot queue.
 */
package com.dranoto.smartlife.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AsyncHttpClientTest {

    private HttpServer server;
    /**
     * Holds at most four requests; add throws IllegalStateException when full, so tests poll what
     * they send.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the body back, upper-cased; /missing answers 404.
        server.createContext("/", exchange -> {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            byte[] answer = body.toUpperCase().getBytes(StandardCharsets.UTF_8);
            // /missing still sends the upper-cased body, only with 404, so the client must judge
            // by status, not by an empty body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void sendPostsTheBodyAndReportsTheAnswer() throws Exception {
        // The server answers "LOCK" with 200, which must reach onSuccess with the response bytes.
        assertEquals("success:LOCK", send(url("/open"), "lock"));
        // The client must POST with Content-Type application/octet-stream and the body unchanged.
        assertEquals("POST application/octet-stream\nlock", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void sendReportsFailureOnNon2xxAndErrorWhenNothingAnswers() throws Exception {
        assertEquals("failure", send(url("/missing"), "x"));
        // Opening and closing a ServerSocket yields a port with nothing listening, so the
        // connection is refused. This must give onError, unlike a non-2xx answer, which gives
        // onFailure.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("error", send("http://127.0.0.1:" + closedPort + "/", "x"));
    }

    @Test
    public void multipartEncoderSendsTheFileByteForByte() throws Exception {
        File file = File.createTempFile("door", ".txt");
        byte[] bytes = new byte[2048];
        // The bytes run 0 to 255 repeatedly and include CR, LF and non-ASCII values, so any text
        // conversion in the encoder would change them.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(file.toPath(), bytes);
        RequestParams params = new RequestParams();
        params.stringParams.put("mac", "AA:BB");
        params.fileParams.put("log", file);

        HttpURLConnection connection = (HttpURLConnection) new URL(url("/upload")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        MultipartEncoder.write(connection, params);
        assertEquals(200, connection.getResponseCode());

        String request = received.poll(5, TimeUnit.SECONDS);
        // The first recorded line is "POST <content type>", and the boundary is the text after
        // "boundary=" up to that newline.
        String boundary = request.substring(request.indexOf("boundary=") + 9, request.indexOf('\n'));
        // Expected layout: the string part as UTF-8 text/plain, then the file part with its
        // filename and binary transfer encoding, then the closing boundary ending in "--".
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mac\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nAA:BB\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"log\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: text/plain\r\nContent-Transfer-Encoding: binary\r\n\r\n"
                + new String(bytes, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n",
                request.substring(request.indexOf('\n') + 1));
        // params still refers to the deleted file, so the next write cannot read it and must throw
        // IOException rather than send a partial upload.
        file.delete();

        // A file that cannot be read fails the upload.
        HttpURLConnection failing = (HttpURLConnection) new URL(url("/upload")).openConnection();
        failing.setRequestMethod("POST");
        failing.setDoOutput(true);
        assertThrows(IOException.class, () -> MultipartEncoder.write(failing, params));
    }

    private static String send(String url, String body) throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        AsyncHttpClient.getInstance().send(url, body.getBytes(StandardCharsets.UTF_8), new ResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                result.add("success:" + new String(response, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure() {
                result.add("failure");
            }

            @Override
            public void onError() {
                result.add("error");
            }
        });
        // Returns null when no callback arrives within 10 s, which then fails the caller's
        // assertEquals.
        return result.poll(10, TimeUnit.SECONDS);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
