// Stand-in for the B4A RuntimePermissions library: the app's own external folder, which needs no
// permission.
package anywheresoftware.b4a.objects;

import android.content.Context;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    /** The app's external files folder (internal files folder when there is none) + subFolder, created when missing. */
    public String GetSafeDirDefaultExternal(String subFolder) {
        Context c = BA.applicationContext;
        java.io.File base = c.getExternalFilesDir(null);
        if (base == null)
            base = c.getFilesDir();
        java.io.File dir = new java.io.File(base, subFolder);
        dir.mkdirs();
        return dir.toString();
    }
}
