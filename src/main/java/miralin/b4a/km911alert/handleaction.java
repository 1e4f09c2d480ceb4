package miralin.b4a.km911alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.reflect.Method;

/**
 * Service module: the target of notification 1's "Dismiss all!" button and delete intent (action
 * "Dismiss all"), and OpenGoogleMaps for main.
 */
public class handleaction extends Service {
    static handleaction mostCurrent;
    public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
        return handleaction.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;

        if (processBA == null) {
            processBA = new BA(this, null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.handleaction");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                Class<?> t = Class.forName(BA.applicationContext.getPackageName() + ".main");
                t.getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.handleaction", processBA, _service, Common.Density);
        }
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (handleaction) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                handleStart(intent);
            }
        })) {
            // The starter service is not ready yet: create and start once the layout is available.
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                @Override
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (handleaction) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (handleaction) Start **");
        Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (handleaction) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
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
        if (_si.getAction().equals("Dismiss all")) {
            statemanager._setsetting(processBA, "NotificationCount", BA.NumberToString(0));
            statemanager._setsetting(processBA, "PendingNotify", "False");
            statemanager._savesettings(processBA);
            pushservice._notification.Cancel(1);
        }
        return "";
    }

    /** Opens the map link in the browser (called by main through CallSubDelayed2). */
    public static String _opengooglemaps(String _link) throws Exception {
        Common.StartActivity(processBA, main._web.OpenBrowser(_link));
        return "";
    }

    public static String _service_destroy() throws Exception {
        return "";
    }
}
