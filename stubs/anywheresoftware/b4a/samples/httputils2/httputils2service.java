// Stand-in for the B4A HttpUtils2 library's HttpUtils2Service module. It is not an Android service
// here: httpjob runs its own requests, so only the module's _process_globals is left.
package anywheresoftware.b4a.samples.httputils2;

public class httputils2service {
    public static String _process_globals() throws Exception {
        return "";
    }
}
