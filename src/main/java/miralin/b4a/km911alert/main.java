/*
 * Runs the app's main alert-log screen and acts as its activity host. Android lifecycle, menu,
 * key, focus, permission and result callbacks come in here and are passed on as named events
 * through a process-wide context. The static `_` methods are the event handlers that run when
 * those events fire. On create, the host waits until the layout has a size, runs the process and
 * instance globals, then raises Activity_Create and the first Activity_Resume directly. Create
 * handles one-time work per process: registration, copying the bundled tones and migrating
 * settings and the message log after an upgrade. Resume resets notification state for a new
 * intent, shows the window over the lock screen for 25 seconds, refreshes the list and shows any
 * pending alert. The handlers share static fields and a settings store, and they reach the live
 * activity only through `mostCurrent`, so they assume it is set while they run.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * All event handlers below are static and reach the live instance only through mostCurrent.
 * B4AActivity lets the runtime add menu items to this instance.
 */
public class main extends Activity implements B4AActivity{
	/**
	 * Points to the instance that is between create or resume and pause. It is set in onCreate and
	 * onResume and cleared in onPause, so it is null while the screen is paused.
	 */
	public static main mostCurrent;
	/**
	 * Becomes true once WaitForLayout has seen a nonzero width. Each onCreate resets it so the new
	 * instance waits for its own layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * Passed to Activity_Create as FirstTime and cleared right after, so the one-time block there
	 * runs once per process.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so every module's _process_globals runs once per process.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide context. The first onCreate creates it and later instances reuse it, and every
	 * event in this class is raised through it.
	 */
	public static BA processBA;
	/**
	 * Bound to this instance's layout. It stays null until afterFirstLayout, and onResume relies
	 * on that to tell a first create from a later resume.
	 */
	BA activityBA;
    ActivityWrapper _activity;
    /**
     * Filled by addMenuItem while Activity_Create runs and read in onCreateOptionsMenu. When it is
     * null, no menu is shown.
     */
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing. The next onCreate finishes that
     * instance so only one remains, and the weak reference does not keep it in memory.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Null means the runtime has not been asked yet whether an activity_keypress handler exists.
     * The answer is cached after the first key press.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    /**
     * ORs the mostCurrent field of each listed activity module. The result is true when at least
     * one of them is between resume and pause.
     */
    public static boolean isAnyActivityVisible() {
        boolean vis = false;
vis = vis | (main.mostCurrent != null);vis = vis | (handlenotification.mostCurrent != null);vis = vis | (startmain.mostCurrent != null);vis = vis | (opengooglemaps.mostCurrent != null);vis = vis | (registerupdatescreen.mostCurrent != null);vis = vis | (stations.mostCurrent != null);vis = vis | (rss.mostCurrent != null);vis = vis | (disableringtoneoverride.mostCurrent != null);vis = vis | (showsettings.mostCurrent != null);vis = vis | (live.mostCurrent != null);
        return vis;}

