/*
 * DialogManager shows one dialog at a time for a screen. It builds plain AlertDialogs from a
 * single shared builder and fills them with custom OK or progress layouts, or builds
 * CommonPopupDialogs for button lists. Every show path calls checkActivityValid first and hides or
 * dismisses any dialog still showing. It then points mDialog at the new instance and sets its
 * back-key and touch-outside rules, either from arguments or from the stored flags. Most public
 * overloads only fill in defaults and forward to one of a few full versions.
 */
package com.evsaria.supercard.sdk.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsaria.supercard.sdk.R;
import com.evsaria.supercard.sdk.utils.FP;
import com.evsaria.newretail.view.ButtonItem;
import com.evsaria.supercard.sdk.view.CommonPopupDialog;

import java.util.List;

/**
 * A manager works against the context it was built with and keeps only the most recent dialog in
 * mDialog, so dismissDialog and isDialogShowing always act on the last dialog shown.
 */
public class DialogManager {
    private static final String TAG = "DialogManager";
    /**
     * checkActivityValid casts this to Activity, so every show path needs an Activity here.
     */
    private Context mContext;
    /**
     * The constructors create this, so it is non-null before the first show call and isShowing can
     * be called on it directly.
     */
    private Dialog mDialog;
    /**
     * No title, message or buttons are ever set on this builder, so each create() yields an empty
     * AlertDialog whose content the show methods replace with their own layouts.
     */
    private AlertDialog.Builder mBuilder;
    private boolean mCanceledOnClickBackKey = true; //是否可通过back按键取消
    private boolean mCanceledOnClickOutside = true; //是否可点击外部取消
    /**
     * Only showProgressDialog reads this flag; every other show path always creates a new dialog.
     */
    private boolean mReCreate = true; //是否重新创建实例

    /**
     * 监听使用ButtonItem类
     * @param list
     */
    public void showCommonPopupDialog(List<ButtonItem> list) {
        // Forwards with a null title and an empty message to the full (title, list, message)
        // overload.
        showCommonPopupDialog(null, list, "");
    }

    /**
     * 带标签和单个按钮的dialog
     * @param okButtonLabel
     * @param message
     * @param okListener
     */
    public void showOkAndLabelDialog(String message, String okButtonLabel, boolean canceledOnClickBackKey, OkDialogListener okListener) {
        // canceledOnClickBackKey is passed as the back-key cancel flag; touch-outside cancel, HTML
        // and clickable links are all off.
        showOkAndLabelDialog(message, null, okButtonLabel, canceledOnClickBackKey, false, false, false, okListener);
    }

    public void showOkCancelDialog(CharSequence title,
                                   CharSequence message,
                                   CharSequence okButtonText,
                                   CharSequence cancelButtonText,
                                   boolean canceledOnTouchOutside,
                                   OkCancelDialogListener listener) {
    }

    public void showOkDialog(String message, OkDialogListener okListener) {
        // Forwards to the (message, backKey, listener, hasUrls) overload, which takes
        // touch-outside cancel from mCanceledOnClickOutside and shows the message as plain text.
        showOkDialog(message, mCanceledOnClickBackKey, okListener);
    }


    /**
     * 显示ProgressDialog
     *
     * @param context
     */
    public void showProgressDialog(Context context, String message) {
        // Chains through two overloads to the full version with the stored back-key flag, the
        // stored touch-outside flag and no dismiss listener.
        showProgressDialog(context, message, mCanceledOnClickBackKey);
    }

    /**
     * 监听使用ButtonItem类
     * @param title 标题
     */
    public void showCommonPopupDialog(String title) {
        // Resolves to the (String, List, String) overload with a null title and a null list, so
        // the title argument ends up in the message position.
        showCommonPopupDialog(null,null, title);
    }


    /**
     * 增加副标题
     *
     * @param okButtonLabel
     * @param message
     * @param secondMsg
     * @param okListener
     */
    public void showOkAndLabelDialog(String message, String secondMsg, String okButtonLabel, boolean canceledOnClickBackKey, OkDialogListener okListener) {
        showOkAndLabelDialog(message, secondMsg, okButtonLabel, canceledOnClickBackKey, false, false, false, okListener);
    }


    public void showOkCancelDialog(CharSequence message,
                                   CharSequence okButtonText,
                                   CharSequence cancelButtonText,
                                   boolean canceledOnTouchOutside,
                                   OkCancelDialogListener listener) {
    }

