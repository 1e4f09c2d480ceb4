/*
 * Robolectric checks of the Call Log screen, the rss activity: its first load and short-lived
 * cache, the three refresh triggers, the error row and its retries, what tapping an item offers,
 * and which feed items appear. Each network outcome is chosen by moving the http.proxyPort system
 * property. The shared server's port gives a good answer, a port nobody listens on gives a refused
 * connection, and a listening socket that never answers gives a download that hangs. The helpers
 * read the list size, the clipboard and the last outgoing intent, pre-answer list dialogs and fake
 * a pull gesture.
 */
package miralin.b4a.km911alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.UnaryOperator;

public class RssTest extends AppTest {
    /**
     * The error row's text, both waited for and tapped as the row itself.
     */
    static final String ERROR = "\nError loading Dispatch Log.\n\nRetrying...\n";
    /**
     * Dispatch text of one County-Wide item on the shared server; seeing it means the feed loaded,
     * and Copy Dispatch Text copies exactly this.
     */
    static final String FIRE = "North Annville Twp SF - Dwelling Fire 1420 Clear Spring Rd, Annville XS: KILLINGER RD / OLD STATE RD"
            + " Smoke showing from the 2nd floor Fire-Box 1-1 E1-1 E2-1 T3-1 R1 M30-1";
    /**
     * Choices in menu order, so choose's answer 0 opens Google Maps, 1 Bing, 2 copies the address
     * and 3 the dispatch text.
     */
    static final List<String> ALL = List.of("Map it - Google Maps", "Map it - Bing Maps", "Copy Address", "Copy Dispatch Text");
    @Before
    public void setUp() throws Exception {
        // Each test starts on the shared server, whatever port the previous test left set.
        proxy(server.port());
    }

