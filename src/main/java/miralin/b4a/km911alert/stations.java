/*
 * Runs a settings screen where the user assigns up to 20 stations to rows, each made of a spinner,
 * a ringtone button, a re-alert check box and an override check box. The Android lifecycle, key
 * and menu callbacks pass through processBA, which raises named events such as activity_create,
 * activity_resume and btn_click to the static underscore methods further down. Static fields hold
 * the process-wide station data: names and codes parsed from stations.txt, and a code-to-ringer
 * map kept in StationToRingerMap.txt. Instance fields hold the 20-row view arrays, which _globals
 * creates and activity_create replaces with real views. On resume the rows are rebuilt from the
 * StaListStr setting and the ringer map, and a pending alert toast is shown if it is under ten
 * minutes old. On pause _userdataupdate writes the rows back to the map file and the setting, and
 * queues the list to pushservice.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.BitmapDrawable;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.RingtoneManagerWrapper;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

import com.maximus.id.id;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements B4AActivity so the BA runtime can add menu items and reach this activity; the static
 * fields are shared by every instance and by the static event methods.
 */
public class stations extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause; the static event methods all
	 * dereference it, so they only work while an instance is created and current.
	 */
	public static stations mostCurrent;
	/**
	 * Reset to false by each onCreate and set by WaitForLayout once the layout has a width, so
	 * afterFirstLayout() runs once per created instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create of the process has been raised; it is passed as
	 * _firsttime, which decides whether the station files are loaded.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Holds an instance that paused without finishing, so that a later onCreate can finish it;
     * onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Looked up lazily on the first key press; null means the sub has not been checked yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // Reflection is used so the call compiles and runs even where ActionBar is absent; any
            // exception is only printed.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// A hook that returns true takes over menu building completely.
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// Returning false means no options menu is shown when no items were added.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so the item goes to the
				        // action bar when there is space.
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            // The event name is lowercased with BA.cul, and a click raises "<name>_click".
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}   
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the action bar home icon becomes the activity_actionbarhomeclick event.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item); 
            }
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
            return true;
        
    }
    @Override
    protected void onStart() {
        super.onStart();
		processBA.runHook("onstart", this, null);
    }
    @Override
    protected void onStop() {
        super.onStop();
		processBA.runHook("onstop", this, null);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The item title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Used by StartActivity calls elsewhere and passed to the action bar and toast helpers as the
     * owning module.
     */
    public static Class<?> getObject() {
		return stations.class;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		// On API 18 and later, a back press is posted to the handler and reported as consumed at
		// once, so the event runs after key dispatch returns. Other keys run synchronously, so
		// their result can decide whether super sees the key.
		if (onKeySubExist) {
			if (keyCode == KeyCodes.KEYCODE_BACK &&
					Build.VERSION.SDK_INT >= 18) {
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
	private class HandleKeyDelayed implements Runnable {
		int kc;
		@Override
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result consumes the key. A false result for back finishes the
			// activity. A false result for any other key falls through to super.onKeyDown.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyCodes.KEYCODE_BACK) {
				finish();
                return true;
            }
            return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			// Uses the same rule as key down: a null or true result consumes the key.
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see the newest one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }
    @Override 	
	public void onPause() {
		super.onPause();
        // Skips instances that are not current, such as an older instance being replaced, and
        // instances whose _activity was never built because afterFirstLayout did not run.
        if (_activity == null || this != mostCurrent)
            return;
		Msgbox.dismiss(true);
        BA.LogInfo("** Activity (stations) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // After the pause event the instance is marked paused and detached. If it is not
        // finishing, it is kept weakly so that the next onCreate can finish it.
        processBA.setActivityPaused(true);
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
		processBA.runHook("onpause", this, null);
		
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
		processBA.runHook("ondestroy", this, null);
	}
    @Override 	
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted rather than raised here, so it runs after onResume
        	// returns.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
		processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		@Override
		public void run() {
			// The message drops itself if the activity paused, or if another instance became
			// current before it ran. The weak reference keeps a queued message from holding the
			// activity.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (stations) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        // The hook receives only the request and result codes, not the returned data.
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		// Raises the "globals" event, which runs _globals and gives mostCurrent fresh placeholder
		// wrappers.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            // Raises one event per permission; a grant result of 0 is
            // PackageManager.PERMISSION_GRANTED, so the second value is true when granted.
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
    }
    public Common __c = null;
public static RingtoneManagerWrapper _rm = null;
/**
 * Holds the saved comma-separated selection, for example "A-ReAlert,B". It is loaded from the
 * StaListStr setting on resume and compared with the rebuilt list in _userdataupdate.
 */
public static String _staliststr = "";
public static String _tmpstalist = "";
/**
 * Maps station name to code, filled only from the lines of stations.txt that contain "=".
 */
public static Map _stalistmap = null;
/**
 * Maps station code to ringer tag, with an optional "-Override" suffix; it is persisted to
 * StationToRingerMap.txt.
 */
public static Map _stalistringermap = null;
/**
 * True while the system ringtone picker is open, so the pause and resume it causes neither save
 * nor reload the rows.
 */
public static boolean _ringpickeropen = false;
public static List _stalist = null;
public static List _stalistshort = null;
/**
 * Holds the spinner entries in file order; index 0 is expected to be "Click to add", the empty-row
 * placeholder.
 */
public static List _stationselectlist = null;
public static long _notifytimestamp = 0L;
public static String _notifytext = "";
public static long _elapsed = 0L;
public static long _timenow = 0L;
public static long _now = 0L;
public static boolean _globaloverrideenabled = false;
public ButtonWrapper _buttonpressed = null;
public ButtonWrapper _currbutton = null;
public ScrollViewWrapper _scrollview1 = null;
public clsactionbar _ab = null;
public PanelWrapper _pnlab = null;
public ConcreteViewWrapper _logbtn = null;
public ctoast _myt = null;
public static String _spinselection = "";
/**
 * The four arrays run in parallel: index n in each array is one row on screen.
 */
public SpinnerWrapper[] _spinlist = null;
public ButtonWrapper[] _btnlist = null;
public CompoundButtonWrapper.CheckBoxWrapper[] _ckboxlist = null;
public CompoundButtonWrapper.CheckBoxWrapper[] _ckboxlist2 = null;
public SpinnerWrapper _currspinner = null;
public CompoundButtonWrapper.CheckBoxWrapper _currckbox = null;
public CompoundButtonWrapper.CheckBoxWrapper _currckbox2 = null;
public static String _ringerwithoptions = "";
public ButtonWrapper _button1 = null;
/**
 * Sets the width and height used to sample the two override icons.
 */
public static int _res = 0;
public CanvasWrapper.BitmapWrapper _bmon = null;
public CanvasWrapper.BitmapWrapper _bmoff = null;
public BitmapDrawable _on = null;
public BitmapDrawable _off = null;
public httputils2service _httputils2service = null;
public main _main = null;
public pushservice _pushservice = null;
public firebasemessaging _firebasemessaging = null;
public handlenotification _handlenotification = null;
public handleaction _handleaction = null;
public deletenotification _deletenotification = null;
public startmain _startmain = null;
public opengooglemaps _opengooglemaps = null;
public starter _starter = null;
public registerupdatescreen _registerupdatescreen = null;
public rss _rss = null;
public disableringtoneoverride _disableringtoneoverride = null;
public showsettings _showsettings = null;
public live _live = null;
public httputils2servicemod _httputils2servicemod = null;
public statemanager _statemanager = null;
 
  @Override
  public void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
  
		// Assigned first so that WaitForLayout and afterFirstLayout act on this instance.
		mostCurrent = this;
        // The first creation in the process builds the process BA and loads its event subs. A
        // later creation instead finishes any earlier instance that is still alive.
        if (processBA == null) {
		    processBA = new BA(getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.stations");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (stations).");
				p.finish();
			}
		}
        // The activity counts as paused until afterFirstLayout raises the first resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		if (!includeTitle) {
        	// requestFeature has to be called before setContentView.
        	getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        
		// Stays cleared until afterFirstLayout stores the new activity BA.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is posted here, 5 ms later, only when startFromActivity returns true; wl
        // is also handed to that helper.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// Polls every 5 ms until the layout has a width, then fixes its layout params to the
			// measured size.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity BA and the activity wrapper, then sets up process and instance globals.
	 * After that it raises create and then resume, in that order.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.stations");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets the shared view id counter before this instance creates its views.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.stations", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals are set up through the main class by reflection; any failure is rethrown
        // unchecked.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (stations) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have made another instance current; in that case the resume below is
		// skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (stations) Resume **");
        // The first resume is raised here because onResume skipped posting it while activityBA was
        // still null.
        processBA.raiseEvent(null, "activity_resume");
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				// Rebuilds the options menu so that it shows items added during activity_create.
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
    }

/**
 * Loads the "stations" layout, then builds the action bar and the 20 rows on every creation. Only
 * on the first creation in the process does it load the station and ringer files into the static
 * collections.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _n = 0;
ConcreteViewWrapper _item = null;
int _i = 0;
String _toppos = "";
mostCurrent._activity.LoadLayout("stations",mostCurrent.activityBA);
if (_firsttime) { 
// The collections created in _process_globals are initialized only on the first run; a re-created
// activity reuses their contents.
_stalistmap.Initialize();
_stalist.Initialize();
_stalistshort.Initialize();
_stationselectlist.Initialize();
// seed the station list from the assets on first run
if (!File.Exists(File.getDirInternal(),"stations.txt")) { 
File.Copy(File.getDirAssets(),"stations.txt",File.getDirInternal(),"stations.txt");
 };
List _filecontents = new List();
try {
// A read failure leaves an empty list. That list then fails the size check below, and the asset
// copy is restored.
_filecontents = File.ReadList(File.getDirInternal(),"stations.txt");
 } 
       catch (Exception e28) {
			processBA.setLastException(e28);
_filecontents.Initialize();
 };
// restore the asset copy if the stored list is short or malformed
if (_filecontents.getSize()<5 || !_filecontents.Get(0).equals("Click to add")) { 
File.Copy(File.getDirAssets(),"stations.txt",File.getDirInternal(),"stations.txt");
_filecontents = File.ReadList(File.getDirInternal(),"stations.txt");
 };
Arrays.fill(new String[1], "");
// The loop covers every line of the list, including the first placeholder line, which becomes
// spinner entry 0.
final int limit48 = _filecontents.getSize()-1;
for (_n = 0;_n <= limit48 ;_n++) {
String _tmpstrlinebyline = BA.ObjectToString(_filecontents.Get(_n));
// lines are either "name=code" or a plain name
if (_tmpstrlinebyline.contains("=")) { 
// For example, "Name=123" splits into ["Name","123"], so the map gets Name→123 and the spinner
// shows Name. A plain line goes only into the spinner, so its row later gets the disabled "App
// Default" state.
String[] _tmpdata = Regex.Split("\\=",_tmpstrlinebyline);
if (_tmpdata.length>0) { 
_stalistmap.Put(_tmpdata[0],_tmpdata[1]);
_stationselectlist.Add(_tmpdata[0]);
 };
 }else {
_stationselectlist.Add(_tmpstrlinebyline);
 };
 }
try {
// If the ringer map file is missing or unreadable, the code falls back to an empty map.
_stalistringermap = File.ReadMap(File.getDirInternal(),"StationToRingerMap.txt");
 } 
       catch (Exception e66) {
			processBA.setLastException(e66);
_stalistringermap.Initialize();
 };
 };
new ConcreteViewWrapper();
// The action bar is set up on _pnlab using the panel's height. Its button event names (Home_Click,
// Stations, DispatchLog, LiveWatch, Settings_Click) reach the matching methods below, and the
// Stations entry is highlighted in yellow.
mostCurrent._ab._initialize(mostCurrent.activityBA,mostCurrent._pnlab,true,true,mostCurrent._pnlab.getHeight(),getObject());
mostCurrent._ab._title.setText(BA.ObjectToCharSequence(""));
mostCurrent._ab._removeallbuttons();
mostCurrent._ab._aspanel().setVisible(true);
mostCurrent._pnlab.setTop(0);
mostCurrent._ab._seticonaswideastext(false);
_item = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"home.png").getObject(),"Home",(byte) 2,(short) 1,"Home_Click","");
mostCurrent._ab._settext(_item,"Alert Log",Colors.White,12);
mostCurrent._logbtn = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"stations.png").getObject(),"Stations",(byte) 2,(short) 2,"Stations","");
mostCurrent._ab._settext(mostCurrent._logbtn,"Stations",Colors.Yellow,12);
_item = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"page.png").getObject(),"Call Log",(byte) 2,(short) 3,"DispatchLog","");
mostCurrent._ab._settext(_item,"Call Log",Colors.White,12);
_item = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"live.png").getObject(),"Live",(byte) 2,(short) 5,"LiveWatch","");
mostCurrent._ab._settext(_item,"Live",Colors.White,12);
_item = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"settings.png").getObject(),"Settings",(byte) 2,(short) 4,"Settings_Click","");
mostCurrent._ab._settext(_item,"Settings",Colors.White,12);
mostCurrent._ab._samewidthforall(true);
mostCurrent._ab._setdividerwidth((byte) Common.DipToCurrent(2));
// _toppos is kept as a string and parsed on each step. Each row sits 50 dip below the one before,
// starting at 5 dip, so index 2 has its top at 105 dip.
_toppos = BA.NumberToString(Common.DipToCurrent(5));
for (_i = 0;_i <= 19 ;_i++) {
SpinnerWrapper _tmpspinner = new SpinnerWrapper();
_tmpspinner.Initialize(mostCurrent.activityBA,"Spin");
// With a scroll width W, the spinner spans (W−80)/2+40 dip from x=0, and the button fills the rest
// up to W−80. For W=400 dip this gives spinner 0–200, button 200–320, re-alert box 320–360 and
// override box 360–400.
mostCurrent._scrollview1.getPanel().AddView(_tmpspinner.getObject(),Common.DipToCurrent(0),(int)(Double.parseDouble(_toppos)),(int) ((mostCurrent._scrollview1.getWidth()-Common.DipToCurrent(80))/2.0+Common.DipToCurrent(40)),Common.DipToCurrent(50));
_tmpspinner.AddAll(_stationselectlist);
// Replaces the placeholder wrapper that _globals put at this index.
mostCurrent._spinlist[_i] = _tmpspinner;
_toppos = BA.NumberToString(Double.parseDouble(_toppos)+Common.DipToCurrent(50));
 }
_toppos = BA.NumberToString(Common.DipToCurrent(5));
for (_i = 0;_i <= 19 ;_i++) {
ButtonWrapper _tmpbtn = new ButtonWrapper();
// All 20 buttons share the "btn" event prefix, so _btn_click finds its row through the event
// sender; the spinners and check boxes work the same way.
_tmpbtn.Initialize(mostCurrent.activityBA,"btn");
mostCurrent._scrollview1.getPanel().AddView(_tmpbtn.getObject(),(int) ((mostCurrent._scrollview1.getWidth()-Common.DipToCurrent(80))/2.0+Common.DipToCurrent(40)),(int)(Double.parseDouble(_toppos)),(int) ((mostCurrent._scrollview1.getWidth()-Common.DipToCurrent(80))/2.0-Common.DipToCurrent(40)),Common.DipToCurrent(50));
mostCurrent._btnlist[_i] = _tmpbtn;
_toppos = BA.NumberToString(Double.parseDouble(_toppos)+Common.DipToCurrent(50));
 }
_toppos = BA.NumberToString(Common.DipToCurrent(5));
for (_i = 0;_i <= 19 ;_i++) {
CompoundButtonWrapper.CheckBoxWrapper _tmpcheckbox = new CompoundButtonWrapper.CheckBoxWrapper();
_tmpcheckbox.Initialize(mostCurrent.activityBA,"ckbox");
mostCurrent._scrollview1.getPanel().AddView(_tmpcheckbox.getObject(),mostCurrent._scrollview1.getWidth()-Common.DipToCurrent(80),(int)(Double.parseDouble(_toppos)),Common.DipToCurrent(40),Common.DipToCurrent(50));
_tmpcheckbox.setText(BA.ObjectToCharSequence(""));
mostCurrent._ckboxlist[_i] = _tmpcheckbox;
_toppos = BA.NumberToString(Double.parseDouble(_toppos)+Common.DipToCurrent(50));
 }
_toppos = BA.NumberToString(Common.DipToCurrent(5));
for (_i = 0;_i <= 19 ;_i++) {
CompoundButtonWrapper.CheckBoxWrapper _tmpcheckbox2 = new CompoundButtonWrapper.CheckBoxWrapper();
_tmpcheckbox2.Initialize(mostCurrent.activityBA,"ckbox2");
mostCurrent._scrollview1.getPanel().AddView(_tmpcheckbox2.getObject(),mostCurrent._scrollview1.getWidth()-Common.DipToCurrent(40),(int)(Double.parseDouble(_toppos)),Common.DipToCurrent(40),Common.DipToCurrent(50));
_tmpcheckbox2.setText(BA.ObjectToCharSequence(""));
mostCurrent._ckboxlist2[_i] = _tmpcheckbox2;
_toppos = BA.NumberToString(Double.parseDouble(_toppos)+Common.DipToCurrent(50));
 }
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Back returns to main and finishes this activity. The false result also lets the back handling in
// HandleKeyDelayed.runDirectly run.
if (_keycode==KeyCodes.KEYCODE_BACK) { 
Common.StartActivity(processBA,main.getObject());
mostCurrent._activity.Finish();
 };
return false;
}
/**
 * Saves settings on every pause. Row data is pushed only when the username setting is longer than
 * 9 characters and the pause was not caused by the ringtone picker. When the user closes the
 * screen, the pending alert flag is also cleared.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
statemanager._savesettings(mostCurrent.activityBA);
if (statemanager._getsetting2(mostCurrent.activityBA,"username","").length()>9 && Common.Not(_ringpickeropen)) { 
_userdataupdate();
 };
if (_userclosed) { 
_clearnotifcount();
 };
return "";
}
/**
 * When the picker was not open, rebuilds all rows from StaListStr and the ringer map, then applies
 * the global override state. It always clears the picker flag afterwards and then handles any
 * pending alert toast.
 */
public static String  _activity_resume() throws Exception{
int _n = 0;
int _nd = 0;
String _usedspinners = "";
int _stacounter = 0;
if (Common.Not(_ringpickeropen)) { 
_staliststr = statemanager._getsetting2(mostCurrent.activityBA,"StaListStr","");
// For example, "A-ReAlert,B" gives ["A-ReAlert","B"].
String[] _stations = Regex.Split(",",_staliststr);
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currbutton = mostCurrent._btnlist[_n];
mostCurrent._currspinner = mostCurrent._spinlist[_n];
mostCurrent._currckbox = mostCurrent._ckboxlist[_n];
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
// Every row starts out as the placeholder, enabled and unchecked, before the saved stations are
// placed.
mostCurrent._currspinner.setSelectedIndex(0);
mostCurrent._currbutton.setEnabled(true);
mostCurrent._currckbox.setChecked(false);
mostCurrent._currckbox.setEnabled(true);
mostCurrent._currckbox2.setChecked(false);
mostCurrent._currckbox2.setEnabled(true);
 }
_usedspinners = "";
_stacounter = -1;
final int limit18 = _stations.length-1;
for (_n = 0;_n <= limit18 ;_n++) {
// Skips placeholder entries and stations that were already placed. _usedspinners is a comma-joined
// string tested with contains, so the check is a substring match. For "A-ReAlert,B", A fills row 0
// with re-alert checked and B fills row 1.
if (!_stations[_n].equals("Click to add") && !_usedspinners.contains(_stations[_n])) { 
_stacounter = _stacounter+1;
mostCurrent._currspinner = mostCurrent._spinlist[_stacounter];
mostCurrent._currckbox = mostCurrent._ckboxlist[_stacounter];
final int limit24 = _stationselectlist.getSize()-1;
// Starts at index 1 to skip the placeholder. The entry only has to contain the name, so when
// several names match, the last one in list order sets the spinner.
for (_nd = 1;_nd <= limit24 ;_nd++) {
if (_stations[_n].contains(BA.ObjectToString(_stationselectlist.Get(_nd)))) { 
mostCurrent._currspinner.setSelectedIndex(_nd);
if (_stations[_n].contains("-ReAlert")) { 
mostCurrent._currckbox.setChecked(true);
 }else {
mostCurrent._currckbox.setChecked(false);
 };
_usedspinners = _usedspinners+","+BA.ObjectToString(_stationselectlist.Get(_nd));
 }
 }
 };
 }
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currbutton = mostCurrent._btnlist[_n];
mostCurrent._currspinner = mostCurrent._spinlist[_n];
mostCurrent._currckbox = mostCurrent._ckboxlist[_n];
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
_spinselection = mostCurrent._currspinner.getSelectedItem();
// A row whose selection has no code, either the placeholder or a plain-name line, is shown as a
// disabled "App Default" row.
if (!_stalistmap.ContainsKey(_spinselection)) { 
mostCurrent._currbutton.setText(BA.ObjectToCharSequence("App Default"));
mostCurrent._currbutton.setTag("App Default");
mostCurrent._currbutton.setEnabled(false);
mostCurrent._currckbox.setChecked(false);
mostCurrent._currckbox.setEnabled(false);
mostCurrent._currckbox2.setChecked(false);
mostCurrent._currckbox2.setEnabled(false);
 }else {
_ringerwithoptions = BA.ObjectToString(_stalistringermap.GetDefault(_stalistmap.Get(_spinselection),"App Default"));
if (_ringerwithoptions.contains("-Override")) { 
_ringerwithoptions = _ringerwithoptions.replace("-Override","");
mostCurrent._currckbox2.setChecked(true);
mostCurrent._currckbox2.setEnabled(true);
 };
mostCurrent._currbutton.setTag(_ringerwithoptions);
// The tag keeps the raw ringer value used for saving, while the text shows its display name.
mostCurrent._currbutton.setText(BA.ObjectToCharSequence(_namefromuri(BA.ObjectToString(mostCurrent._currbutton.getTag()))));
 };
 }
// The setting is stored as a string. When it is off, every override box is disabled but keeps its
// checked state.
_globaloverrideenabled = BA.ObjectToBoolean(statemanager._getsetting2(mostCurrent.activityBA,"GlobalOverRideEnabled",BA.ObjectToString(false)));
if (Common.Not(_globaloverrideenabled)) { 
mostCurrent._button1.setBackground(mostCurrent._off.getObject());
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
mostCurrent._currckbox2.setEnabled(false);
 }
 }else {
mostCurrent._button1.setBackground(mostCurrent._on.getObject());
 };
}
;
_ringpickeropen = false;
_now = DateTime.getNow();
// _timenow is built by formatting now's time and parsing it back (on today's date), so it holds
// only what the time format keeps, the same as the stored stamp.
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
// The stored stamp is parsed as a double, then truncated to milliseconds.
_notifytimestamp = (long)(Double.parseDouble(statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_elapsed = (long) (_timenow-_notifytimestamp);
// drop stale or already handled notifications
if (_elapsed>600000 || statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("False")) { 
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();
 };
statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
 };
// A toast is shown only for a pending alert under 600000 ms (ten minutes) old; for example,
// elapsed 120000 with a True flag shows it.
if (statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True") && _elapsed<600000) { 
_notifywhenactive();
 };
return "";
}
/**
 * Finds the row of the pressed button and maps its spinner name to a code, or to the name itself
 * when it has no code. It then offers the ringers, listing "Station Default" only if the asset
 * <code>.mp3 exists. "Other" opens the system picker, while any other choice is played once and
 * applied through _rm_pickerresult.
 */
