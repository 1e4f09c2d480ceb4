/*
 * Shows a live list of active incidents taken from a web page, with an action bar, a
 * pull-to-refresh list and a toast for pending alerts. The Android lifecycle methods wait for the
 * first layout, then build the activity-level BA and raise activity_create and activity_resume
 * into the underscore subs. A reload downloads the list page as JobIncidents; _jobdone tidies it
 * to XML and SAX-parses it into _incidentlist and _urllist, then starts one download per incident
 * link whose units are merged into that incident's entry. When every unit job has reported, the
 * entries are copied to _cache, which is written to live.txt on pause and reused when the screen
 * returns within 10 seconds of the last refresh. All download, parse and timing state lives in
 * static fields shared by every instance in the process.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The screen's state is mostly static, so it outlives any single instance while the process and
 * processBA survive a recreate.
 */
public class live extends Activity implements B4AActivity{
	/**
	 * The instance in front; set in onCreate and onResume, cleared in onPause, and checked by the
	 * posted runnables so that work queued for a replaced instance does nothing.
	 */
	public static live mostCurrent;
	/**
	 * Reset to false on every onCreate; WaitForLayout sets it once the root layout has a nonzero
	 * width, which stops further posts of the runnable.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; passed to
	 * activity_create as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing; a later onCreate finishes it so
     * only one copy stays alive. Cleared in onDestroy.
     */
    public static WeakReference<Activity> previousOne;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// The process-wide BA is created once per process; on later creates it is reused, and an
		// older paused instance is finished instead.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.live");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (live).");
				p.finish();
			}
		}
        // Marked paused until afterFirstLayout has raised the create and resume events.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        
        // The old activity BA reference is dropped before this instance builds its own in
        // afterFirstLayout.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // activity_create needs measured views, so it is deferred to WaitForLayout; the runnable
        // is passed to startFromActivity and posted here only when that call returns true.
        WaitForLayout wl = new WaitForLayout();
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
    /**
     * Polls every 5 ms until the root layout has been measured, then copies its size into the
     * layout params and calls afterFirstLayout, guarded by the afterFirstLayout flag.
     */
    static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// A width of 0 means layout has not happened yet, so the runnable reposts itself.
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
	 * Builds the activity BA and wrapper, runs process and activity globals, then raises
	 * activity_create and activity_resume; it returns early if another instance has become current
	 * meanwhile.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.live");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.live", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals are set up through main before _globals and activity_create run, since
        // activity_create reads static fields such as _cache and _timer1.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (live) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may start another screen and finish this one; if this instance is no
		// longer current, resume is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (live) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called through reflection so the menu is rebuilt with items
        // added during activity_create; any failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists; errors from the reflective calls are printed and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true handles the menu itself, and the collected items are not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        // With no items added, false tells Android not to show a menu.
        if (menuItems == null)
			return false;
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
			// Each item's click raises its event name in lower case plus _click; the Refresh item
			// added in _activity_create has event name Help, so it reaches _help_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // An item with this id raises activity_actionbarhomeclick and is consumed; any other id goes
    // to the default handling.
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
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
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
		return live.class;
	}
    /**
     * Cached results of subExists, looked up on the first key event only.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		// With a keypress sub, Back on API 18 and above is posted to the handler and consumed at
		// once; other keys run the sub directly and fall back to default handling only when it
		// returns false.
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hke = new HandleKeyDelayed();
				hke.kc = keyCode;
				BA.handler.post(hke);
				return true;
			}
			else {
				if (!new HandleKeyDelayed().runDirectly(keyCode))
					return super.onKeyDown(keyCode, event);
			}
		}
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}
	/**
	 * Runs activity_keypress; a null or true result consumes the key, false on Back finishes the
	 * activity, and false on any other key lets Android handle it.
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
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// A null or true result from activity_keyup consumes the key; otherwise default handling
		// runs.
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// The new intent replaces the stored one so later getIntent calls see it.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Before afterFirstLayout has run there is no wrapper and no pause event to raise.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        // activity_pause receives isFinishing as UserClosed; true makes _activity_pause clear the
        // pending-notification flag.
        BA.LogInfo("** Activity (live) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // With mostCurrent null, queued ResumeMessage and WaitForLayout runs for this instance
        // return without doing anything.
        mostCurrent = null;
        // Only an instance that may come back is remembered, so a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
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
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Resume is raised from a posted message, after the rest of onResume, including the
        	// hook, has run.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly and raises activity_resume only if that same instance is still
     * current when the message runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            live current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (live) Resume **");
		    if (current == mostCurrent)
		        processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// The data intent goes to the process BA; only the request and result codes reach the
		// hook.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals sub, _globals here, which creates new view wrappers for this instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Each permission is reported as a separate event; a result of 0 is sent as true and any
        // other value as false.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == 0)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
        }
        
    }
    /**
     * Loads main by the package name and calls its initializeProcessGlobals; any failure is
     * rethrown as a RuntimeException, which stops the create.
     */
    public static void initializeProcessGlobals() {
		try {
	        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * _sax parses the tidied incident list page; _saxunits parses one incident page for its units.
 */
public static anywheresoftware.b4a.objects.SaxParser _sax = null;
public static anywheresoftware.b4a.objects.SaxParser _saxunits = null;
/**
 * Tidy turns downloaded HTML into an XML file that the SAX parsers then read back.
 */
public static anywheresoftware.b4a.objects.TidyWrapper _t = null;
/**
 * _arrayitems collects the eight td cells of one incident row; _tdcount is the next free slot and
 * is reset to 0 after each row.
 */
public static String[] _arrayitems = null;
public static int _tdcount = 0;
/**
 * _urllist holds the link of each incident row in page order; one unit job is started per entry.
 */
public static anywheresoftware.b4a.objects.collections.List _urllist = null;
public static anywheresoftware.b4a.objects.collections.Map _unitslist = null;
/**
 * _url is the link of the row being read; it becomes that incident's key in _incidentlist.
 */
public static String _url = "";
/**
 * _unitsstring accumulates the unit text of the unit page being parsed.
 */
public static String _unitsstring = "";
public static miralin.b4a.km911alert.httplivejob _jobincidents = null;
/**
 * _finishedjobscount counts unit jobs done in the current refresh; when it equals
 * _totalincidentcount the cache is rebuilt.
 */
public static int _finishedjobscount = 0;
public static int _totalincidentcount = 0;
/**
 * _incidentlist maps each link, or a header id, to its display text; GetKeyAt and GetValueAt read
 * it by position to give the list order.
 */
public static anywheresoftware.b4a.objects.collections.Map _incidentlist = null;
/**
 * _isunitdescript tells whether the next unit cell is a description rather than a name.
 */
public static boolean _isunitdescript = false;
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
public static anywheresoftware.b4a.objects.Timer _refreshtimer = null;
/**
 * Timestamps are built as TimeParse of the formatted time, and differences between them are in
 * milliseconds.
 */
public static long _notifytimestamp = 0L;
public static String _notifytext = "";
public static long _elapsed = 0L;
public static long _timenow = 0L;
public static long _now = 0L;
/**
 * _lastrefreshtimestamp is 0 while a download is in progress and set when a refresh completes;
 * within 10000 ms of it the list is served from cache or not reloaded.
 */
public static long _lastrefreshtimestamp = 0L;
public static long _lastrefreshelapsed = 0L;
/**
 * _cache holds the last complete list, one string per entry with line breaks stored as "[]"; it is
 * written to live.txt on pause.
 */
public static anywheresoftware.b4a.objects.collections.List _cache = null;
/**
 * _foundunitsgrid is true after a table whose id is UnitsGrid starts, until the next table starts.
 */
public static boolean _foundunitsgrid = false;
public miralin.b4a.km911alert.ptrcustomlistview _clv = null;
public anywheresoftware.b4a.objects.PanelWrapper _p = null;
public miralin.b4a.km911alert.clsactionbar _ab = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlab = null;
public anywheresoftware.b4a.objects.ConcreteViewWrapper _logbtn = null;
public miralin.b4a.km911alert.ctoast _myt = null;
public anywheresoftware.b4a.objects.ProgressBarWrapper _progressbar1 = null;
public httputils2service _httputils2service = null;
public miralin.b4a.km911alert.main _main = null;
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
public miralin.b4a.km911alert.httputils2servicemod _httputils2servicemod = null;
public miralin.b4a.km911alert.statemanager _statemanager = null;
/**
 * Holds a link read from an element attribute; the handlers only set Link.
 */
public static class _parseditem{
public boolean IsInitialized;
public String Link;
public String Country;
public void Initialize() {
IsInitialized = true;
Link = "";
Country = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}}
/**
 * Builds the action bar with five buttons and the pull-to-refresh list below it, then decides
 * between showing the cached list and starting fresh.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
// The menu item's event name is Help, so its click lands in _help_click with the sender Refresh.
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Refresh"),"Help");
mostCurrent._activity.LoadLayout("live",mostCurrent.activityBA);
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
// The bar is built on _pnlab and takes _pnlab's height as its own.
mostCurrent._ab._initialize(mostCurrent.activityBA,mostCurrent._pnlab,Common.True,Common.True,mostCurrent._pnlab.getHeight(),getObject());
mostCurrent._ab._title.setText(BA.ObjectToCharSequence(""));
mostCurrent._ab._removeallbuttons();
mostCurrent._ab._aspanel().setVisible(Common.True);
mostCurrent._pnlab.setTop((int) (0));
mostCurrent._ab._seticonaswideastext(Common.False);
// Each button gets an asset icon, a position from 1 to 5 and the name of the sub its click calls,
// for example RefreshTab_Click for position 4.
_v = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"home.png").getObject(),"Home",(byte) (2),(short) (1),"Home_Click","");
mostCurrent._ab._settext(_v,"Alert Log",Colors.White,(int) (12));
_v = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"stations.png").getObject(),"Stations",(byte) (2),(short) (2),"Stations","");
mostCurrent._ab._settext(_v,"Stations",Colors.White,(int) (12));
_v = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"page.png").getObject(),"Call Log",(byte) (2),(short) (3),"DispatchLog","");
mostCurrent._ab._settext(_v,"Call Log",Colors.White,(int) (12));
// The Refresh button is kept in _logbtn so its label can switch between Loading... and Refresh.
mostCurrent._logbtn = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"live.png").getObject(),"Refresh",(byte) (2),(short) (4),"RefreshTab_Click","");
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",Colors.Yellow,(int) (12));
_v = mostCurrent._ab._addbutton(Common.LoadBitmap(File.getDirAssets(),"settings.png").getObject(),"Settings",(byte) (2),(short) (5),"Settings_Click","");
mostCurrent._ab._settext(_v,"Settings",Colors.White,(int) (12));
mostCurrent._ab._samewidthforall(Common.True);
mostCurrent._ab._setdividerwidth((byte) (Common.DipToCurrent((int) (2))));
mostCurrent._clv._initialize(mostCurrent.activityBA,getObject(),"clv");
// The list text size is the FontSize setting minus one, with 20 as default, so an unset value
// gives 19.
mostCurrent._clv._defaulttextsize = (int) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"FontSize",BA.NumberToString(20)))-1);
// The list spans the full width and the screen height minus the bar height, starting just below
// the bar.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._clv._asview().getObject()),(int) (0),mostCurrent._pnlab.getHeight(),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._pnlab.getHeight()));
mostCurrent._p.Initialize(mostCurrent.activityBA,"");
mostCurrent._p.LoadLayout("PullToRefresh",mostCurrent.activityBA);
// The pull-to-refresh panel is 50 dip high; other subs add it again after each clear.
mostCurrent._clv._addtoppanel(mostCurrent._p,Common.DipToCurrent((int) (50)));
// Timer1 is enabled only by _clv_refresh and starts the download 500 ms after a pull.
_timer1.Initialize(processBA,"timer1",(long) (500));
_now = DateTime.getNow();
// The timestamp is rebuilt from the formatted time (TimeParse adds today's date), the same way
// _lastrefreshtimestamp is set, so the differences below compare like with like.
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
// The notify timestamp setting is stored as a number string, 0 when absent.
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_elapsed = (long) (_timenow-_notifytimestamp);
// _lastrefreshtimestamp is static, so a recreate within 10 s of a refresh sees a small elapsed
// value.
_lastrefreshelapsed = (long) (_timenow-_lastrefreshtimestamp);
// A recent refresh is shown from the cached list instead of downloading again.
if (_lastrefreshelapsed<=10000) { 
// After a process restart the cache is uninitialized and is read back from live.txt; a missing or
// unreadable file leaves an empty list.
if (Common.Not(_cache.IsInitialized())) {
try {
_cache = File.ReadList(File.getDirInternal(),"live.txt");
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_cache.Initialize();
 };
 };
// Shows the cached entries; an empty cache shows only the No Active Incidents header.
_reloadlog(BA.ObjectToString(Common.True));
 }else {
// Otherwise the cache is emptied, and _activity_resume, which runs next with the same elapsed
// test, starts the download.
_cache.Initialize();
 };
return "";
}
/**
 * Back starts main and closes this screen; the false result then also makes runDirectly call
 * finish.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==KeyCodes.KEYCODE_BACK) { 
Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
mostCurrent._activity.Finish();
 };
return false;
}
/**
 * Settings are saved on every pause; the cache is written only if it is initialized.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
mostCurrent._statemanager._savesettings(mostCurrent.activityBA);
// Only a user close, where the activity is finishing, clears the pending notification.
if (_userclosed) { 
_clearnotifcount();
 };
if (_cache.IsInitialized()) { 
File.WriteList(File.getDirInternal(),"live.txt",_cache);
 };
return "";
}
/**
 * Reloads when the last refresh is over 10 s old, then shows the alert toast if a pending alert is
 * under 10 minutes old; otherwise it closes any toast and clears the flag. For example, an alert
 * from 540000 ms ago is shown.
 */
public static String  _activity_resume() throws Exception{
_now = DateTime.getNow();
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_elapsed = (long) (_timenow-_notifytimestamp);
_lastrefreshelapsed = (long) (_timenow-_lastrefreshtimestamp);
if (_lastrefreshelapsed>10000) { 
_reloadlog(BA.ObjectToString(Common.False));
 };
// PendingNotify holds the string True or False; 600000 ms is 10 minutes.
if (_elapsed<=600000 && !mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("False")) { 
if (mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True") && _elapsed<600000) { 
_notifywhenactive();
 };
 }else {
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
 };
return "";
}
public static String  _clearnotifcount() throws Exception{
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
return "";
}
/**
 * Taps on other items, whose values are 99 or links, do nothing.
 */
public static String  _clv_itemclick(int _index,Object _value) throws Exception{
// 999 marks the error header; tapping it retries the download.
if ((_value).equals((Object)(999))) { 
_reloadlog(BA.ObjectToString(Common.False));
 };
return "";
}
/**
 * Runs on a pull; it shows Loading... and the progress bar and leaves the download to
 * _timer1_tick.
 */
public static String  _clv_refresh() throws Exception{
mostCurrent._ab._settext(mostCurrent._logbtn,"Loading...",Colors.Yellow,(int) (12));
_timer1.setEnabled(Common.True);
mostCurrent._progressbar1.setVisible(Common.True);
return "";
}
/**
 * Every navigation sub clears the pending notification first; this one opens the rss screen and
 * closes this one.
 */
public static String  _dispatchlog(miralin.b4a.km911alert.clsactionbar _ab,anywheresoftware.b4a.objects.ConcreteViewWrapper _v1) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,(Object)(mostCurrent._rss.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * Rebuilds the list from stored strings: header markers become section headers, other entries
 * become items whose second line is the unit text.
 */
public static String  _fillincidentlist(anywheresoftware.b4a.objects.collections.List _l) throws Exception{
int _i = 0;
String _thestring = "";
String[] _info = null;
String _unitinfo = "";
_info = new String[]{""};
mostCurrent._clv._clear();
// An empty source gives only a header with value 99.
if (_l.getSize()==0) { 
mostCurrent._clv._addtextheader("No Active Incidents",(Object)(99));
 }else {
{
final int step = 1;
final int limit = (int) (_l.getSize()-1);
for (_i = 0 ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
// Cached entries store line breaks as "[]".
_thestring = BA.ObjectToString(_l.Get(_i)).replace("[]","\n");
if ((_thestring).equals("fireheader")) { 
mostCurrent._clv._addtextheader("Active Fire Incidents",(Object)(99));
 }else if((_thestring).equals("mischeader")) { 
mostCurrent._clv._addtextheader("Active Police Incidents",(Object)(99));
 }else {
// Incident text and unit list are separated by "\*/".
_info = Regex.Split("\\\\\\*\\/",_thestring);
_unitinfo = "";
// Java's split drops trailing empty parts, so an entry ending in the separator with no unit text
// also gives one part and shows No Units.
if (_info.length>1) { 
_unitinfo = _info[(int) (1)];
 }else {
_unitinfo = "No Units";
 };
// Items built here get value 99, so tapping them does nothing.
mostCurrent._clv._addtextitem(_info[(int) (0)],_unitinfo.trim(),(Object)(99),"LiveWatch");
 };
 }
};
 };
// The Refresh label and the pull panel are restored once the list is rebuilt.
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",Colors.Yellow,(int) (12));
mostCurrent._clv._addtoppanel(mostCurrent._p,Common.DipToCurrent((int) (50)));
return "";
}
/**
 * Creates fresh wrappers for this instance's views; LoadLayout and the initialize calls in
 * _activity_create then set them up.
 */
public static String  _globals() throws Exception{
mostCurrent._clv = new miralin.b4a.km911alert.ptrcustomlistview();
mostCurrent._p = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._ab = new miralin.b4a.km911alert.clsactionbar();
mostCurrent._pnlab = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._logbtn = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
mostCurrent._myt = new miralin.b4a.km911alert.ctoast();
mostCurrent._progressbar1 = new anywheresoftware.b4a.objects.ProgressBarWrapper();
mostCurrent._clv = new miralin.b4a.km911alert.ptrcustomlistview();
return "";
}
/**
 * The sender is the menu item's title: Refresh reloads from the network, Options matches but does
 * nothing, and other titles fall through.
 */
public static String  _help_click() throws Exception{
switch (BA.switchObjectToInt(Common.Sender(mostCurrent.activityBA),(Object)("Options"),(Object)("Refresh"))) {
case 0: {
 break; }
case 1: {
_reloadlog(BA.ObjectToString(Common.False));
 break; }
}
;
return "";
}
public static String  _home_click(miralin.b4a.km911alert.clsactionbar _ab,anywheresoftware.b4a.objects.ConcreteViewWrapper _v1) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * Handles every finished download. JobIncidents is the list page: it is parsed into _incidentlist
 * and _urllist, shown at once with No Units, and one job per link is started. Each other job is
 * one incident page whose units are merged into its entry; the last one rebuilds _cache and the
 * list.
 */
public static String  _jobdone(miralin.b4a.km911alert.httplivejob _job) throws Exception{
int _i = 0;
String _thestring = "";
int _index = 0;
String _unitinfo = "";
String _key = "";
String _data = "";
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _i1 = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _i2 = null;
String[] _info = null;
miralin.b4a.km911alert.httplivejob[] _j = null;
_info = new String[]{"","",""};
// Any failed job, list page or unit page, replaces the list with an error header of value 999 and
// schedules a full reload in 2 s through RefreshTimer.
if (_job._success==Common.False) { 
_job._release();
mostCurrent._clv._clear();
mostCurrent._clv._addtextheader(Common.CRLF+"Error loading Live Watch."+Common.CRLF+Common.CRLF+"Retrying..."+Common.CRLF,(Object)(999));
mostCurrent._clv._addtoppanel(mostCurrent._p,Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",Colors.Yellow,(int) (12));
// The timer is stopped and re-initialized so a pending tick is dropped before the 2000 ms
// countdown starts.
_refreshtimer.setEnabled(Common.False);
_refreshtimer.Initialize(processBA,"RefreshTimer",(long) (2000));
_refreshtimer.setEnabled(Common.True);
 }else {
switch (BA.switchObjectToInt(_job._jobname,(Object)("JobIncidents"))) {
case 0: {
mostCurrent._clv._clear();
// Both maps start empty, so rows from an earlier refresh do not remain.
_incidentlist.Initialize();
_unitslist.Initialize();
_incidentlist.Clear();
try {
// Tidy writes the page as XML to temp.xml; a failure is only recorded, and parsing still tries
// temp.xml.
_t.Initialize();
_t.Parse((java.io.InputStream)(_job._getinputstream().getObject()),File.getDirInternal(),"temp.xml");
 } 
       catch (Exception e) {
			processBA.setLastException(e); };
try {
_sax.Initialize(processBA);
_i1 = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_i1 = File.OpenInput(File.getDirInternal(),"temp.xml");
// Parsing raises sax_startelement and sax_endelement, which fill _incidentlist and _urllist.
_sax.Parse((java.io.InputStream)(_i1.getObject()),"sax");
_i1.Close();
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// The stream is closed on failure too, if it was opened.
if (_i1.IsInitialized()) { 
_i1.Close();}; };
_finishedjobscount = (int) (0);
// There is one unit job per link; header markers are in _incidentlist but not in _urllist, so the
// two sizes can differ.
_totalincidentcount = _urllist.getSize();
_j = new miralin.b4a.km911alert.httplivejob[_totalincidentcount];
{
int count = _j.length;
for (int n = 0;n < count;n++) {
_j[n] = new miralin.b4a.km911alert.httplivejob();
}
}
;
// With no incident links there are no unit jobs to wait for, so the refresh time is recorded (and
// the cache emptied) here instead.
if (_totalincidentcount==0) { 
mostCurrent._clv._addtextheader("No Active Incidents",(Object)("http://livewatch.lebanonema.org/"));
_cache.Clear();
mostCurrent._clv._addtoppanel(mostCurrent._p,Common.DipToCurrent((int) (50)));
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",Colors.Yellow,(int) (12));
_now = DateTime.getNow();
_lastrefreshtimestamp = (long) (DateTime.TimeParse(DateTime.Time(_now)));
 }else {
{
// Until units arrive, each incident shows No Units and has its full link as the item value.
final int step = 1;
final int limit = (int) (_incidentlist.getSize()-1);
for (_i = 0 ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
_thestring = BA.ObjectToString(_incidentlist.GetValueAt(_i));
if ((_thestring).equals("fireheader")) { 
mostCurrent._clv._addtextheader("Active Fire Incidents",(Object)(99));
 }else if((_thestring).equals("mischeader")) { 
mostCurrent._clv._addtextheader("Active Police Incidents",(Object)(99));
 }else {
mostCurrent._clv._addtextitem(_thestring,"No Units",(Object)("http://livewatch.lebanonema.org/"+BA.ObjectToString(_incidentlist.GetKeyAt(_i))),"LiveWatch");
 };
 }
};
// One job per incident page; the job name is the incident's link.
{
final int step = 1;
final int limit = (int) (_totalincidentcount-1);
for (_i = 0 ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
// The job names let the default branch below find the matching _incidentlist key.
_j[_i]._initialize(processBA,BA.ObjectToString(_urllist.Get(_i)),getObject());
_j[_i]._download("http://livewatch.lebanonema.org/"+BA.ObjectToString(_urllist.Get(_i)));
 }
};
 };
 break; }
default: {
// Unit jobs can finish in any order; the count, not the job, decides when all are done.
_finishedjobscount = (int) (_finishedjobscount+1);
// The first finished unit job clears the provisional list; each job then appends its own updated
// item.
if (_finishedjobscount==1) { 
mostCurrent._clv._clear();};
_unitsstring = "";
_isunitdescript = Common.False;
// A new Tidy object is made for each unit page, and units.xml is overwritten each time.
_t = new anywheresoftware.b4a.objects.TidyWrapper();
try {
_t.Initialize();
_t.Parse((java.io.InputStream)(_job._getinputstream().getObject()),File.getDirInternal(),"units.xml");
 } 
       catch (Exception e) {
			processBA.setLastException(e); };
try {
_saxunits.Initialize(processBA);
_i2 = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_i2 = File.OpenInput(File.getDirInternal(),"units.xml");
// saxunits events build _unitsstring from the UnitsGrid table of this page.
_saxunits.Parse((java.io.InputStream)(_i2.getObject()),"saxUnits");
_i2.Close();
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (_i2.IsInitialized()) { 
_i2.Close();}; };
// If no key equals the job name, _index stays 0 and the first entry is read.
_index = 0;
{
final int step = 1;
final int limit = (int) (_incidentlist.getSize()-1);
for (_i = 0 ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
_key = BA.ObjectToString(_incidentlist.GetKeyAt(_i));
if ((_key).equals(_job._jobname)) { 
// The unit text is appended after the separator that _fillincidentlist splits on.
_data = BA.ObjectToString(_incidentlist.GetValueAt(_i))+"\\*/"+_unitsstring;
_incidentlist.Put((Object)(_key),(Object)(_data));
_index = _i;
 };
 }
};
_thestring = BA.ObjectToString(_incidentlist.GetValueAt(_index));
_info = Regex.Split("\\\\\\*\\/",_thestring);
_unitinfo = "";
if (_info.length>1) { 
_unitinfo = _info[(int) (1)];
 }else {
_unitinfo = "No Units";
 };
mostCurrent._clv._addtextitem(_info[(int) (0)],_unitinfo.trim(),(Object)("http://livewatch.lebanonema.org/"+BA.ObjectToString(_incidentlist.GetKeyAt(_index))),"LiveWatch");
// When the last unit job is in, the whole map, headers included, is copied to the cache with line
// breaks stored as "[]", and the list is redrawn in page order from it; with 3 links this happens
// when the count reaches 3.
if (_finishedjobscount==_totalincidentcount) { 
_cache.Clear();
{
final int step = 1;
final int limit = (int) (_incidentlist.getSize()-1);
for (_i = 0 ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
_thestring = BA.ObjectToString(_incidentlist.GetValueAt(_i)).replace("\n","[]");
_cache.Add((Object)(_thestring));
 }
};
_fillincidentlist(_cache);
_now = DateTime.getNow();
// The refresh time is set only after every unit job has reported.
_lastrefreshtimestamp = (long) (DateTime.TimeParse(DateTime.Time(_now)));
 };
;
 break; }
}
;
// Each successful job is released here; a failed one was released above.
_job._release();
 };
return "";
}
/**
 * Shows a tap-to-dismiss toast with the alert count and text when a notification is pending, less
 * than 10 minutes old and its text is over 5 characters. With no stored timestamp, elapsed stays
 * 0, which counts as recent.
 */
public static String  _notifywhenactive() throws Exception{
String _c = "";
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_notifytext = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyText","");
_elapsed = (long) (0);
if (mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True")) { 
if (_notifytimestamp>0) { 
_now = DateTime.getNow();
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
_elapsed = (long) (_timenow-_notifytimestamp);
 };
if (_elapsed<10*60*1000 && _notifytext.length()>5) {
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();};
mostCurrent._myt._initialize(mostCurrent.activityBA,mostCurrent._activity,getObject(),mostCurrent._activity.getHeight(),mostCurrent._activity.getWidth());
_c = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
// A count of 1 gives "1 New Alert"; any other value, for example 3, gives "3 New Alerts".
if (_c.equals(BA.NumberToString(1))) { 
_c = _c+" New Alert";}
else {
_c = _c+" New Alerts";};
mostCurrent._myt._toastmessageshow2("-Tap to dismiss-"+Common.CRLF+Common.CRLF+_c+Common.CRLF+Common.CRLF+_notifytext+Common.CRLF,(int) (600),(int) (25),(int) (0),"",Colors.Yellow,Colors.Red,(int) (18),Common.True);
 };
 };
return "";
}
/**
 * Creates the shared parsers, maps, lists and timers once per process; _arrayitems has room for
 * exactly eight cells.
 */
public static String  _process_globals() throws Exception{
_sax = new anywheresoftware.b4a.objects.SaxParser();
_saxunits = new anywheresoftware.b4a.objects.SaxParser();
_t = new anywheresoftware.b4a.objects.TidyWrapper();
_arrayitems = new String[8];
java.util.Arrays.fill(_arrayitems,"");
_tdcount = 0;
_urllist = new anywheresoftware.b4a.objects.collections.List();
_unitslist = new anywheresoftware.b4a.objects.collections.Map();
_url = "";
_unitsstring = "";
_jobincidents = new miralin.b4a.km911alert.httplivejob();
_finishedjobscount = 0;
_totalincidentcount = 0;
_incidentlist = new anywheresoftware.b4a.objects.collections.Map();
_isunitdescript = false;
_timer1 = new anywheresoftware.b4a.objects.Timer();
_refreshtimer = new anywheresoftware.b4a.objects.Timer();
_notifytimestamp = 0L;
_notifytext = "";
_elapsed = 0L;
_timenow = 0L;
_now = 0L;
_lastrefreshtimestamp = 0L;
_lastrefreshelapsed = 0L;
_cache = new anywheresoftware.b4a.objects.collections.List();
_foundunitsgrid = false;
return "";
}
/**
 * Starts a network reload only when more than 10000 ms have passed since the last completed
 * refresh; while a download runs the timestamp is 0, so the test passes then too.
 */
public static String  _refreshifneeded() throws Exception{
_now = DateTime.getNow();
_timenow = (long) (DateTime.TimeParse(DateTime.Time(_now)));
_lastrefreshelapsed = (long) (_timenow-_lastrefreshtimestamp);
if (_lastrefreshelapsed>10000) { 
_reloadlog(BA.ObjectToString(Common.False));
 };
return "";
}
public static String  _refreshtab_click(miralin.b4a.km911alert.clsactionbar _ab,anywheresoftware.b4a.objects.ConcreteViewWrapper _v1) throws Exception{
_clearnotifcount();
_reloadlog(BA.ObjectToString(Common.False));
return "";
}
/**
 * RefreshTimer is one-shot: it disables itself and retries the download after an error.
 */
public static String  _refreshtimer_tick() throws Exception{
_refreshtimer.setEnabled(Common.False);
_reloadlog(BA.ObjectToString(Common.False));
return "";
}
/**
 * Takes true or false as a string. With true and an initialized cache it redraws from the cache;
 * otherwise it shows Loading..., sets the refresh timestamp to 0, clears the link list and
 * downloads the list page as JobIncidents.
 */
public static String  _reloadlog(String _fromcache) throws Exception{
if (_fromcache.equals(BA.ObjectToString(Common.True)) && _cache.IsInitialized()) { 
_fillincidentlist(_cache);
 }else {
mostCurrent._ab._settext(mostCurrent._logbtn,"Loading...",Colors.Yellow,(int) (12));
mostCurrent._clv._clear();
mostCurrent._clv._addtextheader(Common.CRLF+"Loading..."+Common.CRLF,(Object)(99));
mostCurrent._clv._addtoppanel(mostCurrent._p,Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
// 0 marks the refresh as unfinished until _jobdone sets it again.
_lastrefreshtimestamp = (long) (0);
_urllist.Initialize();
// A pending retry is cancelled so it does not start a second download.
_refreshtimer.setEnabled(Common.False);
// A new job object is made for each reload.
_jobincidents = new miralin.b4a.km911alert.httplivejob();
_jobincidents._initialize(processBA,"JobIncidents",getObject());
_jobincidents._download("http://livewatch.lebanonema.org/");
 };
return "";
}
/**
 * Called at each closing tag of the list page. Each td adds one cell; a cell shorter than 2
 * characters becomes Unknown.
 */
public static String  _sax_endelement(String _uri,String _tag,anywheresoftware.b4a.keywords.StringBuilderWrapper _body) throws Exception{
String _b = "";
_b = _body.ToString();
if (_tag.equals("td")) { 
if (_b.length()<2) { 
_b = "Unknown";};
// Line breaks inside a cell become spaces so each field stays on one line of the entry.
_arrayitems[_tdcount] = _b.replace(Common.CRLF," ");
_tdcount = (int) (_tdcount+1);
 };
// Eight cells make up one incident row.
if (_tdcount==8) { 
// A row without a usable link, under 5 characters, is stored under the key Unknown.
if (_url.length()<5) { 
_url = "Unknown";};
// An Unknown cell 5 is blanked, so the Street line shows cell 4 followed by a space.
if (_arrayitems[(int) (5)].equals("Unknown")) { 
_arrayitems[(int) (5)] = "";};
// Row cells 0 to 7 are labelled in this order, for example cell 3 as Incident Type; a repeated
// link replaces the earlier entry.
_incidentlist.Put((Object)(_url),(Object)("Incident #: "+_arrayitems[(int) (0)]+"\nTime: "+_arrayitems[(int) (1)]+"\nBox: "+_arrayitems[(int) (2)]+"\nIncident Type: "+_arrayitems[(int) (3)]+"\nStreet: "+_arrayitems[(int) (4)]+" "+_arrayitems[(int) (5)]+"\nNearest Intersection: "+_arrayitems[(int) (6)]+"\nLocation: "+_arrayitems[(int) (7)]));
_tdcount = (int) (0);
_url = "";
 };
return "";
}
/**
 * Span elements whose id is fireheader or mischeader are put in _incidentlist as markers keyed and
 * valued by that id. Inside any table, each link's href becomes the current row key and is
 * appended to _urllist.
 */
public static String  _sax_startelement(String _uri,String _tag,anywheresoftware.b4a.objects.SaxParser.AttributesWrapper _attrs) throws Exception{
miralin.b4a.km911alert.live._parseditem _i = null;
if (_tag.equals("span")) { 
_i = new miralin.b4a.km911alert.live._parseditem();
_i.Initialize();
_i.Link = _attrs.GetValue2("","id");
if (_i.Link.equals("fireheader") || _i.Link.equals("mischeader")) { 
_incidentlist.Put((Object)(_i.Link),(Object)(_i.Link));
 };
 };
// Parents holds the names of the open elements, so -1 means the element is outside every table.
if (_sax.Parents.IndexOf((Object)("table"))!=-1) { 
if (_tag.equals("a")) { 
_i = new miralin.b4a.km911alert.live._parseditem();
_i.Initialize();
_i.Link = _attrs.GetValue2("","href");
_url = _i.Link;
_urllist.Add((Object)(_url));
 };
 };
return "";
}
/**
 * While in the units grid, td cells alternate: a name is appended, then " - ", the description and
 * a line break; cells E1 and Engine give "E1 - Engine" plus a break.
 */
public static String  _saxunits_endelement(String _uri,String _tag,anywheresoftware.b4a.keywords.StringBuilderWrapper _body) throws Exception{
String _b = "";
_b = _body.ToString();
if (_foundunitsgrid) { 
if (_tag.equals("td")) { 
if (_b.length()<2) { 
_b = "Unknown";};
// Cells alternate between unit name and unit description.
if (_isunitdescript==Common.False) { 
_unitsstring = _unitsstring+_b;
 }else {
_unitsstring = _unitsstring+" - "+_b+Common.CRLF;
 };
_isunitdescript = Common.Not(_isunitdescript);
 }else 
if (_tag.equals("h3")) { 
// An h3 closing inside the grid resets the collected text.
_unitsstring = "";
 };
 };
return "";
}
/**
 * Each table start resets the flag; only a table whose id is UnitsGrid turns it on, so it stays on
 * until the next table begins.
 */
public static String  _saxunits_startelement(String _uri,String _tag,anywheresoftware.b4a.objects.SaxParser.AttributesWrapper _attrs) throws Exception{
miralin.b4a.km911alert.live._parseditem _i = null;
if (_tag.equals("table")) { 
_foundunitsgrid = Common.False;
_i = new miralin.b4a.km911alert.live._parseditem();
_i.Initialize();
_i.Link = _attrs.GetValue2("","id");
if (_i.Link.equals("UnitsGrid")) { 
_foundunitsgrid = Common.True;};
 };
return "";
}
/**
 * Settings opens over this screen, which is not finished, unlike the other navigation buttons.
 */
public static String  _settings_click(miralin.b4a.km911alert.clsactionbar _ab,anywheresoftware.b4a.objects.ConcreteViewWrapper _v1) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,(Object)(mostCurrent._showsettings.getObject()));
return "";
}
public static String  _stations(miralin.b4a.km911alert.clsactionbar _ab,anywheresoftware.b4a.objects.ConcreteViewWrapper _v1) throws Exception{
_clearnotifcount();
Common.StartActivity(processBA,(Object)(mostCurrent._stations.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * Runs 500 ms after a pull: stops itself, reuses _jobincidents for a fresh list download, hides
 * the progress bar and ends the pull animation.
 */
public static String  _timer1_tick() throws Exception{
_timer1.setEnabled(Common.False);
mostCurrent._clv._clear();
_urllist.Initialize();
_jobincidents._initialize(processBA,"JobIncidents",getObject());
_jobincidents._download("http://livewatch.lebanonema.org/");
mostCurrent._progressbar1.setVisible(Common.False);
mostCurrent._clv._stoprefresh();
return "";
}
}
