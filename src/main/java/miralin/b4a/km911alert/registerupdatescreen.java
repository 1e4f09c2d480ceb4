/*
 * A static mostCurrent field and a process-globals routine that sets nothing and returns an empty
 * string.
 */
package miralin.b4a.km911alert;

/**
 * Activity module of which the app uses only the current instance (main.isAnyActivityVisible) and
 * the process globals; it has none of its own.
 */
public class registerupdatescreen {
public static registerupdatescreen mostCurrent;
public static String  _process_globals() throws Exception{
return "";
}
}
