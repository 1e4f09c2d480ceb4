/*
 * Exercises the incoming-alert path: send() starts firebasemessaging with a "body" extra and runs
 * 300 ms. Tests then read the log file, settings, notification id 1 with its channel, and the top
 * activity. Bodies are "station-month/day@12:30 text" with today's date, optionally followed by
 * MAP. Before sending, tests arrange the check1..check6 preferences, the station ringer map and
 * preset settings. Notification actions are replayed by starting their saved intents, and
 * registration tests read what the shared server recorded for the device token.
 */
package miralin.b4a.km911alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.FirebaseNotificationsService.FirebaseMessageWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
public class PushTest extends AppTest {
    /**
     * The app splits this text into location, type, street and box lines, as NotifyText in
     * alertArrives shows.
     */
    static final String FIRE = "North Lebanon Twp SF - Dwelling Fire 123 MAIN ST Fire-Box 5-1";
    static final String MAP = "\\*/http://maps.example/?q=1/*\\123 MAIN ST";
    static final long DAY = 86400000L;
    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    static String alert(String station, String text) {
        // Using today's date keeps the date out of the title, e.g. "Sta 5@12:30".
        return station + "-" + DateTime.Date(DateTime.getNow()).substring(0, 5) + "@12:30 " + text;
    }

    void send(String body) {
        Host.startService(new Intent(app, firebasemessaging.class).putExtra("body", body));
        Host.run(300);
    }

    Notification n1() {
        return shadowOf(nm).getNotification(1);
    }

    Uri sound() {
        // The tone is read from the notification's channel rather than from the notification
        // itself.
        return nm.getNotificationChannel(n1().getChannelId()).getSound();
    }

    static Intent saved(android.app.PendingIntent pi) {
        return shadowOf(pi).getSavedIntent();
    }

    static String setting(String key) throws Exception {
        // Reads a stored setting straight from statemanager, with "" when the key is absent.
        return statemanager._getsetting2(null, key, "");
    }

    static String stamp(long daysAgo) throws Exception {
        // DateParse of a date-only string gives midnight, so this is the start of the day daysAgo
        // days back, in ms.
        return String.valueOf(DateTime.DateParse(DateTime.Date(DateTime.getNow() - daysAgo * DAY)));
    }

    static String logTop() throws Exception {
        // The first line of the log file is the newest entry.
        return File.ReadList(File.getDirInternal(), "msgLogList.txt").Get(0).toString();
    }

    /** check1, check2, ... in that order, set before the app's defaults would be. */
    void checks(boolean... on) {
        for (int i = 0; i < on.length; i++)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check" + (i + 1), on[i]).commit();
    }

