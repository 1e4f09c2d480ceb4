/*
 * Carries out notification actions and link opening in the background. Intents aimed at this
 * service arrive through onStartCommand as service_start, which acts only on the action "Dismiss
 * all". _opengooglemaps is queued by main and opens the link from here. The reset works on state
 * shared with pushservice: its statemanager settings and its notification.
 */
package miralin.b4a.km911alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Service module: the target of notification 1's "Dismiss all!" button and delete intent (action
 * "Dismiss all"), and OpenGoogleMaps for main.
 */
public class handleaction extends Service {
    static handleaction mostCurrent;
    public static BA processBA;

    public static Class<?> getObject() {
        return handleaction.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this, null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.handleaction");
            main.initializeProcessGlobals();
            processBA.loadHtSubs(this.getClass());
        }
        processBA.service = this;
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (handleaction) Create ***");
        processBA.raiseEvent(null, "service_create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BA.LogInfo("** Service (handleaction) Start **");
        processBA.raiseEvent(null, "service_start", ServiceHelper.StarterHelper.handleStartIntent(intent, null, processBA));
        // The system does not restart the service after killing it.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (handleaction) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
    }

    public Common __c = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _service_create() throws Exception {
        return "";
    }

    /** "Dismiss all" clears the alert count and the pending notify flag and cancels notification 1. */
    public static String _service_start(IntentWrapper _si) throws Exception {
        // Any other action is ignored.
        if (_si.getAction().equals("Dismiss all")) {
            // The count and the flag are stored as strings: "0" and "False".
            statemanager._setsetting(processBA, "NotificationCount", BA.NumberToString(0));
            statemanager._setsetting(processBA, "PendingNotify", "False");
            // Saved before the notification is cancelled, so the reset persists.
            statemanager._savesettings(processBA);
            pushservice._notification.Cancel(1);
        }
        return "";
    }

    /** Opens the map link in the browser (called by main through CallSubDelayed2). */
    public static String _opengooglemaps(String _link) throws Exception {
        // main._web builds the browser intent, and this service's BA starts it.
        Common.StartActivity(processBA, main._web.OpenBrowser(_link));
        return "";
    }

    public static String _service_destroy() throws Exception {
        return "";
    }
}
