/*
 * Hides the soft keyboard of an activity's window, optionally clearing an edit field's focus
 * afterwards.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtil {

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            // Without a given view, the focused view supplies the window token.
            view = activity.getCurrentFocus();
        }
        // Nothing focused means there is no window token and nothing to hide.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view of the window serves, since only its window token is used.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
        if (editText != null) {
            // Focus is cleared after hiding, so the field is no longer the focused view.
            editText.clearFocus();
        }
    }
}