    static void proxy(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Binds a free port and releases it at once, so nothing listens on the returned number and a
     * connection to it is refused.
     */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Launches main, taps its Call Log tab and waits up to 5 s for shown to appear.
     */
    static void openCallLog(String shown) {
        Host.launch(main.class);
        Host.click("Call Log");
        Host.runUntilShown(shown, 5000);
    }

    static int rows() throws Exception {
        return rss.mostCurrent._clv._getsize();
    }

    /**
     * Text of the primary clip's first item; getPrimaryClip is null until something has been
     * copied, so call this only after a copy.
     */
    static String clip() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Data URI of the newest intent in Host.outside, the one a map choice sent out of the app.
     */
    static String opened() {
        return Host.outside.get(Host.outside.size() - 1).getDataString();
    }

    /**
     * The answer is armed before the tap so that the dialog the tap opens is answered with index
     * answer; the returned list then holds what that dialog offered.
     */
    static List<String> choose(String item, int answer) {
        List<String> offered = Host.answerList(answer);
        Host.click(item);
        return offered;
    }

    /**
     * Fakes a downward drag: down at y 20, ten moves 40 px apart up to y 400, the n-th at t + 40n
     * ms, and up at t + 500 ms; refreshesByTabMenuAndPull shows this is enough to start a pull
     * refresh.
     */
    static void pull(ScrollView sv) {
        long t = SystemClock.uptimeMillis();
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40)
            sv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Tries each refresh trigger in turn, way 0 the Refresh tab, 1 the menu entry and 2 the pull,
     * each while downloads hang. During the hang, tab and menu leave one row and the pull leaves
     * none. After the pull the progress bar shows, then is gone 500 ms later with _refreshing
     * cleared. loaded must wait for the feed before the next way starts.
     */
    static void refreshesByTabMenuAndPull(ptrcustomlistview clv, View progress, Runnable loaded) throws Exception {
        for (int way = 0; way < 3; way++) {
            // A ServerSocket that never accepts still takes the connection but never answers, so
            // the download stays pending until the socket closes.
            try (ServerSocket hang = new ServerSocket(0)) {
                proxy(hang.getLocalPort());
                if (way == 0)
                    Host.click("Refresh");
                else if (way == 1)
                    Host.menu("Refresh");
                else {
                    pull(clv._sv);
                    assertEquals(View.VISIBLE, progress.getVisibility());
                    Host.run(500);
                    assertEquals(View.GONE, progress.getVisibility());
                    assertFalse(clv._refreshing);
                }
                assertEquals(way == 2 ? 0 : 1, clv._getsize());
                // Reset before the try closes the socket, so the request that follows the broken
                // download reaches the server and loaded can see the feed.
                proxy(server.port());
            }
            loaded.run();
        }
    }

    /**
     * Starts a loopback server whose answers page computes per request, and points the proxy at
     * it. page gets the path plus any raw query, e.g. /County-Wide.rss or /x?a=1. null gives a 404
     * reading Not Found, and anything else a 200 with its UTF-8 bytes. The caller must stop the
     * returned server.
     */
    static HttpServer serve(UnaryOperator<String> page) throws Exception {
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery(), body = page.apply(ex.getRequestURI().getPath() + (q == null ? "" : "?" + q));
            byte[] b = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
            // The byte count, not the character count, so non-ASCII bodies get a correct length.
            ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        h.start();
        proxy(h.getAddress().getPort());
        return h;
    }

    /** Call Log lists the assets' feeds and loads County-Wide; a reopen within 10 s shows the cache, about half at once. */
    @Test
    public void callLogLoadsFeedAndReopensFromCache() throws Exception {
        openCallLog(FIRE);
        // The shared server's County-Wide feed gives 30 rows.
        assertEquals(30, rows());
        assertTrue(Host.texts().contains("Sta 1\nNorth Annville Twp\nSF - Dwelling Fire\n1420 Clear Spring Rd\nAnnville"));
        assertEquals(7, rss.mostCurrent._spinner1.getSize());
        assertEquals("County-Wide", rss.mostCurrent._spinner1.getSelectedItem());
        Host.click("Alert Log");
        // With connections refused, what shows next can only come from the cache.
        proxy(closedPort());
        Host.click("Call Log");
        // Right after reopening, 15 of the 30 cached rows are in; the rest follow within 500 ms.
        assertEquals(15, rows());
        Host.run(500);
        assertEquals(30, rows());
        Host.click("Alert Log");
        // 11 s is past the 10 s cache window, so this reopen downloads again and, with the port
        // still closed, shows the error row.
        Host.run(11000);
        Host.click("Call Log");
        Host.runUntilShown(ERROR, 3000);
    }

    /** The internal feed list is kept, the saved pick is loaded, and a station's items show their pubDate reordered. */
    @Test
    public void savedStationShowsDates() throws Exception {
        // Feed list as name=feed pairs; the spinner count below shows that this file is used, not
        // the assets' seven-entry list.
        Files.writeString(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("stationLogList.txt"),
                "County-Wide=County-Wide\nCleona=sta3\n");
        Host.presetSettings("SelectedStation", "Cleona");
        openCallLog("Tue Dec 15, 2026 @ 19:05:00");
        // The saved pick, Cleona, loads its own feed of 6 rows.
        assertEquals(6, rows());
        assertTrue(Host.texts().contains("Sat Dec 12, 2026 @ 08:27:00"));
        assertEquals(2, rss.mostCurrent._spinner1.getSize());
        assertEquals("Cleona", rss.mostCurrent._spinner1.getSelectedItem());
    }

    /** Tab, menu and pull each start a download; a feed pick loads that feed and is saved, a "*" entry goes to County-Wide. */
    @Test
    public void refreshes() throws Exception {
        openCallLog(FIRE);
        refreshesByTabMenuAndPull(rss.mostCurrent._clv, rss.mostCurrent._progressbar1.getObject(), () -> Host.runUntilShown(FIRE, 5000));
        // setSelection fires the spinner's pick as a user would; entry 2 is a station feed of 7
        // rows, and its name becomes SelectedStation.
        rss.mostCurrent._spinner1.getObject().setSelection(2);
        Host.runUntilShown("Tue Dec 15, 2026 @ 22:30:00", 5000);
        assertEquals(7, rows());
        assertEquals("Sta 1 - Annville", statemanager._getsetting2(null, "SelectedStation", ""));
        rss.mostCurrent._spinner1.getObject().setSelection(1);
        Host.runUntilShown(FIRE, 5000);
        assertEquals("County-Wide", rss.mostCurrent._spinner1.getSelectedItem());
        assertEquals("County-Wide", statemanager._getsetting2(null, "SelectedStation", ""));
    }

    /** A failed download shows the error row and retries 2 s later; tapping the row retries at once. */
    @Test
    public void failedDownloadRetries() throws Exception {
        proxy(closedPort());
        openCallLog(ERROR);
        proxy(server.port());
        // 1.5 s is short of the 2 s retry, so only the error row is shown even though the server
        // answers again.
        Host.run(1500);
        assertEquals(1, rows());
        Host.runUntilShown(FIRE, 3000);
        proxy(closedPort());
        Host.click("Refresh");
        Host.runUntilShown(ERROR, 1000);
        proxy(server.port());
        Host.click(ERROR);
        // 1.8 s is under the 2 s timer, so the feed arriving in time shows that the tap retried at
        // once.
        Host.runUntilShown(FIRE, 1800);
    }

    /** Items offer the alert log's choices, one without map data only Copy Dispatch Text, the Loading row no address. */
    @Test
    public void itemTaps() throws Exception {
        openCallLog(FIRE);
        assertEquals(ALL, choose(FIRE, 0));
        // Google gets the item's coordinates; Bing gets its street and town URL-encoded.
        assertEquals("http://maps.google.com/maps?q=40.3581,-76.5322", opened());
        choose(FIRE, 1);
        assertEquals("http://www.bing.com/maps/default.aspx?where1=1420+Clear+Spring+Rd%2C+Annville&lvl=18&style=b", opened());
        choose(FIRE, 3);
        assertEquals(FIRE, clip());
        choose(FIRE, 2);
        // Copy Address fills the clipboard some time after the tap, so this polls up to 50 × 100
        // ms = 5 s until the dispatch text copied just before is replaced.
        for (int i = 0; i < 50 && clip().equals(FIRE); i++)
            Host.run(100);
        assertEquals("1420 Clear Spring Rd, Annville", clip());
        String standBy = "Mt Gretna Boro Stand-by Event Stand-by for Christmas in Mt Gretna event E5-1";
        // This item has no map data, so its single choice, index 0, copies its text.
        assertEquals(List.of("Copy Dispatch Text"), choose(standBy, 0));
        assertEquals(standBy, clip());
        try (ServerSocket hang = new ServerSocket(0)) {
            proxy(hang.getLocalPort());
            // While the refresh hangs, only the Loading row is listed; tapping it reports that
            // there is no address.
            Host.click("Refresh");
            Host.click("\nLoading...\n");
            assertTrue(Host.texts().contains("No valid address to map."));
            proxy(server.port());
        }
        // Closing the hanging socket at the end of the try fails that download, so the error row
        // follows.
        Host.runUntilShown(ERROR, 3000);
    }

    /** Items with a 2-character title or description are left out; link and guid make the choices, from the cache too. */
    @Test
    public void feedRules() throws Exception {
        String item = "<item><title>%s</title><description>%s</description><link>%s</link>"
                + "<pubDate>Tue, 15 Dec 2026 22:30:00 EST</pubDate><guid>%s</guid></item>\n";
        String pdw = "http://log.dispatchfeed.example/pdw.rss";
        // Item 1 has a 2-character title and item 2 a 2-character description. Car keeps its own
        // link and an address as guid, while Odor repeats the channel's link and has guid empty.
        // This local rss hides the rss class within the method.
        String rss = "<rss version=\"2.0\"><channel><title>T</title><link>" + pdw + "</link>\n"
                + String.format(item, "ab", "Sta 9, Town", "http://maps.example/1", "1 Main St")
                + String.format(item, "Fire", "xy", "http://maps.example/2", "2 Main St")
                + String.format(item, "Car", "Sta 9, Town", "http://maps.example/3", "3 Main St")
                + String.format(item, "Odor", "Sta 9, Town", pdw, "empty")
                + "</channel></rss>";
        HttpServer feed = serve(path -> path.equals("/County-Wide.rss") ? rss : null);
        try {
            openCallLog("Car");
            // Pass 0 checks the download. Its end leaves the screen, refuses connections and
            // reopens inside the 10 s window, so pass 1 checks the same rows from the cache.
            for (int pass = 0; pass < 2; pass++) {
                // The comma in the description becomes a line break in the row.
                assertEquals(List.of("Car", "Sta 9\nTown", "Odor", "Sta 9\nTown"), Host.texts().subList(Host.texts().indexOf("Car"), Host.texts().size()));
                assertEquals(ALL, choose("Car", 0));
                assertEquals("http://maps.example/3", opened());
                assertEquals(List.of("Copy Dispatch Text"), choose("Odor", 0));
                assertEquals("Odor", clip());
                Host.click("Alert Log");
                proxy(closedPort());
                Host.click("Call Log");
                Host.run(500);
            }
        } finally {
            feed.stop(0);
        }
    }
}