		/**
		 * The first instance in a process builds processBA from the application context, loads its
		 * handler subs and sets the layout scale from the display density. Later instances reuse
		 * it.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.main");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
             
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // The activity stays marked paused until afterFirstLayout or ResumeMessage clears the
        // flag.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// requestFeature has to run before setContentView, otherwise Android throws.
		if (!includeTitle) {
        	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
		
        // Drops the reference to the previous instance's context until afterFirstLayout sets the
        // new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The starter helper receives wl. When it returns true, this method also posts wl to run
        // after 5 ms.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls on the main handler every 5 ms until the layout reports a nonzero width, then calls
	 * afterFirstLayout once. It stops without doing anything if layout was already handled or no
	 * instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured pixel size into the layout params, so the layout keeps these
			// dimensions from here on.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the per-instance context and wrapper, runs the globals, then raises Activity_Create
	 * and the first Activity_Resume itself. It returns early if another instance became current
	 * during the wait.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
        activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.main");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Restarts view id numbering for the views this instance loads.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Shell mode only: SHELL is raised on the first create, and CREATE hands the new contexts
        // over before the wrapper is rebound.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals must come first (they run once), then the per-instance globals, because
        // Activity_Create uses fields from both.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Checked again after Activity_Create. If another instance became current in the meantime,
		// this one does not raise resume.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later, invalidateOptionsMenu is called through reflection so the menu is
        // rebuilt with the items Activity_Create added. A failure is only logged.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Creates the list on first use. Items keep their call order, which becomes the menu order,
	 * and duplicate titles are added twice.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action-bar home button is enabled through reflection only when an
            // activity_actionbarhomeclick handler exists. Any exception is logged and menu
            // building continues.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        // A hook that returns true has built the menu itself, so the stored items are skipped.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		// Each item gets its title, an optional icon and, on API 11 and later, optional action-bar
		// placement. Its click raises the lowercased event name plus "_click": for example, "Help"
		// becomes help_click, which _help_click handles.
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
					try {
                        if (bmi.addToBar) {
				            android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // Only this item id raises activity_actionbarhomeclick. Every other item goes to the default
    // handling.
    if (item.getItemId() == 16908332) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Returns true whatever the hook does, so the menu is always shown.
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only when a handler for it exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Stores the lowercased event name. The item title is passed as the sender, and _help_click
	 * uses that sender to tell the two menu entries apart.
	 */
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
	@Override
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		// A keyup handler returning null or true consumes the key. Only false lets the default
		// handling run.
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Raises activity_keypress. A null or true result consumes the key, and false on Back finishes
	 * the activity here. For example, _activity_keypress returns False for Back after calling
	 * Finish, so Back still closes the screen.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true)
				return true;
			else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
			
		}
		
	}
    @Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Replaces the stored intent so GetStartingIntent returns the newest one, which
		// _activity_resume compares with _previntent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        mostCurrent = null;

        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clears the stored instance so a later onCreate has nothing to finish.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posted rather than run now, so the resume event fires after onResume returns.
        	// ResumeMessage then checks that this instance is still current.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly, so a queued message does not keep it in memory. It does nothing
     * if the activity paused or another instance became current before it ran.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (main.mostCurrent == null || main.mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (main) Resume **");
		    if (main.mostCurrent != null)
		        processBA.raiseEvent(main.mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// Passes the result to processBA for delivery. The hook receives only the two codes, not
		// the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals event, which runs _globals and gives the new instance fresh view and
	 * helper objects.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Raises one activity_permissionresult event per permission. The two arrays are read at
        // the same index, and an empty request raises nothing.
        for (int i = 0; i < permissions.length; i++) {
            // a result of 0 means the permission was granted
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

public static String _deviceboardpassword = "";
public static String _boardurl = "";
public static String _senderid = "";
public static String _username = "";
public static de.amberhome.objects.preferenceactivity.PreferenceManager _manager = null;
public static anywheresoftware.b4a.phone.Phone.PhoneIntents _web = null;
public static anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
public static String _helpstring = "";
/**
 * Scratch time value that _daysdiff, _notifywhenactive and both list builders overwrite. It holds
 * no value that lasts between calls.
 */
public static long _now = 0L;
/**
 * Milliseconds read from the LastServerTimeStamp setting. When it is more than 14 days before
 * today, a new registration is triggered.
 */
public static long _lastservertimestamp = 0L;
public static uk.co.martinpearman.b4a.location.GeocoderWrapper _geocoder1 = null;
/**
 * Set to the raw address before geocoding. _geocoder1_geocodedone replaces it when a result has
 * address lines, then copies it.
 */
public static String _lastcopytoclipaddress = "";
/**
 * Milliseconds taken from the NotifyTimeStamp setting. They are compared against the time of day
 * rebuilt in _notifywhenactive.
 */
public static long _notifytimestamp = 0L;
public static String _notifytext = "";
/**
 * Shared by _daysdiff and _notifywhenactive. Each one resets it before use.
 */
public static long _elapsed = 0L;
public static long _timenow = 0L;
public static anywheresoftware.b4a.objects.Timer _clearnotificationtimer = null;
public static anywheresoftware.b4a.objects.Timer _unlocktimer = null;
public static anywheresoftware.b4a.objects.Timer _movinglisttimer = null;
public static String _header = "";
/**
 * True for one second after a refresh that jumps to the top of the list. The MovingListTimer tick
 * sets it back to false.
 */
public static boolean _movinglist = false;
/**
 * Each entry is one alert line, newest first: the first NotificationCount entries are flagged as
 * new. It is trimmed to 250 on create and stored in msgLogList.txt.
 */
public static anywheresoftware.b4a.objects.collections.List _msgloglist = null;
/**
 * One-shot 500 ms timer that appends the next batch of rows after _refreshdata.
 */
public static anywheresoftware.b4a.objects.Timer _loadtimer = null;
public static String _defaulturi = "";
/**
 * The starting intent last handled by _activity_resume. A different intent resets the notification
 * counters.
 */
public static anywheresoftware.b4a.objects.IntentWrapper _previntent = null;
/**
 * Instance fields are replaced on every create by _globals, so they belong to the current screen
 * only.
 */
public anywheresoftware.b4a.keywords.Common __c = null;
public miralin.b4a.km911alert.customlistview _customview1 = null;
public miralin.b4a.km911alert.clsactionbar _ab = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlab = null;
public anywheresoftware.b4a.objects.ConcreteViewWrapper _lasttab = null;
public anywheresoftware.b4a.objects.ButtonWrapper _button1 = null;
public anywheresoftware.b4a.objects.ButtonWrapper _button2 = null;
public b4a.util.BClipboard _clipboard = null;
public miralin.b4a.km911alert.ctoast _myt = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public miralin.b4a.km911alert.pushservice _pushservice = null;
public miralin.b4a.km911alert.firebasemessaging _firebasemessaging = null;
public miralin.b4a.km911alert.handlenotification _handlenotification = null;
public miralin.b4a.km911alert.handleaction _handleaction = null;
public miralin.b4a.km911alert.deletenotification _deletenotification = null;
public miralin.b4a.km911alert.startmain _startmain = null;
public miralin.b4a.km911alert.opengooglemaps _opengooglemaps = null;
public miralin.b4a.km911alert.starter _starter = null;
public miralin.b4a.km911alert.registerupdatescreen _registerupdatescreen = null;
public miralin.b4a.km911alert.stations _stations = null;
public miralin.b4a.km911alert.rss _rss = null;
public miralin.b4a.km911alert.disableringtoneoverride _disableringtoneoverride = null;
public miralin.b4a.km911alert.showsettings _showsettings = null;
public miralin.b4a.km911alert.live _live = null;
public miralin.b4a.km911alert.httputils2servicemod _httputils2servicemod = null;
public miralin.b4a.km911alert.statemanager _statemanager = null;
/**
 * Loads the layout and the action bar, then, once per process, handles registration, the upgrade
 * steps, defaults, the log file and the override notification. On every create it trims the log,
 * sets the orientation flag and refreshes the list.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
String _versioncode = "";
int _oldcode = 0;
anywheresoftware.b4a.phone.RingtoneManagerWrapper _ring = null;
anywheresoftware.b4a.objects.collections.List _buttons = null;
String _appfolder = "";
String _s = "";
String[] _lines = null;
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
mostCurrent._activity.LoadLayout("main",mostCurrent.activityBA);
// Both menu items use the event name Help, so they both land in _help_click. That handler tells
// them apart by their titles, "Settings" and "Help!".
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"Help");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Help!"),"Help");
_initcontrols();
if (mostCurrent._statemanager._restorestate(mostCurrent.activityBA,mostCurrent._activity,"Main",(int) (0))==anywheresoftware.b4a.keywords.Common.False) {
 };
// CallSubDelayed lets pushservice download the station list after this event returns, not during
// it.
if (_firsttime) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._pushservice.getObject()),"DownloadStationList");
_username = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"username","");
if (_username.length()==0) { 
// A random UUID becomes the user name in upper case, for example
// 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567-E89B-12D3-A456-426614174000, and
// registration follows.
_username = _getuniquekey();
_username = _username.toUpperCase();
_register();
 };
_versioncode = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"appversioncode","");
// A stored code such as "12" parses to 12. An empty or non-numeric value gives 0, so the upgrade
// block runs whenever the installed version code differs from that.
if (anywheresoftware.b4a.keywords.Common.IsNumber(_versioncode)) { 
_oldcode = (int) (Double.parseDouble(_versioncode));
 }else {
_oldcode = (int) (0);
 };
// the installed version differs from the one stored at the last run
if (_pm.GetVersionCode("miralin.b4a.km911alert")!=_oldcode) { 
_ring = new anywheresoftware.b4a.phone.RingtoneManagerWrapper();
_buttons = new anywheresoftware.b4a.objects.collections.List();
_appfolder = new anywheresoftware.b4a.objects.RuntimePermissions().GetSafeDirDefaultExternal("shared");
_buttons.Initialize();
_buttons.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"3Beeps.mp3","FM 13.mp3","HAZMAT.mp3","LFD Asst. Chief.mp3","LFD Chief.mp3","LFD Comr..mp3","LFD Dpty. Comr..mp3","LFD Officer.mp3","LFD Recall.mp3","LFD Rescue.mp3","LFD.mp3","MinitorStandard.mp3","MinitorContinuous.mp3","MinitorTone1.mp3","MinitorTone2.mp3","MinitorTone3.mp3","MinitorTone4.mp3","QRS 33.mp3","Sta 1.mp3","Sta 10.mp3","Sta 11.mp3","Sta 12.mp3","Sta 14.mp3","Sta 2.mp3","Sta 25.mp3","Sta 28.mp3","Sta 29.mp3","Sta 3.mp3","Sta 30.mp3","Sta 31.mp3","Sta 32.mp3","Sta 33.mp3","Sta 34.mp3","Sta 35.mp3","Sta 36.mp3","Sta 37.mp3","Sta 38.mp3","Sta 39.mp3","Sta 40.mp3","Sta 41.mp3","Sta 42.mp3","Sta 43.mp3","Sta 46.mp3","Sta 47.mp3","Sta 48.mp3","Sta 5.mp3","Sta 58.mp3","Sta 6.mp3","Sta 7.mp3","Sta 8.mp3","Sta 9.mp3"}));
// copy the bundled alert tones into the shared folder
{
// Loops over every listed tone. Existing files are left alone and only missing ones are copied
// from the assets. A failed copy is recorded and skipped, so the remaining tones are still copied.
final int limit28 = _buttons.getSize()-1;
for (int index28 = 0; index28 <= limit28; index28++){
_s = BA.ObjectToString(_buttons.Get(index28));
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_appfolder,_s))) { 
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_s,_appfolder,_s);
// Copying the first tone clears the stored default URI.
if ((_s).equals("3Beeps.mp3")) { 
_defaulturi = "";};
 } 
       catch (Exception e55) {
			processBA.setLastException(e55);
 };
 };
 }
};
// Runs only when preferences already exist, which means an upgrade rather than a fresh install. A
// stored "0.7.1" sets check3 and check4 on and check5 off, and "0.7.5" turns off only check5.
if (_manager.GetAll().getSize()!=0) { 
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"appversion","")).equals("0.7.1")) { 
_manager.SetBoolean("check3",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check4",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check5",anywheresoftware.b4a.keywords.Common.False);
 }else if((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"appversion","")).equals("0.7.5")) { 
_manager.SetBoolean("check5",anywheresoftware.b4a.keywords.Common.False);
 };
// Any earlier version code below 9, including the 0 used when none was stored, turns off check6.
if (_oldcode<9) { 
_manager.SetBoolean("check6",anywheresoftware.b4a.keywords.Common.False);
 };
java.util.Arrays.fill(new String[(int) (0)],"");
// A log stored in the settings as one newline-joined string is moved to msgLogList.txt. The
// setting is then emptied so the move happens only once.
_s = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"msgLog","");
// move the log kept in the settings into its own file
if (_s.length()>2) { 
_lines = anywheresoftware.b4a.keywords.Common.Regex.Split("\n",_s);
_msgloglist.Initialize();
_msgloglist.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(_lines));
anywheresoftware.b4a.keywords.Common.File.WriteList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"msgLogList.txt",_msgloglist);
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"msgLog","");
 };
// Registers again after an upgrade that found existing preferences.
_register();
 };
 };
// Empty preferences get the defaults. This runs after the upgrade block, so a fresh install skips
// the migrations above.
if (_manager.GetAll().getSize()==0) { 
_setdefaults();
 };
// The default "0" gives a timestamp of 0. Days since then far exceed 14, so a device with no
// stored timestamp always registers.
_lastservertimestamp = (long)(Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"LastServerTimeStamp",BA.NumberToString(0))));
if (Double.parseDouble(_daysdiff(BA.NumberToString(_lastservertimestamp)))>14) { 
_register();};
// Loaded from the file unless the migration already filled the list. If the read fails, for
// example because the file is missing, the list starts empty.
if (anywheresoftware.b4a.keywords.Common.Not(_msgloglist.IsInitialized())) { 
try {
_msgloglist = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"msgLogList.txt");
 } 
       catch (Exception e96) {
			processBA.setLastException(e96);
_msgloglist.Initialize();
 };
 };
// The setting is compared as text with the string form of True. When it matches, a silent ongoing
// notification with id 99 is posted, and tapping it starts the DisableRingtoneOverride module.
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"GlobalOverRideEnabled",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False))).equals(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True))) { 
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize();
_n.setIcon("override");
_n.setSound(anywheresoftware.b4a.keywords.Common.False);
_n.setLight(anywheresoftware.b4a.keywords.Common.False);
_n.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_n.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("KM-911-Alert"),BA.ObjectToCharSequence("Ringer volume override is enabled! To disable, tap here."),"DisableRingtoneOverride");
_n.Notify((int) (99));
 };
 };
// Set up on every create with a 500 ms interval but left disabled. _refreshdata enables it.
_loadtimer.Initialize(processBA,"LoadTimer",(long) (500));
// keep at most 250 log entries
if (_msgloglist.getSize()>250) { 
// Removes entries from the end down to index 250. For example, 300 entries lose indexes 299 to
// 250, leaving 250. Only the list in memory is trimmed here.
for (int _idx = _msgloglist.getSize()-1; _idx >= 250; _idx--) {
_msgloglist.RemoveAt(_idx);
 }
 };
// A width smaller than the height counts as portrait. A square screen counts as landscape.
if (mostCurrent._activity.getWidth()<mostCurrent._activity.getHeight()) { 
mostCurrent._customview1._landscape = anywheresoftware.b4a.keywords.Common.False;
 }else {
mostCurrent._customview1._landscape = anywheresoftware.b4a.keywords.Common.True;
 };
_refreshdata();
return "";
}
/**
 * Back clears the pending flag and count, closes the toast, cancels notification 1 and finishes.
 * Returning False lets other keys fall through to default handling.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._pushservice._notification.Cancel((int) (1));
mostCurrent._activity.Finish();
 };
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Removes the lock-screen window flags, then saves the view state and settings so the next create
 * can restore them.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_unsetshowwhenlocked();
mostCurrent._statemanager._savestate(mostCurrent.activityBA,mostCurrent._activity,"Main");
mostCurrent._statemanager._savesettings(mostCurrent.activityBA);
return "";
}
public static String  _activity_resume() throws Exception{
String _action = "";
// A starting intent that differs from the last one handled resets the counters and cancels
// notification 1. Repeated resumes with the same intent skip this block.
if ((mostCurrent._activity.GetStartingIntent()).equals(_previntent) == false) { 
_previntent = mostCurrent._activity.GetStartingIntent();
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._savesettings(mostCurrent.activityBA);
mostCurrent._pushservice._notification.Cancel((int) (1));
// an intent carrying a link opens the map
_action = _previntent.getAction();
// CallSubDelayed2 hands the link to handleaction's OpenGoogleMaps after this event returns.
if (_action.contains("http")) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._handleaction.getObject()),"OpenGoogleMaps",(Object)(_action));
 };
 };
// The lock-screen flags are set, and UnlockTimer is stopped, re-initialized and started, so the
// flags are removed 25 seconds after the latest resume.
_setshowwhenlocked();
_unlocktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_unlocktimer.Initialize(processBA,"UnlockTimer",(long) (25000));
_unlocktimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Writes the help text and a line with the app id and version into the preference keys edit1 and
// edit2.
_manager.SetString("edit1",_helpstring);
_manager.SetString("edit2","App ID = "+mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"username","Not Registered")+"\n"+"App Ver = "+_pm.GetVersionName("miralin.b4a.km911alert"));
// The list is rebuilt unless all three hold: RefreshNeeded is "no", the count is the same as at
// the last refresh, and the last refresh was today. A refresh at 23:00 followed by a resume at
// 00:05 fails the date test and rebuilds.
if ((mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"RefreshNeeded")).equals("no")) { 
if ((mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"PrevNotificationCount")).equals(mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"NotificationCount"))) { 
if ((mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"LastRefreshDate")).equals(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())))) == false) { 
_refreshdata();
 };
 }else {
_refreshdata();
 };
 }else {
_refreshdata();
 };
mostCurrent._button1.setText(BA.ObjectToCharSequence("Log Clear"));
mostCurrent._button2.setText(BA.ObjectToCharSequence("Log Read"));
// Runs after the refresh, so the toast appears over the updated list.
_notifywhenactive();
return "";
}
/**
 * Clears the log in memory and deletes its file, resets the notification state, then rebuilds the
 * list, which shows the empty-log placeholder.
 */
public static String  _button1_click() throws Exception{
_msgloglist.Clear();
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"msgLogList.txt");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._pushservice._notification.Cancel((int) (1));
_refreshdata();
return "";
}
/**
 * Resets the notification state and rebuilds the list without touching the log.
 */
public static String  _button2_click() throws Exception{
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._pushservice._notification.Cancel((int) (1));
_refreshdata();
return "";
}
/**
 * Shows the help text in a modal message box.
 */
public static String  _button3_click() throws Exception{
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence(_helpstring),BA.ObjectToCharSequence("KM911Alert Help"),mostCurrent.activityBA);
return "";
}
/**
 * Shrinks the list text by 2 and saves it as FontSize, which _refreshdata reads back. For example,
 * the default 20 becomes 18.
 */
public static String  _button4_click() throws Exception{
mostCurrent._customview1._defaulttextsize = mostCurrent._customview1._defaulttextsize-2;
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"FontSize",BA.NumberToString(mostCurrent._customview1._defaulttextsize));
_refreshdata();
return "";
}
/**
 * Grows the list text by 2 and saves it the same way. For example, 20 becomes 22.
 */
