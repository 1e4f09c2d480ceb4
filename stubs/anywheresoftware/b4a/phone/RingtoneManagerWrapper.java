// Stand-in for the B4A Phone library's RingtoneManagerWrapper: shows the system ringtone picker
// and raises <event>_pickerresult(success, uri) with the choice.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import anywheresoftware.b4a.BA;

public class RingtoneManagerWrapper {
    /** type is a RingtoneManager.TYPE_* value; uri is "" in the event when silence was picked. */
    @SuppressWarnings("deprecation")
    public void ShowRingtonePicker(final BA ba, String eventName, int type, boolean includeSilence, String existingUri) {
        final String event = eventName.toLowerCase(BA.cul) + "_pickerresult";
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, includeSilence);
        if (existingUri != null && existingUri.length() > 0)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingUri));
        ba.startActivityForResult((resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                ba.raiseEvent(RingtoneManagerWrapper.this, event, false, "");
                return;
            }
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ba.raiseEvent(RingtoneManagerWrapper.this, event, true, picked == null ? "" : picked.toString());
        }, intent);
    }
}
