/*
 * Runs an Android screen for the B4A framework that shows a dispatch log, downloaded as an RSS
 * feed for one chosen station, in a pull-to-refresh list under a custom action bar with a station
 * spinner. The lifecycle code creates a process-wide BA once, waits until the layout has a size,
 * and then raises the globals, activity_create and activity_resume subs in that order. Data moves
 * from _reloadlog to a download by httplivejob, into _jobdone, which saves RSS.xml and runs the
 * SaxParser. _parser_endelement then adds each item to the list and to _cache, and _activity_pause
 * writes _cache to rss.txt so a later create can redraw without the network. Static fields hold
 * the timestamps, the cache and the station tables for the whole process, while mostCurrent gives
 * the static subs the live instance whose views they use.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.streams.File;

import com.maximus.id.id;

import java.lang.ref.WeakReference;

import uk.co.martinpearman.b4a.location.AddressWrapper;
import uk.co.martinpearman.b4a.location.GeocoderWrapper;

/**
 * Static fields are shared by every instance in the process; instance fields belong to one
 * activity, and the static subs reach them only through mostCurrent.
 */
public class rss extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared at the end of onPause, so static subs can touch
	 * views only while an instance is current.
	 */
	public static rss mostCurrent;
	/**
	 * Reset by each onCreate and set by WaitForLayout just before afterFirstLayout runs, so a
	 * later poll does nothing.
	 */
	static boolean afterFirstLayout;
	/**
	 * Passed to activity_create as FirstTime and cleared after the first create in the process, so
	 * the station tables below are built once.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created on the first onCreate of the process; its null test is what decides firstTime there.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Holds an instance that was paused without finishing, so the next onCreate can finish it and
     * keep only one live.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Looked up on the first key event and then cached; null means the lookup has not happened
     * yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
   
public static SaxParser _parser = null;
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
public static anywheresoftware.b4a.objects.Timer _refreshtimer = null;
public static anywheresoftware.b4a.phone.Phone.PhoneIntents _web = null;
public static GeocoderWrapper _geocoder1 = null;
public static String _lastcopytoclipaddress = "";
public static String _title = "";
public static String _link = "";
public static String _pubdate = "";
public static String _description = "";
public static String _revlink = "";
/**
 * All of these timestamps come from the Time and TimeParse round trip, so their differences are in
 * milliseconds.
 */
public static long _now = 0L;
public static long _notifytimestamp = 0L;
public static String _notifytext = "";
public static long _elapsed = 0L;
public static long _timenow = 0L;
public static long _lastrefreshtimestamp = 0L;
public static long _lastrefreshelapsed = 0L;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
/**
 * One string per feed item in the form title[]description[]value, kept for the whole process and
 * saved to rss.txt on pause.
 */
public static anywheresoftware.b4a.objects.collections.List _cache = null;
public static anywheresoftware.b4a.objects.Timer _loadtimer = null;
public static String _staliststr = "";
public static String _tmpstalist = "";
/**
 * Maps a station name shown in the spinner to the feed name used in the download address, filled
 * from the name=feed lines of stationLogList.txt.
 */
public static anywheresoftware.b4a.objects.collections.Map _stalistmap = null;
public static anywheresoftware.b4a.objects.collections.Map _stalistringermap = null;
public static anywheresoftware.b4a.objects.collections.List _stalist = null;
public static anywheresoftware.b4a.objects.collections.List _stalistshort = null;
/**
 * The spinner entries in file order, holding both mapped names and plain names.
 */
public static anywheresoftware.b4a.objects.collections.List _stationselectlist = null;
/**
 * Key into _stalistmap, saved under the SelectedStation setting and defaulting to County-Wide.
 */
public static String _selectedstation = "";
/**
 * One job object reused for every download; _reloadlog and _timer1_tick initialize it again before
 * each use.
 */
public static miralin.b4a.km911alert.httplivejob _job1 = null;
public Common __c = null;
public anywheresoftware.b4a.objects.ProgressBarWrapper _progressbar1 = null;
public miralin.b4a.km911alert.ptrcustomlistview _clv = null;
public anywheresoftware.b4a.objects.PanelWrapper _p = null;
public miralin.b4a.km911alert.clsactionbar _ab = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlab = null;
public b4a.util.BClipboard _clipboard = null;
public anywheresoftware.b4a.objects.ConcreteViewWrapper _logbtn = null;
public miralin.b4a.km911alert.ctoast _myt = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spinner1 = null;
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
public miralin.b4a.km911alert.disableringtoneoverride _disableringtoneoverride = null;
public miralin.b4a.km911alert.showsettings _showsettings = null;
public miralin.b4a.km911alert.live _live = null;
public miralin.b4a.km911alert.httputils2servicemod _httputils2servicemod = null;
public miralin.b4a.km911alert.statemanager _statemanager = null;
 /**
  * Calls initializeProcessGlobals on the package's main class by reflection; any failure of the
  * lookup or call is rethrown unchecked.
  */
 public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals", new Class[] {}).invoke(null, new Object[] {});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }
    