public static String  _button5_click() throws Exception{
mostCurrent._customview1._defaulttextsize = mostCurrent._customview1._defaulttextsize+2;
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"FontSize",BA.NumberToString(mostCurrent._customview1._defaulttextsize));
_refreshdata();
return "";
}
/**
 * Acts only when the stored count is not "0". It then clears the pending flag, closes the toast
 * and cancels notification 1.
 */
public static String  _clearnotifcount() throws Exception{
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0))).equals(BA.NumberToString(0))==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._pushservice._notification.Cancel((int) (1));
 };
return "";
}
/**
 * A one-shot tick: it disables itself, then cancels notification 1 only when no alert is pending.
 */
public static String  _clearnotificationtimer_tick() throws Exception{
_clearnotificationtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False")).equals("False")) { 
mostCurrent._pushservice._notification.Cancel((int) (1));
 };
return "";
}
/**
 * Appends the next batch after the rows already shown, parsing each entry the same way
 * _refreshdata does.
 */
public static String  _customview1_additems() throws Exception{
String[] _amsgparts = null;
String _dispatchtxt = "";
String _splitter = "";
String _begindispatch = "";
String _date = "";
String _today = "";
String _title = "";
String _notificationcount = "";
boolean _isnew = false;
int _i = 0;
_amsgparts = new String[(int) (3)];
java.util.Arrays.fill(_amsgparts,"");
_notificationcount = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
_isnew = false;
// load the next batch of up to 26 entries after those already shown
{
// The loop runs from the current row count to min(count + 25, log size − 1). With 26 rows and 100
// entries it adds indexes 26 to 51. When every entry is already shown, the loop does not run.
final double step306 = 1;
final double limit306 = anywheresoftware.b4a.keywords.Common.Min((mostCurrent._customview1._getsize())+25,_msgloglist.getSize()-1);
_i = (int) (mostCurrent._customview1._getsize()) ;
for (;_i <= limit306 ;_i += step306 ) {
// the entry text is followed by the map data after "\*/"
_amsgparts = anywheresoftware.b4a.keywords.Common.Regex.Split("\\\\\\*\\/",BA.ObjectToString(_msgloglist.Get(_i)));
// The index of "@" splits the title from the dispatch text. Below 6, including -1 when there is no
// "@", the title becomes "Unknown" and the whole text is kept.
_splitter = BA.NumberToString(_amsgparts[(int) (0)].indexOf("@"));
if ((double)(Double.parseDouble(_splitter))>=6) { 
// For "ENG1-03/14@12:30 Structure fire", the "@" is at 10. The title is the first 16 characters,
// "ENG1-03/14@12:30". One character is skipped, and the dispatch text is "Structure fire".
_begindispatch = BA.NumberToString((double)(Double.parseDouble(_splitter))+7);
_dispatchtxt = _amsgparts[(int) (0)].substring((int)(Double.parseDouble(_begindispatch)));
_title = _amsgparts[(int) (0)].substring((int) (0),(int) (Double.parseDouble(_begindispatch)-1));
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_today = anywheresoftware.b4a.keywords.Common.DateTime.Date(_now).substring((int) (0),(int) (5));
// the date just before the "@"; dropped from the title when it is today
_date = _amsgparts[(int) (0)].substring((int) ((double)(Double.parseDouble(_splitter))-5),(int) ((double)(Double.parseDouble(_splitter))));
// The date is "03/14". If today's date string starts with it, the title becomes "ENG1@12:30".
// Otherwise the dash is spaced out, giving "ENG1 - 03/14@12:30".
if ((_date).equals(_today)) { 
_title = _title.replace("-"+_date,"");};
if ((_date).equals(_today)==anywheresoftware.b4a.keywords.Common.False) { 
_title = _title.replace("-"," - ");};
 }else {
_title = "Unknown";
_dispatchtxt = _amsgparts[(int) (0)];
 };
// An entry is new when its 1-based position is within NotificationCount. A count of 3 marks
// indexes 0, 1 and 2.
if (_i+1<=Double.parseDouble(_notificationcount)) { 
_isnew = anywheresoftware.b4a.keywords.Common.True;}
else {
_isnew = anywheresoftware.b4a.keywords.Common.False;};
if (_amsgparts.length>1) { 
mostCurrent._customview1._addtextitem(_title,_dispatchtxt,_dispatchtxt+"\\*/"+_amsgparts[(int) (1)],_isnew);
 }else {
mostCurrent._customview1._addtextitem(_title,_dispatchtxt,_dispatchtxt,_isnew);
 };
 }
};
return "";
}
/**
 * Clears the notification count, then offers actions for the tapped entry. A numeric value, such
 * as the empty-log placeholder's 1, only shows a message.
 */
