/*
 * Builds a horizontal bottom bar in code from a BottomBarInfo passed as the "EXTRA_BEAN" argument,
 * with one BottomItemView per item sharing the width equally. A tap on an item is forwarded to the
 * listener, with the item info read from the tapped view's tag. Without bar info, the fragment
 * shows an empty LinearLayout.
 */
package com.evsaria.newretail.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evsaria.newretail.model.navigationbar.BottomBarInfo;
import com.evsaria.newretail.view.BottomItemView;

import app.config.BasicConfig2;
import app.util2.DisplayUtil;

public class CommonBottomFragment extends BaseFragment {
    public BottomBarInfo barInfo;
    public OnBottomItemClickListener listener;

    public static CommonBottomFragment newInstance(BottomBarInfo info) {
        CommonBottomFragment fragment = new CommonBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_BEAN", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            barInfo = (BottomBarInfo) getArguments().getSerializable("EXTRA_BEAN");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        if (barInfo != null) {
            // height is parsed as an integer and passed to DisplayUtil.dp2px, so a non-numeric
            // value throws NumberFormatException. Color.parseColor below throws
            // IllegalArgumentException for a colour string it does not recognise.
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(BasicConfig2.getInstance().getContext(), Integer.parseInt(barInfo.height))));
            linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setBackgroundColor(Color.parseColor(barInfo.color));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A null or empty item list leaves the bar sized and coloured but with no items.
            if (barInfo.items != null && barInfo.items.size() > 0) {
                for (int i = 0; i < barInfo.items.size(); i++) {
                    BottomBarInfo.BottomItemInfo itemInfo = barInfo.items.get(i);
                    BottomItemView bottomItemView = new BottomItemView(getActivity());
                    bottomItemView.setTabItemData(itemInfo);
                    // Width 0 with weight 1 splits the bar evenly whatever the content: with four
                    // items, each gets a quarter of the width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1f;
                    params.width = 0;
                    bottomItemView.setLayoutParams(params);
                    bottomItemView.setBottomClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a tag holding BottomItemInfo is forwarded; any other tag, or
                            // none, is ignored.
                            Object tag = v.getTag();
                            if (null != tag && tag instanceof BottomBarInfo.BottomItemInfo) {
                                // The listener is read at tap time, so setListener may be called
                                // after the view is built.
                                if (listener != null) {
                                    listener.onItemClick((BottomBarInfo.BottomItemInfo) tag);
                                }

                            }
                        }
                    });

                    linearLayout.addView(bottomItemView);
                }
            }
        }

        return linearLayout;
    }

    public interface OnBottomItemClickListener {
        void onItemClick(BottomBarInfo.BottomItemInfo item);
    }
}