public static String  _btn_click() throws Exception{
String _tmpstation = "";
List _list = null;
int _index = 0;
String _soundpath = "";
MediaPlayerWrapper _mp = null;
String[] _ringers = null;
int _n = 0;
Arrays.fill(new String[0], "");
_list = new List();
new id();
mostCurrent._buttonpressed.setObject((Button)(Common.Sender(mostCurrent.activityBA)));
String[] _allringers = new String[]{"Station Default","3Beeps","MinitorStandard","MinitorContinuous","MinitorTone1","MinitorTone2","MinitorTone3","MinitorTone4","Other"};
_tmpstation = "";
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currbutton = mostCurrent._btnlist[_n];
if (mostCurrent._currbutton.equals(mostCurrent._buttonpressed)) { 
_spinselection = mostCurrent._spinlist[_n].getSelectedItem();
_tmpstation = BA.ObjectToString(_stalistmap.GetDefault(_spinselection,_spinselection));
 };
 }
// offer the station's own sound only if it exists
if (File.Exists(File.getDirAssets(),_tmpstation+".mp3")) { 
_ringers = new String[]{"Station Default","3Beeps","MinitorStandard","MinitorContinuous","MinitorTone1","MinitorTone2","MinitorTone3","MinitorTone4","Other"};
 }else {
_ringers = new String[]{"3Beeps","MinitorStandard","MinitorContinuous","MinitorTone1","MinitorTone2","MinitorTone3","MinitorTone4","Other"};
 };
