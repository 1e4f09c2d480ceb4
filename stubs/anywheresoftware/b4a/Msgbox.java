// Stand-in for the B4A runtime's Msgbox: keeps the dialogs the app shows, closes them when the
// activity pauses, and runs the main thread's messages while a modal dialog waits for an answer.
package anywheresoftware.b4a;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<Dialog> shown = new ArrayList<>();

    public static void show(Dialog d) {
        shown.add(d);
        d.setOnDismissListener(x -> shown.remove(d));
        d.show();
    }

    public static void dismiss(boolean includeAll) {
        isDismissing = true;
        for (Dialog d : new ArrayList<>(shown))
            d.dismiss();
        shown.clear();
    }

    /** Handles the main thread's messages until done answers true or the queue ends. */
    public static void waitUntil(BooleanSupplier done) {
        try {
            MessageQueue q = Looper.myQueue();
            Method next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);
            while (!done.getAsBoolean()) {
                Message m = (Message) next.invoke(q);
                if (m == null)
                    return;
                m.getTarget().dispatchMessage(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
