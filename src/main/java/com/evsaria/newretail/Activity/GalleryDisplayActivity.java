/*
 * Image viewer opened with a serialized array of LogoBean items and a start position. After
 * checking that the array is present and the position is in range, it passes the URLs to a pager
 * fragment. A tap on an image closes the viewer, and a long press offers a sheet to save it.
 * Saving downloads the URL into the app's resource directory; on completion the file is inserted
 * into the media store and the media scanner is asked to index it, and a toast reports the
 * outcome.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.ToastUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evsaria.newretail.R;
import com.evsaria.newretail.fragment.ImageDetailFragment;
import com.evsaria.newretail.fragment.ImagePagerFragment;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.manager.ActionSheetDialog;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.LogoBean;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.view.ButtonItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryDisplayActivity extends BaseActivity {
    public LogoBean[] logos;
    public int position;
    public ImagePagerFragment pagerFragment;
    public int from;//来自什么地方

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in);

        // The extra arrives as Object[], so Arrays.copyOf with LogoBean[].class builds a typed
        // array; an element that is not a LogoBean makes that copy throw ArrayStoreException.
        Object[] logoList = (Object[]) getIntent().getSerializableExtra("LOGO_LIST");
        if (logoList == null) {
            ToastUtil.showCenterMessage("數據異常");
            finish();
            return;
        }
        logos = Arrays.copyOf(logoList, logoList.length,
                LogoBean[].class);
        position = getIntent().getIntExtra("LOGO_POSITION", 0);
        from = getIntent().getIntExtra("key_logo_from", 0);
        // Accepts only positions from 0 to length minus 1; for example, three logos allow 0, 1 or
        // 2.
        if (logos == null || logos.length <= position || position < 0) {
            ToastUtil.showCenterMessage("數據異常");
            finish();
            return;
        }
        ArrayList<String> urlList = new ArrayList<>();
        for (LogoBean bean :
                logos) {
            urlList.add(bean.url);
        }
        showPager(urlList, position);

    }

    public void showPager(ArrayList<String> urlList, int position) {
        pagerFragment = ImagePagerFragment.newInstance(urlList, position);
        pagerFragment.setDetailListener(new ImageDetailFragment.ImageActionListener() {
            @Override
            public void onImageTap() {
                finish();
            }

            @Override
            public void onImageLongClick(String url) {
                showSaveDialog(url);
            }
        });
        // commitAllowingStateLoss lets the transaction run even after state has been saved, but
        // the change is then lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, pagerFragment).commitAllowingStateLoss();
    }

    public void showSaveDialog(final String url) {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        List<ButtonItem> buttonItemList = new ArrayList<>();
        buttonItemList.add(new ButtonItem("保存到本地", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                File fileDir = BasicConfig2.getInstance().getResourceDir();
                // The suffix becomes .png when the URL contains ".png" anywhere, and is .jpg
                // otherwise; the file name is the current time in milliseconds.
                String suffix = ".jpg";
                if (url.contains(".png"))
                    suffix = ".png";
                final File destFile = new File(fileDir, System.currentTimeMillis() + suffix);
                HttpManager.instance().download(url, destFile.getAbsolutePath(), new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, new HttpResult<String>() {
                    @Override
                    public void onResponse(String response) {

                    }

                    // insertImage copies the file into the gallery and returns its URI, or null if
                    // the insert did not happen; the downloaded file stays at filePath either way,
                    // which the fallback toast reports.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        String filePath = destFile.getAbsolutePath();
                        final String name = System.currentTimeMillis() + "down_load.jpg";
                        AppLogger.debug("LogoView", "图片下载完成 path" + filePath);
                        try {
                            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(),
                                    filePath, name, "mira");
                            //通知相冊更新
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(destFile));
                            sendBroadcast(intent);
                            if (imageUri == null) {
                                ToastUtil.showCenterMessage("圖片保存在" + filePath);
                            } else {
                                ToastUtil.showCenterMessage("圖片保存相冊成功");
                            }

                        } catch (Exception e) {
                            AppLogger.error("LogoView", "保存到相册失败" + e.getMessage());
                            ToastUtil.showCenterMessage("圖片保存在" + filePath);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        AppLogger.debug("LogoView", "onError throwable : " + throwable);
                    }
                });
            }
        }));
        dialog.show(buttonItemList, "取消");
    }

}
