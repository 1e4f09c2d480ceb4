// Stand-in for the B4A runtime's Canvas; only its BitmapWrapper (bitmaps decoded from a file or
// the assets, optionally sampled or resized) is used.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.io.InputStream;

public class CanvasWrapper {
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public void Initialize(String dir, String fileName) throws IOException {
            setObject(decode(dir, fileName, null));
        }

        /** Decodes with the largest power-of-two sample size that keeps the bitmap at least width x height. */
        public void InitializeSample(String dir, String fileName, int width, int height) throws IOException {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(dir, fileName, o);
            int sample = 1;
            while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
                sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            setObject(decode(dir, fileName, o));
        }

        /** Scales to width x height; with keepAspectRatio, to the largest size that fits inside it. */
        public void InitializeResize(String dir, String fileName, int width, int height, boolean keepAspectRatio) throws IOException {
            Bitmap b = decode(dir, fileName, null);
            if (keepAspectRatio) {
                float scale = Math.min(width / (float) b.getWidth(), height / (float) b.getHeight());
                width = Math.max(1, Math.round(b.getWidth() * scale));
                height = Math.max(1, Math.round(b.getHeight() * scale));
            }
            setObject(Bitmap.createScaledBitmap(b, width, height, true));
        }

        private static Bitmap decode(String dir, String fileName, BitmapFactory.Options o) throws IOException {
            File.InputStreamWrapper in = File.OpenInput(dir, fileName);
            try (InputStream s = in.getObject()) {
                Bitmap b = BitmapFactory.decodeStream(s, null, o);
                if (b == null && (o == null || !o.inJustDecodeBounds))
                    throw new IOException("Cannot decode bitmap: " + fileName);
                return b;
            }
        }
    }
}
