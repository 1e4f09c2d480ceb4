// Stand-in for the B4A core runtime class BA (no registry serves it): one BA per module
// (processBA) or per shown activity (activityBA); subs are found by lower-case name and raised as
// events, with the sender kept for Common.Sender.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BA {
    public static Context applicationContext;
    public static String packageName;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;

    /** What one module's BAs share: the shown activity's BA, the pause state, the sender. */
    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
        public boolean isActivityPaused = true;
        public Object sender;
        public Exception lastException;
        final HashMap<Integer, IOnActivityResult> onActivityResults = new HashMap<>();
        /** Results that came while the activity was paused (Android delivers them before onResume). */
        final ArrayList<Runnable> resultsWhenResumed = new ArrayList<>();
    }

    public interface IOnActivityResult {
        void ResultArrived(int resultCode, Intent intent);
    }

    /** A sub compiled as a state machine; Sleep and WaitFor call resume again later. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        public void resume(BA ba, Object[] result) throws Exception {
        }
    }

    public final Context context;
    public final Activity activity;
    /** The activity's root layout (activity BAs only). */
    public final BALayout vg;
    public Service service;
    public final BA processBA;
    public final String className;
    public final SharedProcessBA sharedProcessBA;
    public Map<String, Method> htSubs;
    /** The instance whose subs run, for the app's classes; null for modules (static subs). */
    public final Object eventTarget;
    final HashMap<String, ArrayList<Object[]>> waitingFor = new HashMap<>();

    public BA(Context context, BALayout layout, BA processBA, String notUsedPackage, String className) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.vg = layout;
        if (context instanceof Service)
            this.service = (Service) context;
        this.processBA = processBA;
        this.className = className;
        this.eventTarget = null;
        if (processBA == null) {
            sharedProcessBA = new SharedProcessBA();
            htSubs = new HashMap<>();
            applicationContext = context.getApplicationContext();
            packageName = notUsedPackage;
        } else {
            sharedProcessBA = processBA.sharedProcessBA;
            htSubs = processBA.htSubs;
        }
    }

    /** The BA of an instance of one of the app's classes: its subs are that instance's methods. */
    public BA(BA parent, Object instance) {
        this.context = parent.context;
        this.activity = parent.activity;
        this.vg = parent.vg;
        this.service = parent.service;
        this.processBA = parent.processBA == null ? parent : parent.processBA;
        this.className = instance.getClass().getName();
        this.eventTarget = instance;
        this.sharedProcessBA = new SharedProcessBA();
        this.sharedProcessBA.isActivityPaused = false;
        this.sharedProcessBA.activityBA = new WeakReference<>(parent);
        loadHtSubs(instance.getClass());
    }

    public void loadHtSubs(Class<?> cls) {
        if (htSubs == null)
            htSubs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            String name = m.getName();
            if (!name.startsWith("_") || (eventTarget == null) != Modifier.isStatic(m.getModifiers()))
                continue;
            m.setAccessible(true);
            htSubs.put(name.substring(1).toLowerCase(cul), m);
        }
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    public boolean subExists(String name) {
        return htSubs.containsKey(name.toLowerCase(cul));
    }

    public boolean runHook(String name, Object target, Object[] args) {
        return false;
    }

    public void setActivityPaused(boolean paused) {
        sharedProcessBA.isActivityPaused = paused;
        while (!paused && !sharedProcessBA.resultsWhenResumed.isEmpty())
            sharedProcessBA.resultsWhenResumed.remove(0).run();
    }

    public boolean isActivityPaused() {
        return sharedProcessBA.isActivityPaused;
    }

    /** The context that can show windows: the shown activity, else this BA's own context. */
    public Context getActivityContext() {
        BA ab = sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
        if (activity != null)
            return activity;
        return ab != null && ab.activity != null ? ab.activity : context;
    }

    public void setLastException(Exception e) {
        sharedProcessBA.lastException = e;
        Log.w("B4A", "caught: " + e);
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Runs the sub named event (any case) with params. Nothing runs while the module is paused,
     * unless allowDuringPause; a missing sub returns null unless throwErrorIfMissing.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
        String key = event.toLowerCase(cul);
        resumeWaiting(key, sender, params);
        if (!allowDuringPause && isActivityPaused())
            return null;
        Method m = htSubs.get(key);
        if (m == null) {
            if (throwErrorIfMissing)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        Object oldSender = sharedProcessBA.sender;
        sharedProcessBA.sender = sender;
        try {
            return m.invoke(eventTarget, params == null ? new Object[0] : params);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            sharedProcessBA.sender = oldSender;
        }
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(() -> raiseEvent2(sender, false, event, false, params));
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissing, final Object[] params) {
        handler.post(() -> raiseEvent2(sender, false, event, throwErrorIfMissing, params));
    }

    /** Remembers rs to be resumed when event is next raised on this BA (Common.WaitFor). */
    public void waitFor(String event, ResumableSub rs, Object sender) {
        waitingFor.computeIfAbsent(event.toLowerCase(cul), k -> new ArrayList<>()).add(new Object[]{rs, sender});
    }

    private void resumeWaiting(String key, Object sender, Object[] params) {
        ArrayList<Object[]> list = waitingFor.remove(key);
        if (list == null)
            return;
        for (Object[] w : list) {
            if (w[1] != null && w[1] != sender) {
                waitFor(key, (ResumableSub) w[0], w[1]);
                continue;
            }
            final ResumableSub rs = (ResumableSub) w[0];
            handler.post(() -> {
                try {
                    rs.resume(this, params);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    public void startActivityForResult(IOnActivityResult callback, Intent intent) {
        Context c = getActivityContext();
        if (!(c instanceof Activity))
            throw new RuntimeException("No activity is shown.");
        int code = 1 + (sharedProcessBA.onActivityResults.size() % 0xff);
        sharedProcessBA.onActivityResults.put(code, callback);
        ((Activity) c).startActivityForResult(intent, code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IOnActivityResult r = sharedProcessBA.onActivityResults.remove(requestCode);
        if (r != null && isActivityPaused())
            sharedProcessBA.resultsWhenResumed.add(() -> r.ResultArrived(resultCode, data));
        else if (r != null)
            r.ResultArrived(resultCode, data);
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static String NumberToString(int value) {
        return String.valueOf(value);
    }

    public static String NumberToString(long value) {
        return String.valueOf(value);
    }

    public static String NumberToString(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return String.valueOf((long) value);
        return String.valueOf(value);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Boolean)
            return ((Boolean) o) ? "true" : "false";
        if (o instanceof Number)
            return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        return Double.parseDouble(String.valueOf(o));
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return "true".equalsIgnoreCase(String.valueOf(o));
    }

    /** The index of the first value equal to o (numbers compared as numbers), or -1. */
    public static int switchObjectToInt(Object o, Object... values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (o instanceof Number && v instanceof Number) {
                if (((Number) o).doubleValue() == ((Number) v).doubleValue())
                    return i;
            } else if (o != null && (o.equals(v) || String.valueOf(o).equals(String.valueOf(v)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This stub ignores isClass and gives only the simple class name in brackets. B4A's
     * TypeToString instead lists the object's fields with their values.
     */
    public static String TypeToString(Object o, boolean isClass) {
        return "[" + o.getClass().getSimpleName() + "]";
    }
}
