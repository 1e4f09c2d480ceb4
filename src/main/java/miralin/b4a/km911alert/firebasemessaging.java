/*
 * Passes incoming push messages and token registration on to pushservice. The service lifecycle
 * raises service_create, which initializes the static _fm wrapper with the event prefix fm. It
 * also raises service_start, which hands each start intent to that wrapper so it can raise
 * fm_messagearrived for a message. Arrived texts and token updates are both forwarded to
 * pushservice by delayed calls, so that service does the work after this one returns.
 */
package miralin.b4a.km911alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.FirebaseNotificationsService;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Service module: receives the push messages (Firebase Cloud Messaging, here its stand-in) and keeps
 * the device's token registered with the server. The alert text is the data entry "body".
 */
public class firebasemessaging extends Service {
    /**
     * Set while the service runs; onDestroy clears it.
     */
    static firebasemessaging mostCurrent;
    public static BA processBA;

    public static Class<?> getObject() {
        return firebasemessaging.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this, null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.firebasemessaging");
            // Process globals of every module are set up through main before this service's subs
            // are loaded.
            main.initializeProcessGlobals();
            processBA.loadHtSubs(this.getClass());
        }
        processBA.service = this;
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (firebasemessaging) Create ***");
        processBA.raiseEvent(null, "service_create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BA.LogInfo("** Service (firebasemessaging) Start **");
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
        BA.LogInfo("** Service (firebasemessaging) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
    }

    public Common __c = null;
    /**
     * Created in _process_globals and initialized in _service_create; both must run before
     * _service_start uses it.
     */
    public static FirebaseNotificationsService.FirebaseMessageWrapper _fm = null;

    public static String _process_globals() throws Exception {
        _fm = new FirebaseNotificationsService.FirebaseMessageWrapper();
        return "";
    }

    public static String _service_create() throws Exception {
        _fm.Initialize(processBA, "fm");
        return "";
    }

    public static String _service_start(IntentWrapper _startingintent) throws Exception {
        // Passes the start intent to the messaging wrapper, which raises the fm_ events for it.
        FirebaseNotificationsService.FirebaseMessageWrapper.HandleIntent(_startingintent.getObject());
        return "";
    }

    /**
     * The text (data entry "body") goes to pushservice.MessageArrived only while preference check1 is
     * set; CallSubDelayed2 starts pushservice first when it is not running.
     */
    public static String _fm_messagearrived(FirebaseNotificationsService.RemoteMessageWrapper _message) throws Exception {
        // A message without a body yields an empty string, which is still logged and, when
        // allowed, forwarded.
        String _text = BA.ObjectToString(_message.GetData().GetDefault("body", ""));
        Common.Log("Message arrived from " + _message.getFrom() + ": " + _text);
        // When check1 is off, the message is only logged.
        if (main._manager.GetBoolean("check1")) {
            Common.CallSubDelayed2(processBA, pushservice.getObject(), "MessageArrived", _text);
        }
        return "";
    }

    /**
     * Registration: the token becomes the App ID (main._username and the setting "username"),
     * LastServerTimeStamp is today's midnight, and the token goes to the server with the saved
     * station list.
     */
    public static String _updatefcmtoken() throws Exception {
        String _token = _fm.getToken();
        main._username = _token;
        statemanager._setsetting(processBA, "username", _token);
        statemanager._setsetting(processBA, "LastServerTimeStamp",
                BA.NumberToString(DateTime.DateParse(DateTime.Date(DateTime.getNow()))));
        // Saved before the server call, so the token and time stamp persist even if the upload
        // never happens.
        statemanager._savesettings(processBA);
        // With no saved list, the token is sent with an empty station string.
        String _stalist = statemanager._getsetting2(processBA, "StaListStr", "");
        Common.CallSubDelayed3(processBA, pushservice.getObject(), "UpdateUserData", _token, _stalist);
        return "";
    }

    public static String _service_destroy() throws Exception {
        return "";
    }
}
