// Stand-in for the B4A runtime's File keywords: folders, streams, and files of lines, key=value
// pairs or text. The assets folder is read through the AssetManager.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirRootExternal() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static boolean Exists(String dir, String fileName) {
        if (ASSETS.equals(dir)) {
            try {
                BA.applicationContext.getAssets().open(fileName).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(ASSETS.equals(dir) ? BA.applicationContext.getAssets().open(fileName)
                : new FileInputStream(new java.io.File(dir, fileName)));
        return in;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
        return out;
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        InputStreamWrapper in = OpenInput(dirSource, fileSource);
        OutputStreamWrapper out = OpenOutput(dirTarget, fileTarget, false);
        try {
            Copy2(in.getObject(), out.getObject());
        } finally {
            in.Close();
            out.Close();
        }
    }

    /**
     * Unlike B4A's File.Copy2, which closes the input stream once all data has been copied, this
     * stub leaves both streams open, so Copy and ReadString close them themselves.
     */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        out.flush();
    }

    public static String ReadString(String dir, String fileName) throws IOException {
        InputStreamWrapper in = OpenInput(dir, fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Copy2(in.getObject(), bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.Close();
        }
    }

    public static void WriteString(String dir, String fileName, String text) throws IOException {
        OutputStreamWrapper out = OpenOutput(dir, fileName, false);
        try {
            out.getObject().write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.Close();
        }
    }

    /** Each line of the file is one item. */
    public static List ReadList(String dir, String fileName) throws IOException {
        List list = new List();
        list.Initialize();
        InputStreamWrapper in = OpenInput(dir, fileName);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in.getObject(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null)
                list.Add(line);
        }
        return list;
    }

    public static void WriteList(String dir, String fileName, List list) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object o : list.getObject())
            sb.append(BA.ObjectToString(o)).append('\n');
        WriteString(dir, fileName, sb.toString());
    }

    /** Lines of key=value; backslashes, line breaks and '=' in keys are escaped. */
    public static Map ReadMap(String dir, String fileName) throws IOException {
        Map map = new Map();
        map.Initialize();
        for (Object o : ReadList(dir, fileName).getObject()) {
            String line = (String) o;
            int eq = keyEnd(line);
            if (eq < 0)
                continue;
            map.Put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
        }
        return map;
    }

    public static void WriteMap(String dir, String fileName, Map map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
            sb.append(escape(BA.ObjectToString(e.getKey())).replace("=", "\\=")).append('=')
                    .append(escape(BA.ObjectToString(e.getValue()))).append('\n');
        WriteString(dir, fileName, sb.toString());
    }

    private static int keyEnd(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\')
                i++;
            else if (c == '=')
                return i;
        }
        return -1;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }
}