_list.Initialize();
_list.AddAll(Common.ArrayToList(_ringers));
// The returned value is used directly as an index into _ringers.
_index = id.InputList1(_list,"Choose Ringtone",mostCurrent.activityBA);
if (_ringers[_index].equals("Other")) { 
// Set before the picker opens, so the pause and resume it triggers neither save nor rebuild the
// rows. The result comes back as the rm_pickerresult event.
_ringpickeropen = true;
// The button's current tag is passed to the picker as its existing selection.
_rm.ShowRingtonePicker(processBA,"rm",android.media.RingtoneManager.TYPE_NOTIFICATION,true,BA.ObjectToString(mostCurrent._buttonpressed.getTag()));
 }else {
if (_ringers[_index].equals("Station Default")) { 
_soundpath = _tmpstation+".mp3";
 }else {
_soundpath = _ringers[_index]+".mp3";
 };
_mp = new MediaPlayerWrapper();
_mp.Initialize2(processBA,"MP");
_mp.Load(File.getDirAssets(),_soundpath);
_mp.Play();
// Built-in choices are stored by name, for example "3Beeps". _namefromuri shows such a name
// unchanged because it is longer than 3 characters and has no "/".
_rm_pickerresult(true,_ringers[_index]);
}
;
return "";
}
public static String  _button1_click() throws Exception{
int _n = 0;
NotificationWrapper _p = null;
// Toggles the global override and stores it as a string. Notification 99 is the persistent marker
// of the enabled state: it is cancelled when the override turns off.
_globaloverrideenabled = Common.Not(_globaloverrideenabled);
statemanager._setsetting(mostCurrent.activityBA,"GlobalOverRideEnabled",BA.ObjectToString(_globaloverrideenabled));
if (Common.Not(_globaloverrideenabled)) { 
mostCurrent._button1.setBackground(mostCurrent._off.getObject());
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
mostCurrent._currckbox2.setEnabled(false);
 }
_p = new NotificationWrapper();
_p.Initialize();
_p.Cancel(99);
 }else {
mostCurrent._button1.setBackground(mostCurrent._on.getObject());
_p = new NotificationWrapper();
_p.Initialize();
_p.setIcon("override");
_p.setSound(false);
_p.setLight(false);
_p.setOnGoingEvent(true);
_p.setAutoCancel(true);
// Tapping the notification targets DisableRingtoneOverride.
_p.SetInfoNew(processBA,BA.ObjectToCharSequence("KM-911-Alert"),BA.ObjectToCharSequence("Ringer volume override is enabled! Tap to disable."),"DisableRingtoneOverride");
_p.Notify(99);
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currspinner = mostCurrent._spinlist[_n];
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
_spinselection = mostCurrent._currspinner.getSelectedItem();
// Override boxes become usable only in rows whose station has a code.
if (_stalistmap.ContainsKey(_spinselection)) { 
mostCurrent._currckbox2.setEnabled(true);
 };
 }
}
;
return "";
}
public static String  _ckbox2_checkedchange(boolean _checked) throws Exception{
CompoundButtonWrapper.CheckBoxWrapper _cb = null;
_cb = new CompoundButtonWrapper.CheckBoxWrapper();
_cb.setObject((CheckBox)(Common.Sender(mostCurrent.activityBA)));
return "";
}
public static String  _clearnotifcount() throws Exception{
// Only the PendingNotify flag is reset; the stored text, count and stamp are left as they are.
statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
return "";
}
/**
 * Each navigation handler clears the pending flag, starts the target activity and finishes this
 * one.
 */
