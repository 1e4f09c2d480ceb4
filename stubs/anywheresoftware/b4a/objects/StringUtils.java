// Stand-in for the B4A StringUtils library: URL encoding.
package anywheresoftware.b4a.objects;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    /** Form-encodes text; the charset name "UTF8" means UTF-8. */
    public String EncodeUrl(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF8".equalsIgnoreCase(charset) ? "UTF-8" : charset);
    }
}
