/*
 * Builds a row of icon-over-text buttons inside a panel supplied by the caller and keeps their
 * positions in step with its settings. _initialize must run first: it stores the panel, bar height
 * and callback module, and adds the title label, whose width later marks where the buttons start.
 * Each _addbutton call builds a vertical LinearLayout, wires its tap to the callback, appends it
 * to _buttons and calls _layout. The setters and _settext also call _layout, so every change
 * places all buttons again from the left.
 */
package miralin.b4a.km911alert;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

/**
 * Class module: a bar of buttons, each an icon over a text, in the panel handed to _initialize. A
 * tap on a button raises the event name given to _addbutton on the callback module, with this bar
 * and the button as arguments.
 */
public class clsactionbar {
/**
 * Child BA bound to this instance; the click listener passes it to CallSubNew3 to reach the
 * callback module.
 */
public BA ba;
public PanelWrapper _pnl = null;
public LabelWrapper _title = null;
public Object _callback = null;
public int _height = 0;
public boolean _showdividers = false;
public boolean _clickeffect = false;
public boolean _samewidth = false;
public boolean _iconaswideastext = false;
public int _dividerwidth = 0;
/**
 * Buttons in the order they were added. _layout places them left to right in this order, and
 * _settext expects each wrapped view to be the LinearLayout built by _addbutton.
 */
public java.util.ArrayList<ConcreteViewWrapper> _buttons = null;
/**
 * The title sits at the left of the bar; the buttons are laid out from the left edge after it.
 */
public String  _initialize(BA _ba,PanelWrapper _panel,boolean _dividers,boolean _effect,int _barheight,Object _module) throws Exception{
ba = new BA(_ba, this);
_pnl = _panel;
_callback = _module;
_height = _barheight;
_showdividers = _dividers;
_clickeffect = _effect;
_buttons = new java.util.ArrayList<ConcreteViewWrapper>();
// The default gap is 1 dip converted to pixels, and it only applies while dividers are shown.
_dividerwidth = Common.DipToCurrent((int) (1));
_title = new LabelWrapper();
_title.Initialize(ba,"");
_title.setTextColor(Colors.White);
_title.setGravity(Gravity.CENTER_VERTICAL);
// The title starts zero wide, so until it is given a width the first button starts at x = 0.
_pnl.AddView((android.view.View)(_title.getObject()),(int) (0),(int) (0),(int) (0),_height);
return "";
}
public PanelWrapper  _aspanel() throws Exception{
return _pnl;
}
public String  _removeallbuttons() throws Exception{
for (ConcreteViewWrapper _b : _buttons) {
// Each view leaves the panel before the list is emptied. No _layout call is needed because no
// buttons are left to place.
_b.RemoveView();
 }
_buttons.clear();
return "";
}
public String  _seticonaswideastext(boolean _value) throws Exception{
_iconaswideastext = _value;
_layout();
return "";
}
public String  _samewidthforall(boolean _value) throws Exception{
_samewidth = _value;
_layout();
return "";
}
public String  _setdividerwidth(byte _width) throws Exception{
// The byte is taken as pixels, unlike the 1 dip default set in _initialize.
_dividerwidth = _width;
_layout();
return "";
}
/**
 * Adds a button with the icon over the text. A tap raises _eventname(bar, button) on the callback.
 */
public ConcreteViewWrapper  _addbutton(Bitmap _icon,String _text,byte _textlines,short _id,String _eventname,String _tag) throws Exception{
final LinearLayout _box = new LinearLayout(ba.context);
_box.setOrientation(LinearLayout.VERTICAL);
_box.setGravity(Gravity.CENTER);
ImageView _img = new ImageView(ba.context);
_img.setImageBitmap(_icon);
_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
// A height of 0 with weight 1 lets the icon take whatever height the text line leaves in the bar.
_box.addView(_img,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1));
TextView _lbl = new TextView(ba.context);
_lbl.setText(_text);
_lbl.setGravity(Gravity.CENTER);
_lbl.setMaxLines(_textlines);
_lbl.setTextColor(Colors.White);
_box.addView(_lbl,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
// Without the click effect the box keeps no background, so the panel shows through.
if (_clickeffect) {
StateListDrawable _states = new StateListDrawable();
_states.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(0xFF4A6A8A));
_states.addState(new int[0],new ColorDrawable(0xFF202830));
_box.setBackground(_states);
 };
_box.setId(_id);
_box.setTag(_tag);
final ConcreteViewWrapper _button = new ConcreteViewWrapper();
_button.setObject(_box);
// The listener cannot throw checked exceptions, so a failure in the callback sub is rethrown
// unchecked.
_box.setOnClickListener(v -> {
try {
Common.CallSubNew3(ba,_callback,_eventname,clsactionbar.this,_button);
} catch (Exception e) {
throw new RuntimeException(e);
}
});
// The box is added as a square at the bar height; _layout below moves it and sets its real width.
_pnl.AddView((android.view.View)(_box),(int) (0),(int) (0),_height,_height);
_buttons.add(_button);
_layout();
return _button;
}
public String  _settext(ConcreteViewWrapper _button,String _text,int _color,int _size) throws Exception{
// Child 1 is the TextView added second in _addbutton; child 0 is the icon.
TextView _lbl = (TextView) ((LinearLayout)_button.getObject()).getChildAt((int) (1));
_lbl.setText(_text);
_lbl.setTextColor(_color);
_lbl.setTextSize(_size);
_layout();
return "";
}
/**
 * Places the buttons left to right after the title, the divider width apart. With the same width
 * for all, they share the width of the bar; otherwise each is as wide as its icon, or its text
 * when that is wider and the icon is not to be as wide as the text.
 */
public String  _layout() throws Exception{
// This return also keeps the division below from running with zero buttons.
if (_buttons.size()==0) {
return "";}
// Before the panel has been measured its width is 0, so the screen width is used instead.
int _barwidth = _pnl.getWidth()>0 ? _pnl.getWidth() : ba.context.getResources().getDisplayMetrics().widthPixels;
int _left = _title.getWidth();
int _gap = _showdividers ? _dividerwidth : 0;
// Example: a 1080 px bar, a title 0 wide, dividers on at 3 px and 4 buttons give (1080 - 0 - 9) /
// 4 = 267 px each. The 3 px left over from the integer division stay empty at the right.
int _share = (_barwidth-_left-_gap*(_buttons.size()-1))/_buttons.size();
for (ConcreteViewWrapper _b : _buttons) {
int _w = _height;
if (_samewidth) {
_w = _share;}
else if(!_iconaswideastext) {
TextView _lbl = (TextView) ((LinearLayout)_b.getObject()).getChildAt((int) (1));
// The text width comes from the label's Paint, plus 8 dip of padding, and is never narrower than
// the bar height. Example: a 150 px text on a screen with density 3.0 and a 120 px bar gives
// max(120, 150 + 24) = 174.
_w = Math.max(_height,(int) (_lbl.getPaint().measureText(_lbl.getText().toString()))+Common.DipToCurrent((int) (8)));
 };
_b.SetLayout(_left,(int) (0),_w,_height);
_left = _left+_w+_gap;
 }
return "";
}
}
