/*
 * Builds the whole view tree in code at construction. A padded vertical root holds a white panel
 * of rows (title, then the items with dividers between them) and, below a gap, the cancel row. The
 * three main constructors differ only in where the cancel text and listener come from, and all of
 * them end in init. Item rows close with dismiss and the cancel row with cancel, so only
 * cancelling reaches the cancel listener.
 */
package com.evsaria.supercard.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evsaria.newretail.view.ButtonItem;

import java.util.List;

/**
 * Action sheet at the bottom of the screen: an optional title, one row per ButtonItem and a
 * separate cancel row. A row click dismisses the sheet and then runs the item's listener. The
 * cancel row, the back key and a touch outside (when the owner allows them) all cancel the sheet,
 * and a cancel runs the cancel listener once.
 */
public class CommonPopupDialog extends Dialog {

    /**
     * Used both as the minimum height of every row and as the fixed height of the cancel row, in
     * dp.
     */
    private static final int ROW_HEIGHT_DP = 50;

    private final String mTitle;
    private final List<ButtonItem> mItems;
    private final String mCancelText;
    private final ButtonItem.OnClickListener mCancelListener;

    /**
     * A null cancelItem gives a null text and a null listener, so no cancel row is built and
     * cancelling runs nothing.
     */
    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, ButtonItem cancelItem) {
        this(context, title, items,
                cancelItem == null ? null : cancelItem.mText,
                cancelItem == null ? null : cancelItem.mClickListener);
    }

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, String cancelText) {
        this(context, title, items, cancelText, null);
    }

    public CommonPopupDialog(Context context, String title, List<ButtonItem> items, String cancelText, ButtonItem.OnClickListener cancelListener) {
        super(context);
        mTitle = title;
        mItems = items;
        mCancelText = cancelText;
        mCancelListener = cancelListener;
        init();
    }

    /**
     * The type selects no other look; the sheet is the same as without it.
     */
    public CommonPopupDialog(int type, Context context, String title, List<ButtonItem> items, ButtonItem cancelItem) {
        this(context, title, items, cancelItem);
    }

    private void init() {
        // This must come before setContentView, because the platform rejects a window feature
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The same 8 dp is the padding around the sheet and the top margin above the cancel row;
        // at density 2.0, for example, it is 16 px.
        int gap = dp(8);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = newRow(context, mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setTextColor(Color.GRAY);
            sheet.addView(title);
        }
        if (mItems != null) {
            for (final ButtonItem item : mItems) {
                // A divider goes before every row except the very first child. For example, a
                // title and two items give title, divider, item, divider, item, while two items
                // without a title give item, divider, item.
                if (sheet.getChildCount() > 0) {
                    sheet.addView(newDivider(context));
                }
                // Styled spannable text wins over the plain text when both are set.
                TextView row = newRow(context, item.mSpannableStr != null ? item.mSpannableStr : item.mText);
                // A value of -1 in textColorID or backgroundColorId keeps the default from newRow.
                // Any other value is resolved through ContextCompat.getColor, so it must be a
                // color resource id.
                if (item.textColorID != -1) {
                    row.setTextColor(ContextCompat.getColor(context, item.textColorID));
                }
                if (item.backgroundColorId != -1) {
                    row.setBackgroundColor(ContextCompat.getColor(context, item.backgroundColorId));
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss does not fire the OnCancelListener, so choosing an item never
                        // runs the cancel listener.
                        dismiss();
                        if (item.mClickListener != null) {
                            item.mClickListener.onClick();
                        }
                    }
                });
                sheet.addView(row);
            }
        }
        root.addView(sheet);

        // Without cancel text there is no cancel row, but the back key or an outside touch can
        // still cancel and reach the listener.
        if (!TextUtils.isEmpty(mCancelText)) {
            TextView cancel = newRow(context, mCancelText);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so the OnCancelListener below runs just as it
                    // does for the back key.
                    cancel();
                }
            });
            // Item rows only have a minimum height and can grow with long text, but the cancel row
            // is held at exactly 50 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ROW_HEIGHT_DP));
            lp.topMargin = gap;
            root.addView(cancel, lp);
        }

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCancelListener != null) {
                    mCancelListener.onClick();
                }
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the root's padding show as a clear gap around
            // the white panel and the cancel row.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Default row style: centered 16 sp black text, 50 dp minimum height, full width. Callers
     * override the color, size or background after it returns.
     */
    private TextView newRow(Context context, CharSequence text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setMinHeight(dp(ROW_HEIGHT_DP));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private View newDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        // The height of 1 is in pixels, not dp, so the divider stays one pixel thin on every
        // density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private int dp(int value) {
        // applyDimension multiplies by the display density and the cast truncates. For example,
        // dp(50) at density 2.0 gives 100 px, and dp(8) at density 1.5 gives 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
