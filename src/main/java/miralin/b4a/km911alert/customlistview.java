// The app's own class customlistview: main's dispatch-log list (a custom view in layout "main"), one
// row per item with a bold title over its text, raising <event>_ItemClick(position, value).
package miralin.b4a.km911alert;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

import java.util.ArrayList;

/**
 * Class module. The rows sit in a vertical LinearLayout inside a ScrollView, so each row is as
 * high as its wrapped text. The gaps between rows show the divider colour behind them.
 */
public class customlistview {
public BA ba;
public Object _callback = null;
/**
 * Prefix of the callback's <event>_ItemClick sub that receives taps.
 */
public String _eventname = "";
public boolean _landscape = false;
/** Text size of the items in sp. */
public int _defaulttextsize = 20;
/**
 * _sv is the view that _designercreateview places in the layout; _content holds the rows.
 */
public ScrollView _sv = null;
public LinearLayout _content = null;
/**
 * _rows and _values are parallel: the value at an index belongs to the row at the same index, and
 * _clear empties both together.
 */
protected final ArrayList<View> _rows = new ArrayList<>();
protected final ArrayList<Object> _values = new ArrayList<>();
/**
 * DIVIDER is the content panel's colour, seen through the 1 dip bottom margin of each row. NEWBACK
 * and OLDBACK are the backgrounds of new and old items.
 */
static final int DIVIDER = 0xFF707070, OLDBACK = 0xFF1E1E1E, NEWBACK = 0xFF8B0000, HEADERBACK = 0xFF1565C0;

public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
ba = new BA(_ba, this);
this._callback = _callback;
this._eventname = _eventname;
// The view is built here, so _sv exists before the layout loader calls _designercreateview.
_build(new ScrollView(ba.context));
return "";
}
/** Puts the content panel into the scroll view. */
protected void _build(ScrollView sv) {
_sv = sv;
_sv.setBackgroundColor(OLDBACK);
_content = new LinearLayout(ba.context);
_content.setOrientation(LinearLayout.VERTICAL);
_content.setBackgroundColor(DIVIDER);
// Wrap-content height lets the panel grow taller than the scroll view, which is what makes it
// scroll.
_sv.addView(_content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
}
/** Called by the layout loader: the list fills the placeholder view. */
public String  _designercreateview(Object _base,LabelWrapper _lbl,anywheresoftware.b4a.objects.collections.Map _props) throws Exception{
PanelWrapper _p = (PanelWrapper) _base;
// _base must be a panel; the scroll view fills it whatever its size.
_p.getObject().addView(_sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
return "";
}
public String  _addtextitem(String _title,String _text,Object _value,boolean _isnew) throws Exception{
// New items are yellow on dark red, and the others are white on the dark background.
int _fore = _isnew ? Colors.Yellow : Colors.White;
_addrow(_title, _text, _value, _isnew ? NEWBACK : OLDBACK, _fore, false);
return "";
}
/**
 * Adds a row: the title (bold, or centred for a header) and the text under it when there is one.
 * A tap raises ItemClick with the row's index and value.
 */
protected void _addrow(String _title, String _text, Object _value, int _back, int _fore, boolean _header) {
LinearLayout _row = new LinearLayout(ba.context);
_row.setOrientation(LinearLayout.VERTICAL);
_row.setBackgroundColor(_back);
int _pad = Common.DipToCurrent(8);
_row.setPadding(_pad, _pad / 2, _pad, _pad / 2);
_row.addView(_label(_title, _fore, Typeface.BOLD, _header).getObject(), _wrap());
// Empty text leaves a row with the title only.
if (_text.length() > 0)
    _row.addView(_label(_text, _fore, Typeface.NORMAL, false).getObject(), _wrap());
// The index is fixed when the row is added, and the first row after _clear gets 0 again.
final int _index = _rows.size();
_row.setOnClickListener(v -> _raiseitemclick(_index));
LinearLayout.LayoutParams _lp = _wrap();
// This 1 dip gap is the divider line.
_lp.bottomMargin = Common.DipToCurrent(1);
_content.addView(_row, _lp);
_rows.add(_row);
_values.add(_value);
}
private LabelWrapper _label(String _text, int _fore, int _style, boolean _centred) {
LabelWrapper _l = new LabelWrapper();
_l.Initialize(ba, "");
_l.setText(_text);
_l.setTextColor(_fore);
// The size is read for each label as it is made, so a change to _defaulttextsize affects only rows
// added afterwards.
_l.setTextSize(_defaulttextsize);
_l.getObject().setTypeface(Typeface.DEFAULT, _style);
if (_centred)
    _l.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
return _l;
}
private static LinearLayout.LayoutParams _wrap() {
return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
}
private void _raiseitemclick(int _index) {
try {
    // The event is raised directly on the callback, and a failure in that sub comes back
    // unchecked.
    Common.CallSubNew3(ba, _callback, _eventname + "_ItemClick", _index, _values.get(_index));
} catch (Exception e) {
    throw new RuntimeException(e);
}
}
public int  _getsize() throws Exception{
return _rows.size();
}
public String  _clear() throws Exception{
_content.removeAllViews();
_rows.clear();
_values.clear();
// The list returns to the top, so a refilled list starts at its first row.
_sv.scrollTo(0, 0);
return "";
}
/** Scrolls so that the item is at the top, once the rows have been laid out. */
public String  _jumptoitem(int _index) throws Exception{
if (_index < 0 || _index >= _rows.size())
    return "";
final View _row = _rows.get(_index);
// The scroll is posted because getTop is only valid once the rows have been laid out.
_sv.post(() -> _sv.scrollTo(0, _row.getTop()));
return "";
}
}
