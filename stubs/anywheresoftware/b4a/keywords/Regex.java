// Stand-in for the B4A runtime's Regex keywords: Split is java.util.regex splitting, so trailing
// empty strings are dropped and an empty text gives one empty string.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text);
    }
}
