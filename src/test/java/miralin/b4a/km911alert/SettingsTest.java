/*
 * Checks the preference screen behind main's Settings button and the first-run defaults, both
 * against what main._manager reads afterwards.
 */
package miralin.b4a.km911alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

@SuppressWarnings("deprecation")
public class SettingsTest extends AppTest {
    @Test
    public void theSettingsButtonShowsEveryPreferenceAndAChangeIsWhatTheAppReads() throws Exception {
        Host.presetSettings("username", "ABCDEFGHIJKL",
                "LastServerTimeStamp", String.valueOf(anywheresoftware.b4a.keywords.DateTime.getNow()));
        Host.launch(main.class);
        Host.click("Settings");
        PreferenceActivity screen = (PreferenceActivity) Host.top();
        for (String key : new String[]{"check1", "check2", "check3", "check4", "check5", "check6", "ring1", "edit1"})
            assertNotNull(key, screen.findPreference(key));
        // edit2 shows the App ID preset above together with the app version.
        assertEquals("App ID = ABCDEFGHIJKL\nApp Ver = 0.8.0",
                ((EditTextPreference) screen.findPreference("edit2")).getText());
        CheckBoxPreference check2 = (CheckBoxPreference) screen.findPreference("check2");
        assertTrue(check2.isChecked());
        // A tap on check2 is faked by finding its position in the screen's list and passing it to
        // the preference screen's onItemClick, as the list view would.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == check2)
                screen.getPreferenceScreen().onItemClick(list, null, i, 0);
        // The tap cleared check2, and main._manager sees the change.
        assertFalse(main._manager.GetBoolean("check2"));
    }

    @Test
    public void defaultsAreSetOnlyWhenNoPreferenceExists() throws Exception {
        // A stored preference exists before launch, so the defaults step is skipped entirely:
        // check1 keeps false, and check2, never stored, stays absent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("check1", false).commit();
        Host.presetSettings("appversioncode", "12", "username", "ABCDEFGHIJKL",
                "LastServerTimeStamp", String.valueOf(anywheresoftware.b4a.keywords.DateTime.getNow()));
        Host.launch(main.class);
        assertFalse(main._manager.GetBoolean("check1"));
        assertFalse(main._manager.GetAll().ContainsKey("check2"));
    }
}
