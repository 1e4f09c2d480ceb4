// Stand-in for the InputDialog library's id class: a modal list dialog that returns the index of
// the chosen item, or -3 (cancel) when the dialog is closed without a choice.
package com.maximus.id;

import android.app.AlertDialog;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.collections.List;

public class id {
    public static final int CANCEL = -3;

    public static int InputList1(List items, String title, BA ba) {
        CharSequence[] texts = new CharSequence[items.getSize()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = BA.ObjectToString(items.Get(i));
        final int[] result = {Integer.MIN_VALUE};
        AlertDialog d = new AlertDialog.Builder(ba.getActivityContext()).setTitle(title)
                .setItems(texts, (dialog, which) -> result[0] = which).create();
        d.setOnDismissListener(x -> {
            if (result[0] == Integer.MIN_VALUE)
                result[0] = CANCEL;
        });
        d.show();
        Msgbox.waitUntil(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }
}
