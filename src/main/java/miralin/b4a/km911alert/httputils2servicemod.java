package miralin.b4a.km911alert;

/**
 * The app's own copy of the httputils2 service module; it is that module itself.
 */
public class httputils2servicemod extends anywheresoftware.b4a.samples.httputils2.httputils2service {
}
