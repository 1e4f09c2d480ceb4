// Stand-in for the B4A runtime's LayoutBuilder: loads res/layout/<name>.xml into a parent, binds
// each view named N to the module's field _n and to its N_* event subs, runs the layout's
// designer script (designerscripts.LS_<name>) and creates the app's custom views.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LayoutBuilder {
    private static double scaleRate;
    private static int width, height;
    private static float scale;

    public static class ViewWrapperAndAnchor {
        public final ViewWrapper<?> vw;

        ViewWrapperAndAnchor(ViewWrapper<?> vw) {
            this.vw = vw;
        }
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    /** Scales every view by how far the screen is from the 320 x 480 dip that layouts are drawn for. */
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        double factor = 1 + scaleRate * ((width + height) / scale / (320 + 480.0) - 1);
        for (ViewWrapperAndAnchor v : views.values()) {
            ViewWrapper<?> w = v.vw;
            w.SetLayout((int) (w.getLeft() * factor), (int) (w.getTop() * factor),
                    (int) (w.getWidth() * factor), (int) (w.getHeight() * factor));
            if (w.getObject() instanceof TextView) {
                TextView t = (TextView) w.getObject();
                t.setTextSize(0, (float) (t.getTextSize() * factor));
            }
        }
    }

    public static void loadLayout(String name, BA ba, ViewGroup parent) throws Exception {
        Context c = parent.getContext();
        String lower = name.toLowerCase(BA.cul);
        // The layout is looked up as an Android XML layout resource here, whereas B4A's
        // LayoutBuilder reads the .bal file that the designer saves among the app's assets.
        int id = c.getResources().getIdentifier(lower, "layout", c.getPackageName());
        if (id == 0)
            throw new RuntimeException("Layout not found: " + name);
        FrameLayout holder = new FrameLayout(c);
        LayoutInflater.from(c).inflate(id, holder, true);
        int w = parent.getWidth(), h = parent.getHeight();
        ArrayList<View> top = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++)
            top.add(holder.getChildAt(i));
        holder.removeAllViews();
        Object module = ba.eventTarget != null ? ba.eventTarget : ba.activity;
        LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
        ArrayList<Object[]> customViews = new ArrayList<>();
        for (View v : top) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
            if (p.width == ViewGroup.LayoutParams.MATCH_PARENT && w > 0)
                p.width = w - p.leftMargin;
            if (p.height == ViewGroup.LayoutParams.MATCH_PARENT && h > 0)
                p.height = h - p.topMargin;
            parent.addView(v, p);
        }
        for (View v : top)
            bind(v, ba, module, views, customViews);
        try {
            Class<?> script = Class.forName(BA.packageName + ".designerscripts.LS_" + lower);
            width = w;
            height = h;
            scale = Common.Density;
            script.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
                    .invoke(null, views, w, h, Common.Density);
        } catch (ClassNotFoundException e) {
            // a layout without a designer script keeps its positions
        }
        for (Object[] cv : customViews)
            createCustomView(ba, module, (String) cv[0], cv[1], (PanelWrapper) cv[2]);
    }

    @SuppressWarnings("unchecked")
    private static void bind(View v, BA ba, Object module, LinkedHashMap<String, ViewWrapperAndAnchor> views,
                             ArrayList<Object[]> customViews) throws Exception {
        if (v.getId() != View.NO_ID) {
            String name = v.getResources().getResourceEntryName(v.getId()).toLowerCase(BA.cul);
            Field f = field(module, "_" + name);
            Object current = f == null ? null : f.get(module);
            ViewWrapper<?> w;
            if (f != null && !ViewWrapper.class.isAssignableFrom(f.getType())) {
                Object custom = current != null ? current : f.getType().getDeclaredConstructor().newInstance();
                f.set(module, custom);
                w = new PanelWrapper();
                customViews.add(new Object[]{name, custom, w});
            } else if (current != null) {
                w = (ViewWrapper<?>) current;
            } else {
                w = f != null ? (ViewWrapper<?>) f.getType().getDeclaredConstructor().newInstance() : wrapperFor(v);
                if (f != null)
                    f.set(module, w);
            }
            ((ViewWrapper<View>) w).setObject(v);
            w.innerInitialize(ba, name, true);
            views.put(name, new ViewWrapperAndAnchor(w));
        }
        if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                bind(g.getChildAt(i), ba, module, views, customViews);
        }
    }

    private static Field field(Object module, String name) {
        for (Class<?> c = module.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    private static ViewWrapper<?> wrapperFor(View v) {
        if (v instanceof SpinnerWrapper.B4ASpinner)
            return new SpinnerWrapper();
        if (v instanceof CompoundButton)
            return new CompoundButtonWrapper.CheckBoxWrapper();
        if (v instanceof Button)
            return new ButtonWrapper();
        if (v instanceof TextView)
            return new LabelWrapper();
        if (v instanceof ScrollView)
            return new ScrollViewWrapper();
        if (v instanceof ProgressBar)
            return new ProgressBarWrapper();
        if (v instanceof ViewGroup)
            return new PanelWrapper();
        return new ConcreteViewWrapper();
    }

    /** Calls the custom view's _initialize(ba, module, name) and _designercreateview(base, label, props). */
    private static void createCustomView(BA ba, Object module, String name, Object custom, PanelWrapper base) throws Exception {
        Method init = null, create = null;
        for (Method m : custom.getClass().getMethods()) {
            if (m.getName().equals("_initialize"))
                init = m;
            else if (m.getName().equals("_designercreateview"))
                create = m;
        }
        init.invoke(custom, ba, module.getClass(), name);
        LabelWrapper label = new LabelWrapper();
        label.setObject(new TextView(base.getObject().getContext()));
        // In this stub props is always an empty Map and label a new bare TextView, whereas B4A
        // passes the custom properties and the text settings set in the designer.
        Map props = new Map();
        props.Initialize();
        create.invoke(custom, base, label, props);
    }

}
