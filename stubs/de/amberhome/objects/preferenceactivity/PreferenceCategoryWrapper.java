// Stand-in for the PreferenceActivity library's PreferenceCategory (amberhome): a titled group of
// check box, text and ringtone preferences, kept as a description until the screen is shown.
package de.amberhome.objects.preferenceactivity;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.RingtonePreference;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PreferenceCategoryWrapper implements Serializable {
    private static final int CHECKBOX = 0, EDITTEXT = 1, RINGTONE = 2;

    private static class Item implements Serializable {
        int kind;
        String key, title, summary;
        Serializable defaultValue;
        int ringtoneType;
    }

    private String title = "";
    private final ArrayList<Item> items = new ArrayList<>();

    public void Initialize(String title) {
        this.title = title;
        items.clear();
    }

    public void AddCheckBox(String key, String title, String summary, boolean defaultValue) {
        add(CHECKBOX, key, title, summary, defaultValue, 0);
    }

    public void AddEditText(String key, String title, String summary, String defaultValue) {
        add(EDITTEXT, key, title, summary, defaultValue, 0);
    }

    /** ringtoneType is a RingtoneManager.TYPE_* value; the stored value is a content:// URI, "" for silent. */
    public void AddRingtone(String key, String title, String summary, String defaultValue, int ringtoneType) {
        add(RINGTONE, key, title, summary, defaultValue, ringtoneType);
    }

    private void add(int kind, String key, String title, String summary, Serializable defaultValue, int ringtoneType) {
        Item i = new Item();
        i.kind = kind;
        i.key = key;
        i.title = title;
        i.summary = summary;
        i.defaultValue = defaultValue;
        i.ringtoneType = ringtoneType;
        items.add(i);
    }

    /** Builds the category into screen (which must already belong to a PreferenceManager). */
    void addTo(Context context, android.preference.PreferenceScreen screen) {
        PreferenceCategory cat = new PreferenceCategory(context);
        cat.setTitle(title);
        screen.addPreference(cat);
        for (Item i : items) {
            Preference p;
            if (i.kind == CHECKBOX) {
                p = new CheckBoxPreference(context);
            } else if (i.kind == EDITTEXT) {
                p = new EditTextPreference(context);
            } else {
                RingtonePreference r = new RingtonePreference(context);
                r.setRingtoneType(i.ringtoneType);
                p = r;
            }
            p.setKey(i.key);
            p.setTitle(i.title);
            p.setSummary(i.summary);
            p.setDefaultValue(i.defaultValue);
            cat.addPreference(p);
        }
    }
}
