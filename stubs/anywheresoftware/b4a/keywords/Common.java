// Stand-in for the B4A runtime's Common keywords: constants, numbers, dialogs and toasts, bitmaps,
// starting activities, and calling subs of other modules now or once they run.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static float Density = 1;
    public static final anywheresoftware.b4a.keywords.constants.Colors Colors = null;
    public static final anywheresoftware.b4a.keywords.constants.KeyCodes KeyCodes = null;
    public static final DateTime DateTime = null;
    public static final Regex Regex = null;
    public static final anywheresoftware.b4a.objects.streams.File File = null;
    private static final Random random = new Random();
    /** How long CallSubDelayed waits for a module to start, in 5 ms steps (10 s). */
    private static final int START_WAIT_STEPS = 2000;

    public static boolean Not(boolean b) {
        return !b;
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Floor(double d) {
        return Math.floor(d);
    }

    public static long Round(double d) {
        return Math.round(d);
    }

    /** A random integer from min (inclusive) to max (exclusive). */
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static boolean IsNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.setObject(new ArrayList<Object>(Arrays.asList(array)));
        return list;
    }

    public static void Log(String text) {
        BA.LogInfo(text);
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * Density);
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getWidth());
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getHeight());
    }

    public static Object Sender(BA ba) {
        return ba.sharedProcessBA.sender;
    }

    /**
     * This call returns as soon as the dialog is shown, unlike B4A's Msgbox, which is modal and
     * does not return until the user closes the dialog.
     */
    public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
        Msgbox.show(new AlertDialog.Builder(ba.getActivityContext()).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).create());
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.Initialize(dir, fileName);
        return b;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmapSample(String dir, String fileName, int maxWidth, int maxHeight) throws Exception {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.InitializeSample(dir, fileName, maxWidth, maxHeight);
        return b;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height, boolean keepAspectRatio) throws Exception {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.InitializeResize(dir, fileName, width, height, keepAspectRatio);
        return b;
    }

    /** Starts a module (its Class), a module by name, or an Intent. */
    public static void StartActivity(BA ba, Object activity) throws ClassNotFoundException {
        Context c = ba.getActivityContext();
        Intent i = activity instanceof Intent ? (Intent) activity : new Intent(c, moduleClass(activity));
        if (!(c instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    public static boolean IsPaused(BA ba, Object component) throws Exception {
        BA target = processBAOf(component);
        return target == null || target.isActivityPaused();
    }

    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        return callSub(component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) throws Exception {
        return callSub(component, sub, arg);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) throws Exception {
        return callSub(component, sub, arg1, arg2);
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) {
        callSubDelayed(ba, component, sub);
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
        callSubDelayed(ba, component, sub, arg);
    }

    public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        callSubDelayed(ba, component, sub, arg1, arg2);
    }

    /** Resumes rs on the main thread after ms milliseconds. */
    public static void Sleep(final BA ba, final BA.ResumableSub rs, int ms) {
        BA.handler.postDelayed(() -> resume(ba, rs, null), ms);
    }

    /** Resumes rs when event is next raised on ba (by sender, when one is given). */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        ba.waitFor(event, rs, sender);
    }

    private static void resume(BA ba, BA.ResumableSub rs, Object[] result) {
        try {
            rs.resume(ba, result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Class<?> moduleClass(Object component) throws ClassNotFoundException {
        if (component instanceof Class)
            return (Class<?>) component;
        return Class.forName(BA.applicationContext.getPackageName() + "." + String.valueOf(component).toLowerCase(BA.cul));
    }

    private static BA processBAOf(Object component) throws Exception {
        Field f = moduleClass(component).getDeclaredField("processBA");
        f.setAccessible(true);
        return (BA) f.get(null);
    }

    private static Object callSub(Object component, String sub, Object... args) throws Exception {
        BA target = processBAOf(component);
        return target == null ? "" : target.raiseEvent2(null, false, sub, false, args);
    }

    /**
     * After the current event: a service that is not running is started, a paused activity is
     * started, and the sub runs once the module runs.
     */
    private static void callSubDelayed(final BA ba, final Object component, final String sub, final Object... args) {
        BA.handler.post(new Runnable() {
            int steps;
            boolean started;

            @Override
            public void run() {
                try {
                    Class<?> cls = moduleClass(component);
                    BA target = processBAOf(cls);
                    boolean isService = Service.class.isAssignableFrom(cls);
                    boolean running = target != null && !target.isActivityPaused() && (!isService || target.service != null);
                    if (running) {
                        target.raiseEvent2(null, false, sub, true, args);
                        return;
                    }
                    if (!started) {
                        started = true;
                        if (isService)
                            BA.applicationContext.startService(new Intent(BA.applicationContext, cls));
                        else
                            StartActivity(ba, cls);
                    }
                    if (++steps < START_WAIT_STEPS)
                        BA.handler.postDelayed(this, 5);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