    static void ringers(String... kv) throws Exception {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i < kv.length; i += 2)
            m.Put(kv[i], kv[i + 1]);
        // Station to ringer choice, written as a map file the app reads when an alert arrives.
        File.WriteMap(File.getDirInternal(), "StationToRingerMap.txt", m);
    }

    @Test
    public void alertArrives() throws Exception {
        Host.launch(main.class);
        send(alert("Sta 5", FIRE + MAP));
        assertEquals(alert("Sta 5", FIRE + MAP), logTop());
        // Location, a blank line, type, street, then box.
        String text = "North Lebanon Twp\n\nSF - Dwelling Fire\n123 MAIN ST\nFire-Box 5-1";
        assertEquals("Sta 5@12:30\n" + text, setting("NotifyText"));
        assertTrue(Long.parseLong(setting("NotifyTimeStamp")) > 0);
        assertEquals("1", setting("NotificationCount"));
        Notification n = n1();
        assertEquals("Sta 5@12:30", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel(n.getChannelId()).getImportance());
        // A first ordinary alert gets a default-importance channel and is not marked alert-once.
        assertEquals(0, n.flags & Notification.FLAG_ONLY_ALERT_ONCE);
        assertEquals("Dismiss all!", n.actions[0].title.toString());
        assertEquals("Dismiss all", saved(n.actions[0].actionIntent).getAction());
        // Swiping the notification away sends its delete intent to handleaction.
        assertEquals(handleaction.class.getName(), saved(n.deleteIntent).getComponent().getClassName());
        assertEquals("Map it!", n.actions[1].title.toString());
        assertEquals("http://maps.example/?q=1", saved(n.actions[1].actionIntent).getAction());
        // The Map it! action carries the link as its action string and targets main.
        assertEquals(main.class.getName(), saved(n.actions[1].actionIntent).getComponent().getClassName());
        assertTrue(Host.texts().contains("Sta 5@12:30"));
        assertTrue(Host.texts().toString().contains("1 New Alert\n"));
        send(alert("Sta 7", "Cleona Boro Med Class1 4 ELM ST"));
        assertEquals("2", setting("NotificationCount"));
        assertEquals("Sta 7@12:30\nCleona Boro\n\nMed Class1\n4 ELM ST", setting("NotifyText"));
        assertEquals(1, n1().actions.length);
        // A second alert without a map part has only Dismiss all!, counts 2, and lands on a
        // different channel.
        assertNotEquals(n.getChannelId(), n1().getChannelId());
        assertTrue(Host.texts().toString().contains("2 New Alerts\n"));
        Host.click("Stations");
        send(alert("Sta 7", "Cleona Boro Med Class1 4 ELM ST"));
        assertTrue(Host.top() instanceof stations);
        // The toast also shows over stations, with the count starting again at 1.
        assertTrue(Host.texts().toString().contains("1 New Alert\n"));
    }

    @Test
    public void checkSwitchesAndIgnoredTexts() throws Exception {
        // With check1 off an alert is not logged at all.
        checks(false, true, true, true, false, false);
        send(alert("Sta 5", FIRE));
        assertFalse(new java.io.File(app.getFilesDir(), "msgLogList.txt").exists());
        // Only four flags are set here, so check5 and check6 stay false from before; a body
        // without "@" is ignored.
        checks(true, false, true, false);
        send("no at sign " + FIRE);
        assertFalse(new java.io.File(app.getFilesDir(), "msgLogList.txt").exists());
        send(alert("Sta 5", FIRE));
        assertEquals(alert("Sta 5", FIRE), logTop());
        // With check2 off the alert is logged but not posted, RefreshNeeded is set to "yes", and
        // PendingNotify is left unset.
        assertNull(n1());
        assertEquals("yes", setting("RefreshNeeded"));
        assertEquals("", setting("PendingNotify"));
        checks(true, true, false, true, false, true);
        send(alert("Sta 5", FIRE));
        // check3 off with check6 on gives a high-importance, alert-once channel, and with no
        // activity open PendingNotify becomes True.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(n1().getChannelId()).getImportance());
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, n1().flags & Notification.FLAG_ONLY_ALERT_ONCE);
        assertEquals("True", setting("PendingNotify"));
        assertNull(Host.top());
    }

    @Test
    public void anAlertJustBeforeMidnightIsStillPendingJustAfterIt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Offset that makes local time 23:58, folded into ±12 h: at 10:00 UTC it is 13:58, so
        // 13:58 minus 24 h gives -10:02, which is 23:58 of the day before.
        long offset = (23 * 60 + 58) * 60000L - DateTime.getNow() % DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "at 23:58"));
        try {
            Host.launch(main.class);
            Host.click("Stations");
            send(alert("Sta 5", FIRE));
            // Five minutes later the date has changed; pausing and resuming stations must still
            // find the alert inside its ten-minute window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            Host.stack.get(Host.stack.size() - 1).pause().resume();
            Host.run(100);
            assertEquals("True", setting("PendingNotify"));
            assertTrue(Host.texts().toString().contains("1 New Alert\n"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void screenOffWithCheck5WakesAndStartsMain() throws Exception {
        checks(true, true, true, true, true, false);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        send(alert("Sta 5", FIRE));
        Host.run(1000);
        assertTrue(Host.top() instanceof main);
        assertTrue(Host.texts().contains("Sta 5@12:30"));
        // With check5 on and the screen off, the alert holds a wake lock and starts main; the lock
        // is released by the time 25 s more have run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Host.run(25000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void ringerChoice() throws Exception {
        Host.launch(main.class);
        String tone = "content://media/internal/audio/media/7";
        main._manager.SetString("ring1", tone);
        ringers("Sta 5", "App Default", "Sta 7", "Station Default", "Sta 9", "LFD", "Sta 1", "content://media/x/3");
        String[][] cases = {{"Sta 5", tone}, {"Sta 3", tone}, {"Sta 1", "content://media/x/3"},
                {"Sta 7", "Sta 7.mp3"}, {"Sta 9", "LFD.mp3"}};
        for (String[] c : cases) {
            send(alert(c[0], FIRE));
            if (c[1].startsWith("content:")) {
                assertEquals(c[1], sound().toString());
                continue;
            }
            // Bundled tones are served through the app's own provider, named by the file.
            assertEquals("miralin.b4a.km911alert.provider", sound().getAuthority());
            assertEquals(c[1], sound().getLastPathSegment());
            try (Cursor file = app.getContentResolver().query(sound(), null, null, null, null);
                 InputStream asset = app.getAssets().open(c[1])) {
                assertTrue(file.moveToFirst());
                // The provider reports the same size as the bundled asset, so it serves that file.
                assertEquals(asset.readAllBytes().length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    @Test
    public void overrideRaisesTheVolumeForFiveSeconds() throws Exception {
        Host.presetSettings("GlobalOverRideEnabled", "true");
        Host.launch(main.class);
        ringers("Sta 5", "Station Default-Override");
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        send(alert("Sta 5", FIRE));
        Host.run(1000);
        // Without notification policy access, the alert opens the access settings screen and
        // leaves the volume at 1.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Host.outside.get(0).getAction());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        Host.run(5000);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        send(alert("Sta 5", FIRE));
        // The "-Override" suffix still resolves to the station's own tone.
        assertEquals("Sta 5.mp3", sound().getLastPathSegment());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // With access, the ringer mode goes to normal and the notification volume to its maximum,
        // then both return to the earlier values after 5 s.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        Host.run(5000);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void notificationActions() throws Exception {
        Host.launch(main.class);
        send(alert("Sta 5", FIRE + MAP));
        Host.startService(saved(n1().actions[0].actionIntent));
        // Dismiss all resets the count to 0, clears PendingNotify and cancels the notification.
        assertEquals("0", setting("NotificationCount"));
        assertEquals("False", setting("PendingNotify"));
        assertNull(n1());
        send(alert("Sta 5", FIRE + MAP));
        // The swipe-away delete intent also cancels it.
        Host.startService(saved(n1().deleteIntent));
        assertNull(n1());
        send(alert("Sta 5", FIRE + MAP));
        // The map action starts main, which then sends a VIEW intent for the stored link.
        Host.start(saved(n1().actions[1].actionIntent));
        Host.run(500);
        assertEquals(Intent.ACTION_VIEW, Host.outside.get(0).getAction());
        assertEquals("http://maps.example/?q=1", Host.outside.get(0).getDataString());
    }

    @Test
    public void tappingOverrideNotificationTurnsItOff() throws Exception {
        Host.presetSettings("GlobalOverRideEnabled", "true");
        Host.launch(main.class);
        Host.start(saved(shadowOf(nm).getNotification(99).contentIntent));
        Host.run(500);
        // Tapping notification 99 turns the override off, removes the notification and opens main.
        assertEquals("false", setting("GlobalOverRideEnabled"));
        assertNull(shadowOf(nm).getNotification(99));
        assertTrue(Host.top() instanceof main);
    }

    @Test
    public void registersOnFirstStart() throws Exception {
        Host.presetSettings("StaListStr", "Sta 5,Sta 7-ReAlert");
        Host.launch(main.class);
        String token = new FirebaseMessageWrapper().getToken();
        Host.until(() -> server.subscription(token) != null);
        assertEquals(token, main._username);
        assertEquals(token, setting("username"));
        assertEquals(stamp(0), setting("LastServerTimeStamp"));
        // On first start the device token becomes username, LastServerTimeStamp becomes today's
        // midnight, and the StaListStr value is sent to the server unchanged.
        assertEquals("Sta 5,Sta 7-ReAlert", server.subscription(token));
    }

    @Test
    public void registersAgainAfter14Days() throws Exception {
        Host.presetSettings("username", "OLD", "LastServerTimeStamp", stamp(13));
        Host.launch(main.class);
        Host.run(1000);
        // Thirteen days after the last registration the old username is kept.
        assertEquals("OLD", setting("username"));
        Host.newProcess();
        Host.presetSettings("username", "OLD", "appversioncode", "12", "LastServerTimeStamp", stamp(15));
        Host.launch(main.class);
        Host.until(() -> server.subscription(setting("username")) != null);
        assertEquals(new FirebaseMessageWrapper().getToken(), setting("username"));
        // Fifteen days later a fresh process registers again with the new token; with no
        // StaListStr preset, the server records an empty list.
        assertEquals("", server.subscription(setting("username")));
    }
}