public static String  _customview1_itemclick(int _position,Object _value) throws Exception{
anywheresoftware.b4a.objects.collections.List _oListChoices = null;
String[] _amsgparts = null;
String[] _parts = null;
com.maximus.id.id _out = null;
int _btn = 0;
anywheresoftware.b4a.objects.StringUtils _su = null;
_clearnotifcount();
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_value))) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("No valid address to map."),BA.ObjectToCharSequence("KM911Alert"),mostCurrent.activityBA);
 }else {
java.util.Arrays.fill(new String[(int) (0)],"");
_oListChoices = new anywheresoftware.b4a.objects.collections.List();
_out = new com.maximus.id.id();
_amsgparts = new String[(int) (3)];
java.util.Arrays.fill(_amsgparts,"");
_amsgparts = anywheresoftware.b4a.keywords.Common.Regex.Split("\\\\\\*\\/",BA.ObjectToString(_value));
if (_amsgparts.length>1) { 
// map data: link and street address separated by "/*\"
_parts = anywheresoftware.b4a.keywords.Common.Regex.Split("\\/\\*\\\\",_amsgparts[(int) (1)]);
// Needs both a link and an address to offer the four choices. If the map data holds only one
// piece, nothing is shown.
if (_parts.length>1) { 
_oListChoices.Initialize();
_oListChoices.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Map it - Google Maps","Map it - Bing Maps","Copy Address","Copy Dispatch Text"}));
_btn = 0;
_btn = _out.InputList1(_oListChoices,_amsgparts[(int) (0)],mostCurrent.activityBA);
// The index follows the list order: 0 opens the stored link, 1 opens a map search for the UTF-8
// URL-encoded address, 2 geocodes and 3 copies the text. Any other result, such as a cancel, does
// nothing.
switch (_btn) {
case 0:
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_web.OpenBrowser(_parts[(int) (0)])));
 break;
case 1:
_su = new anywheresoftware.b4a.objects.StringUtils();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_web.OpenBrowser("http://www.bing.com/maps/default.aspx?where1="+_su.EncodeUrl(_parts[(int) (1)],"UTF8")+"&lvl=18&style=b")));
 break;