@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent rather than the one that
		// first started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		boolean firstTime = processBA == null;
		if (firstTime) {
			processBA = new BA(this.getApplicationContext(), null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.rss");
		    processBA.loadHtSubs(this.getClass());
            // The density is stored once per process so layouts are scaled to this device.
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
		}
        else if (previousOne != null) {
			// A non-finishing pause left an earlier instance here; it is finished unless it is
			// this same object.
			Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (rss).");
				p.finish();
            }
        }
        // Stays paused until afterFirstLayout or ResumeMessage raises activity_resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// requestFeature must run before setContentView, which is why this comes before the layout
		// is attached.
		if (!includeTitle) {
        	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
		// Clears the link to the previous activity's BA until afterFirstLayout creates the new
		// one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // WaitForLayout is posted with a 5 ms delay here only when startFromActivity returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}

	/**
	 * Polls every 5 ms until the layout reports a nonzero width, copies the measured size into its
	 * layout params, and then runs afterFirstLayout once. For example, if the width is still 0 on
	 * the first two runs, the third run at about 15 ms does the work.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			// Does nothing if the work has already run or if the activity was paused in the
			// meantime.
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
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
	 * Order matters: the activity BA and wrapper come first, then the process and activity
	 * globals, then activity_create, and only then the resume event.
	 */
	private void afterFirstLayout() {
        // A newer instance may have become current while the layout was pending; this stale one
        // then does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "miralin.b4a.km911alert", "miralin.b4a.km911alert.rss");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from 0 for the views this activity loads.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.rss", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();		
        // Must run before activity_create, because _globals creates the wrappers (_pnlab,
        // _spinner1, _clv and others) that LoadLayout and the create code fill.
        initializeGlobals();
        
        BA.LogInfo("** Activity (rss) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If activity_create made another instance current, the resume event is left to that
		// instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (rss) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists from API 11, so it is called by reflection; it rebuilds the
        // menu now that activity_create has added its items.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

    /**
     * Items gather here from AddMenuItem calls; onCreateOptionsMenu turns them into real menu
     * entries.
     */
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new java.util.ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke( 
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, set only for items
				        // marked addToBar.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lowercased to match sub names, so the item added with event "Help"
			// raises help_click, which reaches _help_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The home button is routed to activity_actionbarhomeclick; other items go to their click
    // listeners.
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
       // The event is raised only when the sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			// The item title is passed as the sender, so _help_click sees "Refresh" for the item
			// added in _activity_create.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return rss.class;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order is: the hook first, then activity_keypress if that sub exists, then the
        // default handling.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On API 18 and later, Back is consumed at once and its event is posted to run later;
            // other keys are handled at once.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                android.os.Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hde = new HandleKeyDelayed();
                hde.kc = keyCode;
                BA.handler.post(hde);
                return true;
            }
            else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        /**
         * A null or true result from activity_keypress consumes the key. A false result for Back
         * finishes the activity, and a false result for other keys falls through to the default
         * handling.
         */
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
        
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Works like onKeyDown, but with no deferred Back and no finish; a null or true result
        // from activity_keyup consumes the key.
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
        // Skips instances whose create never completed and instances that are no longer current.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (rss) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // Cleared only after activity_pause has run, so the pause sub can still use mostCurrent.
        mostCurrent = null;
        // A pause that is not a finish remembers this instance so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Once destroyed there is nothing left to finish, so the reference is dropped.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override
	public void onResume() {
        super.onResume();
        // Set first, so anything running during this resume sees this instance.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted rather than raised, so it runs after the current
        	// lifecycle callback has returned.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly, and runs only if that activity is still the current one when the
     * message is handled.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			rss current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (rss) Resume **");
		    if (current == mostCurrent)
                processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
            
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// The result goes to the BA first; the hook receives only the request and result codes,
		// without the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    private static void initializeGlobals() {
        // Raises the globals event, which runs _globals.
        processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

/**
 * Raises one activity_permissionresult event per permission; a grant result of 0
 * (PERMISSION_GRANTED) becomes true.
 */
public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    for (int i = 0;i < permissions.length;i++) {
        Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
    }
                
}

/**
 * Builds the screen: the menu, the layout, the action bar buttons, the list and the pull panel. It
 * then either redraws from the cache or clears it, and on the first run of the process loads the
 * station tables and restores the chosen station.
 */
public static String _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.collections.List _tmplist = null;
String[] _splits = null;
int _i = 0;
int _pos = 0;
// The menu title is Refresh and the event is Help, so _help_click receives "Refresh" as its
// sender.
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Refresh"),"Help");
mostCurrent._activity.LoadLayout("rss",mostCurrent.activityBA);
mostCurrent._ab._initialize(mostCurrent.activityBA,mostCurrent._pnlab,anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True,mostCurrent._pnlab.getHeight(),rss.getObject());
mostCurrent._ab._title.setText(BA.ObjectToCharSequence(""));
mostCurrent._ab._removeallbuttons();
mostCurrent._ab._aspanel().setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._pnlab.setTop((int)(0));
mostCurrent._ab._seticonaswideastext(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._ab._settext(mostCurrent._ab._addbutton(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"home.png").getObject(),"Home",(byte)(2),(short)(1),"Home_Click",""),"Alert Log",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
mostCurrent._ab._settext(mostCurrent._ab._addbutton(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"stations.png").getObject(),"Stations",(byte)(2),(short)(2),"Stations",""),"Stations",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
// The refresh button is kept in _logbtn so its caption can switch between Loading... and Refresh.
mostCurrent._logbtn = mostCurrent._ab._addbutton(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"page.png").getObject(),"Refresh",(byte)(2),(short)(3),"RefreshTab_Click","");
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
mostCurrent._ab._settext(mostCurrent._ab._addbutton(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"live.png").getObject(),"Live",(byte)(2),(short)(5),"LiveWatch",""),"Live",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
mostCurrent._ab._settext(mostCurrent._ab._addbutton(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"settings.png").getObject(),"Settings",(byte)(2),(short)(4),"Settings_Click",""),"Settings",anywheresoftware.b4a.keywords.Common.Colors.White,(int) (12));
mostCurrent._ab._samewidthforall(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._ab._setdividerwidth((byte)(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._clv._initialize(mostCurrent.activityBA,rss.getObject(),"clv");
// The list text is one size smaller than the saved FontSize, which defaults to 20, giving 19; a
// setting that is not a number makes parseDouble throw.
mostCurrent._clv._defaulttextsize = (int)(Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"FontSize",BA.NumberToString(20)))-1);
// Places the list below the action bar and the spinner, filling the rest of the height; for
// example, with a 1000 px screen, a 100 px bar and a 60 px spinner, the list is 840 px high.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._clv._asview().getObject()),(int) (0),(int) (mostCurrent._pnlab.getHeight()+mostCurrent._spinner1.getHeight()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._pnlab.getHeight()-mostCurrent._spinner1.getHeight()));
mostCurrent._p.Initialize(mostCurrent.activityBA,"");
mostCurrent._p.LoadLayout("PullToRefresh",mostCurrent.activityBA);
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
// Timer1 waits 500 ms after a pull; it is started by _clv_refresh and its tick does the download.
_timer1.Initialize(processBA,"timer1",(long) (500));
// A screen that is taller than it is wide is treated as portrait.
if (mostCurrent._activity.getWidth()<mostCurrent._activity.getHeight()) { 
mostCurrent._clv._landscape = anywheresoftware.b4a.keywords.Common.False;
 }else {
mostCurrent._clv._landscape = anywheresoftware.b4a.keywords.Common.True;
 };
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// Every timestamp in this class uses this same Time round trip (today's date at that time), so
// differences between them stay consistent in milliseconds.
_timenow = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_elapsed = _timenow-_notifytimestamp;
// In a new process _lastrefreshtimestamp is 0, so the elapsed time is large and the cache path
// below is skipped.
_lastrefreshelapsed = _timenow-_lastrefreshtimestamp;
_loadtimer.Initialize(processBA,"LoadTimer",(long) (500));
// If the last refresh was within 10000 ms, the cache is reused. Otherwise the cache is emptied,
// and the activity_resume that afterFirstLayout raises next finds more than 10000 ms elapsed and
// downloads.
if (_lastrefreshelapsed<=10000) { 
// rss.txt is read only when the cache is not already in memory; a failed read leaves an empty
// list.
if (anywheresoftware.b4a.keywords.Common.Not(_cache.IsInitialized())) { 
try {
_cache = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"rss.txt");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
_cache.Initialize();
 };
 };
// True redraws from the cache without the network.
_reloadlog(anywheresoftware.b4a.keywords.Common.True);
 }else {
_cache.Initialize();
 };
// The station tables are static, so they are built only on the first create of the process.
if (_firsttime) { 
_stalistmap.Initialize();
_stalist.Initialize();
_stalistshort.Initialize();
_stationselectlist.Initialize();
// The bundled list is copied to the internal folder only when no copy exists there, so an existing
// file is kept.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"stationLogList.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"stationLogList.txt",anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"stationLogList.txt");
 };
_tmplist = new anywheresoftware.b4a.objects.collections.List();
try {
_tmplist = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"stationLogList.txt");
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
_tmplist.Initialize();
 };
_splits = new String[(int) (1)];
java.util.Arrays.fill(_splits,"");
 // lines are either "name=feed" or a plain name
{
final int step25 = 1;
final int limit25 = (int) (_tmplist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit25 ;_i = _i + step25 ) {
if (BA.ObjectToString(_tmplist.Get(_i)).contains("=")) { 
// Splits on '=', so the line A=B stores key A with value B and shows A in the spinner.
_splits = anywheresoftware.b4a.keywords.Common.Regex.Split("\\=",BA.ObjectToString(_tmplist.Get(_i)));
if (_splits.length>0) { 
_stalistmap.Put((Object)(_splits[(int) (0)]),(Object)(_splits[(int) (1)]));
_stationselectlist.Add((Object)(_splits[(int) (0)]));
 };
 }else {
// Plain names appear in the spinner but have no feed entry in _stalistmap.
_stationselectlist.Add((Object)(BA.ObjectToString(_tmplist.Get(_i))));
 };
 }
};
_selectedstation = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"SelectedStation","County-Wide");
 };
