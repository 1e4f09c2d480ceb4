/*
 * Robolectric checks of the Stations screen. They cover the station list downloaded on first start
 * and restored from the bundled asset, reopening with saved picks and ringers, and picking
 * stations and ringtones. They also cover the override button and the saving and uploading of
 * picks on leaving. The helpers read files in internal storage, preset an already registered
 * install, drive a row's spinner and sum up a row as one string, so most checks compare a whole
 * row at once.
 */
package miralin.b4a.km911alert;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import anywheresoftware.b4a.keywords.DateTime;
import de.amberhome.objects.preferenceactivity.PreferenceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class StationsTest extends AppTest {

    static Path internal(String name) {
        return getApplication().getFilesDir().toPath().resolve(name);
    }

    static List<String> lines(String name) throws Exception {
        // A missing file reads as empty, so Host.until can poll before the file is first written
        // without throwing.
        return Files.exists(internal(name)) ? Files.readAllLines(internal(name)) : List.of();
    }

    static void startMain() throws Exception {
        Host.launch(main.class);
        // Waits until stations.txt holds a known station, so later steps start from the list the
        // start wrote instead of racing it.
        Host.until(() -> lines("stations.txt").contains("Quentin Fire Co.=Sta 58"));
    }

    static stations open() throws Exception {
        startMain();
        Host.click("Stations");
        assertTrue(Host.top() instanceof stations);
        return stations.mostCurrent;
    }

    /** An installed app whose App ID registered today, so its start does not register again. */
    static void preset(String... more) throws Exception {
        // LastServerTimeStamp is today's date with its time dropped. Keys in more come after
        // these, and leavingSavesAndUploadsTheList's own username wins over the default, as its
        // subscription check shows.
        ArrayList<String> kv = new ArrayList<>(List.of("username", "TESTUSER-0001",
                "LastServerTimeStamp", String.valueOf(DateTime.DateParse(DateTime.Date(DateTime.getNow())))));
        kv.addAll(List.of(more));
        Host.presetSettings(kv.toArray(new String[0]));
    }

    static String setting(String key) throws Exception {
        return statemanager._getsetting2(null, key, "");
    }

    static void pick(stations s, int row, String name) {
        // Every row's spinner holds the same list, so row 0's index of name selects it in any row;
        // the 50 ms run lets the selection event be handled.
        s._spinlist[row].getObject().setSelection(s._spinlist[0].IndexOf(name));
        Host.run(50);
    }

    static Button btn(stations s, int row) {
        return s._btnlist[row].getObject();
    }

    static String tone(stations s) {
        return btn(s, 0).getText().toString();
    }

    static String on(View v) {
        return v.isEnabled() ? "+" : "-";
    }

    /** A row as "station|ringtone|enabled flags of button, ReAlert, Override" and the checked boxes. */
    static String row(stations s, int r) {
        var a = s._ckboxlist[r].getObject();
        var b = s._ckboxlist2[r].getObject();
        return s._spinlist[r].getSelectedItem() + "|" + btn(s, r).getText() + "|" + on(btn(s, r)) + on(a) + on(b)
                + (a.isChecked() ? " ReAlert" : "") + (b.isChecked() ? " Override" : "");
    }

    static boolean shows(Button b, String asset) throws Exception {
        // Pixel comparison of the button's background against the decoded asset; a background that
        // is not a BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) b.getBackground()).getBitmap().sameAs(BitmapFactory.decodeStream(getApplication().getAssets().open(asset)));
    }

    @Test
    public void firstStartDownloadsTheStationList() throws Exception {
        stations s = open();
        List<String> lines = lines("stations.txt");
        assertEquals("Lebanon County Special Operations", lines.get(lines.size() - 1));
        // Each line of the file becomes one spinner entry.
        assertEquals(lines.size(), s._spinlist[0].getSize());
    }

    @Test
    public void restoresTheBundledListWhenMissingShortOrBad() throws Exception {
        // Split on \r?\n so an asset with Windows line ends still equals what readAllLines returns
        // for the restored file.
        List<String> bundled = List.of(new String(getApplication().getAssets().open("stations.txt").readAllBytes()).split("\r?\n"));
        // null deletes the file; the other two overwrite it, one starting with Click to add and
        // three stations, one starting with Stations and five.
        for (String bad : new String[] {null, "Click to add\nA=1\nB=2\nC=3\n", "Stations\nA=1\nB=2\nC=3\nD=4\nE=5\n"}) {
            Host.newProcess();
            startMain();
            // The file is damaged after main wrote it, in a fresh process each time, and the check
            // happens when Stations opens.
            if (bad == null)
                Files.delete(internal("stations.txt"));
            else
                Files.writeString(internal("stations.txt"), bad);
            Host.click("Stations");
            assertEquals(bundled.size(), stations.mostCurrent._spinlist[0].getSize());
            assertEquals(bundled, lines("stations.txt"));
        }
    }

    @Test
    public void opensWithSavedPicksAndRingers() throws Exception {
        // A -ReAlert suffix marks that station's ReAlert box. In the ringer map Palmyra is Sta 2,
        // whose -Override suffix checks its Override box, and Sta 25 is EMS.
        preset("GlobalOverRideEnabled", "true",
                "StaListStr", "Palmyra Fire Co.-ReAlert,Lebanon County EMS,Lebanon County Special Operations");
        Files.writeString(internal("StationToRingerMap.txt"), "Sta 2=3Beeps-Override\nSta 25=MinitorTone1\n");
        stations s = open();
        assertTrue(Host.texts().containsAll(List.of("Station", "Ringtone", "ReAlert")));
        assertEquals("Palmyra Fire Co.|3Beeps|+++ ReAlert Override", row(s, 0));
        assertEquals("Lebanon County EMS|MinitorTone1|+++", row(s, 1));
        assertEquals("Lebanon County Special Operations|App Default|---", row(s, 2));
        // Twenty rows, 0 to 19; untouched ones read Click to add with every control disabled.
        assertEquals("Click to add|App Default|---", row(s, 19));
    }

    @Test
    public void pickingAStationEnablesItsRowOnce() throws Exception {
        preset("StaListStr", "Palmyra Fire Co.");
        stations s = open();
        // A header entry is not a station, so the row stays empty.
        pick(s, 1, "*** EMS ***");
        assertEquals("Click to add|App Default|---", row(s, 1));
        // Palmyra already fills row 0, so the row stays empty and a dialog says so; it is
        // dismissed before the next pick.
        pick(s, 1, "Palmyra Fire Co.");
        assertEquals("Click to add|App Default|---", row(s, 1));
        assertTrue(Host.texts().contains("Palmyra Fire Co. already selected!"));
        ShadowDialog.getLatestDialog().dismiss();
        pick(s, 1, "Lebanon County EMS");
        // With global override off, the Override box stays disabled.
        assertEquals("Lebanon County EMS|App Default|++-", row(s, 1));
        // Turning global override on first makes the next pick enable all three controls.
        s._button1.getObject().performClick();
        pick(s, 2, "Myerstown Fire Co.");
        assertEquals("Myerstown Fire Co.|App Default|+++", row(s, 2));
    }

    @Test
    public void pickingARingtone() throws Exception {
        preset("StaListStr", "Palmyra Fire Co.");
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports 1000 ms so the shadow players can prepare; the listener
        // collects each player so the preview can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
        stations s = open();
        List<String> offered = Host.answerList(0);
        Host.click("App Default");
        assertEquals("Station Default", offered.get(0));
        assertEquals("Palmyra Fire Co.|Station Default|++- ReAlert", row(s, 0));
        assertTrue(players.get(0).isPlaying());
        // Answer 1 chooses 3Beeps.
        Host.answerList(1);
        Host.click("Station Default");
        assertEquals("3Beeps", tone(s));
        // The default ringtone URI is stored as the button's tag and shows as Default (None); a
        // null URI then shows Silent.
        pickOther(s, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        assertEquals("content://settings/system/notification_sound", btn(s, 0).getTag());
        assertEquals("Default (None)", tone(s));
        pickOther(s, null);
        assertEquals("Silent", tone(s));
    }

    /** "Other" opens the system picker, which pauses Stations and answers through the activity's result. */
    static void pickOther(stations s, Uri tone) {
        // Index 8 of the ringtone list is Other.
        Host.answerList(8);
        Host.click(tone(s));
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, asked.getAction());
        // Pausing and stopping the top activity plays the picker covering Stations, so the result
        // arrives while stopped and before resume, as Android delivers it.
        var c = Host.stack.get(Host.stack.size() - 1).pause().stop();
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        c.restart().resume();
        Host.run(50);
    }

    @Test
    public void overrideButtonTurnsOverrideOnAndOff() throws Exception {
        preset("StaListStr", "Palmyra Fire Co.");
        stations s = open();
        NotificationManager nm = getApplication().getSystemService(NotificationManager.class);
        Button clock = s._button1.getObject();
        // _button1 is the global override button; each tap flips GlobalOverRideEnabled.
        clock.performClick();
        assertEquals("true", setting("GlobalOverRideEnabled"));
        assertTrue(shows(clock, "override.png"));
        assertEquals("Palmyra Fire Co.|App Default|+++", row(s, 0));
        assertEquals("Click to add|App Default|---", row(s, 1));
        assertEquals("Ringer volume override is enabled! Tap to disable.", shadowOf(shadowOf(nm).getNotification(99)).getContentText());
        clock.performClick();
        assertEquals("false", setting("GlobalOverRideEnabled"));
        assertTrue(shows(clock, "overrideoff.png"));
        assertEquals("Palmyra Fire Co.|App Default|++-", row(s, 0));
        // Turning override off cancels notification 99.
        assertNull(shadowOf(nm).getNotification(99));
    }

    @Test
    public void leavingSavesAndUploadsTheList() throws Exception {
        preset("username", "TESTUSER-LEAVE");
        stations s = open();
        pick(s, 0, "Palmyra Fire Co.");
        s._ckboxlist[0].getObject().setChecked(true);
        // Override is switched on before row 0's Override box is checked, because that box is
        // enabled only then.
        s._button1.getObject().performClick();
        s._ckboxlist2[0].getObject().setChecked(true);
        pick(s, 1, "Lebanon County EMS");
        Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(100);
        assertTrue(Host.top() instanceof main);
        // UpdateNeeded turning no marks a finished upload.
        Host.until(() -> setting("UpdateNeeded").equals("no"));
        // Picks upload as a comma list with ReAlert as a -ReAlert suffix, and ringers are saved
        // per station number with -Override for the Override box.
        assertEquals("Palmyra Fire Co.-ReAlert,Lebanon County EMS", server.subscription("TESTUSER-LEAVE"));
        assertEquals("Palmyra Fire Co.-ReAlert,Lebanon County EMS", setting("StaListStr"));
        assertEquals(List.of("Sta 2=App Default-Override", "Sta 25=App Default"), lines("StationToRingerMap.txt"));
    }

    @Test
    public void uploadSkippedWhenUnchangedAndRetriedAfterFailure() throws Exception {
        preset("username", "TESTUSER-RETRY", "StaListStr", "Palmyra Fire Co.", "UpdateNeeded", "no");
        open();
        Host.click("Alert Log");
        assertTrue(Host.top() instanceof main);
        Host.run(500);
        // UpdateNeeded no and an unchanged list: leaving must not upload, so after 500 ms the
        // server has no subscription for this ID.
        assertNull(server.subscription("TESTUSER-RETRY"));
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the changed list's upload fail; finally restores the old port for the steps
        // that follow.
        System.setProperty("http.proxyPort", "1");
        try {
            Host.click("Stations");
            pick(stations.mostCurrent, 1, "Lebanon County EMS");
            Host.click("Alert Log");
            Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("KM911Alert: Error - Unable to upload station selections to server."));
        // The failure leaves UpdateNeeded at yes, so just opening and leaving Stations again
        // uploads the earlier change.
        assertEquals("yes", setting("UpdateNeeded"));
        Host.click("Stations");
        Host.click("Alert Log");
        Host.until(() -> setting("UpdateNeeded").equals("no"));
        assertEquals("Palmyra Fire Co.,Lebanon County EMS", server.subscription("TESTUSER-RETRY"));
    }

    @Test
    public void helpAndActionBar() throws Exception {
        preset("UpdateNeeded", "no");
        open();
        Host.click("Help");
        assertTrue(Host.texts().contains("KM911Alert Help") && Host.texts().stream().anyMatch(t -> t.startsWith("--Ringtones--")));
        ShadowDialog.getLatestDialog().dismiss();
        Host.click("Call Log");
        assertTrue(Host.top() instanceof rss);
        Host.click("Stations");
        Host.click("Settings");
        // This PreferenceActivity is the amberhome library's, imported above, not Android's.
        assertTrue(Host.top() instanceof PreferenceActivity);
        // Settings opens on top of Stations, which stays second on the stack.
        assertTrue(Host.stack.get(Host.stack.size() - 2).get() instanceof stations);
    }
}