public static String  _dispatchlog(clsactionbar _ab,ConcreteViewWrapper _button) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,rss.getObject());
mostCurrent._activity.Finish();
return "";
}
/**
 * Gives the current instance fresh wrappers. The four row arrays get 20 placeholders each, which
 * activity_create replaces with real views.
 */
public static String  _globals() throws Exception{
mostCurrent._buttonpressed = new ButtonWrapper();
mostCurrent._currbutton = new ButtonWrapper();
mostCurrent._scrollview1 = new ScrollViewWrapper();
mostCurrent._ab = new clsactionbar();
mostCurrent._pnlab = new PanelWrapper();
mostCurrent._logbtn = new ConcreteViewWrapper();
mostCurrent._myt = new ctoast();
mostCurrent._spinlist = new SpinnerWrapper[20];
{
int d0 = mostCurrent._spinlist.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._spinlist[i0] = new SpinnerWrapper();
}
}
;
mostCurrent._btnlist = new ButtonWrapper[20];
{
int d0 = mostCurrent._btnlist.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._btnlist[i0] = new ButtonWrapper();
}
}
;
mostCurrent._ckboxlist = new CompoundButtonWrapper.CheckBoxWrapper[20];
{
int d0 = mostCurrent._ckboxlist.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._ckboxlist[i0] = new CompoundButtonWrapper.CheckBoxWrapper();
}
}
;
mostCurrent._ckboxlist2 = new CompoundButtonWrapper.CheckBoxWrapper[20];
{
int d0 = mostCurrent._ckboxlist2.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._ckboxlist2[i0] = new CompoundButtonWrapper.CheckBoxWrapper();
}
}
;
mostCurrent._currbutton = new ButtonWrapper();
_spinselection = "";
mostCurrent._currspinner = new SpinnerWrapper();
mostCurrent._currckbox = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._currckbox2 = new CompoundButtonWrapper.CheckBoxWrapper();
_ringerwithoptions = "";
mostCurrent._button1 = new ButtonWrapper();
_res = 64;
mostCurrent._bmon = new CanvasWrapper.BitmapWrapper();
// LoadBitmapSample returns a new wrapper that replaces the one created on the line above.
mostCurrent._bmon = Common.LoadBitmapSample(File.getDirAssets(),"override.png",_res,_res);
mostCurrent._bmoff = new CanvasWrapper.BitmapWrapper();
mostCurrent._bmoff = Common.LoadBitmapSample(File.getDirAssets(),"overrideoff.png",_res,_res);
mostCurrent._on = new BitmapDrawable();
// The on and off drawables become the background of _button1 in resume and in _button1_click.
mostCurrent._on.Initialize(mostCurrent._bmon.getObject());
mostCurrent._off = new BitmapDrawable();
mostCurrent._off.Initialize(mostCurrent._bmoff.getObject());
return "";
}
public static String  _helpbutton_click() throws Exception{
Common.Msgbox(BA.ObjectToCharSequence("--Ringtones--"+Common.CRLF+"You can pick a separate ringtone for each station."+Common.CRLF+"The 'App Default' ringtone can be changed under the 'Settings' tab."+Common.CRLF+Common.CRLF+"--Station 'Re-Alerts'--"+Common.CRLF+"Enable the station 'ReAlert' checkbox if you want to always receive an alert "+"for that station, even if you already received the same alert for another station."+Common.CRLF+Common.CRLF+"--Ringer Override--"+Common.CRLF+"Tap the red alarm clock button to enable ringer volume override mode."+Common.CRLF+"Warning! When enabled, the app will play sounds when the ringer is silent!"+Common.CRLF+"You can set/unset this option per station."),BA.ObjectToCharSequence("KM911Alert Help"),mostCurrent.activityBA);
return "";
}
public static String  _home_click(clsactionbar _ab,ConcreteViewWrapper _button) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,main.getObject());
mostCurrent._activity.Finish();
return "";
}
public static String  _livewatch(clsactionbar _ab,ConcreteViewWrapper _button) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,live.getObject());
mostCurrent._activity.Finish();
return "";
}
/**
 * Handles three cases. An empty value gives "Silent". A value longer than 3 characters without
 * "/", such as "MinitorTone1" or "App Default", is returned as is. Anything else is parsed as a
 * Uri, and its title comes from RingtoneManager.getRingtone through reflection, with "Unknown
 * ringtone" reported as "Silent".
 */