mostCurrent._spinner1.AddAll(_stationselectlist);
// The spinner is refilled on every create and set to the position of the saved station name.
_pos = mostCurrent._spinner1.IndexOf(_selectedstation);
mostCurrent._spinner1.setSelectedIndex(_pos);
return "";
}
/**
 * Back opens main and finishes this screen; returning False lets runDirectly treat Back as handled
 * by finishing as well.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
mostCurrent._activity.Finish();
 };
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Saves the settings, clears the pending-notify flag only when the user closed the screen, and
 * writes the cache to rss.txt for the next create.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
mostCurrent._statemanager._savesettings(mostCurrent.activityBA);
if (_userclosed) { 
_clearnotifcount();
 };
if (_cache.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.File.WriteList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"rss.txt",_cache);
 };
return "";
}
/**
 * Downloads again if more than 10000 ms have passed since the last refresh, then decides whether
 * to show the alert toast.
 */
public static String  _activity_resume() throws Exception{
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_timenow = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_elapsed = _timenow-_notifytimestamp;
_lastrefreshelapsed = _timenow-_lastrefreshtimestamp;
if (_lastrefreshelapsed>10000) { 
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
 };
// 60*10*1000 is 600000 ms, or ten minutes. An alert older than that, or no pending flag, closes
// any toast and stores False; for example, an alert 3 minutes old with PendingNotify True reaches
// _notifywhenactive.
if (_elapsed>60*10*1000 || mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("False")) { 
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();
 };
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
 }else {
// Reached only when at most 600000 ms have passed and the flag is not "False"; the toast needs
// exactly "True" and less than 600000 ms, so exactly ten minutes shows nothing.
if (mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True") && _elapsed<60*10*1000) { 
_notifywhenactive();
 };
 };
