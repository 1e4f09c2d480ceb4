/*
 * Wraps a Notification.Builder. _initialize maps the importance name and creates the builder with
 * a default small icon. The setters then adjust style, buttons, visibility, timing and sound, and
 * _build creates the channel and returns the finished notification. _setdefaults and _customsound
 * only record values that _build applies to the channel, so they have an effect only when called
 * before _build. Every tap, button and delete target goes through _creatependingintent, which
 * picks a service or activity pending intent from the target's class.
 */
package miralin.b4a.km911alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/**
 * Class module: builds one notification over Notification.Builder (API 26+). The channel is
 * created in _build with its importance, sound, lights and vibration, since a channel cannot be
 * changed once it exists. A target is a module Class: a service gets the action as its intent
 * action (PendingIntent.getService), an activity likewise through PendingIntent.getActivity.
 */
public class nb6 {
    public BA ba;
    public Notification.Builder _builder = null;
    public String _channelid = "";
    public String _channelname = "";
    /**
     * One of the NotificationManager IMPORTANCE_ constants, set in _initialize.
     */
    public int _importance = 0;
    /**
     * All three default to on, and _build applies them to the channel.
     */
    public boolean _sound = true;
    public boolean _light = true;
    public boolean _vibrate = true;
    /**
     * When set, this sound replaces the default whatever _sound says.
     */
    public Uri _sounduri = null;
    /** Every pending intent gets its own request code, so one never replaces another. */
    private static int _requestcode = 0;

    /** importance is "HIGH", "DEFAULT", "LOW" or "MIN". */
    public nb6 _initialize(BA _ba, String _channelid, String _channelname, String _importance) throws Exception {
        ba = new BA(_ba, this);
        this._channelid = _channelid;
        this._channelname = _channelname;
        // switchObjectToInt gives the position among the listed names, or -1 when none matches, so
        // "DEFAULT" and any other text fall to the default case. For example, "LOW" gives 1 and so
        // IMPORTANCE_LOW.
        switch (BA.switchObjectToInt(_importance, "HIGH", "LOW", "MIN")) {
            case 0:
                this._importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case 1:
                this._importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case 2:
                this._importance = NotificationManager.IMPORTANCE_MIN;
                break;
            default:
                this._importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }
        // The builder is tied to this channel id, and _build creates the channel under the same
        // id.
        _builder = new Notification.Builder(BA.applicationContext, _channelid);
        // A tap on the notification also removes it.
        _builder.setAutoCancel(true);
        // Sets the app icon at once, so the builder has a small icon even if _smallicon is never
        // called.
        _smallicon(null);
        return this;
    }

    /** The app icon when the bitmap is missing. */
    public String _smallicon(CanvasWrapper.BitmapWrapper _icon) throws Exception {
        if (_icon != null && _icon.IsInitialized()) {
            _builder.setSmallIcon(Icon.createWithBitmap(_icon.getObject()));
        } else {
            _builder.setSmallIcon(BA.applicationContext.getApplicationInfo().icon);
        }
        return "";
    }