public static String  _namefromuri(String _ringtoneuri) throws Exception{
Reflection _r = null;
Object _uri = null;
String _title = "";
if ((_ringtoneuri).equals("")) { 
_ringtoneuri = "Silent";
 }else if(_ringtoneuri.length()>3 && Common.Not(_ringtoneuri.contains("/"))) { 
 // a plain sound name, not a URI: shown as is
 }else {
_r = new Reflection();
_uri = _r.RunStaticMethod("android.net.Uri","parse",new Object[]{_ringtoneuri},new String[]{"java.lang.String"});
_r.Target = _r.RunStaticMethod("android.media.RingtoneManager","getRingtone",new Object[]{_r.GetContext(processBA),_uri},new String[]{"android.content.Context","android.net.Uri"});
_title = BA.ObjectToString(_r.RunPublicmethod("getTitle",new Object[]{_r.GetContext(processBA)},new String[]{"android.content.Context"}));
if ((_title).equals("Unknown ringtone")) { 
return "Silent";
 }else {
return _title;
 }
 };
return _ringtoneuri;
}
/**
 * Rereads the stamp and text. If the stamp is 0, elapsed stays 0, so a pending alert with text
 * longer than 5 characters is still shown. Any open toast is closed first, so only one toast is
 * shown at a time.
 */
