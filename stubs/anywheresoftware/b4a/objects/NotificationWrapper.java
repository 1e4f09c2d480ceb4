// Stand-in for the B4A runtime's NotificationWrapper: a status-bar notification built with
// Notification.Builder and posted or cancelled through NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;

/**
 * Either set up with Initialize, the setters and SetInfoNew (the notification is built on Notify),
 * or handed a ready Notification with setObject (Notify then posts that one as it is).
 */
public class NotificationWrapper extends AbsObjectWrapper<Notification> {
    public static final String CHANNEL_ID = "default";

    private int icon;
    private boolean sound, light, vibrate, onGoing, autoCancel;
    private CharSequence title, body;
    private PendingIntent contentIntent;

    public void Initialize() {
        setObject(null);
        icon = 0;
        sound = light = vibrate = true;
        onGoing = autoCancel = false;
        title = body = null;
        contentIntent = null;
    }

    /** drawableName is a resource of the app's "drawable" type, e.g. "override". */
    public void setIcon(String drawableName) {
        Context ctx = BA.applicationContext;
        icon = ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());
        if (icon == 0)
            throw new RuntimeException("Drawable not found: " + drawableName);
    }

    public void setSound(boolean value) {
        sound = value;
    }

    public void setLight(boolean value) {
        light = value;
    }

    public void setVibrate(boolean value) {
        vibrate = value;
    }

    public void setOnGoingEvent(boolean value) {
        onGoing = value;
    }

    public void setAutoCancel(boolean value) {
        autoCancel = value;
    }

    /** activity is a module Class or a module name such as "DisableRingtoneOverride"; a tap starts it. */
    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        this.title = title;
        this.body = body;
        Context ctx = BA.applicationContext;
        String className;
        if (activity instanceof Class) {
            className = ((Class<?>) activity).getName();
        } else {
            String pkg = BA.packageName != null ? BA.packageName : ctx.getPackageName();
            className = pkg + "." + String.valueOf(activity).toLowerCase(BA.cul);
        }
        Intent intent = new Intent().setClassName(ctx.getPackageName(), className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void Notify(int id) {
        Context ctx = BA.applicationContext;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = getObject();
        if (n == null)
            n = build(ctx, nm);
        nm.notify(id, n);
    }

    public void Cancel(int id) {
        Context ctx = BA.applicationContext;
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    @SuppressWarnings("deprecation")
    private Notification build(Context ctx, NotificationManager nm) {
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, B4AApplication.getLabelName(),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            b = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            b = new Notification.Builder(ctx);
        }
        b.setSmallIcon(icon != 0 ? icon : ctx.getApplicationInfo().icon);
        b.setContentTitle(title).setContentText(body);
        if (contentIntent != null)
            b.setContentIntent(contentIntent);
        b.setOngoing(onGoing).setAutoCancel(autoCancel);
        b.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (light ? Notification.DEFAULT_LIGHTS : 0)
                | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        return b.build();
    }
}