return "";
}
/**
 * Only the PendingNotify flag is reset here; NotificationCount is left as it is.
 */
public static String  _clearnotifcount() throws Exception{
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"PendingNotify","False");
return "";
}
/**
 * Numeric values come from list headers, and any other value is an item string that offers map and
 * copy options.
 */
public static String  _clv_itemclick(int _index,Object _value) throws Exception{
String[] _addr = null;
id _id = null;
anywheresoftware.b4a.objects.collections.List _buttons = null;
String[] _paddr = null;
String[] _b = null;
int _res = 0;
anywheresoftware.b4a.objects.StringUtils _su = null;
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_value))) { 
// 999 is the id of the error header added by _jobdone and _getrss_streamfinish, so tapping it
// retries; other numbers, such as the Loading header's 99, show a message.
if ((_value).equals((Object)(999))) { 
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("No valid address to map."),BA.ObjectToCharSequence("KM911Alert"),mostCurrent.activityBA);
 };
 }else {
_addr = new String[(int) (0)];
java.util.Arrays.fill(_addr,"");
_buttons = new anywheresoftware.b4a.objects.collections.List();
_id = new id();
_paddr = new String[(int) (3)];
java.util.Arrays.fill(_paddr,"");
 // value is "text\*/mapurl/*\address" or plain text
_addr = anywheresoftware.b4a.keywords.Common.Regex.Split("\\\\\\*\\/",BA.ObjectToString(_value));
if (_addr.length>1) { 
_paddr = anywheresoftware.b4a.keywords.Common.Regex.Split("\\/\\*\\\\",_addr[(int) (1)]);
// When the link has no address part, tapping the item shows no options.
if (_paddr.length>1) { 
_b = new String[]{"Map it - Google Maps","Map it - Bing Maps","Copy Address","Copy Dispatch Text"};
_buttons.Initialize();
_buttons.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(_b));
// Returns the index of the chosen option; a value outside 0 to 3 matches no branch.
_res = _id.InputList1(_buttons,_addr[(int) (0)],mostCurrent.activityBA);
if (_res==0) { 
// Google Maps opens the link from the feed item unchanged.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_web.OpenBrowser(_paddr[(int) (0)])));
 }else if(_res==1) { 
_su = new anywheresoftware.b4a.objects.StringUtils();
// Bing Maps searches the address text, which is URL-encoded as UTF-8.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_web.OpenBrowser("http://www.bing.com/maps/default.aspx?where1="+_su.EncodeUrl(_paddr[(int) (1)],"UTF8")+"&lvl=18&style=b")));
 }else if(_res==2) { 
// The raw address is stored first; the clipboard is filled later in _geocoder1_geocodedone, with
// at most 1 geocoder result asked for.
_lastcopytoclipaddress = _paddr[(int) (1)];
if (_geocoder1.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_geocoder1.Initialize(processBA,"Geocoder1");
 };
_geocoder1.GetFromLocationName(processBA,_paddr[(int) (1)],(int) (1),anywheresoftware.b4a.keywords.Common.Null);
 }else if(_res==3) { 
mostCurrent._clipboard.clrText(mostCurrent.activityBA);
mostCurrent._clipboard.setText(mostCurrent.activityBA,_addr[(int) (0)]);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Copied: "+_addr[(int) (0)]),anywheresoftware.b4a.keywords.Common.False);
 };
 };
 }else {
// An item with no link part can only have its text copied.
_b = new String[]{"Copy Dispatch Text"};
_buttons.Initialize();
_buttons.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(_b));
_res = _id.InputList1(_buttons,_addr[(int) (0)],mostCurrent.activityBA);
if (_res==0) { 
mostCurrent._clipboard.clrText(mostCurrent.activityBA);
mostCurrent._clipboard.setText(mostCurrent.activityBA,_addr[(int) (0)]);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Copied: "+_addr[(int) (0)]),anywheresoftware.b4a.keywords.Common.False);
 };
 };
 };
