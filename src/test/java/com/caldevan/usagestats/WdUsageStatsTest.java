/*
 * Checks the stats pipeline end to end against a local collector. The activity, page views and
 * tracked events become stored rows, and they are uploaded as one batch once there are enough of
 * them. A refused batch keeps every row, and an accepted one empties the store. The collector
 * records the decoded content field of each upload and answers with answerCode in a JSON body.
 */
package com.caldevan.usagestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;


import com.caldevan.usagestats.store.EventStore;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WdUsageStatsTest {

    private static HttpServer server;
    /**
     * Appended on the server's thread and read on the test thread, hence a thread-safe list.
     */
    private static final List<String> batches = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread changes it while the server thread reads it; 500 starts the
     * test in refusal mode.
     */
    private static volatile int answerCode = 500;

    /**
     * The collector; the app is pointed at it by its setting before MainApplication starts the stats.
     */
    @BeforeClass
    public static void startCollector() throws Exception {
        // Port 0 lets the system pick a free port, which is then put into the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gather", exchange -> {
            String form = read(exchange.getRequestBody());
            for (String pair : form.split("&")) {
                // substring(8) skips "content=" and URLDecoder turns %XX and '+' back into
                // characters, so "content=%5B%5D" records "[]".
                if (pair.startsWith("content=")) batches.add(URLDecoder.decode(pair.substring(8), "UTF-8"));
            }
            byte[] body = ("{\"code\":" + answerCode + "}").getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200, so acceptance or refusal is carried only by the code
            // in the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("yuexiuhui.stats.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/gather");
    }

    @AfterClass
    public static void stopCollector() {
        server.stop(0);
    }

    @Test
    public void eventsAndPageViewsAreStoredThenUploadedInOneBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventStore store = new EventStore(app);

        // The first page brings a boot event, its stop a page view; eight events make ten rows.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        page.pause().stop();
        for (int i = 0; i < 8; i++) {
            // The eight clicks join the boot and page-view rows for ten rows, which is enough to
            // trigger an upload.
            WdUsageStats.getInstance().trackEvent("click", null);
        }
        waitFor(() -> batches.size() == 2);
        // The collector refused the batch (tried twice): every row stays.
        assertEquals(10, store.countEvents(null));

        // From here on the collector accepts batches.
        answerCode = 200;
        WdUsageStats.getInstance().trackEvent("share", null);
        // The store empties only after an accepted upload, so this waits for the successful batch.
        waitFor(() -> store.countEvents(null) == 0);
        JSONArray sent = new JSONArray(batches.get(batches.size() - 1));
        // 11 rows are sent: the ten kept after the refusal plus the share event.
        assertEquals(11, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            assertEquals("yuexiuhui", sent.getJSONObject(i).getJSONObject("global").getString("appkey"));
        }
        assertEquals("boot", sent.getJSONObject(0).getString("sub_type"));
        // The page view's ru field names the activity class that was shown.
        JSONObject pageView = sent.getJSONObject(1);
        assertEquals("view", pageView.getString("sub_type"));
        assertEquals(Activity.class.getName(), pageView.getJSONObject("parm").getString("ru"));
        assertEquals("share", sent.getJSONObject(10).getString("sub_type"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream, so the whole form body is captured whatever its length.
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, which leaves time for two upload attempts and the
        // successful one.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
