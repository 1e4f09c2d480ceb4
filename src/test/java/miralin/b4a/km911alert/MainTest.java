package miralin.b4a.km911alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.RuntimePermissions;
public class MainTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void writeLog(String... lines) throws Exception {
        // Each argument becomes one line of the log file the app reads; any earlier content is
        // replaced.
        Files.write(new File(app.getFilesDir(), "msgLogList.txt").toPath(), List.of(lines));
    }

    private static String today() {
        // The first five characters of the app's date string are the month/day part, so a log line
        // built with it counts as today's.
        return DateTime.Date(DateTime.getNow()).substring(0, 5);
    }

    private static int color(String text) {
        // Finds the view showing exactly this text in the top window and returns its color, which
        // tells new entries (yellow, 0xFFFFFF00) from older ones (white).
        return ((TextView) Host.find(Host.top().getWindow().getDecorView(), text)).getCurrentTextColor();
    }

    @Test
    public void showsTheLogNewestFirstWithTitlesAndNewMarks() throws Exception {
        writeLog("Sta 1-" + today() + "@22:30 North Annville Twp SF - Dwelling Fire",
                "Sta 2-12/01@10:05 Palmyra Boro MA - Medical Assist\\*/http://maps.example/1/*\\215 N Railroad St",
                "no at sign here");
        Host.launch(main.class);
        ArrayList<String> t = Host.texts();
        int first = t.indexOf("Sta 1@22:30"), second = t.indexOf("Sta 2 - 12/01@10:05");
        // Entries appear in file order, so the first line is on top. Today's entry drops its date
        // while the older one keeps " - 12/01", and the line without "@" comes last as "Unknown".
        assertTrue(t.toString(), first > 0 && second > first && t.indexOf("Unknown") > second);
        assertEquals("North Annville Twp SF - Dwelling Fire", t.get(first + 1));
        assertEquals("Palmyra Boro MA - Medical Assist", t.get(second + 1));
        // NotificationCount 2 marks the top two entries as new once the list is redrawn; the third
        // stays white.
        statemanager._setsetting(main.processBA, "NotificationCount", "2");
        main._refreshdata();
        assertEquals(0xFFFFFF00, color("Sta 1@22:30"));
        assertEquals(0xFFFFFF00, color("Sta 2 - 12/01@10:05"));
        assertEquals(0xFFFFFFFF, color("Unknown"));
    }

    @Test
    public void showsTwentySixEntriesThenTheNextBatchAfterHalfASecond() throws Exception {
        String[] lines = new String[60];
        // Sixty entries whose text only needs to be distinct; the count is what matters.
        for (int i = 0; i < lines.length; i++)
            lines[i] = "Sta 1-12/01@10:" + (10 + i) + " entry " + i;
        writeLog(lines);
        Host.launch(main.class);
        main._refreshdata();
        // The first fill shows 26 entries and a second batch after half a second brings 52. The
        // size then stays at 52 although 60 lines exist.
        assertEquals(26, main.mostCurrent._customview1._getsize());
        Host.run(600);
        assertEquals(52, main.mostCurrent._customview1._getsize());
        Host.run(1000);
        assertEquals(52, main.mostCurrent._customview1._getsize());
    }

    @Test
    public void firstStartSetsDefaultsAndCopiesTones() throws Exception {
        Host.launch(main.class);
        for (int i = 1; i <= 6; i++)
            assertEquals("check" + i, i <= 4, main._manager.GetBoolean("check" + i));
        String shared = new RuntimePermissions().GetSafeDirDefaultExternal("shared");
        // Tone files are copied into the shared external safe directory on first start.
        assertTrue(new File(shared, "Sta 58.mp3").exists() && new File(shared, "3Beeps.mp3").exists());
    }

    @Test
    public void anUpgradeMovesTheOldLogKeepsPreferencesAndShowsTheOverrideNotification() throws Exception {
        // check5 and check6 are set true before launch to check that the upgrade resets them.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("check5", true).putBoolean("check6", true).commit();
        // An older appversioncode, with the log still kept as one newline-joined msgLog setting,
        // is what makes this launch an upgrade.
        Host.presetSettings("username", "ABCDEFGHIJKL", "appversioncode", "8", "appversion", "0.7.1",
                "msgLog", "Sta 1-12/01@10:00 one\nSta 2-12/02@11:00 two", "GlobalOverRideEnabled", "true",
                "LastServerTimeStamp", String.valueOf(DateTime.getNow()));
        Host.launch(main.class);
        // The upgrade splits msgLog into msgLogList.txt, one entry per line and in the same order.
        assertEquals(List.of("Sta 1-12/01@10:00 one", "Sta 2-12/02@11:00 two"),
                Files.readAllLines(new File(app.getFilesDir(), "msgLogList.txt").toPath()));
        assertFalse(main._manager.GetBoolean("check5"));
        assertFalse(main._manager.GetBoolean("check6"));
        assertTrue(main._manager.GetBoolean("check3") && main._manager.GetBoolean("check4"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With GlobalOverRideEnabled true, main posts the override notification under id 99.
        assertNotNull(shadowOf(nm).getNotification(99));
    }

    @Test
    public void buttonsAndMenuClearReadResizeHelpAndOpenScreens() throws Exception {
        writeLog("Sta 1-12/01@10:00 one");
        Host.launch(main.class);
        Host.click("Font +");
        assertEquals("22", statemanager._getsetting(main.processBA, "FontSize"));
        // Font + sets FontSize to 22, and the log entry's pixel size is 22 scaled by the display's
        // scaledDensity.
        assertEquals(22f * app.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) Host.find(Host.top().getWindow().getDecorView(), "one")).getTextSize(), 0.01);
        Host.click("Font -");
        Host.click("Font -");
        // Each Font - lowers the size by 2: 22 to 20 to 18.
        assertEquals("18", statemanager._getsetting(main.processBA, "FontSize"));
        Host.click("Help");
        assertTrue(Host.texts().contains(main._helpstring));
        ShadowDialog.getLatestDialog().dismiss();
        Host.menu("Help!");
        // The Help button and the Help! menu item show the same help text in a dialog, which is
        // dismissed so the next click reaches main.
        assertTrue(Host.texts().contains(main._helpstring));
        ShadowDialog.getLatestDialog().dismiss();
        Host.click("Log Clear");
        // Log Clear deletes the file rather than emptying it, and the empty-log hint takes the
        // list's place.
        assertFalse(new File(app.getFilesDir(), "msgLogList.txt").exists());
        assertTrue(Host.texts().contains("No recent alerts to display." + "\n"
                + "To begin receiving alerts, make station selections under the 'Stations' tab."));
        Host.click("Stations");
        assertEquals(stations.class, Host.top().getClass());
        // Each opened screen is finished and run for 100 ms so main is on top again before the
        // next click.
        Host.top().finish();
        Host.run(100);
        Host.click("Call Log");
        assertEquals(rss.class, Host.top().getClass());
        Host.top().finish();
        Host.run(100);
        Host.menu("Settings");
        assertEquals(de.amberhome.objects.preferenceactivity.PreferenceActivity.class, Host.top().getClass());
        Host.top().finish();
        Host.run(100);
        Host.click("Settings");
        assertEquals(de.amberhome.objects.preferenceactivity.PreferenceActivity.class, Host.top().getClass());
        Host.top().finish();
        Host.run(100);
        // With PendingNotify True, a Back key down on main closes it, leaving the stack empty, and
        // resets PendingNotify to False.
        statemanager._setsetting(main.processBA, "PendingNotify", "True");
        Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(100);
        assertTrue(Host.stack.isEmpty());
        assertEquals("False", statemanager._getsetting(main.processBA, "PendingNotify"));
    }

    @Test
    public void tappingAnEntryOffersMapsAndCopies() throws Exception {
        writeLog("Sta 2-12/01@10:05 Palmyra fire\\*/http://maps.example/q=1/*\\215 N Railroad St",
                "Sta 3-12/01@09:00 Cleona alarm");
        Host.launch(main.class);
        // The index given before each tap picks the entry's list choice: 0 opens the stored map
        // link, 1 builds a map search from the address, 2 copies the address.
        Host.answerList(0);
        Host.click("Palmyra fire");
        assertEquals("http://maps.example/q=1", Host.outside.get(0).getDataString());
        Host.answerList(1);
        Host.click("Palmyra fire");
        // The address is sent with spaces as "+" at zoom level 18.
        assertEquals("http://www.bing.com/maps/default.aspx?where1=215+N+Railroad+St&lvl=18&style=b",
                Host.outside.get(1).getDataString());
        Host.answerList(2);
        Host.click("Palmyra fire");
        // The copy waits on an address lookup, hence the run; with no geocoder result the raw
        // address is copied.
        Host.run(500);
        assertEquals("Copied: 215 N Railroad St", ShadowToast.getTextOfLatestToast());
        android.location.Address found = new android.location.Address(java.util.Locale.US);
        found.setAddressLine(0, "215 N Railroad St");
        found.setLocality("Palmyra");
        found.setPostalCode("17078");
        // Once the geocoder returns a match, the copy adds locality, "PA" and postal code to the
        // address line.
        shadowOf(main._geocoder1.getObject()).setFromLocation(List.of(found));
        Host.answerList(2);
        Host.click("Palmyra fire");
        Host.run(500);
        assertEquals("Copied: 215 N Railroad St, Palmyra, PA 17078", ShadowToast.getTextOfLatestToast());
        Host.answerList(0);
        Host.click("Cleona alarm");
        // An entry without a map part offers a single choice, and that choice copies the entry
        // text itself to the clipboard.
        assertEquals(1, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Cleona alarm", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: Cleona alarm", ShadowToast.getTextOfLatestToast());
        Host.click("Log Clear");
        Host.click("No recent alerts to display." + "\n"
                + "To begin receiving alerts, make station selections under the 'Stations' tab.");
        // Tapping the empty-log hint has no address behind it, so the screen reports there is none
        // to map.
        assertTrue(Host.texts().contains("No valid address to map."));
    }

    @Test
    public void aPendingAlertShowsItsToastForTenMinutes() throws Exception {
        Host.launch(main.class);
        long now = DateTime.getNow();
        // Parsing back the current time of day gives a stamp for today at the same time, so the
        // offsets below are minutes before now.
        long stamp = DateTime.TimeParse(DateTime.Time(now));
        statemanager._setsetting(main.processBA, "PendingNotify", "True");
        statemanager._setsetting(main.processBA, "NotificationCount", "1");
        // Nine minutes old is inside the ten-minute window, so NotifyWhenActive shows the toast.
        statemanager._setsetting(main.processBA, "NotifyTimeStamp", String.valueOf(stamp - 9 * 60 * 1000));
        statemanager._setsetting(main.processBA, "NotifyText", "Sta 1@22:30\nNorth Annville Twp");
        anywheresoftware.b4a.keywords.Common.CallSubNew(main.processBA, main.class, "NotifyWhenActive");
        // The toast names the count, with "Alert" singular for 1, followed by NotifyText.
        String toast = "-Tap to dismiss-\n\n1 New Alert\n\nSta 1@22:30\nNorth Annville Twp\n";
        assertTrue(Host.texts().contains(toast));
        statemanager._setsetting(main.processBA, "NotificationCount", "3");
        anywheresoftware.b4a.keywords.Common.CallSubNew(main.processBA, main.class, "NotifyWhenActive");
        // Raising the count to 3 re-renders the toast in the plural, and tapping it removes it.
        Host.click(toast.replace("1 New Alert", "3 New Alerts"));
        assertFalse(Host.texts().toString().contains("New Alert"));
        // Eleven minutes old is outside the window: no toast appears and PendingNotify is cleared
        // to False.
        statemanager._setsetting(main.processBA, "NotifyTimeStamp", String.valueOf(stamp - 11 * 60 * 1000));
        anywheresoftware.b4a.keywords.Common.CallSubNew(main.processBA, main.class, "NotifyWhenActive");
        assertFalse(Host.texts().toString().contains("New Alert"));
        assertEquals("False", statemanager._getsetting(main.processBA, "PendingNotify"));
    }
}