    public void showOkDialog(String message, boolean canceledOnClickBackKey, OkDialogListener okListener) {
        // hasUrls is false, so the message is set as plain text with no HTML parsing.
        showOkDialog(message, canceledOnClickBackKey, okListener, false);
    }

    /***
     * 当前进度条
     *
     * @param message
     * @param canceledOnClickBackKey
     */
    public void showProgressDialog(Context context, String message, boolean canceledOnClickBackKey) {
        // canceledOnClickBackKey lands in the cancelable position of the next overload and so
        // decides whether back cancels.
        showProgressDialog(context, message, canceledOnClickBackKey, null);
    }


    /**
     * 监听使用ButtonItem类
     * @param item
     */
    public void showCommonPopupDialog(ButtonItem item) {
        // Resolves to the (String, List, ButtonItem) overload with a null title and a null list.
        showCommonPopupDialog(null, null, item);
    }


    /**
     * 带标签和单个按钮的dialog
     *
     * @param message                  主标签
     * @param secondMsg                副标签
     * @param okButtonLabel            按钮名
     * @param canceledOnClickBackKey   可通过back按键取消
     * @param canceledOnClickOutside   可点击外面取消
     * @param htmlMessage              主标签以HTML显示
     * @param clickableLinks           主标签中的链接可点击
     * @param okListener
     */
    public void showOkAndLabelDialog(String message, String secondMsg, String okButtonLabel, boolean canceledOnClickBackKey, boolean canceledOnClickOutside, boolean htmlMessage, boolean clickableLinks, final OkDialogListener okListener) {
        // The guard must come first because the steps below read mDialog's window and the Activity
        // state.
        if (!checkActivityValid()) {
            Log.i(TAG, "showOkAndLabelDialog ActivityInvalid..");
            return;
        }
        // The old dialog is dismissed before the field is pointed at a new instance, so only the
        // newest dialog is reachable through mDialog.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // A fresh instance per call keeps flags, content and listeners from an earlier dialog from
        // carrying over.
        mDialog = mBuilder.create();
        // The canceledOnClickBackKey argument goes to setCancelable, so it decides whether the
        // back key cancels; canceledOnClickOutside decides whether a touch outside cancels.
        mDialog.setCancelable(canceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(canceledOnClickOutside);
        // show() runs before setContentView because an AlertDialog installs its own layout when it
        // is first shown, which would replace a content view set earlier.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_ok_dialog);
        TextView tv_msg = window.findViewById(R.id.tv_msg);
        TextView tv_second_msg = window.findViewById(R.id.tv_second_msg);
        TextView btn_ok = window.findViewById(R.id.btn_ok);

        // With htmlMessage true the message is parsed by Html.fromHtml, so markup tags become
        // styled spans instead of visible text.
        if (htmlMessage) {
            tv_msg.setText(Html.fromHtml(message));
        } else {
            tv_msg.setText(message);
        }
        // Setting the movement method first makes the TextView hold its text as a Spannable, which
        // setUrlSpans needs before it will change anything.
        if (clickableLinks) {
            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            setUrlSpans(tv_msg);
        }

        // Only when FP.empty(secondMsg) is false is the second line made visible and filled;
        // otherwise its visibility stays as the layout defines it.
        if (!FP.empty(secondMsg)) {
            tv_second_msg.setVisibility(View.VISIBLE);
            tv_second_msg.setText(secondMsg);
        }
        // When the label is rejected by FP.empty, the button keeps the text defined in the layout.
        if (!FP.empty(okButtonLabel)) {
            btn_ok.setText(okButtonLabel);
        }
        // onOk runs before cancel(), so the listener still sees the dialog on screen; cancel()
        // then fires any cancel listener and dismisses it.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk();
                }
                mDialog.cancel();
            }
        });
    }


    public void showOkCancelDialog(String message,
                                   boolean canceledOnTouchOutside,
                                   OkCancelDialogListener listener) {
        showOkCancelDialog(message, "确定", "取消", canceledOnTouchOutside, listener);
    }

    public void showOkDialog(String message, boolean canceledOnClickBackKey, boolean canceledOnClickOutside, OkDialogListener okListener) {
        // Forwards with hasUrls false, so the message is plain text and only the two flags given
        // here decide cancelling.
        showOkDialog(message, canceledOnClickBackKey, canceledOnClickOutside, okListener, false);
    }


    /**
     * 显示ok的dialog
     *
     * @param message
     */
    public void showOkDialog(String message, boolean canceledOnClickBackKey, OkDialogListener okListener, boolean hasUrls) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showOkDialog ActivityInvalid....");
            return;
        }
        // The previous dialog is hidden, not dismissed, before mDialog is replaced below.
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = mBuilder.create();
        mDialog.setCancelable(canceledOnClickBackKey);
        // Back-key cancel comes from the argument, but touch-outside cancel comes from the
        // manager's stored flag.
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_ok_dialog);
        TextView tv_msg = window.findViewById(R.id.tv_msg);
        // hasUrls turns on both HTML parsing and clickable links together, so a message with an
        // anchor tag renders its link text as a tappable link instead of raw markup.
        if (hasUrls) {
            tv_msg.setText(Html.fromHtml(message));
            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            setUrlSpans(tv_msg);
        } else {
            tv_msg.setText(message);
        }
        TextView btn_ok = window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk();
                }
                mDialog.cancel();
            }
        });
    }

    /***
     * 当前进度条
     *
     * @param message 进度条中显示的字符
     * @param canceledOnClickBackKey
     * @param dismiss
     */
    public void showProgressDialog(Context context, String message, boolean canceledOnClickBackKey, DialogInterface.OnDismissListener dismiss) {
        // The manager's touch-outside flag is passed in the touch-outside position, so here it
        // decides touch-outside cancel.
        showProgressDialog(context, message, canceledOnClickBackKey, mCanceledOnClickOutside, dismiss);
    }


    /***
     * 监听使用ButtonItem类
     * @param title 标题
     * @param list
     */
    public void showCommonPopupDialog(String title, List<ButtonItem> list) {
        // Forwards with an empty message to the full (title, list, message) overload.
        showCommonPopupDialog(title, list, "");
    }

    public void showOkCancelDialog(String message,
                                   String okButtonText,
                                   String cancelButtonText,
                                   OkCancelDialogListener listener) {
        // The stored back-key flag is passed in the canceledOnTouchOutside position of the next
        // overload.
        showOkCancelDialog(message, okButtonText, cancelButtonText, mCanceledOnClickBackKey, listener);

    }

    /**
     * 进度条
     *
     * @param message
     */
    public void showProgressDialog(Context context, String message, boolean canceledOnClickBackKey, boolean canceledOnClickOutside, DialogInterface.OnDismissListener dismiss) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showProgressDialog ActivityInvalid");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        // With mReCreate false the dialog made in the constructor, or the last one kept here, is
        // shown again instead of a new one being created.
        if (mReCreate) {
            mDialog = mBuilder.create();
        }

        mDialog.setCancelable(canceledOnClickBackKey);
        // The cancel rules follow argument position: canceledOnClickBackKey decides back-key
        // cancel and canceledOnClickOutside decides touch-outside cancel.
        mDialog.setCanceledOnTouchOutside(canceledOnClickOutside);
        if (mContext != null) {
            mDialog.show();
        }
        // The progress layout is set after show() for the same reason as in the OK dialogs, and
        // tv_tip is looked up through the dialog, not the window.
        mDialog.setContentView(R.layout.layout_progress_dialog);
        TextView tv_tip = mDialog.findViewById(R.id.tv_tip);
        tv_tip.setText(message);
        // When dismiss is null no listener is set, so on a reused dialog a listener from an
        // earlier call stays in place.
        if (dismiss != null) {
            mDialog.setOnDismissListener(dismiss);
        }
    }

    /***
     * 监听使用ButtonItem类
     * @param list 数据集合
     * @param title 标题
     */
    public void showCommonPopupDialog(List<ButtonItem> list, String title) {
        // The list's title argument is passed in the message position of the (title, list,
        // message) overload, with a null title.
        showCommonPopupDialog(null, list, title);
    }
    /**
     * 监听使用ButtonItem类
     *
     * @param list 数据集合
     * @param title 标题
     */
    public void showCommonPopupDialog(List<ButtonItem> list, String title, ButtonItem.OnClickListener onClickListener) {
        // Forwards with a null title; title goes in the message position and the click listener is
        // handed on to CommonPopupDialog.
        showCommonPopupDialog(null, list, title, onClickListener);
    }
    /**
     * 监听使用ButtonItem类
     *
     * @param list 数据集合
     * @param item
     */
    public void showCommonPopupDialog(List<ButtonItem> list, ButtonItem item) {
        // Resolves to the (String, List, ButtonItem) overload with a null title.
        showCommonPopupDialog(null, list, item);
    }

    /**
     * Keeps all three flags at their default of true, so back-key and touch-outside cancel are
     * both on and the progress dialog is recreated on each call.
     */
    public DialogManager(Context context) {
        this.mContext = context;
        this.mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        this.mDialog = this.mBuilder.create();
    }

    /**
     * With reCreate false, showProgressDialog reuses the dialog made here.
     */
    public DialogManager(Context context, boolean reCreate) {
        this.mContext = context;
        this.mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        this.mDialog = this.mBuilder.create();
        this.mReCreate = reCreate;
    }

    /**
     * 监听使用ButtonItem类
     * @param array 数据集合
     * @param title 标题
     * @param item
     */
    public void showCommonPopupDialog(String title, List<ButtonItem> array, ButtonItem item) {
        // Each popup overload builds a new CommonPopupDialog and applies the stored flags, never
        // per-call ones.
        if (!checkActivityValid()) {
            Log.i(TAG, "showCommonPopupDialog ActivityInvalid.");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        // The hidden previous dialog is no longer referenced once mDialog points at this one.
        mDialog = new CommonPopupDialog(mContext, title, array, item);
        mDialog.setCancelable(mCanceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        mDialog.show();
    }

    /**
     * canceledOnClickBackKey sets the back-key flag and canceledOnClickOutside the touch-outside
     * flag; every later show call that takes no explicit flags uses them.
     */
    public DialogManager(Context context, boolean canceledOnClickBackKey, boolean canceledOnClickOutside) {
        this.mContext = context;
        this.mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        this.mDialog = this.mBuilder.create();
        this.mCanceledOnClickBackKey = canceledOnClickBackKey;
        this.mCanceledOnClickOutside = canceledOnClickOutside;
    }

    public void showCommonPopupDialog(String title, List<ButtonItem> array, String message) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showCommonPopupDialog ActivityInvalid..");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        // The message argument goes straight to CommonPopupDialog; the one-list and title-only
        // overloads send their title string here.
        mDialog = new CommonPopupDialog(mContext, title, array, message);
        mDialog.setCancelable(mCanceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        mDialog.show();
    }

    /**
     * 显示ok的dialog
     *
     * @param message
     * @param canceledOnClickBackKey
     * @param okListener
     */
    public void showOkDialog(String message, boolean canceledOnClickBackKey, boolean canceledOnClickOutside, OkDialogListener okListener, boolean hasUrls) {
        // Same steps as the four-argument showOkDialog, except that touch-outside cancel comes
        // from the argument instead of the stored flag.
        if (!checkActivityValid()) {
            Log.i(TAG, "showOkDialog ActivityInvalid..");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = mBuilder.create();
        mDialog.setCancelable(canceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(canceledOnClickOutside);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_ok_dialog);
        TextView tv_msg = window.findViewById(R.id.tv_msg);

        if(hasUrls){
            tv_msg.setText(Html.fromHtml(message));
            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            setUrlSpans(tv_msg);
        }else {
            tv_msg.setText(message);
        }

        TextView btn_ok = window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk();
                }
                mDialog.cancel();
            }
        });
    }

    /**
     * 监听使用ButtonItem类
     *
     * @param array 数据集合
     * @param title 标题
     * @param message
     */
    public void showCommonPopupDialog(String title, List<ButtonItem> array, String message, ButtonItem.OnClickListener onClickListener) {
        // Same as the (title, list, message) overload, plus a click listener handed to
        // CommonPopupDialog.
        if (!checkActivityValid()) {
            Log.i(TAG, "showCommonPopupDialog ActivityInvalid..");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = new CommonPopupDialog(mContext, title, array, message, onClickListener);
        mDialog.setCancelable(mCanceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        mDialog.show();
    }

    /**
     * 监听使用ButtonItem类
     *
     * @param type
     * @param array 数据集合
     * @param title 标题
     * @param item
     */
    public void showCommonPopupDialog(int type, String title, List<ButtonItem> array, ButtonItem item) {
        // The type value is passed as the first constructor argument of CommonPopupDialog
        // unchanged.
        if (!checkActivityValid()) {
            Log.i(TAG, "showCommonPopupDialog ActivityInvalid....");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = new CommonPopupDialog(type, mContext, title, array, item);
        mDialog.setCancelable(mCanceledOnClickBackKey);
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        mDialog.show();

    }

    public void showOkCancelDialogWithMessageGravity(CharSequence title,
                                                     int gravity,
                                                     CharSequence message,
                                                     CharSequence okButtonText,
                                                     boolean canceledOnTouchOutside,
                                                     OkCancelDialogListener listener) {
    }

    /**
     * Rebuilds the view's text so that only URLSpans remain, dropping every other span, such as
     * bold or color from Html.fromHtml.
     */
    private void setUrlSpans(TextView textView) {
        CharSequence text = textView.getText();
        // When the text is not a Spannable the view is left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            // clearSpans removes all markup from the copy but keeps the characters, so the
            // original span offsets still line up.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            // Each link is put back at its old range; a link covering characters 3 to 7 of "Hi,
            // link" is re-added at 3 to 7, while a bold span elsewhere is gone.
            for (URLSpan url : urls) {
                style.setSpan(url, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }


    public interface PicLoginDialogListener {
        void onCancel();

        void onConfirm(Dialog dialog, EditText etCode);

        void onChangePic(Dialog dialog);
    }

    public interface OkDialogBtnListener {
        void onSelect(boolean isOnline);
    }

    /**
     * Gives onCancel an empty body, so a subclass only has to implement onOk.
     */
    public abstract static class AbsOkDialogListener implements OkCancelDialogListener {
        @Override
        public void onCancel() {
        }

        @Override
        public abstract void onOk();
    }

    public interface OkDialogListener {
        void onOk();
    }

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    /**
     * The annotation marks the method as relying on API 17, where Activity.isDestroyed was added.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        // Each failed check logs a warning and returns false, and every show method then returns
        // without touching any dialog.
        if (mContext == null) {
            Log.w(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        }
        // A dialog whose getWindow() is null cannot have its content set, so no show path goes
        // ahead in that case.
        if (mDialog != null && mDialog.getWindow() == null) {
            Log.w(TAG, "com.example.app.window null");
            return false;
        }
        // The earlier checks ensure mContext is non-null, and from here it is treated as an
        // Activity.
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            Log.w(TAG, "activity is finishing");
            return false;
        }
        // A destroyed Activity can no longer host a window, so showing a dialog is refused here
        // too.
        if (activity.isDestroyed()) {
            Log.w(TAG, "activity is isDestroyed");
            return false;
        }

        return true;
    }


    /**
     * Dismisses the current dialog only when the context, dialog and window all exist; for an
     * Activity that is finishing the call is skipped.
     */
    public void dismissDialog() {
        if (this.mContext != null && mDialog != null && mDialog.getWindow() != null) {
            if (this.mContext instanceof Activity) {
                if (!((Activity) this.mContext).isFinishing()) {
                    mDialog.dismiss();
                }
            } else {
                // Contexts that are not an Activity are dismissed without any lifecycle check.
                mDialog.dismiss();
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reports on mDialog only, so a dialog that a later show call has replaced counts as not
     * showing.
     */
    public boolean isDialogShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }



    /**
     * Changes only later show calls that read the stored flag; a dialog already showing keeps the
     * rules it was built with.
     */
    public void setCanceledOnClickBackKey(boolean canceledOnClickBackKey) {
        mCanceledOnClickBackKey = canceledOnClickBackKey;
    }

    /**
     * Like the back-key setter, this takes effect only on the next dialog built from the stored
     * flag.
     */
    public void setCanceledOnClickOutside(boolean canceledOnClickOutside) {
        mCanceledOnClickOutside = canceledOnClickOutside;
    }

    /**
     * A single canceledOnTouchOutside flag sets both back-key cancel and touch-outside cancel for
     * this dialog.
     */
    public void showOkBigTips(String msg, String tip, boolean canceledOnTouchOutside, OkDialogListener okListener) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showOkBigTips ActivityInvalid....");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = mBuilder.create();
        mDialog.setCancelable(canceledOnTouchOutside);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
        Window window = mDialog.getWindow();
        // Uses its own big-tip layout, where the message and tip views have ids different from
        // those in the OK layout.
        window.setContentView(R.layout.layout_ok_dialog_big_tip);
        TextView tv_msg = window.findViewById(R.id.message);
        tv_msg.setText(msg);
        // The main message is always drawn in the default bold typeface, whatever the layout
        // defines.
        tv_msg.setTypeface(Typeface.DEFAULT_BOLD);
        TextView tv_tip = window.findViewById(R.id.message_tips);
        if (tip != null || tip != "") {
            tv_tip.setText(tip);
        }
        TextView btn_ok = window.findViewById(R.id.btn_ok);
        // Unlike the other OK dialogs, the dialog is dismissed before onOk runs and dismiss() is
        // used instead of cancel(), so no cancel listener fires.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (okListener != null) {
                    okListener.onOk();
                }

            }
        });
    }

}
