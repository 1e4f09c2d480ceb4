// Stand-in for the PreferenceActivity library's PreferenceScreen (amberhome): a description of the
// screen, handed whole to the library's PreferenceActivity as a Serializable extra of its intent.
package de.amberhome.objects.preferenceactivity;

import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceScreenWrapper implements Serializable {
    String title = "";
    String summary = "";
    final ArrayList<PreferenceCategoryWrapper> categories = new ArrayList<>();

    public void Initialize(String title, String summary) {
        this.title = title;
        this.summary = summary;
        categories.clear();
    }

    public void AddPreferenceCategory(PreferenceCategoryWrapper category) {
        categories.add(category);
    }

    /** An intent that shows this screen (PreferenceActivity reads it from EXTRA_SCREEN). */
    public Intent CreateIntent() {
        return new Intent(BA.applicationContext, PreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SCREEN, this);
    }
}
