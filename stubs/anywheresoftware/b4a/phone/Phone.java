// Stand-in for the B4A Phone library's Phone class: ringer mode and stream volumes through
// AudioManager, a browser intent, and a screen wake lock through PowerManager.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static AudioManager audio() {
        return (AudioManager) BA.applicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /** mode is one of AudioManager.RINGER_MODE_SILENT (0), _VIBRATE (1), _NORMAL (2). */
    public static void SetRingerMode(int mode) {
        audio().setRingerMode(mode);
    }

    public static int GetRingerMode() {
        return audio().getRingerMode();
    }

    /** channel is an AudioManager stream, e.g. STREAM_NOTIFICATION (5). */
    public static void SetVolume(int channel, int volume, boolean showUI) {
        audio().setStreamVolume(channel, volume, showUI ? AudioManager.FLAG_SHOW_UI : 0);
    }

    public static int GetMaxVolume(int channel) {
        return audio().getStreamMaxVolume(channel);
    }

    public static int GetVolume(int channel) {
        return audio().getStreamVolume(channel);
    }

    public static class PhoneIntents {
        /** An ACTION_VIEW intent for url, to be passed to StartActivity. */
        public Object OpenBrowser(String url) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    public static class PhoneWakeState {
        private static PowerManager.WakeLock wakeLock;

        /** Turns the screen on and keeps it on (bright or dim) until ReleaseKeepAlive. */
        @SuppressWarnings("deprecation")
        public static void KeepAlive(BA ba, boolean brightScreen) {
            ReleaseKeepAlive();
            PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
            int level = brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK;
            wakeLock = pm.newWakeLock(level | PowerManager.ACQUIRE_CAUSES_WAKEUP, "B4A:KeepAlive");
            wakeLock.acquire();
        }

        public static void ReleaseKeepAlive() {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
    }
}
