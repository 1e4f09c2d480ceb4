// Stand-in for the B4A runtime's BALayout: the root of an activity and of every panel. Children
// are placed absolutely, by the left/top margins and the size of their layout params.
package anywheresoftware.b4a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import anywheresoftware.b4a.keywords.Common;

public class BALayout extends FrameLayout {
    public BALayout(Context context) {
        super(context);
    }

    public BALayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDeviceScale(float scale) {
        Common.Density = scale;
    }
}
