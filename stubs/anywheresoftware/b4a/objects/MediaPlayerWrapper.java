// Stand-in for the B4A runtime's MediaPlayer: plays one sound file from a folder or the assets;
// raises <event>_complete when it ends.
package anywheresoftware.b4a.objects;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;

public class MediaPlayerWrapper {
    private MediaPlayer player;

    public void Initialize2(BA ba, String eventName) {
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> ba.raiseEvent(this, eventName + "_complete"));
    }

    public void Load(String dir, String fileName) throws IOException {
        player.reset();
        if (File.getDirAssets().equals(dir)) {
            try (AssetFileDescriptor fd = BA.applicationContext.getAssets().openFd(fileName)) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
        } else {
            player.setDataSource(new java.io.File(dir, fileName).toString());
        }
        player.prepare();
    }

    public void Play() {
        player.start();
    }
}
