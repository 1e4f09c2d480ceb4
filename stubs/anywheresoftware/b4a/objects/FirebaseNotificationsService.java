// Stand-in for Firebase Cloud Messaging (B4A FirebaseNotifications library): a message arrives when the
// firebasemessaging service is started with an intent carrying the message data (as Google Play services does).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.security.SecureRandom;

/**
 * Message intent: every String extra is a data entry (e.g. "body" = the alert text), except "from"
 * (the sender, e.g. "/topics/all") and "google.message_id" (the message id).
 */
public class FirebaseNotificationsService {
    static final String FROM = "from";
    static final String MESSAGE_ID = "google.message_id";

    public static class FirebaseMessageWrapper {
        /** The wrapper the service initialized; HandleIntent raises its event. */
        private static FirebaseMessageWrapper registered;
        private BA ba;
        private String eventName;

        public void Initialize(BA ba, String eventName) {
            this.ba = ba;
            this.eventName = eventName;
            registered = this;
        }

        /** Made once on the device and kept in the app's private preferences. */
        public String getToken() {
            SharedPreferences prefs = BA.applicationContext.getSharedPreferences("fcm_standin", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // Unlike the real library, whose token is issued by Firebase Cloud Messaging for
                // this install, this stub makes 32 random bytes written as 64 hex digits and
                // registers them nowhere. Only messages delivered through HandleIntent reach the
                // app.
                byte[] b = new byte[32];
                new SecureRandom().nextBytes(b);
                StringBuilder sb = new StringBuilder();
                for (byte x : b)
                    sb.append(String.format("%02x", x & 0xff));
                token = sb.toString();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }

        /** Raises <event>_MessageArrived(RemoteMessageWrapper) when the intent carries message data. */
        public static boolean HandleIntent(Intent intent) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || registered == null)
                return false;
            RemoteMessageWrapper m = new RemoteMessageWrapper();
            m.setObject(extras);
            if (m.GetData().getSize() == 0)
                return false;
            registered.ba.raiseEvent(registered, registered.eventName + "_messagearrived", m);
            return true;
        }
    }

    public static class RemoteMessageWrapper extends AbsObjectWrapper<Bundle> {
        @SuppressWarnings("deprecation")
        public Map GetData() {
            Map m = new Map();
            m.Initialize();
            Bundle b = getObject();
            for (String key : b.keySet()) {
                Object v = b.get(key);
                if (v instanceof String && !key.equals(FROM) && !key.equals(MESSAGE_ID))
                    m.Put(key, v);
            }
            return m;
        }

        public String getFrom() {
            return getObject().getString(FROM, "");
        }

    }
}
