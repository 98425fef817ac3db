// Stand-in for the Aliyun player view module's AlivcShowMoreDialog
// (com.aliyun.vodplayerview.view.choice): the dialog that holds the "more" panel (ShowMoreView).
// A plain android.app.Dialog does the work.
package com.aliyun.vodplayerview.view.choice;

import android.app.Activity;
import android.app.Dialog;

public class AlivcShowMoreDialog extends Dialog {

    public AlivcShowMoreDialog(Activity activity) {
        super(activity);
    }
}
