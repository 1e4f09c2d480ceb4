/*
 * Drives the Live screen through the simulated app: before each test the shared server's port goes
 * to RssTest.proxy, then main is launched, Live is clicked, and the test waits for given texts to
 * appear. The helpers all read Host's view of the topmost activity. shown() skips the first five
 * texts so tests index list rows only. loaded() waits until the units text is present and live's
 * finished-job count has caught up with its incident count. pageRules replaces the shared server
 * with its own and holds the units page behind a latch, so the screen can be seen before the units
 * arrive.
 */
package miralin.b4a.km911alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LiveTest extends AppTest {
    /**
     * The exact text of one fire incident cell, one field per line; the space after the street
     * value is part of what the list shows.
     */
    static final String F031 = "Incident #: F26-1215-031\nTime: 12/15/2026 22:30\nBox: 1-1\nIncident Type: SF - Dwelling Fire\n"
            + "Street: 1420 CLEAR SPRING RD \nNearest Intersection: KILLINGER RD\nLocation: North Annville Twp";
    /**
     * The units shown for F031, one "code - name status" per line; it is the text openLive and
     * loaded wait for.
     */
    static final String F031_UNITS = "E1-1 - Engine 1-1 On Scene\nE2-1 - Engine 2-1 On Scene\nT3-1 - Truck 3-1 Enroute\n"
            + "R1 - Rescue 1 On Scene\nM30-1 - Medic 30-1 Staged";
    static final String NONE = "No Active Incidents";

    @Before
    public void setUp() throws Exception {
        // Each test starts pointed at the shared server's port; the cache test later swaps in a
        // closed port so that any network load must fail.
        RssTest.proxy(server.port());
    }

    static void openLive(String shown) {
        Host.launch(main.class);
        Host.click("Live");
        // Waits up to 5000 ms of run time for a view that shows exactly this text, either the
        // units block or "No Units" in these tests.
        Host.runUntilShown(shown, 5000);
    }

    /** Waits until every units page is in: until the last, the list fills in completion order. */
    static void loaded() {
        // Both conditions are needed: the units text can appear while other incidents' pages are
        // still loading, and the counter check waits until every job is done.
        Host.until(() -> Host.texts().contains(F031_UNITS) && live._finishedjobscount == live._totalincidentcount);
    }

    static List<String> shown() {
        List<String> t = Host.texts();
        // The first five texts come before the list rows, so every index in these tests counts
        // from the first row; adding a fixed label ahead of the list would shift them all.
        return t.subList(5, t.size());
    }

    static void back() {
        // A full press is sent as down then up, and the 100 ms run lets the resulting screen
        // change settle before top() is read.
        Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.run(100);
    }

    static String top() {
        // The simple class name is compared with the app's lowercase activity names such as "live"
        // and "main".
        return Host.top().getClass().getSimpleName();
    }

    /** Live lists the incidents of both sections with their units, keeps them in live.txt, and a reopen within 10 s shows them. */
    @Test
    public void liveShowsIncidentsWithUnitsAndReopensFromCache() throws Exception {
        openLive(F031_UNITS);
        loaded();
        List<String> list = shown();
        assertEquals(List.of("Active Fire Incidents", F031, F031_UNITS), list.subList(0, 3));
        // Ten rows: fire header, F031, its units, further fire rows up to "No Units" at index 6
        // for an incident whose page lists none, then the police header at 7 and its first
        // incident at 8.
        assertEquals(10, list.size());
        assertEquals("No Units", list.get(6));
        assertEquals("Active Police Incidents", list.get(7));
        assertTrue(list.get(8).startsWith("Incident #: P26-1215-114\nTime: 12/15/2026 21:40\nBox: Unknown\n"));
        Host.click("Alert Log");
        List<String> lines = Files.readAllLines(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("live.txt"));
        assertEquals(6, lines.size());
        assertEquals(F031.replace("\n", "[]") + "\\*/" + F031_UNITS.replace("\n", "[]") + "[]", lines.get(1));
        // With the port closed, a matching list on the immediate reopen can only have come from
        // live.txt.
        RssTest.proxy(RssTest.closedPort());
        Host.click("Live");
        assertEquals(list, shown());
        Host.click("Alert Log");
        // After 11 s the 10 s cache window has passed, so the reopen fetches again, fails, and
        // shows the retry message.
        Host.run(11000);
        Host.click("Live");
        Host.runUntilShown("\nError loading Live Watch.\n\nRetrying...\n", 3000);
    }

    /** The Refresh tab, the Refresh menu item and a pull reload the page. */
    @Test
    public void refreshes() throws Exception {
        openLive(F031_UNITS);
        loaded();
        // Passes the list, its progress bar and loaded as the wait step, so the shared helper can
        // trigger each refresh path and wait for it to finish.
        RssTest.refreshesByTabMenuAndPull(live.mostCurrent._clv, live.mostCurrent._progressbar1.getObject(), LiveTest::loaded);
    }

    /** Main, stations and rss bars open live; live's bar opens each screen, Back returns to main. */
    @Test
    public void navigation() throws Exception {
        Host.launch(main.class);
        // Pairs of button text and the expected top activity's simple name, walked two at a time.
        String[] steps = {"Live", "live", "Stations", "stations", "Live", "live", "Call Log", "rss", "Live", "live",
                "Alert Log", "main", "Live", "live", "Settings", "PreferenceActivity"};
        for (int i = 0; i < steps.length; i += 2) {
            Host.click(steps[i]);
            assertEquals(steps[i + 1], top());
        }
        back();
        assertEquals("live", top());
        back();
        assertEquals("main", top());
        // After Back from live, main is on top and no live instance is left anywhere on
        // Host.stack.
        assertTrue(Host.stack.stream().noneMatch(c -> c.get() instanceof live));
    }

    /** Cells under 2 characters read Unknown, units come from UnitsGrid only, shown first as No Units; none left reads No Active Incidents, also from the cache. */
    @Test
    public void pageRules() throws Exception {
        // One incident row: the th links to its units page, and the box cell "x" is under 2
        // characters so it reads Unknown; the "&nbsp;" cell is not in the expected text.
        String row = "<tr><th><a href=\"inc.aspx?id=7\">Units</a></th><td>F7</td><td>10:00</td><td>x</td><td>Fire</td>"
                + "<td>1 MAIN ST</td><td>&nbsp;</td><td>2ND ST</td><td>Town</td></tr>";
        // Tables before and after UnitsGrid must be ignored. Its th header row adds nothing, and
        // M9's "-" is under 2 characters so it reads Unknown.
        String units = "<html><body><table id=\"Other\"><tr><td>Zz</td><td>Nope</td></tr></table><table id=\"UnitsGrid\">"
                + "<tr><th>Unit</th></tr><tr><td>E9</td><td>Engine 9</td></tr><tr><td>M9</td><td>-</td></tr></table>"
                + "<table><tr><td>After</td><td>Nope</td></tr></table></body></html>";
        String[] page = {"<html><body><span id=\"fireheader\">Fire</span><table>" + row + "</table></body></html>"};
        CountDownLatch gate = new CountDownLatch(1);
        // The root serves page[0], an array slot so it can be swapped later. The units page is
        // served only once the latch opens within 10 s; otherwise the response is null.
        HttpServer site = RssTest.serve(path -> path.equals("/") ? page[0] : path.equals("/inc.aspx?id=7") && passes(gate) ? units : null);
        try {
            // With units held back, the incident shows first with "No Units".
            openLive("No Units");
            String incident = "Incident #: F7\nTime: 10:00\nBox: Unknown\nIncident Type: Fire\nStreet: 1 MAIN ST \nNearest Intersection: 2ND ST\nLocation: Town";
            assertEquals(List.of("Active Fire Incidents", incident, "No Units"), shown());
            gate.countDown();
            Host.runUntilShown("E9 - Engine 9\nM9 - Unknown", 5000);
            assertEquals(List.of("Active Fire Incidents", incident, "E9 - Engine 9\nM9 - Unknown"), shown());
            // A page with the fire header but no table has no incidents, so Refresh shows NONE;
            // leaving and reopening within the cache window shows NONE again.
            page[0] = "<html><body><span id=\"fireheader\">Fire</span><p>None</p></body></html>";
            Host.click("Refresh");
            Host.runUntilShown(NONE, 5000);
            Host.click("Alert Log");
            Host.click("Live");
            assertEquals(List.of(NONE), shown());
        } finally {
            // Opening the latch again after a failed assertion keeps a server handler from staying
            // blocked for up to 10 s in passes.
            gate.countDown();
            site.stop(0);
        }
    }

    static boolean passes(CountDownLatch gate) {
        try {
            // True once the latch opens; false after 10 s or on interrupt, and false makes the
            // server lambda return null for the units page.
            return gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}
