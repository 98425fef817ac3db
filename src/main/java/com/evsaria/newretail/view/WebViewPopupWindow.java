/*
 * Shows a full-screen popup that hosts the view of a CommomWebViewFragment for a given link,
 * inside a panel along the left, right or bottom edge chosen by the numeric type in
 * WebViewPopupInfo. The constructor stores the type and size, then sizes the panel, then
 * configures the window, then attaches the fragment view; the sizing and window steps rely on the
 * type and dimensions already being stored. The fragment is kept in the activity under one fixed
 * tag and reused, so its view moves into each new popup. A release outside the panel, or a click
 * on the panel itself, closes the window.
 */
package com.evsaria.newretail.view;

import adapter.PopupItemAdapter;

import app.util2.DisplayUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evsaria.newretail.R;
import com.evsaria.newretail.Activity.BaseActivity;
import com.evsaria.newretail.fragment.CommomWebViewFragment;
import com.evsaria.newretail.model.navigationbar.WebViewPopupInfo;

public class WebViewPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private View myMenuView;
	private LinearLayout popupLL;
	private PopupItemAdapter adapter;
	private Context myContext;
	private LayoutInflater inflater = null;
	private AdapterView.OnItemClickListener myOnItemClickListener;
	/**
	 * Parsed panel type, compared with TYPE_LEFT, TYPE_RIGHT and TYPE_BOTTOM; any other value
	 * leaves the panel at its layout size and sets no animation style.
	 */
	private int myType;

	private CommomWebViewFragment mCommomWebViewFragment;
	/**
	 * 宽度百分比
	 */
	private static final float WIDTH_PERCENT = 0.65f;
	/**
	 * Screen size used to size the panel; by default the short and long sides from DisplayUtils.
	 */
	private int myWidth;
	private int myHeight;

    /**
     * Builds no content: no view is inflated and no fields are set.
     */
    public WebViewPopupWindow(Context context) {
        super();
    }

	public WebViewPopupWindow(Context context, WebViewPopupInfo info) {
		// Uses the short side as the width and the long side as the height.
		this(context, DisplayUtils.getInstance().getShortSide(), DisplayUtils.getInstance().getLongSide(),info);
	}

	public WebViewPopupWindow(Context context, int width, int height,WebViewPopupInfo info) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myMenuView = inflater.inflate(R.layout.popupwindows, null);

		myContext = context;
		myWidth = width;
		myHeight = height;
		// The type must be numeric text; anything else makes parseInt throw before any view is set
		// up.
		myType = Integer.parseInt(info.type);
		initWidget(info);
		setPopup();
		initFragment(info);
	}

	private void initFragment(WebViewPopupInfo info) {
		// The context must be a BaseActivity; an existing fragment with this tag is reused rather
		// than created again.
		mCommomWebViewFragment = (CommomWebViewFragment) ((BaseActivity) myContext).getSupportFragmentManager().findFragmentByTag("container_framelayout");
		if (mCommomWebViewFragment == null) {
			mCommomWebViewFragment = CommomWebViewFragment.newInstance(info.link);
			// container_framelayout lives in this popup's window, where the activity's
			// FragmentManager cannot find it, so the fragment is added without a container and its
			// view is put into the popup below.
			((BaseActivity) myContext).getSupportFragmentManager().beginTransaction().add(mCommomWebViewFragment, "container_framelayout").commitNowAllowingStateLoss();
		}
		// commitNow above creates the fragment's view synchronously, so it is available here. A
		// view can have only one parent, so it is detached from any earlier popup before being
		// added to this one.
		View webView = mCommomWebViewFragment.getView();
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		((ViewGroup) myMenuView.findViewById(R.id.container_framelayout)).addView(webView);
	}

	private void initWidget(WebViewPopupInfo info) {
		popupLL = (LinearLayout) myMenuView.findViewById(R.id.popupll);

		// A click that reaches the panel itself, not taken by a child view, also closes the popup.
		popupLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
			}
		});

		if (myType == WebViewPopupInfo.TYPE_LEFT) {
			// type:1:表示从左边弹出的窗口
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) popupLL
					.getLayoutParams();
			// Left panel: 65% of the width, with the rest as a right margin; for 1080 px that is
			// 702 px and 378 px.
			linearParams.width = (int) (myWidth * WIDTH_PERCENT);
			linearParams.setMargins(0, 0, (int) (myWidth * (1 - WIDTH_PERCENT)), 0); // 设置外边框
			popupLL.setLayoutParams(linearParams);
		} else if (myType == WebViewPopupInfo.TYPE_RIGHT) {
			// type:2:表示从右边弹出的窗口
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) popupLL
					.getLayoutParams();
			// The right panel mirrors the left one: the 35% margin sits on its left, so panel and
			// margin together span the full width.
			linearParams.width = (int) (myWidth * WIDTH_PERCENT);
			linearParams.setMargins((int) (myWidth * (1 - WIDTH_PERCENT)), 0,
					0, 0); // 设置外边框
			popupLL.setLayoutParams(linearParams);
		} else if (myType == WebViewPopupInfo.TYPE_BOTTOM) {
			// type:3:表示从下边弹出的窗口
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) popupLL
					.getLayoutParams();
			// Bottom type: the panel is 65% of the height with a 35% top margin, so 1248 px
			// under a 672 px margin for 1920 px.
			linearParams.height = (int) (myHeight * WIDTH_PERCENT);
			linearParams
					.setMargins(0, (int) (myHeight * (1 - WIDTH_PERCENT)), 0, 0); // 设置外边框
			popupLL.setLayoutParams(linearParams);
		}

	}

	private void setPopup() {
		this.setContentView(myMenuView);

		/* 用于点击其他部分时隐藏 */
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focus lets the popup receive key input such as back presses.
		this.setFocusable(true);

		if (myType == WebViewPopupInfo.TYPE_LEFT) {
			// type:1:表示从左边弹出的窗口
			this.setAnimationStyle(R.style.PopupAnimationLeft);
		} else if (myType == WebViewPopupInfo.TYPE_RIGHT) {
			// type:2:表示从右边弹出的窗口
			this.setAnimationStyle(R.style.PopupAnimationRight);
		} else if (myType == WebViewPopupInfo.TYPE_BOTTOM) {
			// type:3:表示从下边弹出的窗口
			this.setAnimationStyle(R.style.PopupAnimationBottom);
		}

		// A translucent black backdrop (alpha 0x7F) fills the full-screen window around the panel.
		ColorDrawable dw = new ColorDrawable(0x7F000000);
		this.setBackgroundDrawable(dw);

		myMenuView.setOnTouchListener(new View.OnTouchListener() {
			// 触摸某点是否在popupwindow中
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Panel bounds are read on every touch, so they match the current layout.
				int bottom = popupLL.getBottom();
				int left = popupLL.getLeft();
				int right = popupLL.getRight();
				System.out.println("--popupLL.getBottom()--:"
						+ popupLL.getBottom());
				int y = (int) event.getY(); // 触摸到popupwindow中的坐标
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Closes on release above or below the panel or to its left or right.
					// Returning true consumes every touch.
					if (y < popupLL.getTop() || y > bottom || x < left || x > right) {
						System.out.println("---点击位置在列表下方--");
						dismiss(); // 如果点击位置在列表外就关闭
					}
				}
				return true;
			}
		});

	}

	public void show(View view) {
		// Anchors the full-screen window below the given view with no offset.
		this.showAsDropDown(view, 0, 0);
	}

	@Override
	public void onDismiss() {
	}
}
