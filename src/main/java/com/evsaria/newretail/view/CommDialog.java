/*
 * A confirm dialog that inflates dialog_common at 250dp wide and routes its two buttons to an
 * onClickListener. Setters change the title, message and button labels. showDialogView fills
 * everything from a DialogInfo, picks which buttons appear from which labels are non-empty, and
 * shows the dialog. show does nothing when the context is a finishing Activity.
 */
package com.evsaria.newretail.view;

import app.util2.DisplayUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.newretail.R;
import com.evsaria.newretail.model.navigationbar.DialogInfo;

public class CommDialog extends Dialog {

	private onClickListener listener;

	LinearLayout mLlBottom;

	TextView mTitle;

	TextView mTvUpdateNo;

	TextView mTvUpdateVer;

	TextView mTvUpdateYes;

	/**
	 * Holds the R.id.view child; init's local variable of the same name shadows it, so it is
	 * assigned through this.view.
	 */
	View view;

	View view_line;

	public CommDialog(Context context) {
		super(context, R.style.res_dialog);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_common, null);
		// Fixes the content width at 250dp, converted to pixels through DisplayUtil, with height
		// wrapping the content.
		setContentView(view, new ViewGroup.LayoutParams(DisplayUtil.dp2px(context, 250), ViewGroup.LayoutParams.WRAP_CONTENT));

		mTvUpdateVer = (TextView) findViewById(R.id.tv_update_ver);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTvUpdateNo = (TextView) findViewById(R.id.tv_update_no);
		mTvUpdateYes = (TextView) findViewById(R.id.tv_update_yes);
		mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		this.view = findViewById(R.id.view);
		view_line = findViewById(R.id.view_line);
		mTvUpdateYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommDialog.this.listener != null) {
					// Yes calls the listener before dismissing; without a listener it only
					// dismisses.
					CommDialog.this.listener.onYes(CommDialog.this);
					CommDialog.this.dismiss();
				}else{
					dismiss();
				}
			}
		});

		mTvUpdateNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dismisses first and then calls the listener.
				CommDialog.this.dismiss();
				if (CommDialog.this.listener != null) {
					CommDialog.this.listener.onNo(CommDialog.this);
				}
			}
		});
	}

	/**
	 * With both flags true, the bottom bar, both buttons and both separators are shown. With one
	 * true, only that button stays visible and the R.id.view separator is hidden. With neither,
	 * the bottom bar and view_line are hidden.
	 */
	public void setButtonShow(boolean no, boolean yes) {
		if (no && yes) {
			this.mLlBottom.setVisibility(View.VISIBLE);
			this.mTvUpdateYes.setVisibility(View.VISIBLE);
			this.mTvUpdateNo.setVisibility(View.VISIBLE);
			this.view.setVisibility(View.VISIBLE);
			this.view_line.setVisibility(View.VISIBLE);
		} else if (no || yes) {
			this.mTvUpdateYes.setVisibility(yes ? View.VISIBLE : View.GONE);
			this.mTvUpdateNo.setVisibility(no ? View.VISIBLE : View.GONE);
			this.view.setVisibility(View.GONE);
		} else {
			this.mLlBottom.setVisibility(View.GONE);
			this.view_line.setVisibility(View.GONE);
		}
	}

	public void setListener(onClickListener listener) {
		this.listener = listener;
	}

	public void setNoText(String text) {
		this.mTvUpdateNo.setText(text);
	}

	public void setText(String text) {
		// A null or empty message hides the message view instead of showing blank text.
		if (TextUtils.isEmpty(text))
			this.mTvUpdateVer.setVisibility(View.GONE);
		else {
			this.mTvUpdateVer.setVisibility(View.VISIBLE);
			this.mTvUpdateVer.setText(text);
		}
	}

	public void setTextGravity(int gravity) {
		this.mTvUpdateVer.setGravity(gravity);
	}

	public void setTitle(String title) {
		if (TextUtils.isEmpty(title))
			this.mTitle.setVisibility(View.GONE);
		else {
			this.mTitle.setVisibility(View.VISIBLE);
			this.mTitle.setText(title);
		}
	}

	public void setYesText(String text) {
		this.mTvUpdateYes.setText(text);
	}

	@Override
	public void show() {
		// Returns without showing when the context is an Activity that is finishing.
		if (this.getContext() instanceof Activity&&((Activity)this.getContext()).isFinishing()) return;

		super.show();
	}

	/**
	 * For a yesLabel of "OK" and an empty noLabel, only the yes text is set and
	 * setButtonShow(false, true) shows just the yes button; the no button keeps its earlier text.
	 * The given listener replaces any set before.
	 */
	public void showDialogView(DialogInfo dialogInfo, onClickListener listener) {
		boolean isYes = false, isNo = false;
		if(!TextUtils.isEmpty(dialogInfo.yesLabel)){
			setYesText(dialogInfo.yesLabel);
			isYes = true;
		}
		if(!TextUtils.isEmpty(dialogInfo.noLabel)){
			setNoText(dialogInfo.noLabel);
			isNo = true;
		}
		setText(dialogInfo.message);
		setTitle(dialogInfo.title);
		this.listener = listener;
		setButtonShow(isNo, isYes);
		show();
	}


	/**
	 * Both callbacks receive this dialog; yes also dismisses after its callback, and no dismisses
	 * before it.
	 */
	public interface onClickListener {

		void onNo(DialogInterface dialog);

		void onYes(DialogInterface dialog);
	}

}
