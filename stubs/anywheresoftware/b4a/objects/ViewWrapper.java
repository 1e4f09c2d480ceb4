// Stand-in for the B4A runtime's ViewWrapper: a view with its event name, placed by the margins
// and size of its layout params inside a BALayout; clicks raise <event>_click.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;
    protected BA ba;
    protected String eventName;

    /** Makes the view of this wrapper's kind; wrappers that only wrap views have none. */
    protected T createView(Context context) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be initialized");
    }

    public void Initialize(BA ba, String eventName) {
        setObject(createView(ba.context));
        innerInitialize(ba, eventName.toLowerCase(BA.cul), false);
    }

    /** Binds the view's events to the subs of ba named after eventName. */
    public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
        this.ba = ba;
        this.eventName = eventName;
        final T v = getObject();
        if (ba.subExists(eventName + "_click"))
            v.setOnClickListener(x -> ba.raiseEvent(v, eventName + "_click"));
        if (ba.subExists(eventName + "_longclick"))
            v.setOnLongClickListener(x -> {
                ba.raiseEvent(v, eventName + "_longclick");
                return true;
            });
    }

    private FrameLayout.LayoutParams params() {
        ViewGroup.LayoutParams p = getObject().getLayoutParams();
        if (p instanceof FrameLayout.LayoutParams)
            return (FrameLayout.LayoutParams) p;
        FrameLayout.LayoutParams n = p == null ? new FrameLayout.LayoutParams(0, 0) : new FrameLayout.LayoutParams(p);
        getObject().setLayoutParams(n);
        return n;
    }

    private void apply(FrameLayout.LayoutParams p) {
        getObject().setLayoutParams(p);
    }

    public int getLeft() {
        return params().leftMargin;
    }

    public void setLeft(int left) {
        FrameLayout.LayoutParams p = params();
        p.leftMargin = left;
        apply(p);
    }

    public int getTop() {
        return params().topMargin;
    }

    public void setTop(int top) {
        FrameLayout.LayoutParams p = params();
        p.topMargin = top;
        apply(p);
    }

    public int getWidth() {
        int w = params().width;
        return w >= 0 ? w : getObject().getWidth();
    }

    public void setWidth(int width) {
        FrameLayout.LayoutParams p = params();
        p.width = width;
        apply(p);
    }

    public int getHeight() {
        int h = params().height;
        return h >= 0 ? h : getObject().getHeight();
    }

    public void setHeight(int height) {
        FrameLayout.LayoutParams p = params();
        p.height = height;
        apply(p);
    }

    public void SetLayout(int left, int top, int width, int height) {
        FrameLayout.LayoutParams p = params();
        p.leftMargin = left;
        p.topMargin = top;
        p.width = width;
        p.height = height;
        apply(p);
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        getObject().setEnabled(enabled);
    }

    public Object getTag() {
        return getObject().getTag();
    }

    public void setTag(Object tag) {
        getObject().setTag(tag);
    }

    public void setBackground(Drawable d) {
        getObject().setBackground(d);
    }

    public void setColor(int color) {
        // Always replaces the background with a new plain ColorDrawable, so the rounded corners of
        // an existing GradientDrawable background are lost, whereas B4A's ViewWrapper keeps the
        // corners when the current background is a GradientDrawable or ColorDrawable.
        getObject().setBackground(new ColorDrawable(color));
    }

    public void RemoveView() {
        ViewGroup parent = (ViewGroup) getObject().getParent();
        if (parent != null)
            parent.removeView(getObject());
    }
}
