/*
 * Launches one activity of the app by its class name, lets the main thread run, then writes the
 * visible texts to standard output and renders the window's decor view to a PNG. The local
 * dispatch server answers throughout and is stopped in finally, even when the launch or the
 * drawing throws.
 */
package miralin.b4a.km911alert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.DispatchServer;

/**
 * The start (README): runs the app under Robolectric as its host. It starts the server stand-in,
 * launches the screen named by -Dscreen (default main) with the launcher intent, lets the main
 * thread run, prints the shown texts and writes target/<screen>.png. Not a test: surefire's default
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // -Dscreen must name a class in this package, e.g. rss; Class.forName throws otherwise.
        String screen = System.getProperty("screen", "main");
        Host.newProcess();
        DispatchServer server = DispatchServer.startAsProxy();
        try {
            Host.launch((Class<? extends Activity>) Class.forName("miralin.b4a.km911alert." + screen));
            // -DrunMs sets how long the main thread runs; Long.getLong falls back to 3000 when the
            // property is missing or not a number.
            Host.run(Long.getLong("runMs", 3000));
            System.out.println("== " + screen + " shows:");
            for (String t : Host.texts())
                System.out.println(t);
            View root = Host.top().getWindow().getDecorView();
            // The decor view's laid-out size; createBitmap throws if either side is zero.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Relative to the working directory; target must already exist or the stream cannot
            // open.
            try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/" + screen + ".png");
        } finally {
            server.stop();
        }
    }
}