case 2:
// the address is copied once the geocoder has completed it
_lastcopytoclipaddress = _parts[(int) (1)];
// The geocoder is initialized on first use only. It asks for at most one result, which arrives in
// Geocoder1_GeocodeDone.
if (_geocoder1.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_geocoder1.Initialize(processBA,"Geocoder1");
 };
_geocoder1.GetFromLocationName(processBA,_parts[(int) (1)],(int) (1),anywheresoftware.b4a.keywords.Common.Null);
 break;
case 3:
mostCurrent._clipboard.clrText(mostCurrent.activityBA);
mostCurrent._clipboard.setText(mostCurrent.activityBA,_amsgparts[(int) (0)]);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Copied: "+_amsgparts[(int) (0)]),anywheresoftware.b4a.keywords.Common.False);
 break;
}
;
 };
 }else {
// Entries without map data can only have their text copied.
_oListChoices.Initialize();
_oListChoices.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Copy Dispatch Text"}));
_btn = _out.InputList1(_oListChoices,_amsgparts[(int) (0)],mostCurrent.activityBA);
if (_btn==0) { 
mostCurrent._clipboard.clrText(mostCurrent.activityBA);
mostCurrent._clipboard.setText(mostCurrent.activityBA,_amsgparts[(int) (0)]);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Copied: "+_amsgparts[(int) (0)]),anywheresoftware.b4a.keywords.Common.False);
 };
 };
 };
return "";
}
/**
 * Gets whole days from a millisecond timestamp to the start of today. The time of day is ignored,
 * and a timestamp later today gives a negative value.
 */
public static String  _daysdiff(String _ts) throws Exception{
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// whole days from the given timestamp to the start of today
_elapsed = (long) ((double)(Double.parseDouble(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)))))-(double)(Double.parseDouble(_ts)));
// Converts milliseconds to rounded seconds, then floors to hours and then to days. A timestamp
// exactly 15 days before today's midnight gives 1,296,000,000 ms, which is 1,296,000 s, 360 h and
// 15 days.
return BA.NumberToString((int) (anywheresoftware.b4a.keywords.Common.Floor((int) (anywheresoftware.b4a.keywords.Common.Floor((int) (anywheresoftware.b4a.keywords.Common.Round(_elapsed/(double)1000))/(double)3600))/(double)24)));
}
/**
 * Clears the notification count, then opens the rss activity.
 */
