/*
 * Android service that turns incoming push message text into an alert. It logs the message,
 * reformats the dispatch text, picks a sound for each station, can raise the notification volume
 * for a few seconds, posts a notification, and wakes or refreshes the app's screens. A broadcast
 * receiver and the Android lifecycle callbacks send every start through the shared process BA,
 * which raises named events such as service_create and service_start and dispatches timer ticks
 * and HTTP job results to the static subs below by name. All state lives in static fields set by
 * _process_globals, so the subs assume onCreate has already created processBA.
 */
package miralin.b4a.km911alert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.ContentResolverWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.samples.httputils2.httpjob;
import anywheresoftware.b4a.samples.httputils2.httputils2service;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.Arrays;

public class pushservice extends Service {
    /**
     * Receiver that does not handle the broadcast itself; it forwards it to the service inside a
     * new intent.
     */
    public static class pushservice_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (pushservice) OnReceive **");
            Intent in = new Intent(context, pushservice.class);
            // A null broadcast intent still starts the service, just without the
            // b4a_internal_intent extra that the start handling can unwrap later.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
        }

    }

    /**
     * Set to the live instance in onCreate and cleared in onDestroy; the message state machine
     * reaches the ServiceHelper through it at its final step, so it must still be set then.
     */
    static pushservice mostCurrent;
    /**
     * Shared by the whole process and created only on the first onCreate, so a later service
     * instance reuses the same event dispatcher and the sub table loaded into it.
     */
    public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
        return pushservice.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;

        // Guarded so that process globals and the sub table are set up once per process, even if
        // the service is destroyed and created again.
        if (processBA == null) {
            processBA = new BA(this, null, null, "miralin.b4a.km911alert", "miralin.b4a.km911alert.pushservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // The package's main class is looked up by name and its initializeProcessGlobals
                // is called through reflection; any failure is rethrown unchecked, so the service
                // never continues with uninitialized globals.
                Class<?> t = Class.forName(BA.applicationContext.getPackageName() + ".main");
                t.getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // loadHtSubs fills processBA.htSubs from this class, and handleStart later looks up
            // service_start in it.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        // processBA.service must point at the current instance before any event is raised;
        // onDestroy sets it back to null.
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "miralin.b4a.km911alert.pushservice", processBA, _service, Common.Density);
        }
        // service_create is raised here only if the starter helper allows it now; otherwise
        // onStartCommand queues it together with the start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (pushservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The older callback forwards to onStartCommand with zero flags and start id, so both
        // entry points take one path.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // When the starter helper is ready it runs handleStart through the runnable; a false
        // result means it is not, and the same intent is then held by the waiting runnable below.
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
                    BA.LogInfo("** Service (pushservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    // The wait entry is removed only after both service_create and the start
                    // handling have run.
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; null gives clients no interface.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (pushservice) Start **");
        // service_start is looked up in the sub table loaded in onCreate; when it is absent,
        // nothing is raised.
        Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // The parameter count of the sub decides whether the starting intent is unwrapped into
            // an IntentWrapper and passed on; a sub without parameters is called bare.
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
        BA.LogInfo("** Service (pushservice) Destroy **");
        // service_destroy is raised while processBA.service and mostCurrent are still set, so the
        // sub can still reach the service; both are cleared afterwards and the BA is marked
        // paused.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    public Common __c = null;
    public static nb6 _nb = null;
    public static NotificationWrapper _notification = null;
    public static CanvasWrapper.BitmapWrapper _notifyicon = null;
    public static CSBuilder _cs = null;
    public httputils2service _httputils2service = null;
    /**
     * Mirrors the NotificationCount setting, which is the value that survives restarts;
     * _messagearrived reads the setting, not this field, before incrementing.
     */
    public static int _notificationcount = 0;
    public static long _now = 0L;
    public static PackageManagerWrapper _pm = null;
    public static Phone.PhoneWakeState _p = null;
    /**
     * Fires PwrReleaseTimer_Tick 25 seconds after _callnotify wakes the device, which releases the
     * keep-alive.
     */
    public static Timer _pwrreleasetimer = null;
    /**
     * Station name to ringer name, loaded from StationToRingerMap.txt for every message; after a
     * read failure the map is empty and every station falls back to the ring1 setting.
     */
    public static Map _stalistringermap = null;
    public static Phone _ph = null;
    /**
     * Notification stream volume saved before an override raises it; 0 means nothing is saved,
     * which lets the next override take a fresh reading.
     */
    public static int _volume = 0;
    public static int _maxvolume = 0;
    /**
     * Ringer mode saved as a number string; the reset timer parses it back.
     */
    public static String _ringer = "";
    /**
     * Fires ResetVolumeTimer_Tick 5 seconds after the most recent override, to restore _volume and
     * _ringer.
     */
    public static Timer _resetvolumetimer = null;
    /**
     * True when the station's ringer entry carried the -Override suffix; it is set again for every
     * message.
     */
    public static boolean _overrideringersettings = false;
    public main _main = null;
    public firebasemessaging _firebasemessaging = null;
    public handlenotification _handlenotification = null;
    public handleaction _handleaction = null;
    public deletenotification _deletenotification = null;
    public startmain _startmain = null;
    public opengooglemaps _opengooglemaps = null;
    public starter _starter = null;
    public registerupdatescreen _registerupdatescreen = null;
    public stations _stations = null;
    public rss _rss = null;
    public disableringtoneoverride _disableringtoneoverride = null;
    public showsettings _showsettings = null;
    public live _live = null;
    public httputils2servicemod _httputils2servicemod = null;
    public statemanager _statemanager = null;

    public static String _callnotify(String _data) throws Exception {
        _now = DateTime.getNow();
        // The current time is formatted as a time of day and parsed back, and that number is
        // stored as NotifyTimeStamp in text form.
        long _timestamp = DateTime.TimeParse(DateTime.Time(_now));
        statemanager._setsetting(processBA, "NotifyTimeStamp", BA.NumberToString(_timestamp));

        // A running main activity refreshes at once; when it is paused, RefreshNeeded=yes is
        // stored in the settings instead.
        if (!Common.IsPaused(processBA, main.getObject())) {
            Common.CallSubNew(processBA, main.getObject(), "RefreshData");
        } else {
            statemanager._setsetting(processBA, "RefreshNeeded", "yes");
        }

        if (main._manager.GetBoolean("check4")) {
            // PendingNotify is stored before any wake or dispatch, so it is set even when the
            // screen is off and check5 is off.
            statemanager._setsetting(processBA, "PendingNotify", "True");
            if (Common.Not(_isscreenon())) {
                if (main._manager.GetBoolean("check5")) {
                    // Wake the device and keep it awake until the release timer fires.
                    Phone.PhoneWakeState.ReleaseKeepAlive();
                    // Any earlier keep-alive is released first, so back-to-back alerts take one
                    // fresh wake state instead of adding another; true asks for the screen to be
                    // kept bright.
                    Phone.PhoneWakeState.KeepAlive(processBA, true);
                    Common.StartActivity(processBA, main.getObject());
                    // The timer is disabled, initialized again and enabled, so each alert restarts
                    // the full 25000 ms countdown instead of keeping an earlier one.
                    _pwrreleasetimer.setEnabled(false);
                    _pwrreleasetimer.Initialize(processBA, "PwrReleaseTimer", 25000L);
                    _pwrreleasetimer.setEnabled(true);
                }
            } else {
                // With the screen on, only the first non-paused screen in the order main, rss,
                // live, stations gets NotifyWhenActive; if none is active, check5 decides whether
                // main is started.
                if (!Common.IsPaused(processBA, main.getObject())) {
                    Common.CallSubNew(processBA, main.getObject(), "NotifyWhenActive");
                } else if (!Common.IsPaused(processBA, rss.getObject())) {
                    Common.CallSubNew(processBA, rss.getObject(), "NotifyWhenActive");
                } else if (!Common.IsPaused(processBA, live.getObject())) {
                    Common.CallSubNew(processBA, live.getObject(), "NotifyWhenActive");
                } else if (!Common.IsPaused(processBA, stations.getObject())) {
                    Common.CallSubNew(processBA, stations.getObject(), "NotifyWhenActive");
                } else if (main._manager.GetBoolean("check5")) {
                    // Launch the app when no activity is in the foreground.
                    Common.StartActivity(processBA, main.getObject());
                }
            }
        }
        return "";
    }

    public static void _changevolume() throws Exception {
        // Starts a fresh ChangeVolume machine at state 0; the call returns as soon as the machine
        // first pauses, so the volume may not yet be changed when _changevolume returns.
        ResumableSub_ChangeVolume rsub = new ResumableSub_ChangeVolume(null);
        rsub.resume(processBA, null);
    }

    // Resumable sub compiled as a state machine; each case is one step of the original flow.
    public static class ResumableSub_ChangeVolume extends BA.ResumableSub {
        /**
         * Sets the ringer to normal and the notification stream to its maximum. From SDK 24 on, it
         * first checks notification policy access; if that is missing, it opens the policy access
         * settings, waits for an activity resume and checks again.
         */
        public ResumableSub_ChangeVolume(pushservice parent) {
            this.parent = parent;
        }

        pushservice parent;
        /**
         * System notification manager, fetched by service name in state 0 and queried in states 4
         * and 7.
         */
        JavaObject _notificationmanager = null;
        IntentWrapper _in = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        _notificationmanager = new JavaObject();
                        _notificationmanager.setObject(_notificationmanager.InitializeContext(processBA)
                                .RunMethod("getSystemService", new Object[]{"notification"}));
                        continue;
                    case 1:
                        state = 12;
                        // Below SDK 24 the access check is skipped and the machine goes straight
                        // to state 12, the volume change.
                        if (Phone.getSdkVersion() >= 24) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        continue;
                    case 4:
                        state = 11;
                        // equals(false) compares the boxed result of the reflected call; when
                        // access is granted the path runs through states 11 and 12 to the volume
                        // change.
                        if (_notificationmanager.RunMethod("isNotificationPolicyAccessGranted",
                                (Object[]) Common.Null).equals(false)) {
                            state = 6;
                        }
                        continue;
                    case 6:
                        state = 7;
                        _in = new IntentWrapper();
                        _in.Initialize("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", "");
                        // Sleep schedules a later resume, and state is then set to 13 so that the
                        // resumed run opens the settings screen; break followed by return ends
                        // this run.
                        Common.Sleep(processBA, this, 500);
                        state = 13;
                        break;
                    case 7:
                        state = 10;
                        // Second check after the settings screen has been left; if access is still
                        // missing, state 9 logs and returns, so state 12 runs only after access is
                        // granted or on SDK below 24.
                        if (_notificationmanager.RunMethod("isNotificationPolicyAccessGranted",
                                (Object[]) Common.Null).equals(false)) {
                            state = 9;
                        }
                        continue;
                    case 9:
                        state = 10;
                        Common.Log("no permission");
                        break;
                    case 10:
                        state = 11;
                        continue;
                    case 11:
                        state = 12;
                        continue;
                    case 12:
                        state = -1;
                        Phone.SetRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        // The notification stream is set to GetMaxVolume of the same stream, and
                        // false means no volume UI is shown.
                        Phone.SetVolume(AudioManager.STREAM_NOTIFICATION, Phone.GetMaxVolume(AudioManager.STREAM_NOTIFICATION), false);
                        continue;
                    case 13:
                        state = 7;
                        // state is set to 7 before the settings activity opens; WaitFor then parks
                        // the machine until activity_resume and moves it to 14, which logs and
                        // goes back to the check at state 7.
                        Common.StartActivity(processBA, _in.getObject());
                        Common.WaitFor("activity_resume", processBA, this, null);
                        state = 14;
                        break;
                    case 14:
                        state = 7;
                        Common.Log("after resume");
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    public static void _activity_resume() throws Exception {
    }

    public static Object _createfileprovideruri(String _folder, String _filename) throws Exception {
        // Builds a content URI for folder/filename through the support-library FileProvider with
        // the authority "<package name>.provider"; getUriForFile throws if that authority is not
        // registered or the folder is not covered by its paths.
        JavaObject _fileprovider = new JavaObject();
        JavaObject _context = new JavaObject();
        _context.InitializeContext(processBA);
        _fileprovider.InitializeStatic("android.support.v4.content.FileProvider");
        JavaObject _ofile = new JavaObject();
        // java.io.File(folder, filename) joins the two parts; nothing checks that the file exists.
        _ofile.InitializeNewInstance("java.io.File", new Object[]{_folder, _filename});
        Object[] _p = new Object[3];
        _p[0] = _context.getObject();
        _p[1] = B4AApplication.getPackageName() + ".provider";
        _p[2] = _ofile.getObject();
        return _fileprovider.RunMethod("getUriForFile", _p);
    }

    public static String _downloadstationlist() throws Exception {
        // Starts an HTTP download whose result comes back to _jobdone under the job name
        // DownloadStaList; this returns before the download finishes.
        httpjob _j = new httpjob();
        _j._initialize(processBA, "DownloadStaList", getObject());
        _j._download("http://files.example/stations.txt");
        return "";
    }

    public static String _getrandomstring(String _chars, int _l) throws Exception {
        // Builds _l characters, each picked at random from _chars; Rnd's upper bound is exclusive,
        // so the index stays within 0 to length-1. An _l of 0 gives a limit of -1 and an empty
        // string, and 20 gives 20 characters.
        StringBuilderWrapper _sb = new StringBuilderWrapper();
        _sb.Initialize();
        final int limit = _l - 1;
        for (int _i = 0; _i <= limit; _i++) {
            _sb.Append(BA.ObjectToString(_chars.charAt(Common.Rnd(0, _chars.length()))));
        }
        return _sb.ToString();
    }

    public static boolean _isscreenon() throws Exception {
        // Reaches the power service through reflection and returns its isScreenOn result; this
        // reports whether the screen is on, not whether the device is unlocked.
        Reflection _r = new Reflection();
        _r.Target = _r.GetContext(processBA);
        _r.Target = _r.RunMethod2("getSystemService", "power", "java.lang.String");
        return BA.ObjectToBoolean(_r.RunMethod("isScreenOn"));
    }

    public static String _jobdone(httpjob _j) throws Exception {
        // On success, UpdateUser clears UpdateNeeded and DownloadStaList stores the body as
        // stations.txt in the internal folder, and then the settings are saved. On failure, only
        // UpdateUser shows a toast with the job's error message.
        if (_j._success) {
            switch (BA.switchObjectToInt(_j._jobname, "UpdateUser", "DownloadStaList")) {
                case 0:
                    statemanager._setsetting(processBA, "UpdateNeeded", "no");
                    break;
                case 1:
                    File.OutputStreamWrapper _out = new File.OutputStreamWrapper();
                    try {
                        // false opens the file to overwrite, not append; if the copy fails, the
                        // exception is stored as the last exception and the stream is closed when
                        // it was opened.
                        _out = File.OpenOutput(File.getDirInternal(), "stations.txt", false);
                        File.Copy2(_j._getinputstream().getObject(), _out.getObject());
                        _out.Close();
                    } catch (Exception e) {
                        processBA.setLastException(e);
                        if (_out.IsInitialized()) {
                            _out.Close();
                        }
                    }
                    break;
                default:
                    break;
            }
            statemanager._savesettings(processBA);
        } else {
            switch (BA.switchObjectToInt(_j._jobname, "UpdateUser")) {
                case 0:
                    Common.ToastMessageShow(BA.ObjectToCharSequence("KM911Alert: Error - Unable to upload station selections to server.\n"
                            + _j._errormessage), true);
                    break;
                default:
                    break;
            }
        }
        // The job is released on every path, success or failure, with any job name.
        _j._release();
        return "";
    }

    public static void _messagearrived(String _data) throws Exception {
        // Each message gets its own machine with its own locals, but all of them share the static
        // fields such as _nb, _notifyicon and _stalistringermap.
        ResumableSub_MessageArrived rsub = new ResumableSub_MessageArrived(null, _data);
        rsub.resume(processBA, null);
    }

    // Resumable sub compiled as a state machine; each case is one step of the original flow.
    public static class ResumableSub_MessageArrived extends BA.ResumableSub {
        public ResumableSub_MessageArrived(pushservice parent, String _data) {
            this.parent = parent;
            this._data = _data;
        }

        pushservice parent;
        String _data;
        /**
         * Loop limits and steps for the two list scans; both scans share _i.
         */
        int limit30;
        int limit39;
        int step30;
        int step39;
        String[] _amsgparts = null;
        String _begindispatch = "";
        String _dispatchtxt = "";
        String _stanametxt = "";
        String _splitter = "";
        String _date = "";
        String _stanameonly = "";
        String _customringer = "";
        int _pos = 0;
        String[] _a = null;
        int _i = 0;
        int _pos1 = 0;
        int _pos2 = 0;
        String _rndchid = "";
        boolean _priority = false;
        String _header = "";
        String[] _alinksplit = null;
        String _ringeruri = "";
        ContentResolverWrapper.UriWrapper _uri = null;
        RuntimePermissions _rp = null;
        String _folder = "";
        String _filename = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                break;
                            case 0:
                                state = 1;
                                _amsgparts = new String[3];
                                Arrays.fill(_amsgparts, "");
                                _begindispatch = "";
                                _dispatchtxt = "";
                                _stanametxt = "";
                                _splitter = "";
                                _date = "";
                                _stanameonly = "";
                                _customringer = "";
                                // The icon is reloaded at 24 dip for every message and later
                                // becomes the notification's small icon.
                                _notifyicon = Common.LoadBitmapResize(File.getDirAssets(), "n1.png",
                                        Common.DipToCurrent(24), Common.DipToCurrent(24), false);
                                continue;
                            case 1:
                                state = 104;
                                // Without "@" every step is skipped and the machine goes to state
                                // 104, which only pauses and then stops automatic foreground.
                                if (_data.contains("@")) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 4;
                                continue;
                            case 4:
                                state = 13;
                                // The log list is read from msgLogList.txt only while it is
                                // uninitialized; catchState 11 turns a read failure into an empty
                                // list.
                                if (!main._msgloglist.IsInitialized()) {
                                    state = 6;
                                }
                                continue;
                            case 6:
                                state = 7;
                                continue;
                            case 7:
                                state = 12;
                                catchState = 11;
                                state = 9;
                                continue;
                            case 9:
                                state = 12;
                                catchState = 11;
                                main._msgloglist = File.ReadList(File.getDirInternal(), "msgLogList.txt");
                                continue;
                            case 11:
                                state = 12;
                                catchState = 0;
                                main._msgloglist.Initialize();
                                continue;
                            case 12:
                                state = 13;
                                catchState = 0;
                                continue;
                            case 13:
                                state = 14;
                                // The newest message is inserted at index 0, and the whole list is
                                // written back to the file every time.
                                main._msgloglist.InsertAt(0, _data);
                                File.WriteList(File.getDirInternal(), "msgLogList.txt", main._msgloglist);
                                continue;
                            case 14:
                                state = 103;
                                // check2 chooses between the full notification path at state 16
                                // and the refresh-only path at state 96.
                                if (main._manager.GetBoolean("check2")) {
                                    state = 16;
                                    continue;
                                }
                                state = 96;
                                continue;
                            case 16:
                                state = 17;
                                // The message is split on a delimiter pattern; part 0 holds the
                                // station and dispatch text, part 1 an optional link section.
                                _amsgparts = Regex.Split("\\\\\\*\\/", _data);
                                // The "@" position is kept as a number string; it is -1 when part
                                // 0 has no "@", even though the whole message had one.
                                _splitter = BA.NumberToString(_amsgparts[0].indexOf("@"));
                                continue;
                            case 17:
                                state = 22;
                                // At least six characters must come before "@" for the offsets
                                // below to stay in range; otherwise the station is Unknown and all
                                // of part 0 becomes the dispatch text.
                                if (Double.parseDouble(_splitter) >= 6.0) {
                                    state = 19;
                                    continue;
                                }
                                state = 21;
                                continue;
                            case 19:
                                state = 22;
                                // Example: for part 0 "Station1-12:34@abcdefXYZ" the "@" is at 14,
                                // so dispatch text starts at 21 ("XYZ"), the name is the first 20
                                // characters, _date is characters 9 to 13 ("12:34"), and removing
                                // "-12:34" leaves "Station1@abcde".
                                _begindispatch = BA.NumberToString(Double.parseDouble(_splitter) + 7.0);
                                _dispatchtxt = _amsgparts[0].substring((int) Double.parseDouble(_begindispatch));
                                _stanametxt = _amsgparts[0].substring(0, (int) (Double.parseDouble(_begindispatch) - 1.0));
                                _date = _amsgparts[0].substring((int) (Double.parseDouble(_splitter) - 5.0),
                                        (int) Double.parseDouble(_splitter));
                                _stanametxt = _stanametxt.replace("-" + _date, "");
                                continue;
                            case 21:
                                state = 22;
                                _stanametxt = "Unknown";
                                _dispatchtxt = _amsgparts[0];
                                continue;
                            case 22:
                                state = 23;
                                _pos = 0;
                                // Municipality names to look for; an entry that contains a shorter
                                // one comes before it (the North and South Annville entries
                                // precede the plain Annville one), so the first match is the full
                                // name.
                                _a = Regex.Split(",",
                                        "North Annville Twp,South Annville Twp,Annville Twp,Bethel Twp,Cleona Boro,North Cornwall Twp,West Cornwall Twp,Cornwall Boro,Mt Gretna Boro,East Hanover Twp,Heidelberg Twp,North Lebanon Twp,South Lebanon Twp,West Lebanon Twp,City of Lebanon,North Londonderry Twp,South Londonderry Twp,Millcreek Twp,Myerstown Boro,Palmyra Boro,Richland Boro,Swatara Twp,Union Twp,Jackson Twp,Jonestown Boro");
                                continue;
                            case 23:
                                state = 30;
                                step30 = 1;
                                // limit30 is the last index; state 105 loops while _i is at most
                                // limit30, and state 106 advances _i by step30.
                                limit30 = _a.length - 1;
                                _i = 0;
                                state = 105;
                                continue;
                            case 25:
                                state = 26;
                                continue;
                            case 26:
                                state = 29;
                                // indexOf is case sensitive, so only an exact spelling matches.
                                if (_dispatchtxt.indexOf(_a[_i]) > -1) {
                                    state = 28;
                                }
                                continue;
                            case 28:
                                // Break the line after the first municipality found and leave the loop.
                                state = 29;
                                // replace adds the newline after every occurrence of the matched
                                // name, not only the first.
                                _dispatchtxt = _dispatchtxt.replace(_a[_i], _a[_i] + "\n");
                                state = 30;
                                continue;
                            case 29:
                                state = 106;
                                continue;
                            case 30:
                                state = 31;
                                _pos1 = 0;
                                _pos2 = 0;
                                // Incident type phrases, matched in this order, and the first
                                // match found is the one put on its own line; entries ending in a
                                // space match only when a space follows them in the text.
                                _a = Regex.Split(",",
                                        "MT - Mass Transp,Land Search&amp;Rescue,Land Search&Rescue,MA - Medical Assist,Med Class1,Med Class2,Med Class3,Traffic Control,FIRE Structure Fire,FIRE Business/Commercial,FIRE Car Fire,FIRE Truck Fire,FIRE MI - Miscellaneous,FIRE Auto Fire Alarm,FIRE OS - Invest Outside,FIRE IS - Invest Inside,FIRE Wildfire/Brush Fire,AFA- Auto Fire Alarm,BC- Business/Commercial,SF- Structure Fire,BF- Barn Fire,CF- Car Fire,OS - Invest Outside,IS - Invest Inside,BF - Barn Fire,SF - Dwelling Fire,BC - Business/Commercial,MD - Multiple Dwelling,WF - Wildfire/Brush Fire,CF - Car Fire,TF - Truck Fire,OS - Investigation Outside,IS - Investigation Inside,MV-Accident W/Injuries,MV - Accident w/Injuries,MVA - Reportable,SC - Spill Control,AFA - Auto Fire Alarm,MI - Miscellaneous,WR - Water Rescue,LZ-LANDING ZONE,HM - HAZMAT,RE - Rescue,FI - Farm/Industrial,CO - Carbon Monoxide,Asst Other LE Agency,An Unknown,Asst Fire Dept,MVA-No Injuries,MVA Into Structure,Stand-by Event,Non-Emergency,AIRCFT-w/injuries,OB - Other Building,MED ,TRAF ");
                                continue;
                            case 31:
                                state = 38;
                                step39 = 1;
                                limit39 = _a.length - 1;
                                _i = 0;
                                state = 107;
                                continue;
                            case 33:
                                state = 34;
                                continue;
                            case 34:
                                state = 37;
                                if (_dispatchtxt.indexOf(_a[_i]) > -1) {
                                    state = 36;
                                }
                                continue;
                            case 36:
                                // Put the first incident type found on its own line and leave the loop.
                                state = 37;
                                _pos1 = _dispatchtxt.indexOf(_a[_i]);
                                _pos2 = _pos1 + _a[_i].length();
                                // The matched phrase gets a newline on both sides at every
                                // occurrence; setting state 38 leaves the loop after this first
                                // match.
                                _dispatchtxt = _dispatchtxt.replace(_a[_i], "\n" + _a[_i] + "\n");
                                state = 38;
                                continue;
                            case 37:
                                state = 108;
                                continue;
                            case 38:
                                state = 39;
                                // Example: "Cleona Boro FIRE Car Fire MAIN ST" becomes "Cleona
                                // Boro\n \nFIRE Car Fire\n MAIN ST" after the two scans, and these
                                // replacements turn it into "Cleona Boro\n\nFIRE Car Fire\nMAIN
                                // ST"; each replace removes only one space next to a newline.
                                _dispatchtxt = _dispatchtxt.replace("Fire-Box", "\nFire-Box");
                                _dispatchtxt = _dispatchtxt.replace(" \n", "\n");
                                _dispatchtxt = _dispatchtxt.replace("\n ", "\n");
                                // NotifyText stores the station name and the dispatch text joined
                                // by a newline.
                                statemanager._setsetting(processBA, "NotifyText", _stanametxt + "\n" + _dispatchtxt);
                                // A new 20-character id from the 36 letters and digits is made for
                                // every message and passed to nb6 as its first argument.
                                _rndchid = _getrandomstring("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 20);
                                _nb = new nb6();
                                _priority = main._manager.GetBoolean("check6");
                                continue;
                            case 39:
                                state = 44;
                                // check6 chooses HIGH or DEFAULT as the level string passed to
                                // nb6.
                                if (_priority) {
                                    state = 41;
                                    continue;
                                }
                                state = 43;
                                continue;
                            case 41:
                                state = 44;
                                _nb._initialize(processBA, _rndchid, B4AApplication.getLabelName(), "HIGH")
                                        ._smallicon(_notifyicon);
                                continue;
                            case 43:
                                state = 44;
                                _nb._initialize(processBA, _rndchid, B4AApplication.getLabelName(), "DEFAULT")
                                        ._smallicon(_notifyicon);
                                continue;
                            case 44:
                                state = 45;
                                _nb._bigtextstyle(_stanametxt,
                                        _cs.Initialize().BackgroundColor(Colors.Red).Append(BA.ObjectToCharSequence("")).PopAll().getObject(),
                                        _dispatchtxt);
                                // The button and the delete action both target handleaction with
                                // the value Dismiss all.
                                _nb._addbuttonaction((CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                        (Bitmap) Common.Null), "Dismiss all!", handleaction.getObject(), "Dismiss all");
                                _nb._deleteaction(handleaction.getObject(), "Dismiss all");
                                _nb._visibility("PUBLIC");
                                _nb._showwhen(DateTime.getNow());
                                // onlyalertonce gets the inverse of check3.
                                _nb._onlyalertonce(Common.Not(main._manager.GetBoolean("check3")));
                                // Read from the settings with a default of 0, so counting carries
                                // on across restarts; this code only ever increases it.
                                _notificationcount = (int) Double.parseDouble(statemanager._getsetting2(processBA,
                                        "NotificationCount", BA.NumberToString(0)));
                                _notificationcount++;
                                continue;
                            case 45:
                                state = 50;
                                // Example: a count of 1 gives the header "1 New Alert", and 3
                                // gives "3 New Alerts".
                                if (_notificationcount == 1) {
                                    state = 47;
                                    continue;
                                }
                                state = 49;
                                continue;
                            case 47:
                                state = 50;
                                _header = BA.NumberToString(_notificationcount) + " New Alert";
                                continue;
                            case 49:
                                state = 50;
                                _header = BA.NumberToString(_notificationcount) + " New Alerts";
                                continue;
                            case 50:
                                state = 51;
                                // The new count is stored before _callnotify, which writes more
                                // settings and may call into the screens; only part 0 of the
                                // message is passed to it.
                                statemanager._setsetting(processBA, "NotificationCount",
                                        BA.NumberToString(_notificationcount));
                                _callnotify(_amsgparts[0]);
                                continue;
                            case 51:
                                state = 56;
                                catchState = 55;
                                state = 53;
                                continue;
                            case 53:
                                state = 56;
                                catchState = 55;
                                // catchState 55: a missing or unreadable StationToRingerMap.txt
                                // leaves an empty map instead of stopping the message.
                                _stalistringermap = File.ReadMap(File.getDirInternal(), "StationToRingerMap.txt");
                                continue;
                            case 55:
                                state = 56;
                                catchState = 0;
                                _stalistringermap.Initialize();
                                continue;
                            case 56: {
                                state = 57;
                                catchState = 0;
                                int _atpos = _stanametxt.indexOf("@");
                                _splitter = BA.NumberToString(_atpos);
                                // Without "@" the whole station name is used.
                                _stanameonly = _atpos > -1 ? _stanametxt.substring(0, _atpos) : _stanametxt;
                                // The bare station name is the lookup key, for example
                                // "Station1@abcde" gives "Station1"; stations not in the map get
                                // the ring1 setting.
                                _customringer = BA.ObjectToString(_stalistringermap.GetDefault(_stanameonly,
                                        main._manager.GetString("ring1")));
                                continue;
                            }
                            case 57:
                                state = 62;
                                // Example: an entry "Siren-Override" becomes "Siren" with the
                                // override flag set; without the suffix the flag is cleared.
                                if (_customringer.contains("-Override")) {
                                    state = 59;
                                    continue;
                                }
                                state = 61;
                                continue;
                            case 59:
                                state = 62;
                                _customringer = _customringer.replace("-Override", "");
                                _overrideringersettings = true;
                                continue;
                            case 61:
                                state = 62;
                                _overrideringersettings = false;
                                continue;
                            case 62:
                                state = 69;
                                // The Map it! button is considered only when the message had a
                                // second part.
                                if (_amsgparts.length > 1) {
                                    state = 64;
                                }
                                continue;
                            case 64:
                                state = 65;
                                // The link part is split again on another pattern; the button is
                                // added only when this gives at least two pieces, and only the
                                // first piece is passed to main.
                                _alinksplit = Regex.Split("\\/\\*\\\\", _amsgparts[1]);
                                continue;
                            case 65:
                                state = 68;
                                if (_alinksplit.length > 1) {
                                    state = 67;
                                }
                                continue;
                            case 67:
                                state = 68;
                                _nb._addbuttonaction2((CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                        (Bitmap) Common.Null),
                                        _cs.Initialize().Color(Colors.Red).Bold().Append(BA.ObjectToCharSequence("Map it!")).PopAll().getObject(),
                                        main.getObject(), _alinksplit[0]);
                                continue;
                            case 68:
                                state = 69;
                                continue;
                            case 69:
                                state = 70;
                                _ringeruri = "";
                                _nb._setdefaults(false, true, true);
                                Common.Log(_customringer);
                                continue;
                            case 70:
                                state = 75;
                                // "App Default" takes the ring1 text and jumps straight to state
                                // 78, where it is used as a URI without the "://" check; text with
                                // "://" is parsed as a URI; any other value names an mp3 file.
                                if (_customringer.equals("App Default")) {
                                    state = 72;
                                }
                                continue;
                            case 72:
                                state = 78;
                                _customringer = main._manager.GetString("ring1");
                                continue;
                            case 75:
                                state = 76;
                                continue;
                            case 76:
                                state = 87;
                                if (_customringer.contains("://")) {
                                    state = 78;
                                    continue;
                                }
                                state = 80;
                                continue;
                            case 78:
                                state = 87;
                                _ringeruri = _customringer;
                                _uri = new ContentResolverWrapper.UriWrapper();
                                Common.Log(_ringeruri);
                                _uri.Parse(_ringeruri);
                                _nb._customsound(_uri.getObject());
                                continue;
                            case 80:
                                state = 81;
                                _rp = new RuntimePermissions();
                                // The sound files are looked up in the "shared" subfolder of the
                                // app's default external folder.
                                _folder = _rp.GetSafeDirDefaultExternal("shared");
                                _filename = "";
                                continue;
                            case 81:
                                state = 86;
                                if (_customringer.equals("Station Default")) {
                                    state = 83;
                                    continue;
                                }
                                state = 85;
                                continue;
                            case 83:
                                state = 86;
                                // "Station Default" plays "<station>.mp3", for example
                                // Station1.mp3; any other name plays "<name>.mp3". Nothing checks
                                // that the file exists.
                                _filename = _stanameonly + ".mp3";
                                continue;
                            case 85:
                                state = 86;
                                _filename = _customringer + ".mp3";
                                continue;
                            case 86:
                                state = 87;
                                _nb._customsound(_createfileprovideruri(_folder, _filename));
                                continue;
                            case 87:
                                state = 94;
                                // The setting is compared as text with the string form of true and
                                // defaults to the string form of false; the override needs both
                                // this global setting and the station's -Override suffix.
                                if (statemanager._getsetting2(processBA, "GlobalOverRideEnabled",
                                        BA.ObjectToString(false)).equals(BA.ObjectToString(true)) && _overrideringersettings) {
                                    state = 89;
                                }
                                continue;
                            case 89:
                                state = 90;
                                Common.Log("override!");
                                continue;
                            case 90:
                                state = 93;
                                // Only the first override in a burst saves the volume and ringer
                                // mode; later alerts before the reset timer fires see a nonzero
                                // _volume and keep the first saved values.
                                if (_volume == 0) {
                                    state = 92;
                                }
                                continue;
                            case 92:
                                // Remember the notification stream volume and ringer mode to restore them later.
                                state = 93;
                                _volume = Phone.GetVolume(AudioManager.STREAM_NOTIFICATION);
                                _ringer = BA.NumberToString(Phone.GetRingerMode());
                                continue;
                            case 93:
                                state = 94;
                                _changevolume();
                                // The timer is restarted for each override, so the restore happens
                                // 5000 ms after the latest one.
                                _resetvolumetimer.setEnabled(false);
                                _resetvolumetimer.Initialize(processBA, "ResetVolumeTimer", 5000L);
                                _resetvolumetimer.setEnabled(true);
                                continue;
                            case 94:
                                state = 103;
                                // Every alert is built with the tag "tag" and posted with id 1;
                                // Android replaces a shown notification that has the same tag and
                                // id, so only the latest alert stays visible.
                                _notification = _nb._build(_stanametxt, _dispatchtxt, "tag", main.getObject());
                                _notification.Notify(1);
                                continue;
                            case 96:
                                state = 97;
                                continue;
                            case 97:
                                state = 102;
                                // The refresh-only path does the same refresh-or-flag step as
                                // _callnotify.
                                if (!Common.IsPaused(processBA, main.getObject())) {
                                    state = 99;
                                    continue;
                                }
                                state = 101;
                                continue;
                            case 99:
                                state = 102;
                                Common.CallSubNew(processBA, main.getObject(), "RefreshData");
                                continue;
                            case 101:
                                state = 102;
                                statemanager._setsetting(processBA, "RefreshNeeded", "yes");
                                continue;
                            case 102:
                                state = 103;
                                continue;
                            case 103:
                                state = 104;
                                // The settings are saved once, after all the steps for this
                                // message.
                                statemanager._savesettings(processBA);
                                continue;
                            case 104:
                                state = -1;
                                // Sleep(0) ends this run and resumes at state 109 on a later turn,
                                // which then stops automatic foreground mode through mostCurrent.
                                Common.Sleep(processBA, this, 0);
                                state = 109;
                                break;
                            case 105:
                                state = 30;
                                // With step 1 and 25 names, _i runs from 0 to 24; past the limit,
                                // state stays 30 and the scan ends.
                                if (step30 > 0 && _i <= limit30 || step30 < 0 && _i >= limit30) {
                                    state = 25;
                                }
                                continue;
                            case 106:
                                state = 105;
                                _i = _i + 0 + step30;
                                continue;
                            case 107:
                                state = 38;
                                if (step39 > 0 && _i <= limit39 || step39 < 0 && _i >= limit39) {
                                    state = 33;
                                }
                                continue;
                            case 108:
                                state = 107;
                                _i = _i + 0 + step39;
                                continue;
                            case 109:
                                state = -1;
                                mostCurrent._service.StopAutomaticForeground();
                                continue;
                            default:
                                continue;
                        }
                        return;
                    }
                } catch (Exception e) {
                    // A throw while catchState is 0 goes to the caller; otherwise the exception is
                    // stored as the last exception and the outer loop continues at the catch
                    // state.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    processBA.setLastException(e);
                }
            }
        }
    }

    public static String _pwrreleasetimer_tick() throws Exception {
        // Disabled first, so the tick runs once for each wake; the release ends the keep-alive
        // taken in _callnotify.
        _pwrreleasetimer.setEnabled(false);
        Phone.PhoneWakeState.ReleaseKeepAlive();
        return "";
    }

    public static String _process_globals() throws Exception {
        // Resets every static to a new object, zero or empty; the timers are created only here and
        // get their event names and intervals later, where they are started.
        _nb = new nb6();
        _notification = new NotificationWrapper();
        _notifyicon = new CanvasWrapper.BitmapWrapper();
        _cs = new CSBuilder();
        _notificationcount = 0;
        _now = 0L;
        _pm = new PackageManagerWrapper();
        _p = new Phone.PhoneWakeState();
        _pwrreleasetimer = new Timer();
        _stalistringermap = new Map();
        _ph = new Phone();
        _volume = 0;
        _maxvolume = 0;
        _ringer = "";
        _resetvolumetimer = new Timer();
        _overrideringersettings = false;
        return "";
    }

    public static String _resetvolumetimer_tick() throws Exception {
        _resetvolumetimer.setEnabled(false);
        // Restore the saved notification stream volume and ringer mode.
        Phone.SetVolume(AudioManager.STREAM_NOTIFICATION, _volume, false);
        // _ringer holds a number as text and is parsed through double, for example "2" becomes 2.
        Phone.SetRingerMode((int) Double.parseDouble(_ringer));
        // Clearing _volume marks nothing as saved, so the next override saves fresh values.
        _volume = 0;
        return "";
    }

    public static String _service_create() throws Exception {
        return "";
    }

    public static String _service_destroy() throws Exception {
        return "";
    }

    public static String _service_start(IntentWrapper _startingintent) throws Exception {
        return "";
    }

    public static String _updateuserdata(String _userid, String _stationsubs) throws Exception {
        httpjob _j = new httpjob();
        StringUtils _stu = new StringUtils();
        // UpdateNeeded is set to yes before the upload; only a successful UpdateUser job in
        // _jobdone sets it back to no, so after a failed upload it stays yes.
        statemanager._setsetting(processBA, "UpdateNeeded", "yes");
        // Both values are URL-encoded as UTF-8 and handed to _download2 as the name and value
        // pairs user and sta, and the reply arrives in _jobdone under UpdateUser.
        String _encodedstationsubs = _stu.EncodeUrl(_stationsubs, "UTF8");
        String _encodeduserid = _stu.EncodeUrl(_userid, "UTF8");
        _j._initialize(processBA, "UpdateUser", getObject());
        _j._download2("http://push.example/pushuser.au3", new String[]{"user", _encodeduserid, "sta", _encodedstationsubs});
        return "";
    }
}