    public String _bigtextstyle(String _title, Object _summary, String _text) throws Exception {
        _builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(_title)
                .setSummaryText(BA.ObjectToCharSequence(_summary)).bigText(_text));
        return "";
    }

    public String _addbuttonaction(CanvasWrapper.BitmapWrapper _icon, String _title, Object _target, String _action) throws Exception {
        return _addbuttonaction2(_icon, _title, _target, _action);
    }

    /** The title may be a CharSequence with styles (CSBuilder). */
    public String _addbuttonaction2(CanvasWrapper.BitmapWrapper _icon, Object _title, Object _target, String _action) throws Exception {
        // A button without an initialized bitmap gets a null icon.
        Icon _i = _icon != null && _icon.IsInitialized() ? Icon.createWithBitmap(_icon.getObject()) : null;
        _builder.addAction(new Notification.Action.Builder(_i, BA.ObjectToCharSequence(_title),
                _creatependingintent(_target, _action, null)).build());
        return "";
    }

    /** Raised when the user swipes the notification away or clears all. */
    public String _deleteaction(Object _target, String _action) throws Exception {
        _builder.setDeleteIntent(_creatependingintent(_target, _action, null));
        return "";
    }

    /** "PUBLIC", "PRIVATE" or "SECRET". */
    public String _visibility(String _v) throws Exception {
        // Any text other than "PUBLIC" and "SECRET", including "PRIVATE", gives private
        // visibility.
        switch (BA.switchObjectToInt(_v, "PUBLIC", "SECRET")) {
            case 0:
                _builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                break;
            case 1:
                _builder.setVisibility(Notification.VISIBILITY_SECRET);
                break;
            default:
                _builder.setVisibility(Notification.VISIBILITY_PRIVATE);
                break;
        }
        return "";
    }

    public String _showwhen(long _time) throws Exception {
        _builder.setShowWhen(true);
        // The time is in milliseconds since the epoch.
        _builder.setWhen(_time);
        return "";
    }

    public String _onlyalertonce(boolean _b) throws Exception {
        _builder.setOnlyAlertOnce(_b);
        return "";
    }

    /** Without a custom sound, sound False makes the channel silent. */
    public String _setdefaults(boolean _sound, boolean _light, boolean _vibrate) throws Exception {
        this._sound = _sound;
        this._light = _light;
        this._vibrate = _vibrate;
        return "";
    }

    /**
     * An android.net.Uri (or its text). A content URI of the app's own FileProvider is granted to
     * the system UI, which plays the sound.
     */
    public String _customsound(Object _uri) throws Exception {
        // A value that is not a Uri is first turned into text and then parsed.
        _sounduri = _uri instanceof Uri ? (Uri) _uri : Uri.parse(BA.ObjectToString(_uri));
        Context _ctx = BA.applicationContext;
        // Only URIs whose authority is the app package plus ".provider" get the read grant; other
        // URIs are stored as they are.
        if ((_ctx.getPackageName() + ".provider").equals(_sounduri.getAuthority())) {
            _ctx.grantUriPermission("com.android.systemui", _sounduri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return "";
    }

    /** Creates the channel and the notification; a tap opens target with tag as the extra Notification_Tag. */
    public NotificationWrapper _build(String _title, String _text, String _tag, Object _target) throws Exception {
        Context _ctx = BA.applicationContext;
        NotificationChannel _channel = new NotificationChannel(_channelid, _channelname, _importance);
        // Order of precedence: a custom URI wins. Otherwise sound False silences the channel, and
        // sound True keeps the channel's default sound.
        if (_sounduri != null) {
            _channel.setSound(_sounduri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        } else if (!_sound) {
            _channel.setSound(null, null);
        }
        _channel.enableLights(_light);
        _channel.enableVibration(_vibrate);
        ((NotificationManager) _ctx.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(_channel);
        _builder.setContentTitle(_title);
        _builder.setContentText(_text);
        // The tap intent carries no action, only the Notification_Tag extra.
        _builder.setContentIntent(_creatependingintent(_target, null, _tag));
        NotificationWrapper _w = new NotificationWrapper();
        _w.setObject(_builder.build());
        return _w;
    }

    /** target is a module Class (a service or an activity); the action may be null. */
    public PendingIntent _creatependingintent(Object _target, String _action, String _tag) throws Exception {
        Context _ctx = BA.applicationContext;
        // target must be a Class; any other object fails this cast with ClassCastException.
        Class<?> _cls = (Class<?>) _target;
        Intent _in = new Intent(_ctx, _cls);
        if (_action != null) {
            _in.setAction(_action);
        }
        if (_tag != null) {
            _in.putExtra("Notification_Tag", _tag);
        }
        // Android 12 and later require FLAG_IMMUTABLE on pending intents; FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching one.
        int _flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // The counter is shared by all nb6 instances in the process: the first intent gets 1, the
        // next 2, and so on.
        _requestcode++;
        // Service subclasses get a service pending intent; every other class is treated as an
        // activity.
        if (Service.class.isAssignableFrom(_cls)) {
            return PendingIntent.getService(_ctx, _requestcode, _in, _flags);
        }
        // Started from outside an activity (PendingIntent documentation).
        _in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(_ctx, _requestcode, _in, _flags);
    }
}
