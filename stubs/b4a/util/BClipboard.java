// Stand-in for the BClipboard library: plain text put on or cleared from the system clipboard
// through ClipboardManager.
package b4a.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import anywheresoftware.b4a.BA;

public class BClipboard {
    private static ClipboardManager clipboard() {
        return (ClipboardManager) BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void clrText(BA ba) {
        if (Build.VERSION.SDK_INT >= 28)
            clipboard().clearPrimaryClip();
        else
            clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void setText(BA ba, String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("", text));
    }
}