public static String  _notifywhenactive() throws Exception{
String _nd = "";
String _tmpos = "";
_notifytimestamp = (long)(Double.parseDouble(statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_notifytext = statemanager._getsetting2(mostCurrent.activityBA,"NotifyText","");
_elapsed = 0L;
if (statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True")) { 
if (_notifytimestamp>0) { 
_now = DateTime.getNow();
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
_elapsed = (long) (_timenow-_notifytimestamp);
 };
if (_elapsed<600000 && _notifytext.length()>5) { 
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();
 };
mostCurrent._myt._initialize(mostCurrent.activityBA,mostCurrent._activity,getObject(),mostCurrent._activity.getHeight(),mostCurrent._activity.getWidth());
_nd = statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
// A count of exactly "1" gives the singular form, for example "1 New Alert" but "3 New Alerts".
if (_nd.equals(BA.NumberToString(1))) { 
_tmpos = _nd+" New Alert";
 }else {
_tmpos = _nd+" New Alerts";
 };
mostCurrent._myt._toastmessageshow2("-Tap to dismiss-"+Common.CRLF+Common.CRLF+_tmpos+Common.CRLF+Common.CRLF+_notifytext+Common.CRLF,600,25,0,"",(long) (Colors.Yellow),(long) (Colors.Red),18,true);
 };
}
;
return "";
}
/**
 * Resets the static fields to fresh, uninitialized collections and default values.
 */
public static String  _process_globals() throws Exception{
_rm = new RingtoneManagerWrapper();
_staliststr = "";
_tmpstalist = "";
_stalistmap = new Map();
_stalistringermap = new Map();
_ringpickeropen = false;
_stalist = new List();
_stalistshort = new List();
_stationselectlist = new List();
_notifytimestamp = 0L;
_notifytext = "";
_elapsed = 0L;
_timenow = 0L;
_now = 0L;
_globaloverrideenabled = false;
return "";
}
/**
 * Runs for the picker event and directly from _btn_click; a false success leaves everything
 * unchanged. It relies on _buttonpressed still pointing at the button from the last _btn_click.
 */
public static String  _rm_pickerresult(boolean _success,String _result) throws Exception{
int _n = 0;
String _rtname = "";
if (_success) { 
// the generic ringtone setting is stored as the notification sound
if ((_result).equals("content://settings/system/ringtone")) {
// The generic ringtone setting URI is stored as the notification sound URI instead.
_result = "content://settings/system/notification_sound";
 };
_rtname = _namefromuri(_result);
mostCurrent._buttonpressed.setText(BA.ObjectToCharSequence(_rtname));
mostCurrent._buttonpressed.setTag(_result);
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currbutton = mostCurrent._btnlist[_n];
mostCurrent._currckbox = mostCurrent._ckboxlist[_n];
if (mostCurrent._currbutton.equals(mostCurrent._buttonpressed)) { 
// Choosing a ringer also checks the re-alert box of the same row.
mostCurrent._currckbox.setChecked(true);
 };
 }
 };
return "";
}
public static String  _settings_click(clsactionbar _ab,ConcreteViewWrapper _button) throws Exception{
_clearnotifcount();
// Unlike the other navigation handlers, this one keeps the activity open beneath the settings
// screen.
Common.StartActivity(processBA,showsettings.getObject());
return "";
}
/**
 * Resets any entry containing "*" to the placeholder. It also rejects a station that is already
 * chosen in another spinner, then enables or disables the row's controls according to whether the
 * station has a code.
 */