public static String  _dispatchlog(miralin.b4a.km911alert.clsactionbar _actionbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _title) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._rss.getObject()));
return "";
}
/**
 * Each result that has address lines overwrites the text as "street, city, PA postcode", so the
 * last such result wins. The copy and toast always happen, and the error argument is not read.
 * With no usable result, the raw address stored by _customview1_itemclick is copied.
 */
public static String  _geocoder1_geocodedone(uk.co.martinpearman.b4a.location.AddressWrapper[] _address,Object _error) throws Exception{
uk.co.martinpearman.b4a.location.AddressWrapper _ad = null;
int _i2 = 0;
uk.co.martinpearman.b4a.location.AddressWrapper _a = null;
String _street = "";
String _city = "";
String _postcode = "";
if (_address.length>0) { 
_ad = new uk.co.martinpearman.b4a.location.AddressWrapper();
{
final int step2 = 1;
final int limit2 = (int) (_address.length-1);
_i2 = (int) (0) ;
for (;_i2 <= limit2 ;_i2 = _i2 + step2 ) {
_a = _address[_i2];
if (_a.getAddressLines().getSize()>0) { 
_city = _a.getLocality();
_postcode = _a.getPostalCode();
_street = BA.ObjectToString(_a.getAddressLines().Get((int) (0)));
_lastcopytoclipaddress = _street+", "+_city+", PA "+_postcode;
 };
 }
};
 };
mostCurrent._clipboard.clrText(mostCurrent.activityBA);
mostCurrent._clipboard.setText(mostCurrent.activityBA,_lastcopytoclipaddress);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Copied: "+_lastcopytoclipaddress),anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Uses Build.SERIAL on API 9 and later. On older versions, or when the serial is shorter than 9
 * characters, it reads "__id" from internal storage. If that file is missing, a random number from
 * the given range is written to it once and reused.
 */
public static String  _getdeviceid() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
String _ud = "";
int _sdkver = 0;
int _uid = 0;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_ud = "";
_sdkver = (int) (BA.ObjectToNumber(_r.GetStaticField("android.os.Build$VERSION","SDK_INT")));
_uid = 0;
if (_sdkver>=9) { 
_ud = BA.ObjectToString(_r.GetStaticField("android.os.Build","SERIAL"));
 };
// fall back to a random id kept in internal storage
if (_sdkver<9 || _ud.length()<9) { 
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"__id")) { 
_ud = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"__id");
 }else {
_uid = anywheresoftware.b4a.keywords.Common.Rnd((int) (268435456),(int) (2147483647));
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"__id",BA.NumberToString(_uid));
_ud = BA.NumberToString(_uid);
 };
 };
return _ud;
}
/**
 * Reads the package name through reflection from the runtime's static field.
 */
public static String  _getpackagename() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
return BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"));
}
/**
 * Calls UUID.randomUUID through reflection and returns its 36-character text form.
 */
public static String  _getuniquekey() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_r.RunStaticMethod("java.util.UUID","randomUUID",(Object[])(anywheresoftware.b4a.keywords.Common.Null),(String[])(anywheresoftware.b4a.keywords.Common.Null)));
return BA.ObjectToString(_r.RunMethod("toString"));
}
/**
 * Runs on every create through initializeGlobals, so each instance gets new wrappers rather than
 * an earlier instance's views.
 */
public static String  _globals() throws Exception{
mostCurrent._customview1 = new miralin.b4a.km911alert.customlistview();
mostCurrent._ab = new miralin.b4a.km911alert.clsactionbar();
mostCurrent._pnlab = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._lasttab = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
mostCurrent._button1 = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._button2 = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._clipboard = new b4a.util.BClipboard();
mostCurrent._myt = new miralin.b4a.km911alert.ctoast();
return "";
}
/**
 * The sender is the menu title. "Options" maps to 0 and has no case, "Settings" maps to 1 and
 * opens the settings activity, and "Help!" maps to 2 and shows the help. A title not in the list
 * gives -1 and does nothing.
 */
public static String  _help_click() throws Exception{
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA),"Options","Settings","Help!")) {
case 1:
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._showsettings.getObject()));
 break;
case 2:
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence(_helpstring),BA.ObjectToCharSequence("KM911Alert Help"),mostCurrent.activityBA);
 break;
}
;
return "";
}
/**
 * Handles the action bar's home button with the same reset as button 2, then rebuilds the list.
 */
public static String  _home_click(miralin.b4a.km911alert.clsactionbar _actionbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _title) throws Exception{
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._pushservice._notification.Cancel((int) (1));
_refreshdata();
return "";
}
/**
 * The event names given to _addbutton must match sub names in this class: Home_Click,
 * Stations_Click, DispatchLog, LiveWatch, Settings_Click.
 */
public static String  _initcontrols() throws Exception{
anywheresoftware.b4a.objects.ConcreteViewWrapper _ct = null;
// The bar is built inside _pnlab at that panel's current height. Its button events go to this
// class.
mostCurrent._ab._initialize(mostCurrent.activityBA,mostCurrent._pnlab,anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True,mostCurrent._pnlab.getHeight(),getObject());
mostCurrent._ab._title.setText(BA.ObjectToCharSequence(""));
mostCurrent._ab._removeallbuttons();
mostCurrent._ab._aspanel().setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._pnlab.setTop((int) (0));
mostCurrent._ab._seticonaswideastext(anywheresoftware.b4a.keywords.Common.False);
_ct = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
// The home button gets an empty caption here, and setText labels it "Alert Log" in yellow. The
// other buttons are labelled in white.
_ct = mostCurrent._ab._addbutton((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"home.png").getObject()),"",(byte) (2),(short) (1),"Home_Click","");
mostCurrent._ab._settext(_ct,"Alert Log",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
_ct = mostCurrent._ab._addbutton((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"stations.png").getObject()),"Stations",(byte) (2),(short) (2),"Stations_Click","");
mostCurrent._ab._settext(_ct,"Stations",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
_ct = mostCurrent._ab._addbutton((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"page.png").getObject()),"Call Log",(byte) (2),(short) (3),"DispatchLog","");
mostCurrent._ab._settext(_ct,"Call Log",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
_ct = mostCurrent._ab._addbutton((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"live.png").getObject()),"Live",(byte) (2),(short) (5),"LiveWatch","");
mostCurrent._ab._settext(_ct,"Live",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
_ct = mostCurrent._ab._addbutton((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"settings.png").getObject()),"Settings",(byte) (2),(short) (4),"Settings_Click","");
mostCurrent._ab._settext(_ct,"Settings",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
// All buttons get the same width, and a divider of 2 dip is converted to pixels for this screen.
mostCurrent._ab._samewidthforall(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._ab._setdividerwidth((byte)(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
return "";
}
/**
 * Clears the notification count, then opens the live activity.
 */
public static String  _livewatch(miralin.b4a.km911alert.clsactionbar _actionbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _title) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._live.getObject()));
return "";
}
/**
 * Adds one batch, then stops. In this class only _refreshdata enables the timer, so each refresh
 * adds one batch 500 ms later.
 */
