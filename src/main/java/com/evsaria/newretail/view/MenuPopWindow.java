/*
 * Shows a full-screen transparent popup holding a list of RightMenuInfo rows in a panel on the
 * right quarter of the given width. The constructor inflates the layout, sizes the panel and
 * configures the window. show builds the list adapter on its first call only, then drops the
 * window below the anchor view. A click on the panel container or a release below or beside it
 * dismisses the popup, and item clicks go to the registered listener.
 */
package com.evsaria.newretail.view;

import adapter.PopupItemAdapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evsaria.newretail.R;
import com.evsaria.newretail.model.navigationbar.RightMenuInfo;

import java.util.ArrayList;

/**
 * 弹出框工具类
 *
 */
public class MenuPopWindow extends PopupWindow implements
		android.widget.PopupWindow.OnDismissListener {

	private int myType;
	private ListView myLv;
	private PopupItemAdapter adapter;
	/**
	 * True until the first show; later shows keep the adapter built at that point.
	 */
	private boolean myIsDirty = true;// 是否为第一次加载

	private Context myContext;
	private int myWidth;
	private int myHeight;
	private View myMenuView;
	private LayoutInflater inflater = null;
	private ArrayList<RightMenuInfo> myItems;
	private LinearLayout popupLL;
	private AdapterView.OnItemClickListener myOnItemClickListener;
	public MenuPopWindow(Context context){}
	public MenuPopWindow(
			Context context, int width, int height,
			ArrayList<RightMenuInfo> items) {
		super();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myMenuView = inflater.inflate(R.layout.popup_menu_page, null);
		myContext = context;
		myItems = items;
		myWidth = width;
		myHeight = height;

		initWidget();
		setPopup();
	}

	/**
	 * 设置控件
	 */
	private void initWidget() {
		myLv = (ListView) myMenuView.findViewById(R.id.popup_lv);
		popupLL  = (LinearLayout) myMenuView.findViewById(R.id.popup_ll);
		popupLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		myLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item clicks do not close the popup; the listener has to call dismiss itself if
				// needed.
				if (myOnItemClickListener!=null){
					myOnItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		// Example: a width of 1080 gives a 270px panel with an 810px left margin, pinning it to
		// the right edge. The panel's layout params must be RelativeLayout params, or this cast
		// fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)popupLL.getLayoutParams();
		params.width = (int)(myWidth * 1.0/4);
		params.setMargins((int)(myWidth * 3.0/4),0,0,0);
		popupLL.setLayoutParams(params);
	}

	/**
	 * 设置popup
	 * 
	 */
	private void setPopup() {
		// 设置弹出窗体的View
		this.setContentView(myMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// myMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		myMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int bottom = popupLL.getBottom();
				int left = popupLL.getLeft();
				int right = popupLL.getRight();
				System.out.println("--popupLL.getBottom()--:"+popupLL.getBottom());
				int y = (int) event.getY();
				int x = (int) event.getX();
				//界面弹ListView：判断点击位置是否在ListView外部
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a release below, left of or right of the panel dismisses; a release
					// above the panel's bottom between its edges keeps the popup open.
					if (y > bottom || x < left || x > right){
						System.out.println("---点击位置在列表下方--");
						dismiss();
					}
				}
				// Returning true from ACTION_DOWN onwards keeps the rest of the gesture, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		});
	}

	@Override
	public void onDismiss() {

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.myOnItemClickListener = onItemClickListener;
	}

	/**
	 * 显示
	 * @param fromView
	 */
	public void show(View fromView){
		if (myIsDirty) {
			myIsDirty = false;
			adapter = new PopupItemAdapter(myContext, myItems, myType);
			myLv.setAdapter(adapter);
		}
		showAsDropDown(fromView, 0, 0);
	}
}
