package miralin.b4a.km911alert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

/**
 * Code module. Settings are kept in a key=value file in the internal folder: SetSetting changes the
 * map in memory, SaveSettings writes it, and the first read in a process loads it. The state of an
 * activity's views is kept per activity name in another file, with the time it was saved.
 */
public class statemanager {
public static Map _settings = null;
public static String _settingsfilename = "";
public static String _statesfilename = "";
public static String  _getsetting(BA _ba,String _key) throws Exception{
return _getsetting2(_ba,_key,"");
}
public static String  _getsetting2(BA _ba,String _key,String _defaultvalue) throws Exception{
_loadsettings();
return BA.ObjectToString(_settings.GetDefault((Object)(_key),(Object)(_defaultvalue)));
}
public static String  _setsetting(BA _ba,String _key,String _value) throws Exception{
_loadsettings();
_settings.Put((Object)(_key),(Object)(_value));
return "";
}
public static String  _savesettings(BA _ba) throws Exception{
_loadsettings();
File.WriteMap(File.getDirInternal(),_settingsfilename,_settings);
return "";
}
/**
 * Reads the settings file once per process. A missing file gives empty settings.
 */
public static String  _loadsettings() throws Exception{
if (_settings.IsInitialized()) {
return "";}
if (File.Exists(File.getDirInternal(),_settingsfilename)) {
_settings = File.ReadMap(File.getDirInternal(),_settingsfilename);
 }else {
_settings.Initialize();
 };
return "";
}
/**
 * Keeps the time and, view by view in layout order, the text of edit fields, the check of check
 * boxes, the selection of spinners and the scroll position of scroll views.
 */
public static String  _savestate(BA _ba,ActivityWrapper _activity,String _activityname) throws Exception{
List _values = new List();
_values.Initialize();
_values.Add((Object)(BA.NumberToString(DateTime.getNow())));
_collectstate(_activity.getObject(),_values,false);
Map _states = _readstates();
_states.Put((Object)(_activityname),(Object)(android.text.TextUtils.join("\u0001",_values.getObject())));
File.WriteMap(File.getDirInternal(),_statesfilename,_states);
return "";
}
/**
 * Restores the views when a state of this activity exists, is not older than
 * _validperiodinminutes (0 for no limit) and was saved from the same views. Returns whether it did.
 */
public static boolean  _restorestate(BA _ba,ActivityWrapper _activity,String _activityname,int _validperiodinminutes) throws Exception{
Map _states = _readstates();
if (_states.ContainsKey((Object)(_activityname))==Common.False) {
return Common.False;}
List _values = new List();
_values.setObject(new java.util.ArrayList<Object>(java.util.Arrays.asList((Object[])BA.ObjectToString(_states.Get((Object)(_activityname))).split("\u0001",-1))));
long _saved = (long)(Double.parseDouble(BA.ObjectToString(_values.Get((int) (0)))));
if (_validperiodinminutes>0 && DateTime.getNow()-_saved>_validperiodinminutes*60L*1000) {
return Common.False;}
List _current = new List();
_current.Initialize();
_current.Add((Object)(""));
_collectstate(_activity.getObject(),_current,false);
if (_current.getSize()!=_values.getSize()) {
return Common.False;}
_values.RemoveAt((int) (0));
_collectstate(_activity.getObject(),_values,true);
return Common.True;
}
/**
 * Walks the views in layout order. When restoring, each value is taken from the front of _values.
 */
public static String  _collectstate(View _v,List _values,boolean _restore) throws Exception{
if (_v instanceof EditText) {
if (_restore) {
((EditText)_v).setText(BA.ObjectToString(_values.Get((int) (0))));_values.RemoveAt((int) (0));}
else {
_values.Add((Object)(((EditText)_v).getText().toString()));};
 }else if(_v instanceof CompoundButton) {
if (_restore) {
((CompoundButton)_v).setChecked(BA.ObjectToBoolean(_values.Get((int) (0))));_values.RemoveAt((int) (0));}
else {
_values.Add((Object)(BA.ObjectToString(((CompoundButton)_v).isChecked())));};
 }else if(_v instanceof Spinner) {
int _index = 0;
if (_restore) {
_index = (int)(Double.parseDouble(BA.ObjectToString(_values.Get((int) (0)))));_values.RemoveAt((int) (0));
if (_index>=0 && _index<((Spinner)_v).getCount()) {
((Spinner)_v).setSelection(_index);};}
else {
_values.Add((Object)(BA.NumberToString(((Spinner)_v).getSelectedItemPosition())));};
 }else if(_v instanceof ScrollView) {
if (_restore) {
((ScrollView)_v).scrollTo(0,(int)(Double.parseDouble(BA.ObjectToString(_values.Get((int) (0))))));_values.RemoveAt((int) (0));}
else {
_values.Add((Object)(BA.NumberToString(((ScrollView)_v).getScrollY())));};
 };
if (_v instanceof ViewGroup) {
for (int _i = 0; _i < ((ViewGroup)_v).getChildCount(); _i++) {
_collectstate(((ViewGroup)_v).getChildAt(_i),_values,_restore);
 }
 };
return "";
}
public static Map  _readstates() throws Exception{
Map _states = new Map();
if (File.Exists(File.getDirInternal(),_statesfilename)) {
_states = File.ReadMap(File.getDirInternal(),_statesfilename);
 }else {
_states.Initialize();
 };
return _states;
}
public static String  _process_globals() throws Exception{
_settings = new Map();
_settingsfilename = "settings.properties";
_statesfilename = "state.dat";
return "";
}
}
