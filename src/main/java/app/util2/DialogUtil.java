/*
 * Opens dialogs on an activity: showButtons uses the activity the instance holds, while the static
 * showConfirmDialog takes its own. Both build a new dialog on every call.
 */
package app.util2;

import android.app.Activity;

import com.evsaria.newretail.manager.ActionSheetDialog;
import com.evsaria.newretail.view.ButtonItem;
import com.evsaria.newretail.view.CommDialog;

import java.util.List;

/**
 * Dialog helpers: a yes/no confirm dialog (CommDialog) and the bottom action sheet
 * (ActionSheetDialog, the one action sheet of the app).
 */
public class DialogUtil {
    public Activity activity;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    /** Shows the buttons in an action sheet with a cancel row that calls cancelListener. */
    public void showButtons(List<ButtonItem> buttonItems, String cancelText, ButtonItem.OnClickListener cancelListener) {
        new ActionSheetDialog(activity).show(buttonItems, cancelText, cancelListener);
    }

    public static CommDialog showConfirmDialog(Activity activity, String message, String yesText, String noText,
                                               CommDialog.onClickListener listener) {
        // An absent or finishing activity gets no dialog, and the caller gets null instead of a
        // dialog, so it must check before using the result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The dialog is set up and shown in one call, then returned so the caller can dismiss it
        // later.
        CommDialog dialog = new CommDialog(activity);
        dialog.setText(message);
        dialog.setYesText(yesText);
        dialog.setNoText(noText);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }
}
