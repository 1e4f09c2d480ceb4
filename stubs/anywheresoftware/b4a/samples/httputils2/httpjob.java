// Stand-in for the B4A HttpUtils2 library's HttpJob class: one GET request run on a background
// thread with HttpURLConnection; JobDone(job) is then raised on its target module on the main thread.
package anywheresoftware.b4a.samples.httputils2;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class httpjob {
    public BA ba;
    public String _jobname = "";
    public boolean _success = false;
    public String _errormessage = "";
    public Object _target = null;
    public String _url = "";
    private byte[] body;

    public String _initialize(BA _ba, String _name, Object _target) throws Exception {
        this.ba = _ba;
        this._jobname = _name;
        this._target = _target;
        return "";
    }

    public String _download(String _link) throws Exception {
        _url = _link;
        start();
        return "";
    }

    /** The values arrive already URL-encoded; the keys are plain. */
    public String _download2(String _link, String[] _parameters) throws Exception {
        StringBuilder sb = new StringBuilder(_link);
        for (int i = 0; i + 1 < _parameters.length; i += 2)
            sb.append(i == 0 ? '?' : '&').append(_parameters[i]).append('=').append(_parameters[i + 1]);
        _url = sb.toString();
        start();
        return "";
    }

    public File.InputStreamWrapper _getinputstream() throws Exception {
        File.InputStreamWrapper in = new File.InputStreamWrapper();
        in.setObject(new ByteArrayInputStream(body == null ? new byte[0] : body));
        return in;
    }

    public String _getstring() throws Exception {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    public String _release() throws Exception {
        body = null;
        return "";
    }

    /** Fetches on a background thread; the result is stored and JobDone raised on the main thread. */
    private void start() {
        final String link = _url;
        Thread t = new Thread(() -> {
            final String[] error = {""};
            final byte[] bytes = fetch(link, error);
            BA.handler.post(() -> {
                _success = bytes != null;
                _errormessage = error[0];
                body = bytes;
                try {
                    Common.CallSubNew2(ba, _target, "JobDone", this);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }, "httpjob " + _jobname);
        t.setDaemon(true);
        t.start();
    }

    /** The body of a 2xx answer, or null with error[0] set to the status line or exception message. */
    private static byte[] fetch(String link, String[] error) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(link).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            int code = con.getResponseCode();
            if (code < 200 || code > 299) {
                String status = con.getHeaderField(0);
                error[0] = status != null ? status : code + " " + con.getResponseMessage();
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                File.Copy2(in, bytes);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            error[0] = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }
}
