/*
 * Shows a swipeable row of full-size images, with a row of position dots and an optional delete
 * button, all built in code as children of this RelativeLayout. initView creates the pager, the
 * dot RadioGroup and the delete icon. setDataList passes the beans to the inner LogoAdapter,
 * rebuilds one dot per bean, and shows the delete icon only if setFrom got EXTRA_TYPE_SKILL_DETAIL
 * before it. The page-change listener keeps mCurrentPosition and the checked dot in step with the
 * visible page, and the delete callback receives that position. The adapter inflates one page per
 * bean, loads a GIF or a still image into it, and forwards taps to the item listener.
 */
package com.evsaria.newretail.view;

import app.config.BasicConfig2;
import app.config.ImageConfig;

import app.util2.AppLogger;
import app.util2.DisplayUtil;
import app.util2.StackBlur;
import app.util2.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evsaria.newretail.R;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.listener.ResponseListener;
import com.evsaria.newretail.manager.ActionSheetDialog;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.LogoBean;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.photoView.PhotoView;
import com.evsaria.newretail.view.photoView.PhotoViewAttacher;
import com.evsaria.newretail.view.pic.FixedTouchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogoView extends RelativeLayout {
    /**
     * Values for setFrom; in this class only EXTRA_TYPE_SKILL_DETAIL changes behaviour, by
     * enabling the delete icon.
     */
    public static final int EXTRA_TYPE_SKILL_DETAIL = 1;
    public static final int EXTRA_TYPE_SKILL_MOMENT = 2;
    public static final String EXTRA_FROM_TYPE = "extra_from_type";
    /**
     * Mode read by setDataList and instantiateItem; left at its default 0 it takes the default
     * branch, which hides the delete icon.
     */
    int from;
    private Context mCtx;
    private FixedTouchViewPager mViewPager;
    private LogoAdapter mAdapter;
    private RadioGroup mRadioGroup;
    private ImageView mDeleteIv;
    /**
     * The delete click handler reads this field only when tapped, so it can be set before or after
     * setDataList.
     */
    private OnDeleteListener onDeleteListener;

    public LogoView(Context context) {
        super(context);
        initView(context);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Index of the page the pager last reported as selected; it starts at 0 and only
     * onPageSelected updates it, so it is the position handed to the delete callback.
     */
    private int mCurrentPosition;
    long mCategoryId;
    long mUid;

    /**
     * Shows the list with the first dot checked.
     */
    public void setDataList(List<LogoBean> hots) {
        setDataList(hots, 0);
    }

    /**
     * Swaps the adapter data and rebuilds the dot row; postion only chooses which dot starts
     * checked and does not move the pager, so pair it with setPosition when the two differ. A null
     * list, adapter or pager leaves everything unchanged.
     */
    public void setDataList(List<LogoBean> hots, int postion) {
        if (hots == null || mAdapter == null || mViewPager == null) {
            return;
        }
        mAdapter.setDataList(hots);
        // Removing the old dots leaves exactly one dot per bean after this call, which
        // onPageSelected relies on when it looks up getChildAt(position).
        mRadioGroup.removeAllViews();
        // A single image, or an empty list, gets no indicator row.
        if (hots.size() > 1) {
            mRadioGroup.setVisibility(VISIBLE);
        } else {
            mRadioGroup.setVisibility(GONE);
        }
        // A 4dp gap to the right of each dot, converted to pixels for this screen.
        int margin = DisplayUtil.dip2px(mCtx,4f);
        for (int i = 0; i < hots.size(); i++) {
            RadioButton mFindDynamicHotRb = new RadioButton(mCtx);
            // The dots only mirror the current page; tapping them does nothing.
            mFindDynamicHotRb.setClickable(false);
            mFindDynamicHotRb.setButtonDrawable(mCtx.getResources().getDrawable(R.drawable.selecter_viewpager_position));

            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, margin, 0);
            mFindDynamicHotRb.setLayoutParams(lp);
            mRadioGroup.addView(mFindDynamicHotRb, i);
            // Example: with three beans and postion 1, the middle dot starts checked and the other
            // two unchecked.
            if (i == postion) {
                mFindDynamicHotRb.setChecked(true);
            } else {
                mFindDynamicHotRb.setChecked(false);
            }
        }

        // The delete listener is attached only in skill-detail mode. It passes mCurrentPosition
        // and the adapter's own list, not a copy. Calling setDataList again afterwards rebuilds
        // every page and dot, because the adapter returns POSITION_NONE for each page.
        switch (from){
            case EXTRA_TYPE_SKILL_DETAIL:
                mDeleteIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDeleteListener != null) {
                            onDeleteListener.onDelete(v, mCurrentPosition, mAdapter.getDataList());
                        }

                    }
                });
                mDeleteIv.setVisibility(VISIBLE);
                break;
            default:
                mDeleteIv.setVisibility(GONE);
                break;
        }

    }


    /**
     * Runs once from each constructor; the add order at the end puts the pager first, so the dots
     * and the delete icon draw on top of it.
     */
    private void initView(Context ctx) {
        mCtx = ctx;

        mViewPager = new FixedTouchViewPager(mCtx);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(lp);
        mAdapter = new LogoAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the delete target in step with swipes and with setPosition calls.
                mCurrentPosition = position;
                // Checking a child of the RadioGroup unchecks the previously checked dot, so only
                // one dot stays lit.
                RadioButton radio = (RadioButton) mRadioGroup.getChildAt(position);
                radio.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The dot row is anchored bottom-centre, 8dp above the bottom edge.
        mRadioGroup = new RadioGroup(mCtx);
        RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpr.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpr.setMargins(0, 0, 0, DisplayUtil.dip2px(mCtx,(float) 8));
        mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        mRadioGroup.setLayoutParams(lpr);


        // The delete icon sits bottom-right with a 15dp inset on both sides; it stays hidden until
        // setDataList runs in skill-detail mode.
        mDeleteIv = new ImageView(mCtx);
        mDeleteIv.setImageResource(android.R.drawable.ic_menu_delete);
        RelativeLayout.LayoutParams lpiv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpiv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpiv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpiv.setMargins(0, 0, DisplayUtil.dip2px(mCtx, 15), DisplayUtil.dip2px(mCtx, 15));
        mDeleteIv.setLayoutParams(lpiv);


        addView(mViewPager);
        addView(mRadioGroup);
        addView(mDeleteIv);

        mDeleteIv.setVisibility(GONE);
    }

    public LogoAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(LogoAdapter adapter) {
        mAdapter = adapter;
    }

    public void setCategoryAndUid(long uid, long categoryId) {
        this.mUid = uid;
        this.mCategoryId = categoryId;

    }

    /**
     * Call this before setDataList, which reads the mode to decide on the delete icon;
     * instantiateItem reads it too.
     */
    public void setFrom(int type) {
        from = type;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }


    /**
     * Existing pages pick up the new listener as well, because their tap handlers read the adapter
     * field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setItemClickListener(listener);
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, including every position when the list is empty.
     * Moving to a different in-range page triggers onPageSelected, which updates the dot and the
     * delete position.
     */
    public void setPosition(int position) {
        if (position >= 0 && position < mAdapter.getCount()) {
            mViewPager.setCurrentItem(position);
        }
    }


    /**
     * Page adapter backed by dataList: instantiateItem inflates a page for each position, and
     * destroyItem removes it from the pager.
     */
    public class LogoAdapter extends PagerAdapter {
        private List<View> mCacheViews;
        private List<LogoBean> dataList;
        private boolean mShowBlur;
        private OnItemClickListener listener;
        private ViewGroup.LayoutParams layoutParams;

        public LogoAdapter() {
            mCacheViews = new ArrayList<>();
            dataList = new ArrayList<>();
            mShowBlur = false;
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The object is the page view returned by instantiateItem, which is why
            // isViewFromObject can compare by identity.
            View view = (View) object;
            container.removeView(view);
            mCacheViews.add(view);
        }

        @Override
        public int getCount() {
            // A null list, which adapter.setDataList accepts, counts as zero pages.
            if (dataList == null) {
                return 0;
            }
            return dataList.size();
        }

        public List<LogoBean> getDataList() {
            return dataList;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
            // list of the same size still shows the new images.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view;
            if (mCacheViews.size() != 0) {
                view = mCacheViews.remove(0);
                view.getParent();
            }
            view = LayoutInflater.from(mCtx).inflate(R.layout.view_logo, null);
            view.setTag(position);
            PhotoView iv = view.findViewById(R.id.logo_iv);
            // PhotoView takes the taps itself, so a page tap reaches the item listener this way,
            // on the image or the space around it.
            iv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View v, float x, float y) {
                    if (listener != null) {
                        // Reports the position this page was built for, together with the
                        // adapter's current list.
                        listener.onItemClick(v, position, dataList);
                    }
                }
            });
            switch (from) {
                case EXTRA_TYPE_SKILL_DETAIL:
                    break;
                default:
                    break;
            }
            // The pager asks only for positions below getCount, so the bean at this index exists.
            String url = dataList.get(position).url;
            // GIF URLs go to the animated loader; any other URL goes to the still-image loader,
            // with the default_banner drawable passed along.
            if (ImageManager.isGif(url)) {
                ImageManager.instance().loadGif(mCtx, url, iv);
            } else {
                ImageManager.instance().loadImage(url, iv, ImageConfig.getInstance(), R.drawable.default_banner);
            }
            // The page must be in the container before it is returned, as PagerAdapter requires.
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stores the caller's list reference without copying it, then rebuilds the pages.
         */
        public void setDataList(List<LogoBean> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setShowBlurIv(boolean isShow) {
            this.mShowBlur = isShow;
        }

        /**
         * Loads url into bgIv, then replaces it with a blurred copy. Each side of the bitmap is
         * cut to a fifth before a radius-10 stack blur, so 1000x500 becomes 200x100. This makes
         * the blur cheaper and spreads it wider once the image is scaled back up.
         */
        public void showBlurImg(String url, ImageView bgIv) {
            ImageManager.instance().loadImage(url, bgIv, ImageConfig.getInstance(), -1, -1, new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    if (o != null) {
                        Bitmap bitmap = (Bitmap) o;
                        Bitmap blursrc = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5,
                                bitmap.getHeight() / 5, false);
                        // Blur failures are logged and leave bgIv as the loader set it.
                        try {
                            final Bitmap blurbitmap = StackBlur.blur(blursrc, 10, true);
                            if (blurbitmap != null) {
                                bgIv.setImageBitmap(blurbitmap);
                            }
                        } catch (Exception e) {
                            AppLogger.error("LogoView", "showBlurImg =" + e.getMessage());
                        }
                    }
                }
            }, null, true, null, false);


        }

        /**
         * Opens an action sheet with one save entry and a cancel button. The save entry downloads
         * bean.url into the resource directory and then registers the file with the gallery.
         */
        public void showDialog(LogoBean bean) {
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mCtx);
            List<ButtonItem> buttonItems = new ArrayList<>();
            buttonItems.add(new ButtonItem("保存到本地", new ButtonItem.OnClickListener() {
                @Override
                public void onClick() {
                    File dir = BasicConfig2.getInstance().getResourceDir();
                    // The extension is .png when the URL contains ".png" anywhere and .jpg
                    // otherwise.
                    String fix = ".jpg";
                    if (bean.url.contains(".png")) {
                        fix = ".png";
                    }
                    // Naming by timestamp keeps saves made in different milliseconds from
                    // overwriting each other.
                    File file = new File(dir,
                            System.currentTimeMillis() + fix);
                    HttpManager.instance().download(bean.url, file.getAbsolutePath(), new DownloadProgressListener() {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                        }
                    }, new HttpResult<String>() {

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            String path = file.getAbsolutePath();
                            String fileName = System.currentTimeMillis() + "down_load.jpg";
                            AppLogger.info("LogoView","图片下载完成 path" + path);
                            try {
                                // insertImage copies the file into the media store and returns
                                // null if that copy fails. In that case the toast shows the
                                // downloaded file's path instead. The scan broadcast asks the
                                // media scanner to index the downloaded file itself.
                                String result = MediaStore.Images.Media.insertImage(mCtx.getContentResolver(), path, fileName, "ning");
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                mCtx.sendBroadcast(intent);
                                if (result == null) {
                                    ToastUtil.showCenterMessage("图片保存在" + path);
                                } else {
                                    ToastUtil.showCenterMessage("图片保存相册成功");
                                }
                            } catch (Exception e) {
                                // Any exception while inserting falls back to the same path-only
                                // message.
                                AppLogger.error("LogoView","保存到相册失败"+e.getMessage());
                                ToastUtil.showCenterMessage("图片保存在" + path);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Download errors are only logged; the user sees no toast.
                            AppLogger.info("LogoView","onError throwable : " + e);
                        }

                        @Override
                        public void onResponse(String strResult) {
                        }


                    });
                }
            }));
            actionSheetDialog.show(buttonItems, "取消");

        }


    }

    /**
     * Receives the tapped page view, its position and the adapter's current list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<LogoBean> logoBeans);
    }

    /**
     * Fired by the delete icon with the selected position; the list is the adapter's own, not a
     * copy.
     */
    public interface OnDeleteListener {
        void onDelete(View view, int position, List<LogoBean> logoBeans);
    }
}