public static String  _spin_itemclick(int _position,Object _value) throws Exception{
int _spindex = 0;
String _selectedstation = "";
SpinnerWrapper _current = null;
int _n = 0;
_selectedstation = BA.ObjectToString(_value);
_current = new SpinnerWrapper();
_current.setObject((SpinnerWrapper.B4ASpinner)(Common.Sender(mostCurrent.activityBA)));
if (_selectedstation.contains("*")) { 
_current.setSelectedIndex(0);
_selectedstation = "Click to add";
 };
_spindex = 0;
// a station may only be selected in one spinner
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currspinner = mostCurrent._spinlist[_n];
if (!_selectedstation.equals("Click to add") && !mostCurrent._currspinner.equals(_current)) { 
_spinselection = mostCurrent._currspinner.getSelectedItem();
if ((_spinselection).equals(_selectedstation)) { 
_current.setSelectedIndex(0);
_selectedstation = "Click to add";
Common.Msgbox(BA.ObjectToCharSequence(_spinselection+" already selected!"),BA.ObjectToCharSequence("KM911Alert - Error"),mostCurrent.activityBA);
 };
 }else if (mostCurrent._currspinner.equals(_current)) { 
_spindex = _n;
 };
 }
mostCurrent._currbutton = mostCurrent._btnlist[_spindex];
mostCurrent._currckbox = mostCurrent._ckboxlist[_spindex];
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_spindex];
// A placeholder or a name without a code disables the whole row. Otherwise the override box is
// enabled only while the global override is on.
if (!_stalistmap.ContainsKey(_selectedstation)) { 
mostCurrent._currbutton.setText(BA.ObjectToCharSequence("App Default"));
mostCurrent._currbutton.setTag("App Default");
mostCurrent._currbutton.setEnabled(false);
mostCurrent._currckbox.setChecked(false);
mostCurrent._currckbox.setEnabled(false);
mostCurrent._currckbox2.setChecked(false);
mostCurrent._currckbox2.setEnabled(false);
 }else {
mostCurrent._currbutton.setEnabled(true);
mostCurrent._currckbox.setEnabled(true);
if (_globaloverrideenabled) { 
mostCurrent._currckbox2.setEnabled(true);
 };
}
;
return "";
}
public static String  _stations(clsactionbar _ab,ConcreteViewWrapper _button) throws Exception{
// This entry is the current screen, so the click only clears the pending flag.
_clearnotifcount();
return "";
}
/**
 * Collects each non-placeholder row. Its name, plus "-ReAlert" when that box is checked, goes into
 * the list, and its tag, plus "-Override" when that box is checked, goes into the ringer map under
 * the station code. For example, with A→10, rows A (re-alert, "3Beeps", override) and B produce
 * "A-ReAlert,B" and 10→"3Beeps-Override".
 */