public static String  _loadtimer_tick() throws Exception{
_customview1_additems();
_loadtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * A one-shot tick that ends the one-second moving state started by _refreshdata.
 */
public static String  _movinglisttimer_tick() throws Exception{
_movinglisttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_movinglist = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * "Now" is rebuilt from the parsed time, which holds today's date, the same way NotifyTimeStamp is
 * stored. 10*60*1000 is 600000 ms. With no stored timestamp, _elapsed stays 0, so a pending
 * notification still shows.
 */
public static String  _notifywhenactive() throws Exception{
// Loads the stored timestamp and text. A stale alert is dropped first, then a pending one is shown
// in the toast, and otherwise the screen is released and the clear timer is started.
String _notificationcount = "";
_notifytimestamp = (long)(Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_notifytext = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyText","");
_elapsed = (long) (0);
if (_notifytimestamp>0) { 
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_timenow = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now));
_elapsed = _timenow-_notifytimestamp;
// a notification older than 10 minutes is dropped
if (_elapsed>10*60*1000) { 
// For example, an alert 12 minutes old closes the toast and sets PendingNotify to False. The check
// below then takes the release branch.
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
mostCurrent._pushservice._notification.Cancel((int) (1));
 };
 };
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False")).equals("True")) { 
// The toast is rebuilt only for a recent alert with text longer than 5 characters. The header uses
// the singular only when the stored count text is exactly "1", for example "1 New Alert" against
// "3 New Alerts".
if (_elapsed<10*60*1000 && _notifytext.length()>5) { 
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._myt._initialize(mostCurrent.activityBA,mostCurrent._activity,getObject(),mostCurrent._activity.getHeight(),mostCurrent._activity.getWidth());
_notificationcount = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
if (_notificationcount.equals(BA.NumberToString(1))) { 
_header = _notificationcount+" New Alert";
 }else {
_header = _notificationcount+" New Alerts";
 };
mostCurrent._myt._toastmessageshow2("-Tap to dismiss-"+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+_header+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+_notifytext+anywheresoftware.b4a.keywords.Common.CRLF,(int) (600),(int) (25),(int) (0),"",anywheresoftware.b4a.keywords.Common.Colors.Yellow,anywheresoftware.b4a.keywords.Common.Colors.Red,(int) (18),anywheresoftware.b4a.keywords.Common.True);
 };
 }
else {
// With nothing pending, the toast is closed, the lock-screen flags are removed and
// ClearNotificationTimer is restarted. It fires once after 10 seconds.
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
_unsetshowwhenlocked();
_clearnotificationtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_clearnotificationtimer.Initialize(processBA,"ClearNotificationTimer",(long) (10000));
_clearnotificationtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Opens the given link through a browser intent.
 */
public static String  _opengooglemaps(String _link) throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_web.OpenBrowser(_link)));
return "";
}
/**
 * The flag is set before the calls run, so a failure is not retried. Any exception is wrapped in a
 * RuntimeException and rethrown.
 */
