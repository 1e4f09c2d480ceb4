/*
 * Runs the B4A activity lifecycle for the Settings entry. onCreate creates the shared processBA
 * once per process, finishes an older paused instance, and polls through WaitForLayout until the
 * layout has a width. afterFirstLayout then builds activityBA and raises process globals, globals,
 * activity_create and activity_resume in that order. onPause and onResume raise their events only
 * for the instance held in mostCurrent, which every callback checks, because an old instance can
 * still get callbacks after a newer one is current. _process_globals builds the preference screen
 * in _screen, and _activity_create opens it and then finishes this activity.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import de.amberhome.objects.preferenceactivity.PreferenceCategoryWrapper;
import de.amberhome.objects.preferenceactivity.PreferenceScreenWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The Settings activity: only a launcher for the PreferenceActivity library's screen, built once
 * in the process globals with the preference keys the app reads (main._manager).
 */
public class showsettings extends Activity implements B4AActivity{
	/**
	 * The instance between onCreate or onResume and onPause; pause sets it back to null.
	 */
	public static showsettings mostCurrent;
	/**
	 * False from onCreate until WaitForLayout has seen a sized layout; it stops later posted waits
	 * from running create twice.
	 */
	static boolean afterFirstLayout;
	/**
	 * Passed as activity_create's firstTime: true only for the first create in a process.
	 */
	static boolean isFirst = true;
	BALayout layout;
	/**
	 * Shared by every instance and created by the first onCreate of the process.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * An instance that paused without finishing; the next onCreate finishes it, so only one stays.
     */
    public static WeakReference<Activity> previousOne;

	@Override
	public void addMenuItem(B4AMenuItem item) {
		// The list is created on the first item.
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
    public static Class<?> getObject() {
		return showsettings.class;
	}
    @Override
	public void onPause() {
		super.onPause();
        // Stays quiet for a stale instance, or for one paused before afterFirstLayout set
        // _activity.
        if (_activity == null || this != mostCurrent)
            return;
		Msgbox.dismiss(true);
        BA.LogInfo("** Activity (showsettings) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
	    // UserClosed is whether the activity is finishing, for example true after
	    // _activity_create's Finish.
	    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // Cleared so that a queued ResumeMessage or WaitForLayout for this instance does nothing.
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
	}
    @Override
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posted, so activity_resume is raised on the main handler after onResume has
        	// returned.
        	BA.handler.post(new ResumeMessage(mostCurrent));
        }
	}
    private static class ResumeMessage implements Runnable {
    	/**
    	 * Weak, so a queued message does not keep a destroyed activity alive.
    	 */
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		@Override
		public void run() {
			// Drops the resume if another instance became current or this one paused in the
			// meantime.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (showsettings) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public Common __c = null;
public static PreferenceScreenWrapper _screen = null;
public main _main = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
		mostCurrent = this;
        // Only the process's first onCreate builds processBA and sets the device scale; later ones
        // instead finish the old instance.
        if (processBA == null) {
		    processBA = new BA(getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.showsettings");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (showsettings).");
				p.finish();
			}
		}
        // Events count as paused until afterFirstLayout has raised create.
        processBA.setActivityPaused(true);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		// The previous activityBA is dropped here; afterFirstLayout sets the new one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout wait is posted here, 5 ms later, only when startFromActivity answers true.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout || mostCurrent == null)
				return;
			// Not laid out yet, so it tries again in 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// The measured size is fixed into the layout params.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance took over while this one waited.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.showsettings");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Order matters: process globals, then this activity's globals, then create, so handlers
        // find their fields initialised.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (showsettings) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// The create handler runs app code, so the current instance is checked again before
		// resuming.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (showsettings) Resume **");
        processBA.raiseEvent(null, "activity_resume");
    }

public static void initializeProcessGlobals() {
             try {
                // main's initializeProcessGlobals is found by name under the app's package; any
                // failure, such as a missing class or method, comes out as a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
    }

/**
 * Shows the preference screen and closes this launcher at once, so that back on the screen
 * returns to the module that opened Settings.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
// Relies on _process_globals having built _screen; while _screen is null this throws.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_screen.CreateIntent()));
// Finishing right after the start leaves the preference screen on top.
mostCurrent._activity.Finish();
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
/** The screen of the preferences read through main._manager (keys in the PreferenceManager). */
public static String  _createpreferencescreen() throws Exception{
PreferenceCategoryWrapper _cat1 = null;
PreferenceCategoryWrapper _cat2 = null;
PreferenceCategoryWrapper _cat3 = null;
PreferenceCategoryWrapper _cat4 = null;
_cat1 = new PreferenceCategoryWrapper();
_cat2 = new PreferenceCategoryWrapper();
_cat3 = new PreferenceCategoryWrapper();
_cat4 = new PreferenceCategoryWrapper();
// The screen is titled Settings; the four categories follow in the order they are added at the
// end.
_screen.Initialize("Settings","");
_cat1.Initialize("Alerts");
// Keys check1 to check6 are boolean preferences and the last argument is each default, so all
// start on except check5 and check6.
_cat1.AddCheckBox("check1","Receive alerts","Get the dispatch alerts of the stations you picked",anywheresoftware.b4a.keywords.Common.True);
_cat1.AddCheckBox("check2","Status bar notification","Log each alert and show it in the status bar",anywheresoftware.b4a.keywords.Common.True);
_cat1.AddCheckBox("check3","Alert on every message","Ring for every message, not only the first",anywheresoftware.b4a.keywords.Common.True);
// check6 sits in Alerts although it is added after check3; the keys are names, not positions.
_cat1.AddCheckBox("check6","High priority notification","Show alerts as high priority notifications",anywheresoftware.b4a.keywords.Common.False);
_cat2.Initialize("Screen");
_cat2.AddCheckBox("check4","Pop-up alert on the open screen","Show the alert text when the app is open",anywheresoftware.b4a.keywords.Common.True);
_cat2.AddCheckBox("check5","Wake the screen and open the app","Turn the screen on and open the app on an alert",anywheresoftware.b4a.keywords.Common.False);
_cat3.Initialize("Sound");
// A notification-type ringtone picker under key ring1, with an empty default.
_cat3.AddRingtone("ring1","App Default ringtone","The sound of stations set to App Default","",android.media.RingtoneManager.TYPE_NOTIFICATION);
_cat4.Initialize("Information");
// edit1 and edit2 are text entries with empty defaults, titled Help and About.
_cat4.AddEditText("edit1","Help","How to use KM911Alert","");
_cat4.AddEditText("edit2","About","App ID and version","");
_screen.AddPreferenceCategory(_cat1);
_screen.AddPreferenceCategory(_cat2);
_screen.AddPreferenceCategory(_cat3);
_screen.AddPreferenceCategory(_cat4);
return "";
}
public static String  _globals() throws Exception{
return "";
}
public static String  _process_globals() throws Exception{
// Each call makes a new screen, so no category is ever added twice to the same one.
_screen = new PreferenceScreenWrapper();
_createpreferencescreen();
return "";
}
}