public static String  _userdataupdate() throws Exception{
List _temp = null;
List _temp2 = null;
int _n = 0;
String _alertoption1 = "";
String _alertoption2 = "";
String _tmpnm = "";
_temp = new List();
_temp2 = new List();
_temp.Initialize();
_temp2.Initialize();
_tmpstalist = "";
for (_n = 0;_n <= 19 ;_n++) {
mostCurrent._currspinner = mostCurrent._spinlist[_n];
mostCurrent._currbutton = mostCurrent._btnlist[_n];
mostCurrent._currckbox = mostCurrent._ckboxlist[_n];
mostCurrent._currckbox2 = mostCurrent._ckboxlist2[_n];
_spinselection = mostCurrent._currspinner.getSelectedItem();
if (!(_spinselection).equals("Click to add")) { 
if (mostCurrent._currckbox.getChecked()) { 
_alertoption1 = "-ReAlert";
 }else {
_alertoption1 = "";
 };
if (mostCurrent._currckbox2.getChecked()) { 
_alertoption2 = "-Override";
 }else {
_alertoption2 = "";
 };
_tmpstalist = _tmpstalist+_spinselection+_alertoption1+",";
_temp.Add(_spinselection);
_temp2.Add(BA.ObjectToString(mostCurrent._currbutton.getTag())+_alertoption2);
 };
 }
final int limit28 = _temp.getSize()-1;
for (_n = 0;_n <= limit28 ;_n++) {
_tmpnm = BA.ObjectToString(_temp.Get(_n));
// Names of 3 characters or fewer get no ringer map entry. The map is only added to or updated, so
// entries for removed stations stay in it.
if (_tmpnm.length()>3) { 
_tmpnm = BA.ObjectToString(_stalistmap.GetDefault(_tmpnm,_tmpnm));
_stalistringermap.Put(_tmpnm,_temp2.Get(_n));
 };
 }
File.WriteMap(File.getDirInternal(),"StationToRingerMap.txt",_stalistringermap);
if (_tmpstalist.length()>0) { 
// Drops the trailing comma left by the loop.
_tmpstalist = _tmpstalist.substring(0,_tmpstalist.length()-1);
 };
// The map file is written on every call. The list is saved and pushed only when it changed, or
// when the UpdateNeeded setting is "yes".
if (_tmpstalist.equals(_staliststr) && !statemanager._getsetting2(mostCurrent.activityBA,"UpdateNeeded","no").equals("yes")) { 
return "";
}
_staliststr = _tmpstalist;
statemanager._setsetting(mostCurrent.activityBA,"StaListStr",_staliststr);
// Queues UpdateUserData on pushservice with the username and the list; it runs after this sub
// returns.
Common.CallSubDelayed3(processBA,pushservice.getObject(),"UpdateUserData",main._username,_staliststr);
return "";
}
}
