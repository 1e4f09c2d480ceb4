// Stand-in for the B4A runtime's ServiceHelper: services start at once here (there is no
// starter service to wait for), and a receiver's intent reaches its service unchanged.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public static void init() {
    }

    public void StopAutomaticForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static class StarterHelper {
        public static boolean startFromActivity(BA ba, Runnable afterStart, boolean noStarter) {
            return true;
        }

        public static boolean startFromServiceCreate(BA ba, boolean noStarter) {
            return true;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
            context.startService(intent);
        }

        public static boolean onStartCommand(BA ba, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            BA.handler.post(r);
        }

        public static void removeWaitForLayout() {
        }

        /** The intent a receiver handed on (extra b4a_internal_intent), else the service's own. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            IntentWrapper w = new IntentWrapper();
            Parcelable inner = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
            w.setObject(inner instanceof Intent ? (Intent) inner : intent);
            return w;
        }
    }
}
