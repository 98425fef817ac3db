/*
 * A bottom-bar tab that inflates view_tabitem into itself and shows an icon and label from a
 * BottomBarInfo.BottomItemInfo. It forwards its clicks to a listener set from outside.
 * setTabItemData both fills the views and makes this view its own click handler, so taps are
 * ignored until it has been called.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ImageConfig;

import com.evsaria.newretail.R;
import com.evsaria.newretail.model.navigationbar.BottomBarInfo;
import com.evsaria.newretail.net.ImageManager;

public class BottomItemView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private ImageView mTabImg;
    private TextView mTabLableTv;
    private static final String TAG = "TabLayout";

    public BottomItemView(Context context) {
        // Every constructor chains down to the three-argument one, so setUpView runs once
        // whichever is used.
        this(context,null);
    }

    public BottomItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BottomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(context);
    }

    private void setUpView(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.view_tabitem,this,true);

        //获取子View
        mTabImg = (ImageView) findViewById(R.id.tab_img);
        mTabLableTv = (TextView) findViewById(R.id.tab_lable);
    }


    View.OnClickListener mClickListener;

    @Override
    public void onClick(View v) {
        // Without a listener the click is dropped; v is this view, whose tag holds the tab's item
        // info.
        if (mClickListener!=null){
            mClickListener.onClick(v);
        }
    }

    public void setBottomClickListener(OnClickListener mClickListener){
        this.mClickListener = mClickListener;
    }


    public void setTabItemData(BottomBarInfo.BottomItemInfo tabItemInfo) {
        // Shows image_default as the image resource passed to the loader while the icon URL loads
        // or fails.
        ImageManager.instance().loadImage(tabItemInfo.icon, mTabImg, ImageConfig.getInstance(), R.drawable.image_default);
        mTabLableTv.setText(tabItemInfo.title);
        // A textColor string that Color.parseColor cannot parse makes it throw
        // IllegalArgumentException.
        mTabLableTv.setTextColor(Color.parseColor(tabItemInfo.textColor));
        // The tag carries the item so a shared listener can tell which tab was tapped from the
        // View it receives.
        setTag(tabItemInfo);
        setOnClickListener(this);
    }


}
