// Stand-in for the B4A Phone library's PackageManagerWrapper: version code and name of an
// installed package from PackageManager.
package anywheresoftware.b4a.phone;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class PackageManagerWrapper {
    private static PackageInfo info(String packageName) {
        try {
            return BA.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public int GetVersionCode(String packageName) {
        return info(packageName).versionCode;
    }

    public String GetVersionName(String packageName) {
        String name = info(packageName).versionName;
        return name == null ? "" : name;
    }
}