public static void initializeProcessGlobals() {
    if (processGlobalsRun == false) {
	    processGlobalsRun = true;
		try {
		        anywheresoftware.b4a.samples.httputils2.httputils2service._process_globals();
		        main._process_globals();
		        pushservice._process_globals();
		        firebasemessaging._process_globals();
		        handlenotification._process_globals();
		        handleaction._process_globals();
		        deletenotification._process_globals();
		        startmain._process_globals();
		        opengooglemaps._process_globals();
		        starter._process_globals();
		        registerupdatescreen._process_globals();
		        stations._process_globals();
		        rss._process_globals();
		        disableringtoneoverride._process_globals();
		        showsettings._process_globals();
		        live._process_globals();
		        httputils2servicemod._process_globals();
		        statemanager._process_globals();
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
/**
 * Gives every static field of this module its starting value. It runs once per process through
 * initializeProcessGlobals.
 */
public static String  _process_globals() throws Exception{
_deviceboardpassword = "";
_boardurl = "";
_senderid = "";
_deviceboardpassword = "YOUR_BOARD_PASSWORD";
_boardurl = "http://alerts.example/c2dm_board.au3";
_senderid = "YOUR_SENDER_ID";
_username = "";
_manager = new de.amberhome.objects.preferenceactivity.PreferenceManager();
_web = new anywheresoftware.b4a.phone.Phone.PhoneIntents();
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
_helpstring = "To receive alerts/notifications, make selections under the 'Stations' tab.\n\nClick on an alert on the main screen or in the dispatch log to view a map or copy the street address.\n\nSupport email is: support@mail.example";
_now = (long) (0);
_lastservertimestamp = (long) (0);
_geocoder1 = new uk.co.martinpearman.b4a.location.GeocoderWrapper();
_lastcopytoclipaddress = "";
_notifytimestamp = 0L;
_notifytext = "";
_elapsed = 0L;
_timenow = 0L;
_clearnotificationtimer = new anywheresoftware.b4a.objects.Timer();
_unlocktimer = new anywheresoftware.b4a.objects.Timer();
_movinglisttimer = new anywheresoftware.b4a.objects.Timer();
_header = "";
_movinglist = anywheresoftware.b4a.keywords.Common.False;
_msgloglist = new anywheresoftware.b4a.objects.collections.List();
_loadtimer = new anywheresoftware.b4a.objects.Timer();
_defaulturi = "";
_previntent = new anywheresoftware.b4a.objects.IntentWrapper();
return "";
}
/**
 * Rebuilds the list from the start, using the saved font size (default 20). It shows up to 26
 * entries, then enables LoadTimer for the next batch.
 */
public static String  _refreshdata() throws Exception{
int _f = 0;
int _i = 0;
String[] _amsgparts = null;
String _dispatchtxt = "";
String _splitter = "";
String _date = "";
String _today = "";
String _begindispatch = "";
String _title = "";
String _notificationcount = "";
boolean _isnew = false;
_amsgparts = new String[(int) (3)];
java.util.Arrays.fill(_amsgparts,"");
_notificationcount = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
mostCurrent._customview1._defaulttextsize = (int)(Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"FontSize",BA.NumberToString(20))));
mostCurrent._customview1._clear();
_isnew = false;
_f = 0;
// only the first 26 entries are shown now, LoadTimer adds more
if (_msgloglist.getSize()-1>25) { 
// For example, 100 entries give indexes 0 to 25, and 10 entries give 0 to 9.
_f = (int) (25);
 }else {
_f = (int) (_msgloglist.getSize()-1);
 };
if (_msgloglist.getSize()>0) { 
{
final double step651 = 1;
final double limit651 = _f;
_i = (int) (0) ;
for (;_i <= limit651 ;_i += step651 ) {
// the entry text is followed by the map data after "\*/"
_amsgparts = anywheresoftware.b4a.keywords.Common.Regex.Split("\\\\\\*\\/",BA.ObjectToString(_msgloglist.Get(_i)));
// The parsing matches _customview1_additems: the "@" position sets the title and dispatch text,
// and the date before it is compared with today.
_splitter = BA.NumberToString(_amsgparts[(int) (0)].indexOf("@"));
if ((double)(Double.parseDouble(_splitter))>=6) { 
_begindispatch = BA.NumberToString((double)(Double.parseDouble(_splitter))+7);
_dispatchtxt = _amsgparts[(int) (0)].substring((int)(Double.parseDouble(_begindispatch)));
_title = _amsgparts[(int) (0)].substring((int) (0),(int) (Double.parseDouble(_begindispatch)-1));
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_today = anywheresoftware.b4a.keywords.Common.DateTime.Date(_now).substring((int) (0),(int) (5));
// the date just before the "@"; dropped from the title when it is today
_date = _amsgparts[(int) (0)].substring((int) ((double)(Double.parseDouble(_splitter))-5),(int) ((double)(Double.parseDouble(_splitter))));
if ((_date).equals(_today)) { 
_title = _title.replace("-"+_date,"");};
if ((_date).equals(_today)==anywheresoftware.b4a.keywords.Common.False) { 
_title = _title.replace("-"," - ");};
 }else {
_title = "Unknown";
_dispatchtxt = _amsgparts[(int) (0)];
 };
if (_i+1<=Double.parseDouble(_notificationcount)) { 
_isnew = anywheresoftware.b4a.keywords.Common.True;}
else {
_isnew = anywheresoftware.b4a.keywords.Common.False;};
if (_amsgparts.length>1) { 
mostCurrent._customview1._addtextitem(_title,_dispatchtxt,_dispatchtxt+"\\*/"+_amsgparts[(int) (1)],_isnew);
 }else {
mostCurrent._customview1._addtextitem(_title,_dispatchtxt,_dispatchtxt,_isnew);
 };
 }
};
// The timer is enabled only when there are entries. An empty log gets the placeholder row with
// value 1 instead.
_loadtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._customview1._addtextitem("No recent alerts to display."+anywheresoftware.b4a.keywords.Common.CRLF+"To begin receiving alerts, make station selections under the 'Stations' tab.","",(int) (1),anywheresoftware.b4a.keywords.Common.False);
 };
// Unread alerts make the list jump to the top, and _movinglist stays true for one second.
if ((mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0))).equals(BA.NumberToString(0))==anywheresoftware.b4a.keywords.Common.False) { 
_movinglist = anywheresoftware.b4a.keywords.Common.True;
_movinglisttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_movinglisttimer.Initialize(processBA,"MovingListTimer",(long) (1000));
_movinglisttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._customview1._jumptoitem((int) (0));
 };
// Stores the three values that _activity_resume compares when it decides whether to rebuild. The
// count saved is the one read at the start of this method.
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"RefreshNeeded","no");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PrevNotificationCount",_notificationcount);
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"LastRefreshDate",BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))));
return "";
}
/**
 * CallSubDelayed runs UpdateFCMToken in firebasemessaging after the current event returns.
 */
public static String  _register() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._firebasemessaging.getObject()),"UpdateFCMToken");
return "";
}
/**
 * Turns check1 to check4 on and check5 and check6 off, the same states the upgrade path sets for
 * older versions.
 */
public static String  _setdefaults() throws Exception{
_manager.SetBoolean("check1",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check2",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check3",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check4",anywheresoftware.b4a.keywords.Common.True);
_manager.SetBoolean("check5",anywheresoftware.b4a.keywords.Common.False);
_manager.SetBoolean("check6",anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Reaches the current activity's window through reflection to add the flags.
 */
public static String  _setshowwhenlocked() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = _r.GetActivity(processBA);
_r.Target = _r.RunMethod("getWindow");
// FLAG_DISMISS_KEYGUARD | FLAG_TURN_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED
_r.RunMethod2("addFlags",BA.NumberToString(6815872),"java.lang.int");
return "";
}
/**
 * Clears the notification count, then opens the settings activity.
 */
public static String  _settings_click(miralin.b4a.km911alert.clsactionbar _actionbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _title) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._showsettings.getObject()));
return "";
}
/**
 * Clears the notification count, then opens the stations activity.
 */
public static String  _stations_click(miralin.b4a.km911alert.clsactionbar _actionbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _title) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._stations.getObject()));
return "";
}
/**
 * A one-shot tick, started in _activity_resume, that removes the lock-screen flags 25 seconds
 * later.
 */
public static String  _unlocktimer_tick() throws Exception{
_unlocktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_unsetshowwhenlocked();
return "";
}
/**
 * Called from pause, from the unlock tick and when nothing is pending. It reads check5 from the
 * preferences each time.
 */
public static String  _unsetshowwhenlocked() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = _r.GetActivity(processBA);
_r.Target = _r.RunMethod("getWindow");
// clears FLAG_DISMISS_KEYGUARD | FLAG_TURN_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED
_r.RunMethod2("clearFlags",BA.NumberToString(6815872),"java.lang.int");
// keeps FLAG_DISMISS_KEYGUARD when check5 is set
if (_manager.GetBoolean("check5")==anywheresoftware.b4a.keywords.Common.True) { 
_r.RunMethod2("addFlags",BA.NumberToString(4194304),"java.lang.int");};
return "";
}
}
