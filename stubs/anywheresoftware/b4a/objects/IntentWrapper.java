// Stand-in for the B4A runtime's Intent object: an android.content.Intent, compared by reference.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    /** uri "" means none. */
    public void Initialize(String action, String uri) {
        setObject(new Intent(action, uri == null || uri.length() == 0 ? null : Uri.parse(uri)));
    }

    /** The action, or "" when there is no intent or it has none. */
    public String getAction() {
        Intent i = getObject();
        return i == null || i.getAction() == null ? "" : i.getAction();
    }
}
