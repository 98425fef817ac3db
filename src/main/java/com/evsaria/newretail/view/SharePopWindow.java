/*
 * Shows a full-screen share sheet with a three-column grid of WhatsApp, Facebook and copy-link
 * entries, and sends the share through ShareSDK or a direct WhatsApp intent. A caller builds and
 * stores the share parameters with share(...) or setShareParams, then calls show. A tapped entry
 * tags the stored URL for its platform, tells the caller's OnClickListener, may dismiss the sheet,
 * and then shares or asks the caller to copy. ShareSDK results go through actionListener into a
 * main-looper Handler, which forwards them to the caller's PlatformActionListener. The click path
 * edits the stored shareParams in place.
 */
package com.evsaria.newretail.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.evsaria.newretail.R;
import com.evsaria.newretail.adapter.base.BaseRecycleAdapter;
import com.evsaria.newretail.manager.ImagePickerHelper;
import com.evsaria.newretail.model.ShareItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePopWindow extends PopupWindow implements PopupWindow.OnDismissListener{
    private Activity activity;
    private Dialog dialog;
    private View mMenuView;
    private LinearLayout mLlBottom;
    private RecyclerView mRv;
    private TextView mCancel;

    /**
     * Filled once in initView. The adapter and the item click handler both index it by the
     * holder's layout position.
     */
    private ArrayList<ShareItemBean> shareList;
    private PlatformActionListener listener;
    private Platform.ShareParams shareParams;
    private OnClickListener onClickListener;
    /**
     * Last non-empty content given to share(...). addUrlState rebuilds the text from it, so a
     * suffix is added once per click and never stacks.
     */
    private String content;
    /**
     * Appended to content only for Wechat and Facebook, and only when both strings are non-empty.
     */
    private String contentSuffix;
    public static final String MATCH_DETAIL_SUFFIX = "--刚看到篇很酷的马拉松赛事。";

    //防止点击外部
    private boolean canOutside = true;
    /**
     * When true, a tapped grid entry dismisses the sheet before the share starts.
     */
    private boolean clickDismiss = true;
    private boolean showCashDialog = false;

    private static final String PK_FACEBOOK = "com.facebook.katana";
    private static final String PK_WHATSAPP = "com.whatsapp";

    /**
     * Caller hooks for the sheet. onItemClick has an empty default, so subclasses need only cancel
     * and clip.
     */
    public abstract static class OnClickListener{
        /**
         * Called after addUrlState has tagged the params and before the dismiss and the share, so
         * changes made here reach the platform.
         */
        public void onItemClick(Platform platform, Platform.ShareParams shareParams){

        }
        /**
         * Called after the sheet has already been dismissed by the cancel button.
         */
        public abstract void cancel(View v);

        /**
         * 复制连接
         */
        public abstract void clip();
    }

    /**
     * Bound to the main looper so results posted from ShareSDK callbacks reach the caller's
     * listener on the UI thread. msg.what selects the callback: 0 is error, 1 is cancel, 2 is
     * complete. msg.obj carries the Platform and arg1 the action.
     */
    private Handler handler =  new Handler(Looper.getMainLooper()){
        //重写handleMessage()方法，此方法在UI线程运行
        @Override
        public void handleMessage(Message msg) {
            Platform platform = (Platform)msg.obj;

            int action = msg.arg1;
            // Message.getData creates an empty Bundle when none was set. A message without a
            // throwable therefore yields null, for example the WhatsApp-not-installed message that
            // sets its data to null.
            Bundle mData=msg.getData();
            Throwable throwable = null;
            if (mData!=null){
                throwable = (Throwable) mData.getSerializable("throwable");
            }
            switch(msg.what) {
                case 0:
                   if (listener != null){
                       listener.onError(platform, action, throwable);
                   }
                    break;
                case 1:
                   if (listener != null){
                       listener.onCancel(platform, action);
                   }
                    break;
                case 2:
                    if (listener != null){
                        // The result HashMap is never forwarded; onComplete always receives null.
                        listener.onComplete(platform, action, null);
                    }
                    break;
            }
        }
    };

    /**
     * Passed to OnekeyShare and to each Platform. It turns every callback into a Message with the
     * codes the handler switches on, instead of calling the caller's listener directly.
     */
    PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
            Message msg = Message.obtain();
            msg.arg1 = action;
            msg.what=2;
            msg.obj = plat;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            Message msg = Message.obtain();
            Bundle mData = new Bundle();
            // The throwable travels in the Bundle because msg.obj already holds the platform.
            mData.putSerializable("throwable",t);
            msg.arg1 = action;
            msg.what = 0;
            msg.obj = plat;
            msg.setData(mData);
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform plat, int action) {

            Message msg = Message.obtain();
            msg.arg1 = action;
            msg.what=1;
            msg.obj = plat;
            handler.sendMessage(msg);
        }
    };

    /**
     * Non-silent variant: the OnekeyShare editor is shown before posting.
     */
    private void showShare( String platformToShare) {
        showShare(false, platformToShare);
    }

    /**
     * Image-only params: empty title, url and content. The type ends as SHARE_IMAGE for a
     * non-empty path, or SHARE_TEXT otherwise, and the previous content field is kept.
     */
    public Platform.ShareParams share(String imagePath){
        return share("","","",imagePath, null);
    }


    /**
     * Copies the stored params into a OnekeyShare builder and shows it over the activity. It does
     * nothing when no params are stored.
     */
    private void showShare(boolean silent, String platformToShare) {
        if(shareParams == null) return;
        OnekeyShare builder = new OnekeyShare();
        builder.setFilePath(shareParams.getFilePath());// 文件路径
        builder.setTitle(shareParams.getTitle());  //分享标题
        builder.setTitleUrl(shareParams.getTitleUrl()); // 标题的超链接
        builder.setUrl(shareParams.getUrl());   // url的超链接
        builder.setMusicUrl(shareParams.getMusicUrl());
        builder.setText(shareParams.getText());      // 分享的文本
        // Image path and URL are copied only when non-empty, so empty values leave the builder's
        // defaults alone.
        if(!TextUtils.isEmpty(shareParams.getImagePath())) {
            builder.setImagePath(shareParams.getImagePath());  //分享的图片的本地绝对路径
        }
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            builder.setImageUrl(shareParams.getImageUrl());
        }
        builder.setComment(shareParams.getComment());   // 评论，电子邮件
        builder.setSilent(silent);  /// 是否直接分享
        // A null platform leaves the choice to OnekeyShare's own platform list.
        if (platformToShare != null) {
            builder.setPlatform(platformToShare); //设置指定分享哪个平台
        }

        // Before a Facebook share, every WebView cookie of the app is removed and synced, not just
        // Facebook's, so any web login session is gone.
        if(Facebook.NAME.equals(platformToShare)){
            CookieSyncManager.createInstance(activity);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        builder.disableSSOWhenAuthorize();
        builder.setCallback(actionListener);
        // Gives the callback the same params object the builder was filled from.
        customizeShareContent(builder,shareParams);
        builder.show(activity);
    }

    /**
     * 构造函数
     *
     * @param activity 上下文
     */
    public SharePopWindow(final Activity activity) {
        // Steps run in order: the views found here are used by setEvent and initView below, so
        // both need the inflated layout.
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            mMenuView = inflater.inflate(R.layout.pop_share, null);
            mLlBottom = (LinearLayout) mMenuView.findViewById(R.id.ll_bottom);
            mRv = (RecyclerView) mMenuView.findViewById(R.id.rv);
            mCancel = (TextView) mMenuView.findViewById(R.id.cancel);
            //设置SharePopWindow的View
            this.setContentView(mMenuView);
        }
        //设置SharePopWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SharePopWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SharePopWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SharePopWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popup_menu_anim_style);
        //实例化一个ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(8800000);
        // A background drawable is set on the popup, and the popup's content covers the whole
        // screen because width and height are MATCH_PARENT.
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        setEvent();
        initView();
        // The popup is its own dismiss listener, so every dismiss path also closes the internal
        // dialog.
        this.setOnDismissListener(this);
    }

    /**
     * Static accessors that take the instance. The anonymous listeners below read the window's
     * state through them.
     */
    public static boolean getCanOutside(SharePopWindow sharePopWindow) {
        return sharePopWindow.canOutside;
    }

    /**
     * The query separator is chosen by whether a '?' is already present. Example:
     * "page?id=3&state=1" with "state=5" loses "&state=1" and becomes "page?id=3&state=5". "page"
     * becomes "page?state=5".
     */
    private String addParam(String url, String suffix){
        // A tag from an earlier share of the same params is replaced, not repeated.
        url = url.replaceFirst("[?&]state=\\d+$", "");
        // Only a state tag at the very end is stripped. One followed by other parameters stays and
        // a second is added.
        if(url.contains("?")){
            return url + "&" + suffix;
        }else{
            return url + "?" + suffix;
        }
    }

    /**
     * Tags the stored URL with state=1 for Wechat or state=5 for Facebook. Other platform names,
     * including WhatsApp and "Copy", write the URL back unchanged. An empty URL skips all changes,
     * text included.
     */
    private void addUrlState(String platformToShare) {
        if(shareParams != null){
            String url = shareParams.getUrl();
            if(!TextUtils.isEmpty(url)){
                if(platformToShare.equals(Wechat.NAME)){
                    url = addParam(url,"state=1") ;
                    // Text becomes content plus suffix, built from the saved content so repeated
                    // clicks give the same text.
                    if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentSuffix)){
                        shareParams.setText(content + contentSuffix);
                    }
                }else if(platformToShare.equals(Facebook.NAME)){
                    url = addParam(url,"state=5");
                    if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contentSuffix)){
                        shareParams.setText(content + contentSuffix);
                    }
                }
                shareParams.setUrl(url);
            }
        }
    }

    public static boolean getClickDismiss(SharePopWindow sharePopWindow) {
        return sharePopWindow.clickDismiss;
    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // lp.alpha ranges from 0.0, fully transparent, to 1.0, opaque, and applies to the whole
        // activity window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND stays added after this call; nothing here clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    public static Activity getActivity(SharePopWindow sharePopWindow) {
        return sharePopWindow.activity;
    }

    public static Handler getHandler(SharePopWindow sharePopWindow) {
        return sharePopWindow.handler;
    }

    public static PlatformActionListener getListener(SharePopWindow sharePopWindow) {
        return sharePopWindow.listener;
    }

    public static LinearLayout getLlBottom(SharePopWindow sharePopWindow) {
        return sharePopWindow.mLlBottom;
    }

    public static OnClickListener getOnClickListener(SharePopWindow sharePopWindow) {
        return sharePopWindow.onClickListener;
    }

    public static ArrayList getShareList(SharePopWindow sharePopWindow) {
        return sharePopWindow.shareList;
    }

    public static Platform.ShareParams getShareParams(SharePopWindow sharePopWindow) {
        return sharePopWindow.shareParams;
    }

    /**
     * Builds the fixed entry list, lays it out three per row so all entries fit one row, and binds
     * each cell to a click handler.
     */
    private void initView() {
        shareList = new ArrayList<>();
        shareList.add(new ShareItemBean(activity.getString(R.string.share_whatsapp), R.mipmap.ic_share_whatsapp,WhatsApp.NAME));
        shareList.add(new ShareItemBean(activity.getString(R.string.share_facebook), R.mipmap.ic_share_facebook,Facebook.NAME));
        // "Copy" is not a ShareSDK platform name. This entry only leads to the clip() callback.
        shareList.add(new ShareItemBean(activity.getString(R.string.copy), R.mipmap.ic_copy_link,"Copy"));
        mRv.setLayoutManager(new GridLayoutManager(activity, 3));
        mRv.setItemAnimator(new DefaultItemAnimator());

        // Only calls the default offsets, so cells get no extra spacing.
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        final BaseRecycleAdapter adapter = new BaseRecycleAdapter<ShareItemBean, ViewHolder>(activity, R.layout.share_grid_item, shareList) {
            @Override
            public ViewHolder onCreateVH(ViewGroup parent, int viewType, View view) {
                return new ViewHolder(view);
            }
            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                // The item is read at bind time. The click handler reads the list again at click
                // time with the same layout position.
                final ShareItemBean itemBean = getData().get(holder.getLayoutPosition());
                holder.mImageView.setImageResource(itemBean.icon);
                holder.mTextView.setText(itemBean.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareItemBean shareItemBean = (ShareItemBean) getShareList(SharePopWindow.this).get(holder.getLayoutPosition());
                        // Looked up before the entry type is known, so the "Copy" entry also asks
                        // ShareSDK for a platform by that name.
                        Platform platform = ShareSDK.getPlatform(shareItemBean.platName);
                        // Runs before onItemClick, so the listener already sees the tagged URL and
                        // text. It changes the stored shareParams in place on every click,
                        // replacing the tag an earlier click left on the stored URL.
                        addUrlState(shareItemBean.platName);
                        if (getOnClickListener(SharePopWindow.this)!= null){
                            getOnClickListener(SharePopWindow.this).onItemClick(platform, getShareParams(SharePopWindow.this));
                        }
                        // Dismiss runs before shareToPlatform, so the sheet is already closed when
                        // WhatsApp or the ShareSDK flow starts.
                        if (getClickDismiss(SharePopWindow.this)){
                            dismiss();
                        }
                        // Dispatch compares the displayed name with the localized strings, not
                        // platName. The labels therefore have to stay distinct.
                        if (itemBean.name.equals(getActivity(SharePopWindow.this).getString(R.string.share_whatsapp))){
                            shareToPlatform(WhatsApp.NAME);
                        }else if (itemBean.name.equals(getActivity(SharePopWindow.this).getString(R.string.share_facebook))){
                            shareToPlatform(Facebook.NAME);
                        }else if (itemBean.name.equals(getActivity(SharePopWindow.this).getString(R.string.copy))){
                             if (getOnClickListener(SharePopWindow.this) != null){
                                getOnClickListener(SharePopWindow.this).clip();
                            }
                        }
                    }
                });
            }
        };
        mRv.setAdapter(adapter);
        // Created with the popup animation style. onDismiss dismisses it whenever the sheet
        // closes.
        dialog = new Dialog(activity, R.style.popup_menu_anim_style);
    }
    /**
     * 判断手机是否存在指定的包名
     */
    public synchronized static boolean isContainPackName(Context context,String packName) {
        // A missing package throws NameNotFoundException, which is caught, so the method returns
        // false instead of failing.
        boolean isInstalled = false;   //安装着指定包名的应用
        try {
            PackageManager packageManager = context.getPackageManager(); //获取packagemanager
            // GET_ACTIVITIES only adds activity data to the result. Presence alone decides the
            // answer.
            PackageInfo packageInfo = packageManager.getPackageInfo(packName,PackageManager.GET_ACTIVITIES); //获取指定包名的包信息
            if (packageInfo != null){
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * Scans every installed package for the WeChat package name, stopping at the first match. On a
     * miss it shows the wechat_hint toast before returning false.
     */
    private boolean isWXInstall(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<>();
        if (packages!=null){
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        Toast.makeText(context,context.getResources().getString(R.string.wechat_hint),Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Holds the icon and label of one grid cell, looked up once per inflated cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.show_txt);
            mImageView = (ImageView) view.findViewById(R.id.show_img);
        }
    }


    private void setEvent() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first, then tells the caller. cancel therefore runs with the sheet
                // already closed.
                dismiss();
                if (getOnClickListener(SharePopWindow.this) != null){
                    getOnClickListener(SharePopWindow.this).cancel(v);
                }
            }
        });

        // The sheet fills the screen, so a tap on the dimmed area lands on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int barTop = getLlBottom(SharePopWindow.this).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the lift of a finger above the bar's top edge counts as outside.
                    // Touches on or below the bar are ignored here.
                    if (y < barTop) {
                        if (getCanOutside(SharePopWindow.this)){
                            dismiss();
                        }
                    }
                }
                // Returns true for every event, so all touches on the root view are consumed
                // whether or not it dismisses.
                return true;
            }
        });
    }

    /**
     * The customize callback reads the shareParams passed in at this call, not later changes to
     * the field, and copies its values per platform. Platforms are matched by name strings.
     */
    private void customizeShareContent(OnekeyShare builder, Platform.ShareParams shareParams) {
        builder.disableSSOWhenAuthorize();
        builder.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams params) {
                // Values come from the captured params, so a later setShareParams or share(...)
                // does not change a share already in progress.
                String imageUrl = null;
                String title = shareParams.getTitle();
                String url = shareParams.getUrl();
                String text = shareParams.getText();
                imageUrl = shareParams.getImageUrl();
                // SinaWeibo gets only text and image URL. Title and link are not copied.
                if ("SinaWeibo".equals(platform.getName())) {
                    params.setText(text);
                    params.setImageUrl(imageUrl);
                } else if (Wechat.NAME.equals(platform.getName()) || "WechatMoments".equals(platform.getName()) || "Alipay".equals(platform.getName())) {
                    params.setTitle(title);
                    params.setUrl(url);
                    params.setText(text);
                    params.setImageUrl(imageUrl);
                    // Wechat, WechatMoments and Alipay are forced to webpage type, sending title,
                    // link, text and image URL as a card.
                    params.setShareType(Platform.SHARE_WEBPAGE);
                } else if ("QQ".equals(platform.getName())) {
                    // QQ gets the text and the title link but no image.
                    params.setText(text);
                    params.setTitleUrl(shareParams.getTitleUrl());
                }else if ("Facebook".equals(platform.getName())) {
                    params.setText(text);
                    params.setImageUrl(imageUrl);
                    // Facebook receives text and image URL and is forced to webpage type. Names
                    // with no branch, QZone included, keep ShareSDK's params unchanged.
                    params.setShareType(Platform.SHARE_WEBPAGE);
                }else if ("QZone".equals(platform.getName())) {
                }
            }
        });
    }

    /**
     * From the grid this runs only for WhatsApp or Facebook. The platform is fetched and SSO
     * enabled before the params check, so a missing params object still does that work and then
     * stops.
     */
    private void shareToPlatform(final String platformToShare) {
        Platform platform = ShareSDK.getPlatform(platformToShare);
        platform.SSOSetting(true);
        if(shareParams == null) return;
        // The hint toast does not stop the share; execution continues for an invalid WeChat
        // client.
        if(!platform.isClientValid() && (Wechat.NAME.equals(platformToShare)||WechatMoments.NAME.equals(platformToShare))){
            Toast.makeText(activity,activity.getString(R.string.wechat_hint),Toast.LENGTH_SHORT).show();
        }
        // Routes the platform's results through the same handler path as OnekeyShare shares.
        platform.setPlatformActionListener(actionListener);

        String text = shareParams.getText();
        if(WhatsApp.NAME.equals(platformToShare)){
            // An installed WhatsApp is opened directly with an intent, bypassing platform.share.
            if(isContainPackName(activity,PK_WHATSAPP)){
                shareToWhatsapp(platform);
            }else{
                // A missing WhatsApp is reported as an error: what 0, action 1, with no throwable.
                Message message = Message.obtain();
                message.arg1 = 1;
                message.what = 0;
                message.obj = platform;
                message.setData(null);
                handler.sendMessage(message);
            }
            // WhatsApp always returns here, installed or not, so the code below runs only for
            // other platforms.
            return;
        }else if(WhatsApp.NAME.equals(platformToShare)){
            shareParams.setText(text + "  " + shareParams.getUrl());
        }else if(platformToShare.equals(WhatsApp.NAME)|| platformToShare.equals(Twitter.NAME)){
            // Twitter text becomes title, text and URL joined by two spaces, and it is written
            // into the stored params.
            shareParams.setText(shareParams.getTitle() + "  " + text  + "  " +shareParams.getUrl());
        }else{
            // Facebook and other platforms keep the text as addUrlState left it.
            shareParams.setText(text);
        }
        // Shares the stored params object itself, with every change made above and in addUrlState.
        platform.share(shareParams);
    }

    /**
     * Called only after shareToPlatform has checked that shareParams is non-null and WhatsApp is
     * installed.
     */
    private void shareToWhatsapp(Platform platform) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Params from share(imagePath) have no link: a remote image goes as its address, a local
        // one as the file itself.
        String url = !TextUtils.isEmpty(shareParams.getUrl()) ? shareParams.getUrl()
                : TextUtils.isEmpty(shareParams.getImageUrl()) ? "" : shareParams.getImageUrl();
        // Example: title "Run" with link "u" gives "Run  u". No title gives "  u".
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(shareParams.getTitle()) ? "" : shareParams.getTitle()).append(
                "  ").append(url);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The title extra carries the link, not the title.
        shareIntent.putExtra(Intent.EXTRA_TITLE, url);
        // A local image is attached only when there is no link. With a link, the share stays plain
        // text.
        if (TextUtils.isEmpty(shareParams.getUrl()) && !TextUtils.isEmpty(shareParams.getImagePath())) {
            shareIntent.setType("image/*");
            // The file is wrapped in the URI that ImagePickerHelper.getFileUri builds, and read
            // permission is granted so WhatsApp can open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, ImagePickerHelper.getFileUri(activity, new File(shareParams.getImagePath())));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targeting the package sends the intent straight to WhatsApp with no app chooser.
        // startActivity throws ActivityNotFoundException if it cannot resolve.
        shareIntent.setPackage(PK_WHATSAPP);
        activity.startActivity(shareIntent);
        // Completion is reported as soon as WhatsApp is launched, not when the user actually
        // sends, with action 0.
        Message message = Message.obtain();
        message.arg1 = 0;
        message.what = 2;
        message.obj = platform;
        handler.sendMessage(message);
    }

    @Override
    public void onDismiss() {
        // Runs for every dismiss path: cancel, outside tap, item click, or back.
        dialog.dismiss();
    }

    /**
     * False keeps the sheet open after an entry is tapped.
     */
    public void setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
    }

    /**
     * Must be set before the item click to affect the Wechat or Facebook text.
     */
    public void setContentSuffix(String contentSuffix) {
        this.contentSuffix = contentSuffix;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * False makes taps above the bar do nothing; the touch is still consumed.
     */
    public void setOnTouchOutside(boolean canOutside) {
        this.canOutside = canOutside;
    }

    /**
     * Receives results on the main thread through the handler. null drops them silently.
     */
    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the params that share(...) would build. The click path then edits this object in
     * place.
     */
    public void setShareParams(Platform.ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    public void setShowCashDialog(boolean showCashDialog) {
        this.showCashDialog = showCashDialog;
    }

    /**
     * 在底部显示
     *
     * @param parent
     */
    public void show(View parent) {
        // Shown at the bottom with x and y offsets of -1. The sheet is full screen, so the parent
        // only supplies the window token.
        showAtLocation(parent, Gravity.BOTTOM, -1, -1);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Builds new params, stores them as the current ones, and returns them. url must not be null
     * because startsWith is called on it; share(imagePath) passes "".
     */
    public Platform.ShareParams share(String title, String url, String content, String imagePath, Bitmap imageBitmap) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        if(!TextUtils.isEmpty(title)){
            shareParams.setTitle(title);
        }
        // An image path wins over a bitmap. A path starting with "http:" or "https:" is sent as an
        // image URL, any other as a local file path.
        if(!TextUtils.isEmpty(imagePath)){
            shareParams.setShareType(Platform.SHARE_IMAGE);
            if(imagePath.startsWith("http:") || imagePath.startsWith("https:")){
                shareParams.setImageUrl(imagePath);
            }else{
                shareParams.setImagePath(imagePath);
            }
        }else if(imageBitmap != null){
            shareParams.setShareType(Platform.SHARE_IMAGE);
            shareParams.setImageData(imageBitmap);
        }else{
            shareParams.setShareType(Platform.SHARE_TEXT);
        }
        // Non-empty content also becomes the base text that addUrlState suffixes later.
        if(!TextUtils.isEmpty(content)){
            this.content = content;
            shareParams.setText(content);
        }
        // A link starting with "http:" or "https:" overrides the image or text type with
        // SHARE_WEBPAGE and is also used as the title link. Example: title "T", link "https:x",
        // content "c" gives a webpage share.
        if(url.startsWith("http:") || url.startsWith("https:")){
            shareParams.setUrl(url);
            shareParams.setTitleUrl(url);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        }
        // Replaces any earlier params, including ones set by setShareParams.
        this.shareParams = shareParams;
        return shareParams;
    }
}
