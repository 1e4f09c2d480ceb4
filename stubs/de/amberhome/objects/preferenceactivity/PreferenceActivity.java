// Stand-in for the PreferenceActivity library's own activity (amberhome): shows the screen
// described by the PreferenceScreenWrapper in its intent, saved in the default SharedPreferences.
package de.amberhome.objects.preferenceactivity;

import android.os.Bundle;
import android.preference.PreferenceScreen;

@SuppressWarnings("deprecation")
public class PreferenceActivity extends android.preference.PreferenceActivity {
    /** The intent extra holding the PreferenceScreenWrapper (Serializable). */
    public static final String EXTRA_SCREEN = "de.amberhome.objects.preferenceactivity.screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreenWrapper description = (PreferenceScreenWrapper) getIntent().getSerializableExtra(EXTRA_SCREEN);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        if (description != null) {
            setTitle(description.title);
            screen.setTitle(description.title);
            screen.setSummary(description.summary);
            for (PreferenceCategoryWrapper c : description.categories)
                c.addTo(this, screen);
        }
        setPreferenceScreen(screen);
    }
}
