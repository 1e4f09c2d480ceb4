/*
 * Its process-globals routine initialises nothing and returns an empty string.
 */
package miralin.b4a.km911alert;

/**
 * Module of which the app uses only the process globals; it has none of its own.
 */
public class starter {
public static String  _process_globals() throws Exception{
return "";
}
}
