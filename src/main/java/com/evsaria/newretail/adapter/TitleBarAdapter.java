/*
 * Binds title-bar menu items into rows. Each row gets an icon chosen by where the base path from
 * DataManager points, plus a red dot and a numeric badge taken from the item. Remote icons load
 * through Glide with the context passed to setContext, so that context must be set before rows
 * with an http base path are bound.
 */
package com.evsaria.newretail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evsaria.newretail.R;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.navigationbar.TitleMenuInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import app.util2.AppLogger;

import java.io.InputStream;
import java.util.List;

public class TitleBarAdapter extends BaseQuickAdapter<TitleMenuInfo, BaseViewHolder> {

    public Context context;

    public TitleBarAdapter(int layoutResId, @Nullable List<TitleMenuInfo> data) {
        super(layoutResId, data);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void convert(final BaseViewHolder helper, TitleMenuInfo item) {
        try {
            // The source is picked by this string: if it contains "android_asset", the icon is
            // read from the app's assets under local_bundle/; if it starts with "http", it loads
            // remotely; anything else is read as a file path.
            String basePath = DataManager.getInstance().getToken();
            if (basePath.contains("android_asset")) {
                String uri = "local_bundle/" + item.iconPath;
                InputStream stream = helper.itemView.getContext().getResources().getAssets().open(uri);
                helper.setImageBitmap(R.id.img_menu, BitmapFactory.decodeStream(stream));
            } else if (basePath.startsWith("http")) {
                AppLogger.info(TAG, "setBarItemData--> remote URL>>>" + basePath + "/" + item.iconPath);
                Glide.with(context)
                        .load(basePath + "/" + item.iconPath)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                                helper.setImageBitmap(R.id.img_menu, resource);
                            }
                        });
            } else {
                Bitmap bitmap = ImageUtils.getBitmap(basePath + "/" + item.iconPath);
                helper.setImageBitmap(R.id.img_menu, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setVisible(R.id.red_dot_view, item.showHot);
        if (item.showNum > 0) {
            helper.setVisible(R.id.hint_text_view, true);
            // Counts above 99 are capped: 150 shows "99" and 7 shows "7". Zero or a negative count
            // hides the badge.
            if (item.showNum > 99) {
                helper.setText(R.id.hint_text_view, "99");
            } else {
                helper.setText(R.id.hint_text_view, item.showNum + "");
            }
        } else {
            helper.setVisible(R.id.hint_text_view, false);
        }

    }
}
