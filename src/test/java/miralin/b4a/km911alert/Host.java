/*
 * Tests call newProcess, optionally presetSettings, then launch. run advances the main looper's
 * clock and, after every idle, turns the start requests Robolectric recorded into controllers:
 * startPending passes them to startService and start, and settle destroys finished activities and
 * resumes the one below. stack is the back stack with the bottom first, services holds one
 * controller per service class, and outside collects intents this app does not handle. click, menu
 * and answerList act on the top activity; texts and find read what it shows.
 */
package miralin.b4a.km911alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Does the host's part for tests and the start: a new process, activities and services started as
 * the app asks (Robolectric only records those requests), the main thread's clock, and what the
 * screen shows.
 */
public class Host {
    /**
     * The back stack, bottom first; the last entry is the top activity.
     */
    public static final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, created on its first start and reused after that.
     */
    public static final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (browser, system settings), in the order they were started. */
    public static final ArrayList<Intent> outside = new ArrayList<>();
    /**
     * Counts every start command, so each one gets a new id: 1, 2, 3 and so on.
     */
    private static int startId;

    /** Forgets every static of the app's modules, as a new process would. */
    public static void newProcess() throws Exception {
        // The folder holding the compiled app classes, found through main's class file.
        File dir = new File(main.class.getResource("main.class").toURI()).getParentFile();
        for (String name : dir.list()) {
            // Nested and anonymous classes (names with $) are skipped; only top-level module
            // classes are reset.
            if (!name.endsWith(".class") || name.contains("$"))
                continue;
            // Loaded without initialising, so no static initialiser runs now.
            Class<?> c = Class.forName("miralin.b4a.km911alert." + name.replace(".class", ""), false, Host.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Constants and instance fields are left as they are.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m))
                    continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                Object value = null;
                // Every reference becomes null, booleans false except isFirst, which starts true
                // in a fresh process, and ints and longs 0; showsettings, for example, gets
                // processBA null, afterFirstLayout false and isFirst true.
                if (t == boolean.class)
                    value = f.getName().equals("isFirst");
                else if (t == int.class)
                    value = 0;
                else if (t == long.class)
                    value = 0L;
                f.set(null, value);
            }
        }
        // A new process has a new FileProvider path cache (each test has its own files folders).
        Field cache = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        stack.clear();
        services.clear();
        outside.clear();
    }

    public static Activity launch(Class<? extends Activity> cls) {
        // The same intent a home screen would send to open the app.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        start(i);
        // One second of clock lets the new activity's posted work run.
        run(1000);
        return top();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main thread for ms of its clock, 10 ms at a time, starting what the app starts. */
    public static void run(long ms) {
        // The end is measured on SystemClock, which idleFor advances, so run(1000) takes about a
        // hundred 10 ms steps, and any call takes at least one.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            // Runs everything due now, then keeps going while new starts or finished activities
            // keep appearing.
            shadowOf(Looper.getMainLooper()).idle();
            while (startPending())
                shadowOf(Looper.getMainLooper()).idle();
            try {
                // A real millisecond passes between steps, so work on other threads can move on.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Runs the clock until the screen shows text, or fails after maxMs. */
    public static void runUntilShown(String text, long maxMs) {
        long end = SystemClock.uptimeMillis() + maxMs;
        // Checked before each 50 ms step, so a text already shown returns at once; it must match a
        // whole view text exactly.
        while (!texts().contains(text)) {
            if (SystemClock.uptimeMillis() > end)
                throw new AssertionError("Not shown: " + text + "\nShown: " + texts());
            run(50);
        }
    }

    /** Runs the clock until done answers true, or fails after 10 s. */
    public static void until(Callable<Boolean> done) {
        long end = SystemClock.uptimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (SystemClock.uptimeMillis() > end)
                    throw new AssertionError("timed out");
                run(50);
            }
        } catch (Exception e) {
            // Only exceptions from done are wrapped; the timeout AssertionError is an Error, so it
            // passes the catch unchanged.
            throw new RuntimeException(e);
        }
    }

    private static boolean startPending() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean any = false;
        Intent i;
        // Services are started before activities, and both queues are drained.
        while ((i = app.getNextStartedService()) != null) {
            startService(i);
            any = true;
        }
        while ((i = app.getNextStartedActivity()) != null) {
            start(i);
            any = true;
        }
        // True when anything was started or destroyed, so run idles again.
        return settle() || any;
    }

    @SuppressWarnings("unchecked")
    public static void startService(Intent i) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            ServiceController<? extends Service> c = services.get(cls);
            // The first start creates the service; later ones only call onStartCommand.
            if (c == null) {
                c = Robolectric.buildService(cls, i).create();
                services.put(cls, c);
            }
            // Flags 0 and the next startId, with the intent attached.
            c.withIntent(i).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** An activity of this app is created on top of the others (or gets the intent when it is on top already). */
    @SuppressWarnings("unchecked")
    public static void start(Intent i) {
        // Implicit intents and those for other packages are only recorded in outside.
        if (i.getComponent() == null || !i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(i);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // The same activity on top and not finishing gets onPause, onNewIntent and onResume
            // instead of a second instance.
            if (top != null && top.get().getClass() == cls && !top.get().isFinishing()) {
                top.pause();
                top.newIntent(i);
                top.resume();
                return;
            }
            // As on Android, the old top pauses before the new one is set up and stops after it is
            // visible.
            if (top != null)
                top.pause();
            stack.add(Robolectric.buildActivity(cls, i).setup());
            if (top != null)
                top.stop();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Destroys finished activities; the one under a finished top comes back. */
    private static boolean settle() {
        boolean changed = false;
        // Iterates over a copy because finished entries are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing())
                continue;
            // Decided before removal: only the top needs pausing, and only it hands the screen to
            // the one below.
            boolean wasTop = c == stack.get(stack.size() - 1);
            if (wasTop)
                c.pause();
            c.stop().destroy();
            stack.remove(c);
            changed = true;
            // Example: with [main, showsettings], showsettings finishing in its create leaves
            // [main], and main is restarted and resumed.
            if (wasTop && !stack.isEmpty())
                stack.get(stack.size() - 1).restart().resume();
        }
        return changed;
    }

    /** Settings as statemanager keeps them, written before the app starts. */
    public static void presetSettings(String... keyValues) throws Exception {
        anywheresoftware.b4a.objects.collections.Map m = new anywheresoftware.b4a.objects.collections.Map();
        m.Initialize();
        // Arguments come in key, value pairs; an odd count fails on the last key with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2)
            m.Put(keyValues[i], keyValues[i + 1]);
        // Same file name as statemanager's _settingsfilename, in the app's files folder;
        // statemanager reads settings once per process, so this must run before the app first
        // reads one.
        anywheresoftware.b4a.objects.streams.File.WriteMap(RuntimeEnvironment.getApplication().getFilesDir().toString(), "settings.properties", m);
    }

    /** Taps the shown view with this text (or the nearest clickable view holding it). */
    public static void click(String text) {
        View v = find(top().getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("No view shows: " + text + "\nShown: " + texts());
        // Climbs to the nearest clickable ancestor, since rows may listen on their container; with
        // none, the window's top view is clicked.
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        // Lets the click handlers and whatever they start run.
        run(50);
    }

    public static View find(View v, String text) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // Exact whole-text match; the first one in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Opens the options menu of the top activity and taps the item with this title. */
    public static void menu(String title) {
        // A new menu is built from onCreateOptionsMenu on every call, so it shows the activity's
        // current items.
        org.robolectric.fakes.RoboMenu m = new org.robolectric.fakes.RoboMenu(top());
        top().onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).getTitle().toString().equals(title)) {
                ((org.robolectric.fakes.RoboMenuItem) m.getItem(i)).click();
                run(50);
                return;
            }
        throw new AssertionError("No menu item: " + title);
    }

    /** The next list dialog the app shows (a modal one too) is answered with item index; the list fills with its items. */
    public static ArrayList<String> answerList(int index) {
        ArrayList<String> offered = new ArrayList<>();
        // Posted, so it runs at the next clock step, after the app has shown its dialog; the
        // returned list stays empty until then.
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            android.widget.ListView lv = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < lv.getCount(); i++)
                offered.add(lv.getItemAtPosition(i).toString());
            // The index counts from 0 in the offered items.
            shadowOf(lv).performItemClick(index);
        });
        return offered;
    }

    /** The texts of the shown views of the top activity and of its open dialog, in layout order. */
    public static ArrayList<String> texts() {
        ArrayList<String> out = new ArrayList<>();
        if (top() != null)
            collect(top().getWindow().getDecorView(), out);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dismissed dialog is ignored, and only the latest dialog is looked at.
        if (d != null && d.isShowing())
            collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, ArrayList<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
