/*
 * Runs the app's standard activity lifecycle for a screen that only acts and then closes. onCreate
 * sets up the shared process BA once and an empty layout. WaitForLayout then polls until the
 * layout has a width and calls afterFirstLayout, which builds the activity BA, initializes the
 * process globals, and raises activity_create and then activity_resume. _activity_create clears
 * the ringer override in the settings and in stations, cancels its notification and finishes, so
 * pause follows at once.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity module opened by tapping notification 99 (ringer override on): it turns the override
 * off, cancels the notification and finishes.
 */
public class disableringtoneoverride extends Activity implements B4AActivity {
    /**
     * The instance in front. onPause clears it, and the checks against it keep a replaced instance
     * from raising events.
     */
    public static disableringtoneoverride mostCurrent;
    static boolean afterFirstLayout;
    /**
     * Passed to activity_create as its first-time flag; it is true only for the first creation in
     * the process.
     */
    static boolean isFirst = true;
    BALayout layout;
    public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;

    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    public static Class<?> getObject() {
        return disableringtoneoverride.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // Created once per process and reused by every later instance.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.disableringtoneoverride");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        }
        // Stays paused until afterFirstLayout has run activity_create.
        processBA.setActivityPaused(true);
        // Must come before setContentView, which Android requires for window features.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        // The layout has no size yet, so activity_create waits until it has been measured.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }

    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout || mostCurrent == null)
                return;
            // Polled every 5 ms until the layout reports a width.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }

    private void afterFirstLayout() {
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.disableringtoneoverride");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets the view id counter for the new activity's views.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        // The process globals of all modules are set up through main before any event runs.
        initializeProcessGlobals();
        BA.LogInfo("** Activity (disableringtoneoverride) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // activity_create may have let another instance become current; resume is then left to
        // that instance.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (disableringtoneoverride) Resume **");
        processBA.raiseEvent(null, "activity_resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // _activity is null when the first layout never completed. In that case activity_create
        // has not run, and no pause is raised.
        if (_activity == null || this != mostCurrent)
            return;
        BA.LogInfo("** Activity (disableringtoneoverride) Pause, UserClosed = " + isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, isFinishing());
        processBA.setActivityPaused(true);
        // Cleared so that a queued ResumeMessage or WaitForLayout for this instance does nothing.
        mostCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        if (activityBA != null) { // null while activity_create waits for the layout
            BA.handler.post(new ResumeMessage(this));
        }
    }

    private static class ResumeMessage implements Runnable {
        /**
         * Held weakly, so a queued message does not keep a closed activity alive.
         */
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            // Skips the resume when another instance is current or this one is gone.
            if (mostCurrent == null || mostCurrent != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (disableringtoneoverride) Resume **");
            processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
        }
    }

    public static void initializeProcessGlobals() {
        try {
            // Looks up main by name in the app's package; any failure is rethrown unchecked, so
            // the activity cannot start without it.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Common __c = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    /** Turns the ringer override off (GlobalOverRideEnabled false), cancels notification 99 and finishes. */
    public static String _activity_create(boolean _firsttime) throws Exception {
        // The setting is saved before the notification is cancelled and the activity finishes, so
        // the off state persists although the screen never shows.
        statemanager._setsetting(mostCurrent.activityBA, "GlobalOverRideEnabled", BA.ObjectToString(Common.False));
        statemanager._savesettings(mostCurrent.activityBA);
        new NotificationWrapper().Cancel(99);
        // Clears the in-memory copy in stations as well as the stored setting.
        stations._globaloverrideenabled = Common.False;
        mostCurrent._activity.Finish();
        return "";
    }
}
