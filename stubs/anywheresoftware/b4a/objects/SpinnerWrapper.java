// Stand-in for the B4A runtime's SpinnerWrapper: a spinner of strings raising
// <event>_itemclick(position, value) when the user picks an item, not when the code selects one.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class SpinnerWrapper extends ViewWrapper<SpinnerWrapper.B4ASpinner> {
    @Override
    protected B4ASpinner createView(Context context) {
        return new B4ASpinner(context);
    }

    @Override
    public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
        super.innerInitialize(ba, eventName, keepOldObject);
        getObject().ba = ba;
        getObject().eventName = eventName;
    }

    public void Add(String item) {
        getObject().adapter.add(item);
    }

    public void AddAll(List items) {
        for (Object o : items.getObject())
            getObject().adapter.add(BA.ObjectToString(o));
    }

    public void Clear() {
        getObject().adapter.clear();
    }

    public int IndexOf(String item) {
        return getObject().adapter.getPosition(item);
    }

    public int getSize() {
        return getObject().adapter.getCount();
    }

    public void setSelectedIndex(int index) {
        B4ASpinner s = getObject();
        s.byCode = true;
        try {
            s.setSelection(index);
        } finally {
            s.byCode = false;
        }
    }

    public String getSelectedItem() {
        Object o = getObject().getSelectedItem();
        return o == null ? "" : (String) o;
    }

    public static class B4ASpinner extends Spinner {
        final ArrayAdapter<String> adapter;
        BA ba;
        String eventName;
        boolean byCode;

        public B4ASpinner(Context context) {
            this(context, null);
        }

        public B4ASpinner(Context context, AttributeSet attrs) {
            super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapter);
        }

        /** The spinner's own popup selects through here when the user picks an item. */
        @Override
        public void setSelection(int position) {
            super.setSelection(position);
            if (!byCode && ba != null && position >= 0)
                ba.raiseEvent(this, eventName + "_itemclick", position, adapter.getItem(position));
        }
    }
}
