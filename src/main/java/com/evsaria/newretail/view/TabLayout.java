/*
 * Builds a horizontal bottom bar with one equal-width tab per menu entry, and switches the
 * fragment shown above it when a tab is chosen. setTabData must run first: it stores the menu
 * list, derives one fragment tag (the entry's id) and one fragment class per tab, and creates the
 * tab views. A click on a tab reports the entry to the listener and calls changeTab. changeTab
 * restyles every tab and, in one transaction, hides all tagged fragments and then shows or creates
 * the chosen one. Every tab is backed by a MainWebViewFragment that receives the entry's link
 * under WEB_URL.
 */
package com.evsaria.newretail.view;

import app.util2.AppLogger;
import app.config.ImageConfig;
import com.evsaria.newretail.manager.DataManager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evsaria.newretail.R;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.fragment.MainWebViewFragment;
import com.evsaria.newretail.model.navigationbar.BottomInfo;
import com.evsaria.newretail.model.navigationbar.MenuInfo;
import com.evsaria.newretail.net.ImageManager;

import java.util.List;

public class TabLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "TabLayout";
    private OnTabClickListener listener;
    /**
     * Tab view last marked selected; onClick ignores repeated clicks on it.
     */
    private View selectView;
    /**
     * Index of the tab last switched to by changeTab; starts at 0 and is only set after the index
     * has been clamped to the menu list.
     */
    private int currtPosition;
    private Context mContext;
    /**
     * Fragment tags and classes, one per tab in menu order; both stay empty until setTabData sizes
     * them to the menu list.
     */
    private String[] fragmentTags = new String[]{};
    private Class[] FRAGMENT_CLAZZ = new Class[]{};
    /**
     * Per-tab fragments, refreshed from the FragmentManager by tag on every changeTab; the array
     * itself is null until setTabData creates it.
     */
    private Fragment[] fragments;

    /**
     * Menu entries in tab order; changeTab does nothing while this is null or empty.
     */
    List<MenuInfo> mMenuInfoList;


    public TabLayout(Context context) {
        super(context);
        setUpView(context);
    }


    /**
     * Switches tabs with no extra arguments, so a newly created fragment gets only its WEB_URL.
     */
    public void changeTab(int index) {
        changeTab(index, null);
    }

    /***
     * 改变标题栏文字和fragment切换
     *
     * @param index 选中一项
     */
    public void changeTab(int index, Bundle bundle) {
        AppLogger.info(TAG, "changeTab index-->" + index);
        AppLogger.info(TAG, "changeTab mMenuInfoList XXX-->" + mMenuInfoList);
        // Nothing happens before setTabData has stored a non-empty menu list.
        if (mMenuInfoList == null || mMenuInfoList.size() <= 0) {
            return;
        }

        // An out-of-range index falls back to the first tab: with four tabs, index 5 or -1 both
        // become 0.
        if (index < 0 || index >= mMenuInfoList.size()) {
            index = 0;
        }
        changeTabBarStyle(index);

        // mContext must be a MainActivity, whose fragment manager hosts the tab fragments; any
        // other context type makes this cast throw.
        final FragmentManager fm = ((MainActivity) mContext).getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // Every existing tab fragment is hidden first, so only the chosen one is visible after the
        // commit; the lookup by tag also picks up fragments the manager kept or restored.
        for (int i = 0; i < fragmentTags.length; i++) {
            fragments[i] = fm.findFragmentByTag(fragmentTags[i]);
            if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }

        if (mMenuInfoList != null && mMenuInfoList.size() > 0) {
            MenuInfo menuInfo = mMenuInfoList.get(index);
            AppLogger.info(TAG, "changeTab menuInfo-->" + menuInfo);
            // The chosen fragment is created only the first time; later switches just show the
            // existing instance, so its state is kept.
            if (fragments[index] == null) {
                if (bundle != null) {
                    AppLogger.info(TAG, "changeTab menuInfo--> 1");
                    // The link is written into the caller's own bundle and overwrites any WEB_URL
                    // it already carried.
                    bundle.putString("WEB_URL", menuInfo.link);
                    fragments[index] = Fragment.instantiate(mContext,
                            FRAGMENT_CLAZZ[index].getName(), bundle);
                } else {
                    AppLogger.info(TAG, "changeTab menuInfo--> 2");
                    Bundle args = new Bundle();
                    args.putString("WEB_URL", menuInfo.link);
                    fragments[index] = Fragment.instantiate(mContext,
                            FRAGMENT_CLAZZ[index].getName(), args);
                }
                // Added with its tab tag so the lookup loop above finds it on later switches.
                ft.add(R.id.fragmentFrame, fragments[index], fragmentTags[index]);
            } else {
                ft.show(fragments[index]);
            }
        }
        currtPosition = index;
        // Permits committing after the activity has saved its state, so this switch can be lost if
        // that state is later restored.
        ft.commitAllowingStateLoss();
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(context);
    }

    /**
     * 改变标题栏图标和背景
     *
     * @param position index
     */
    private void changeTabBarStyle(int position) {
        // Indexes beyond the known tags leave the tab styles unchanged. Each child must be a
        // TabView and there must be no more children than menu entries, or the cast or the list
        // lookup throws.
        if (fragmentTags != null && position < fragmentTags.length && position >= 0) {
            int childCount = getChildCount();
            AppLogger.info(TAG, "changeTabBarStyle childCount--> " + childCount);
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (position == i) {
                    // Remembering the selected view lets onClick skip clicks on the tab already
                    // shown.
                    selectView = child;
                    child.setSelected(true);
                    ((TabView) child).setTabItemData(mMenuInfoList.get(i), true);
                } else {
                    child.setSelected(false);
                    ((TabView) child).setTabItemData(mMenuInfoList.get(i), false);
                }
            }
        }
    }

    /**
     * Shared by all constructors: keeps the context for the fragment lookups in changeTab and lays
     * the tabs out left to right on white.
     */
    private void setUpView(Context context) {
        AppLogger.info(TAG, "setUpView-->" + context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Returns null while no array exists; otherwise the fragment at the current index, which is
     * still null if that tab has never been created.
     */
    public Fragment getCurrentFragment() {
        if (fragments != null && fragments.length > 0) {
            return fragments[currtPosition];
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the tab already selected do nothing, so the listener is not told twice.
        if (selectView != v) {
            // The tag holds the tab's MenuInfo, set when setTabData created the view.
            MenuInfo item = (MenuInfo) v.getTag();
            listener.onTabClick(item);
            int len = getChildCount();
            for (int i = 0; i < len; i++) {
                // The clicked view's position among the children is the tab index passed to
                // changeTab.
                if (v == getChildAt(i)) {
                    changeTab(i);
                }
            }
            selectView = v;
        }
    }

    public void setTabData(BottomInfo bean, OnTabClickListener listener) {
        // Missing or empty tab data is ignored, and earlier state stays in place.
        if (bean == null || bean.tabs == null || bean.tabs.size() == 0) {
            return;
        }
        List<MenuInfo> tableList = bean.tabs;
        mMenuInfoList = tableList;
        if (tableList == null || tableList.size() <= 0) {
            throw new IllegalArgumentException("tabs can't be empty");
        }
        AppLogger.info(TAG, "setTabData-->" + tableList.size());
        this.listener = listener;
        // Tags and classes are rebuilt on each call, and the fragment array is reset to all nulls;
        // changeTab fills it again from the manager.
        fragmentTags = new String[tableList.size()];
        FRAGMENT_CLAZZ = new Class[tableList.size()];
        for (int i = 0; i < tableList.size(); i++) {
            fragmentTags[i] = tableList.get(i).id;
            FRAGMENT_CLAZZ[i] = MainWebViewFragment.class;
        }
        fragments = new Fragment[tableList.size()];

        // Each tab is 50 dp high, so a density of 3.0 gives 150 px. A width of 0 with weight 1
        // gives every tab an equal share of the bar.
        float density = getContext().getResources().getDisplayMetrics().density;
        int height = (int) (50 * density);
        LayoutParams params = new LayoutParams(0, height);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        // Tab views are created only when the bar is empty, so a later call replaces the menu data
        // and arrays but keeps the existing views and their tags.
        if (getChildCount() < 1) {
            for (int i = 0; i < tableList.size(); i++) {
                // The third tab is INVISIBLE: it still takes its share of the width but is not
                // drawn. Each tab starts styled as selected only if it is the first.
                if (i == 2) {
                    TabView bt = new TabView(getContext());
                    bt.setTag(tableList.get(i));
                    bt.setTabItemData(tableList.get(i), i == 0);
                    bt.setOnClickListener(this);
                    bt.setVisibility(View.INVISIBLE);
                    addView(bt, params);
                } else {
                    TabView bt = new TabView(getContext());
                    bt.setTag(tableList.get(i));
                    bt.setTabItemData(tableList.get(i), i == 0);
                    bt.setOnClickListener(this);
                    addView(bt, params);
                }
            }

        }
        AppLogger.info(TAG, "setTabData--> end" + fragmentTags.length);
        AppLogger.info(TAG, "setTabData--> child " + getChildCount());
    }

    /***
     * 选项卡切换事件
     */
    public interface OnTabClickListener {
        void onTabClick(MenuInfo item);
    }

    /**
     * One tab: an icon and a label inflated from item_tab_view over the tab_center background;
     * setTabItemData switches them between their normal and selected looks.
     */
    public class TabView extends RelativeLayout {

        private ImageView mTabImg;
        private TextView mTabLableTv;

        public TabView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setUpView();
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setUpView();
        }

        public TabView(Context context) {
            super(context);
            setUpView();
        }


        private void setUpView() {
            // Inflated into this view itself, so the icon and label lookups below find their
            // children.
            LayoutInflater.from(getContext()).inflate(R.layout.item_tab_view, this, true);
            setBackgroundResource(R.drawable.tab_center);


            mTabImg = findViewById(R.id.item_tab_img);
            mTabLableTv = findViewById(R.id.item_tab_text);
        }

        public void setTabItemData(MenuInfo item, boolean isChecked) {
            AppLogger.info(TAG, "setTabItemData--> menuInfo" + item);
            // Local icons carry drawable resource ids stored as text; a value that is not a whole
            // number makes parseInt throw.
            if (item.isLocalIcon) {
                if (isChecked) {
                    mTabImg.setImageResource(Integer.parseInt(item.iconSelected));
                } else {
                    mTabImg.setImageResource(Integer.parseInt(item.iconNormal));
                }
            } else {
                // Remote icon values are passed unchanged to ImageManager, which loads them into
                // the same image view.
                if (isChecked) {
                    ImageManager.instance().loadImage(item.iconSelected, mTabImg, ImageConfig.getInstance(), 0, false, true);
                } else {
                    ImageManager.instance().loadImage(item.iconNormal, mTabImg, ImageConfig.getInstance(), 0, false, true);
                }
            }
            // The English name is shown only when getLanguage() returns exactly "en".
            if ("en".equals(DataManager.getInstance().getLanguage())) {
                mTabLableTv.setText(item.enName);
            } else {
                mTabLableTv.setText(item.name);
            }
        }
    }
}
