// The app's own class ptrcustomlistview: the live and rss lists, customlistview's rows plus header
// rows and a pull-to-refresh panel above the first row, raising <event>_ItemClick and <event>_Refresh.
package miralin.b4a.km911alert;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.PanelWrapper;

/**
 * Class module. The top panel is the first child of the content, 0 high and hidden. Dragging down
 * while the list is at its top grows it with the finger (up to twice its height); releasing at or
 * past its height keeps it shown and raises Refresh, until StopRefresh hides it again.
 */
public class ptrcustomlistview extends customlistview {
/**
 * Root panel returned by _asview; the scroll view is laid into it, filling it.
 */
public PanelWrapper _mbase = null;
/**
 * The pull panel, null until _addtoppanel; no pull can start while it is null.
 */
public View _toppanel = null;
/**
 * Full height of the pull panel: the release threshold, the height kept while refreshing, and half
 * the pull limit.
 */
public int _topheight = 0;
/**
 * Set by a release at full height and cleared only by _stoprefresh; while set, no new pull starts.
 */
public boolean _refreshing = false;

@Override
public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
ba = new BA(_ba, this);
this._callback = _callback;
this._eventname = _eventname;
// The list is built on the pull-aware scroll view, so the touch handling below covers the whole
// list.
_build(new PullScrollView(ba.context));
_mbase = new PanelWrapper();
_mbase.Initialize(ba, "");
_mbase.getObject().addView(_sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
return "";
}
/** The list's root view, for Activity.AddView. */
public PanelWrapper  _asview() throws Exception{
return _mbase;
}
/** Puts the panel above the first row (moving it from wherever it is now). */
public String  _addtoppanel(PanelWrapper _panel,int _height) throws Exception{
_toppanel = _panel.getObject();
_topheight = _height;
// An Android view can have only one parent, and addView throws if it already has one, so the panel
// is detached first.
ViewGroup _parent = (ViewGroup) _toppanel.getParent();
if (_parent != null)
    _parent.removeView(_toppanel);
// Index 0 places it above every row; it is added 0 high, and _setpull then gives it its real
// height.
_content.addView(_toppanel, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
// A panel added while a refresh is running shows at full height at once; otherwise it stays
// hidden.
_setpull(_refreshing ? _height : 0);
return "";
}
public String  _addtextheader(String _text,Object _value) throws Exception{
_addrow(_text, "", _value, HEADERBACK, Colors.White, true);
return "";
}
/** The 4th argument ("LiveWatch" or "rss") names the caller and changes nothing. */
public String  _addtextitem(String _title,String _text,Object _value,String _s4) throws Exception{
_addrow(_title, _text, _value, OLDBACK, Colors.White, false);
return "";
}
/** Ends a refresh: the top panel is hidden again. */
public String  _stoprefresh() throws Exception{
_refreshing = false;
_setpull(0);
return "";
}
private void _setpull(int _h) {
if (_toppanel == null)
    return;
// The layout params are changed in place, which does not trigger a new layout by itself, hence the
// requestLayout below.
_toppanel.getLayoutParams().height = _h;
// Height 0 also makes it GONE, so a closed panel takes no space in the list.
_toppanel.setVisibility(_h > 0 ? View.VISIBLE : View.GONE);
_toppanel.requestLayout();
}
private boolean _canpull() {
// A pull starts only with the panel still in this list's content, no refresh running and the list
// scrolled fully to its top; scrolled down by even one pixel, the drag scrolls the list instead.
return _toppanel != null && _toppanel.getParent() == _content && !_refreshing && _sv.getScrollY() == 0;
}
private void _release() {
// Example with _topheight 120: released at 90 the panel collapses; released at 150 it snaps back
// to 120 and Refresh is raised.
if (_toppanel.getLayoutParams().height < _topheight) {
    _setpull(0);
    return;
}
_refreshing = true;
_setpull(_topheight);
try {
    Common.CallSubNew(ba, _callback, _eventname + "_Refresh");
} catch (Exception e) {
    // dispatchTouchEvent, the caller, cannot throw checked exceptions, so a failing Refresh
    // handler comes out unchecked.
    throw new RuntimeException(e);
}
}

/** A ScrollView that sees every touch first, so a drag that starts on a row can still pull. */
private class PullScrollView extends ScrollView {
/**
 * Platform touch slop: how far a finger must move before a drag counts, so taps on rows still
 * reach them.
 */
private final int slop;
private float startY;
private boolean pulling;

PullScrollView(Context context) {
super(context);
slop = ViewConfiguration.get(context).getScaledTouchSlop();
}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
switch (ev.getActionMasked()) {
case MotionEvent.ACTION_DOWN:
    // Every gesture begins unpulled and is measured from where the finger went down.
    startY = ev.getY();
    pulling = false;
    break;
case MotionEvent.ACTION_MOVE:
    // Only a downward move past the slop can start a pull; startY is then reset so the panel grows
    // from 0 rather than jumping by the slop.
    if (!pulling && ev.getY() - startY > slop && _canpull()) {
        pulling = true;
        startY = ev.getY();
        // the rows and the scroll view let go of this gesture
        MotionEvent cancel = MotionEvent.obtain(ev);
        // The copy is cancelled so the original event stays untouched, and it is recycled to the
        // event pool once sent.
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
    if (pulling) {
        // Height follows the finger, clamped to 0..2*_topheight: with _topheight 100, a finger 250
        // below startY gives 200, and one back above startY gives 0, which hides the panel.
        _setpull((int) Math.min(Math.max(0, ev.getY() - startY), 2 * _topheight));
        // Consumed here, so the ScrollView does not also scroll with the finger.
        return true;
    }
    break;
case MotionEvent.ACTION_UP:
case MotionEvent.ACTION_CANCEL:
    if (pulling) {
        pulling = false;
        // Lifting the finger commits through _release; a cancel from the system only collapses the
        // panel and raises nothing.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP)
            _release();
        else
            _setpull(0);
        return true;
    }
    break;
}
// Any touch that is not part of a pull is handled as usual.
return super.dispatchTouchEvent(ev);
}
}
}