return "";
}
/**
 * Called by the pull gesture; it shows Loading... and the progress bar, and starts Timer1, whose
 * tick does the download about 500 ms later.
 */
public static String  _clv_refresh() throws Exception{
mostCurrent._ab._settext(mostCurrent._logbtn,"Loading...",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Builds "first line, locality, PA postal code" from the results, keeping the last result that has
 * address lines; with no results, the raw text stored by _clv_itemclick is copied.
 */
public static String  _geocoder1_geocodedone(AddressWrapper[] _address,Object _status) throws Exception{
AddressWrapper _addr = null;
String _locality = "";
String _postalcode = "";
int _i = 0;
if (_address.length>0) { 
_addr = new AddressWrapper();
{
final int step59 = 1;
final int limit59 = (int) (_address.length-1);
_i = (int) (0) ;
for (;_i <= limit59 ;_i = _i + step59 ) {
_addr = _address[_i];
if (_addr.getAddressLines().getSize()>0) { 
_locality = _addr.getLocality();
_postalcode = _addr.getPostalCode();
_lastcopytoclipaddress = BA.ObjectToString(_addr.getAddressLines().Get((int) (0)))+", "+_locality+", PA "+_postalcode;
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
 * Handles a finished stream the same way _jobdone does, except that it parses the RSS.xml already
 * on disk.
 */
public static String  _getrss_streamfinish(boolean _success,int _errorcode) throws Exception{
File.InputStreamWrapper _in = null;
// The list and the cache are emptied before the outcome is checked, so a failure leaves only the
// error header.
mostCurrent._clv._clear();
_cache.Clear();
if (_success==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._clv._addtextheader(""+anywheresoftware.b4a.keywords.Common.CRLF+"Error loading Dispatch Log."+anywheresoftware.b4a.keywords.Common.CRLF+""+anywheresoftware.b4a.keywords.Common.CRLF+"Retrying..."+anywheresoftware.b4a.keywords.Common.CRLF+"",(int) (999));
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
// The retry timer is stopped, set to 2000 ms and started, so _refreshtimer_tick downloads again
// after two seconds.
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_refreshtimer.Initialize(processBA,"RefreshTimer",(long) (2000));
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
 }else {
try {
_in = new File.InputStreamWrapper();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"RSS.xml");
// Parse raises the Parser events as it reads, so the items are in the list and the cache by the
// time the stream is closed.
_parser.Parse(_in.getObject(),"Parser");
_in.Close();
 } 
       catch (Exception e11) {
			// On a parse error, the items added before the error stay.
			processBA.setLastException(e11);
if (_in.IsInitialized()) { 
_in.Close();};
		}
;
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// Stamped only on the success path, so the 10-second checks count from the last parsed feed.
_lastrefreshtimestamp = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
// The pull panel is added again because the list was cleared at the start.
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
 };
return "";
}
/**
 * Resets the per-item parse fields and creates fresh view wrappers for the new instance;
 * afterFirstLayout runs it before activity_create.
 */
public static String  _globals() throws Exception{
_title = "";
_link = "";
_pubdate = "";
_description = "";
_revlink = "";
mostCurrent._progressbar1 = new anywheresoftware.b4a.objects.ProgressBarWrapper();
mostCurrent._clv = new miralin.b4a.km911alert.ptrcustomlistview();
mostCurrent._p = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._ab = new miralin.b4a.km911alert.clsactionbar();
mostCurrent._pnlab = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._clipboard = new b4a.util.BClipboard();
mostCurrent._logbtn = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
mostCurrent._myt = new miralin.b4a.km911alert.ctoast();
mostCurrent._spinner1 = new anywheresoftware.b4a.objects.SpinnerWrapper();
return "";
}
public static String  _help_click() throws Exception{
// The sender is the menu title; "Options" is index 0 and does nothing, and only "Refresh", index
// 1, downloads again.
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA),"Options","Refresh")) {
case 1: {
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
 break; }
}
;
return "";
}
/**
 * Like the other navigation buttons, it clears the pending flag, opens the other screen and
 * finishes this one.
 */
public static String  _home_click(miralin.b4a.km911alert.clsactionbar _actbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _btn) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * Completion callback of httplivejob; the job name selects the branch, and the job is released
 * whatever the outcome.
 */
public static String  _jobdone(miralin.b4a.km911alert.httplivejob _job) throws Exception{
File.InputStreamWrapper _in = null;
mostCurrent._clv._clear();
_cache.Clear();
if (_job._success==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._clv._clear();
mostCurrent._clv._addtextheader(""+anywheresoftware.b4a.keywords.Common.CRLF+"Error loading Dispatch Log."+anywheresoftware.b4a.keywords.Common.CRLF+""+anywheresoftware.b4a.keywords.Common.CRLF+"Retrying..."+anywheresoftware.b4a.keywords.Common.CRLF+"",(int) (999));
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_refreshtimer.Initialize(processBA,"RefreshTimer",(long) (2000));
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
 }else {
// Only the job named Rss is parsed; "Job2", index 1, and any other name are only released.
switch (BA.switchObjectToInt(_job._jobname,"Rss","Job2")) {
case 0: {
// The response is saved to RSS.xml before parsing, so the same file can be parsed again later.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"RSS.xml",_job._getstring());
try {
_in = new File.InputStreamWrapper();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"RSS.xml");
_parser.Parse(_in.getObject(),"Parser");
_in.Close();
 } 
       catch (Exception e15) {
			processBA.setLastException(e15);
if (_in.IsInitialized()) { 
_in.Close();};
		}
;
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_lastrefreshtimestamp = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
mostCurrent._ab._settext(mostCurrent._logbtn,"Refresh",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
 break; }
}
;
 };
_job._release();
return "";
}
public static String  _livewatch(miralin.b4a.km911alert.clsactionbar _actbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _btn) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._live.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * A one-shot timer that appends the cache entries _reloadlog skipped and then disables itself.
 */
public static String  _loadtimer_tick() throws Exception{
int _parts = 0;
int _i = 0;
String[] _atmp = null;
 // loads the cached entries that _reloadlog(True) did not show yet
_parts = (int) (anywheresoftware.b4a.keywords.Common.Min(((_cache.getSize()-1)/(double)2),20));
{
final int step182 = 1;
final int limit182 = (int) (_cache.getSize()-1);
// For a cache of 10 entries, _parts is (int)4.5, or 4, so _reloadlog shows entries 0 to 4 and this
// shows 5 to 9; for 100 entries, _parts is 20, so this shows 21 to 99.
_i = _parts + 1 ;
for (;_i <= limit182 ;_i = _i + step182 ) {
_atmp = anywheresoftware.b4a.keywords.Common.Regex.Split("\\[\\]",BA.ObjectToString(_cache.Get(_i)));
// Entries without three "[]" parts are skipped.
if (_atmp.length>2) { 
mostCurrent._clv._addtextitem(_atmp[(int) (0)],_atmp[(int) (1)],_atmp[(int) (2)],BA.ObjectToString("rss"));
 };
 }
};
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
_loadtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Shows the red alert toast when PendingNotify is True, less than ten minutes have passed and the
 * saved text is longer than 5 characters. A NotifyTimeStamp of 0 leaves the elapsed time at 0, so
 * the alert counts as recent.
 */
public static String  _notifywhenactive() throws Exception{
String _ntc = "";
_notifytimestamp = (long) (Double.parseDouble(mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyTimeStamp",BA.NumberToString(0))));
_notifytext = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotifyText","");
_elapsed = 0L;
if (mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"PendingNotify","False").equals("True")) { 
if (_notifytimestamp>0) { 
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_timenow = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
_elapsed = _timenow-_notifytimestamp;
 };
if (_elapsed<60*10*1000) { 
if (_notifytext.length()>5) { 
// Any earlier toast is closed before the new one is initialized, so only one is shown.
if (mostCurrent._myt.IsInitialized()) { 
mostCurrent._myt._closenow();
 };
mostCurrent._myt._initialize(mostCurrent.activityBA,mostCurrent._activity,rss.getObject(),mostCurrent._activity.getHeight(),mostCurrent._activity.getWidth());
_ntc = mostCurrent._statemanager._getsetting2(mostCurrent.activityBA,"NotificationCount",BA.NumberToString(0));
// The saved count is compared as a string: "1" gives "1 New Alert", and any other value, such as
// "3", gives "3 New Alerts".
if ((_ntc).equals(BA.NumberToString(1))) { 
_ntc = _ntc+" New Alert";}
else {
_ntc = _ntc+" New Alerts";};
mostCurrent._myt._toastmessageshow2("-Tap to dismiss-"+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+_ntc+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+_notifytext+anywheresoftware.b4a.keywords.Common.CRLF,(int) (600),(int) (25),(int) (0),"",anywheresoftware.b4a.keywords.Common.Colors.Yellow,anywheresoftware.b4a.keywords.Common.Colors.Red,(int) (18),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
/**
 * Fields are captured only inside an item element and keep their values until the next matching
 * tag overwrites them; each closing item tag then emits one list row and one cache entry.
 */
public static String  _parser_endelement(String _uri,String _name,anywheresoftware.b4a.keywords.StringBuilderWrapper _text) throws Exception{
String _url = "";
String _txt = "";
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_name).equals("title")) { 
_title = _text.ToString();
 }else if((_name).equals("link")) { 
_link = _text.ToString();
// A link equal to the feed's own fixed address counts as no link.
if ((_link).equals("http://log.dispatchfeed.example/pdw.rss")) { 
_link = "";
 };
 }else if((_name).equals("pubDate")) { 
_pubdate = _text.ToString();
// Fixed offsets reorder the date using characters 0-2, 8-10, 5-6, 12-15 and 17-24. The text must
// be at least 25 characters long, or substring throws.
_pubdate = _pubdate.substring((int) (0),(int) (3))+" "+_pubdate.substring((int) (8),(int) (11))+" "+_pubdate.substring((int) (5),(int) (7))+", "+_pubdate.substring((int) (12),(int) (16))+" @ "+_pubdate.substring((int) (17),(int) (25));
 }else if((_name).equals("guid")) { 
_revlink = _text.ToString();
// A guid of "empty" counts as no address.
if ((_revlink).equals("empty")) { 
_revlink = "";
 };
 }else if((_name).equals("description")) { 
_description = _text.ToString();
// Each comma followed by a space starts a new line, so "A, B" shows on two lines.
_description = _description.replace(", ",anywheresoftware.b4a.keywords.Common.CRLF);
 };
 };
// Items with a title or description of 2 characters or fewer are dropped.
if ((_name).equals("item") && _title.length()>2 && _description.length()>2) { 
 // item value: title\*/link[/*\revlink], cached as title[]description[]value
_url = _link;
if (_revlink.length()>5) { 
_url = _link+"/*\\"+_revlink;};
_txt = _url;
// With a link part of 5 characters or fewer, the value is just the title, so tapping the item
// offers only the copy option.
if (_url.length()>5) { 
_txt = _title+"\\*/"+_url;}
else {
_txt = _title;};
// For a single station, the second line shows the formatted pubDate instead of the description.
if ((_selectedstation).equals("County-Wide") == false) { 
_description = _pubdate;};
mostCurrent._clv._addtextitem(_title,_description,_txt,BA.ObjectToString("rss"));
_cache.Add((Object)(_title+"[]"+_description+"[]"+_txt));
 };
return "";
}
/**
 * Start tags carry nothing needed here; all data is read at the end tags.
 */
public static String  _parser_startelement(String _uri,String _name,anywheresoftware.b4a.objects.SaxParser.AttributesWrapper _attributes) throws Exception{
return "";
}
/**
 * Creates the process-wide objects once per process, so the cache, timestamps and station tables
 * survive when the activity is recreated.
 */
public static String  _process_globals() throws Exception{
_parser = new anywheresoftware.b4a.objects.SaxParser();
_timer1 = new anywheresoftware.b4a.objects.Timer();
_refreshtimer = new anywheresoftware.b4a.objects.Timer();
_web = new anywheresoftware.b4a.phone.Phone.PhoneIntents();
_geocoder1 = new GeocoderWrapper();
_lastcopytoclipaddress = "";
_now = 0L;
_notifytimestamp = 0L;
_notifytext = "";
_elapsed = 0L;
_timenow = 0L;
_lastrefreshtimestamp = 0L;
_lastrefreshelapsed = 0L;
_cache = new anywheresoftware.b4a.objects.collections.List();
_loadtimer = new anywheresoftware.b4a.objects.Timer();
_staliststr = "";
_tmpstalist = "";
_stalistmap = new anywheresoftware.b4a.objects.collections.Map();
_stalistringermap = new anywheresoftware.b4a.objects.collections.Map();
_stalist = new anywheresoftware.b4a.objects.collections.List();
_stalistshort = new anywheresoftware.b4a.objects.collections.List();
_stationselectlist = new anywheresoftware.b4a.objects.collections.List();
_selectedstation = "";
_job1 = new miralin.b4a.km911alert.httplivejob();
return "";
}
/**
 * Applies the same 10000 ms rule as _activity_resume.
 */
public static String  _refreshifneeded() throws Exception{
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_timenow = (long) (anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)));
_lastrefreshelapsed = _timenow-_lastrefreshtimestamp;
if (_lastrefreshelapsed>10000) { 
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Always downloads, whatever the age of the cache.
 */
public static String  _refreshtab_click(miralin.b4a.km911alert.clsactionbar _actbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _btn) throws Exception{
_clearnotifcount();
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * A one-shot retry: it disables itself before downloading so it fires only once per failure.
 */
public static String  _refreshtimer_tick() throws Exception{
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * With False, or with no cache in memory, it downloads the feed; otherwise it redraws the first
 * part of the cache and leaves the rest to LoadTimer.
 */
public static String  _reloadlog(boolean _incache) throws Exception{
int _parts = 0;
int _i = 0;
String[] _atmp = null;
String _station = "";
if (_incache==anywheresoftware.b4a.keywords.Common.False || _cache.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._ab._settext(mostCurrent._logbtn,"Loading...",anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (12));
mostCurrent._clv._clear();
// The header id 99 makes a tap on it show the "No valid address" message in _clv_itemclick.
mostCurrent._clv._addtextheader(anywheresoftware.b4a.keywords.Common.CRLF+"Loading..."+anywheresoftware.b4a.keywords.Common.CRLF,(int) (99));
mostCurrent._clv._addtoppanel(mostCurrent._p,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._clv._jumptoitem((int) (0));
// The parser is initialized again before each download.
_parser.Initialize(processBA);
_station = BA.ObjectToString(_stalistmap.Get((Object)(_selectedstation)));
// Spaces in the feed name become %20, so "North Side" is requested as North%20Side.
_station = _station.replace(" ","%20");
// Stops any pending retry so that only this download is in flight.
_refreshtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The job name Rss selects the parsing branch in _jobdone.
_job1._initialize(processBA,"Rss",rss.getObject());
_job1._download("http://log.dispatchfeed.example/"+_station+".rss");
 }else {
if (_cache.IsInitialized()==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._clv._clear();
 // shows the first entries now, LoadTimer adds the rest
_parts = (int) (anywheresoftware.b4a.keywords.Common.Min(((_cache.getSize()-1)/(double)2),20));
{
final int step118 = 1;
// An empty cache gives _parts of (int)-0.5, which is 0, and a limit of -1, so nothing is drawn.
final int limit118 = (int) (anywheresoftware.b4a.keywords.Common.Min(_parts,_cache.getSize()-1));
_i = (int) (0) ;
for (;_i <= limit118 ;_i = _i + step118 ) {
_atmp = anywheresoftware.b4a.keywords.Common.Regex.Split("\\[\\]",BA.ObjectToString(_cache.Get(_i)));
if (_atmp.length>2) { 
mostCurrent._clv._addtextitem(_atmp[(int) (0)],_atmp[(int) (1)],_atmp[(int) (2)],BA.ObjectToString("rss"));
 };
 }
};
// LoadTimer fires 500 ms later to append the remaining entries.
_loadtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
/**
 * Unlike the other buttons, it leaves this activity running under the settings screen.
 */
public static String  _settings_click(miralin.b4a.km911alert.clsactionbar _actbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _btn) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._showsettings.getObject()));
return "";
}
public static String  _spinner1_itemclick(int _position,Object _value) throws Exception{
String _item = "";
anywheresoftware.b4a.objects.SpinnerWrapper _s = null;
_item = BA.ObjectToString(_value);
_s = new anywheresoftware.b4a.objects.SpinnerWrapper();
_s.setObject((anywheresoftware.b4a.objects.SpinnerWrapper.B4ASpinner)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
// An entry containing "*" is not a station; it resets the spinner to its first entry and selects
// County-Wide.
if (_item.contains("*")) { 
_s.setSelectedIndex((int)(Double.parseDouble("0")));
_selectedstation = "County-Wide";
 }else {
_selectedstation = _item;
 };
// The choice is saved before downloading, so the next create restores it.
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"SelectedStation",_selectedstation);
_clearnotifcount();
_reloadlog(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _stations(miralin.b4a.km911alert.clsactionbar _actbar,anywheresoftware.b4a.objects.ConcreteViewWrapper _btn) throws Exception{
_clearnotifcount();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._stations.getObject()));
mostCurrent._activity.Finish();
return "";
}
/**
 * A one-shot tick after a pull: it clears the list and starts the download, then at once hides the
 * progress bar and stops the pull animation; the results arrive later in _jobdone.
 */
public static String  _timer1_tick() throws Exception{
String _station = "";
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._clv._clear();
_parser.Initialize(processBA);
_station = BA.ObjectToString(_stalistmap.Get((Object)(_selectedstation)));
_station = _station.replace(" ","%20");
_job1._initialize(processBA,"Rss",rss.getObject());
_job1._download("http://log.dispatchfeed.example/"+_station+".rss");
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._clv._stoprefresh();
return "";
}
}
