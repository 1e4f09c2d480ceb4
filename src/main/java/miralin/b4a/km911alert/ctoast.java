/*
 * Shows a single message label laid over an activity and removes it on a timer, on a tap when that
 * is allowed, or on request. _initialize must run first with the activity size, because the
 * label's position and width come from it. _toastmessageshow2 closes any message still showing,
 * builds the new label and arms _closetimer. The timer's tick and the label's click both end in
 * _closenow.
 */
package miralin.b4a.km911alert;

import android.view.Gravity;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.Timer;

/**
 * Class module: a toast drawn as a label over the activity. It stays for the given number of
 * seconds, or until it is tapped when tap-to-dismiss is on, or until _closenow.
 */
public class ctoast {
public BA ba;
public ActivityWrapper _act = null;
public Object _callback = null;
public int _actheight = 0;
public int _actwidth = 0;
public LabelWrapper _lbl = null;
public Timer _closetimer = null;
public boolean _taptodismiss = false;
public boolean IsInitialized() {
return ba != null;
}
public String  _initialize(BA _ba,ActivityWrapper _activity,Object _module,int _height,int _width) throws Exception{
ba = new BA(_ba, this);
_act = _activity;
_callback = _module;
_actheight = _height;
_actwidth = _width;
_closetimer = new Timer();
return "";
}
/**
 * Shows _text for _seconds, _toppercent of the screen height down and 5% in from each side (less
 * _margin dip), in _textcolor on _backcolor. _image names no picture here ("" for none).
 */
public String  _toastmessageshow2(String _text,int _seconds,int _toppercent,int _margin,String _image,long _textcolor,long _backcolor,int _textsize,boolean _tap) throws Exception{
_closenow();
_taptodismiss = _tap;
_lbl = new LabelWrapper();
// The event prefix "lbl" routes taps to _lbl_click.
_lbl.Initialize(ba,"lbl");
_lbl.setText(BA.ObjectToCharSequence(_text));
_lbl.setTextColor((int) (_textcolor));
_lbl.setColor((int) (_backcolor));
_lbl.setTextSize((float) (_textsize));
_lbl.setGravity(Gravity.CENTER);
// Example: a width of 1000 px and a margin of 0 give 50 px on each side and a 900 px label; at a
// height of 1600 and 20 percent the label sits 320 px down. The height of -2 lets the label wrap
// its text.
int _side = (int) (_actwidth*0.05)-Common.DipToCurrent(_margin);
_act.AddView((android.view.View)(_lbl.getObject()),_side,(int) (_actheight*_toppercent/100.0),_actwidth-2*_side,-2);
// The seconds become milliseconds as a long; a new call re-arms the timer from zero.
_closetimer.Initialize(ba,"closetimer",(long) (_seconds*1000L));
_closetimer.setEnabled(Common.True);
return "";
}
public String  _lbl_click() throws Exception{
if (_taptodismiss) {
_closenow();};
return "";
}
public String  _closetimer_tick() throws Exception{
_closenow();
return "";
}
public String  _closenow() throws Exception{
_closetimer.setEnabled(Common.False);
// A second call finds _lbl null and only stops the timer.
if (_lbl != null && _lbl.IsInitialized()) {
_lbl.RemoveView();
_lbl = null;
 };
return "";
}
}
