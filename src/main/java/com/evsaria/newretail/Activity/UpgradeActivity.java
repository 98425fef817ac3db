/*
 * Runs a forced upgrade of the offline H5 resources behind a spinning loading screen, then hands
 * off to the main activity. onCreate reads the launch extras and starts a chain of calls:
 * startForceUpgrade calls forceUpgradeH5, which calls handleH5VersionDownload, which calls
 * downloadH5Zip, and each layer wraps its caller's DownloadCallback. On success the zip is
 * unpacked into the export directory and a broadcast is sent. upgradeReceiver routes that
 * broadcast to completeUpgrade, which fills DataManager through initH5Environment and opens the
 * main activity. Any failure shows a toast and finishes, and the activity also finishes itself in
 * onPause and onStop.
 */
package com.evsaria.newretail.Activity;

import app.util2.PermissionUtils;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.FileUtil;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.MessageDigestUtil;
import app.util2.PrefsStore;
import app.util2.ToastUtil;

import permissions.PermissionHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.evsaria.newretail.FileMd5Service;
import com.evsaria.newretail.R;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.H5Manager;
import com.evsaria.newretail.manager.IntStateManager;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.navigationbar.BottomInfo;
import com.evsaria.newretail.net.HttpManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class UpgradeActivity extends BaseActivity {
    /**
     * Optional page URL from the EXTRA_PARAM1 extra; when it is empty, completeUpgrade opens the
     * main activity without parameters.
     */
    public String urlWithParams;
    /**
     * Value of the EXTRA_PARAM2 extra, or -1 when that extra is absent, passed on to the main
     * activity together with urlWithParams.
     */
    public int type;
    /**
     * Application context stored in onCreate; startFileMd5Service and the BottomInfo fallbacks
     * read it, so they depend on onCreate having run first.
     */
    public static Context appContext;
    /**
     * Target version from the htmlVersionInfoEntity extra; its download URL, checksum, appId and
     * versionCode drive the whole upgrade.
     */
    public HtmlVersionInfoEntity versionInfo;
    public ImageView loadingView;
    public Animation loadAnimation;
    public AppCompatTextView messageView;

    /**
     * Shows a dialog that cannot be cancelled. Its positive button opens the app's settings page
     * so the user can grant storage access, and its negative button only dismisses it. The dialog
     * is kept in permissionDialog.
     */
    private void showStoragePermissionDialog() {
        //引导用户设置权限
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("存儲權限不可用")
                .setMessage("請在-應喲設置-權限-中，允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常")
                .setPositiveButton("立即開啟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.openAppSettings(UpgradeActivity.this);//打开设置
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Completes the upgrade when the success broadcast arrives; this action string must match the
     * ones in registerUpgradeReceiver and sendUpgradeBroadcast.
     */
    public final BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evsaria.newretail.h5manager.forceupgrade.success")) {
                completeUpgrade();
            }
        }
    };

    public final void startFileMd5Service() {
        // 启动服务
        Intent intent = new Intent(appContext, FileMd5Service.class);
        appContext.startService(intent);
    }

    /**
     * Record that writeZipInfo serializes with Gson next to the downloaded zip. appId is never
     * assigned there, and Gson skips null fields by default, so the app id appears only in the
     * file name.
     */
    public static class ZipInfo implements Serializable {
        public String fileName;
        public int versionCode;
        public String checkSumStr;
        public String appId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_page);
        loadingView = findViewById(R.id.loading_view);
        messageView = findViewById(R.id.loading_message);
        appContext = getApplicationContext();
        urlWithParams = getIntent().getStringExtra("EXTRA_PARAM1");
        type = getIntent().getIntExtra("EXTRA_PARAM2", -1);
        versionInfo = (HtmlVersionInfoEntity) getIntent().getSerializableExtra("htmlVersionInfoEntity");
        messageView.setText("正在升級中，請稍候");
        startLoadingAnimation();
        // The receiver is registered before the download starts, so a listener is in place before
        // the success broadcast can be sent.
        registerUpgradeReceiver();
        startForceUpgrade(this, versionInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver was never registered, for example when onCreate
        // failed before registerUpgradeReceiver; the exception is only logged.
        try {
            unregisterReceiver(upgradeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends this activity, so the loading screen does not stay in the back stack.
        finish();
    }

    public AlertDialog permissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty result arrays mean the request was interrupted, so no decision is made.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (requestCode == PermissionHelper.REQUEST_STORAGE) {
            // Storage results are handled only below Android 9 (API 28); on newer versions this
            // branch does nothing.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                int grantResult = grantResults[0];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    //是否热权限, 第一次询问请求权限时为false, 如果弹窗选中拒绝不在提醒时为false
                    boolean centerAlert = shouldShowRequestPermissionRationale(permissions[0]);
                    // true means the user denied but did not choose never to be asked again, so
                    // the settings dialog is shown; otherwise only a toast appears.
                    if (centerAlert) {
                        showStoragePermissionDialog();
                    } else {
                        ToastUtil.showCenter("請允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常");
                    }
                } else if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.info("UpgradeActivity", "GRANT----" + ">");
                    AppLogger.debug("UpgradeActivity", "check need copy file");

                }
            }
        } else if (2001 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                ToastUtil.showCenter("請開啟應用拍照權限");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Salts the server checksum before hashing. The result is the MD5 of the checksum, a "|"
     * separator and a fixed salt string, so for the checksum "abc" the hashed input is "abc|"
     * followed by that salt.
     */
    public final String buildChecksum(String checksum) throws NoSuchAlgorithmException {
        return MessageDigestUtil.md5(checksum + "|" + "CHECKSUM_SALT_PLACEHOLDER");
    }

    /**
     * Overwrites (append is false) a file named appId + "_zipInfo.txt" in saveTopDir, so appId
     * "a1" gives a1_zipInfo.txt. The file holds the ZipInfo JSON with the zip's base name, the
     * salted checksum and the version code, so only one record per appId exists at a time.
     */
    public final void writeZipInfo(String appId, String saveTopDir, String saveFileName, String checkSumStr, int versionCode) throws IOException, NoSuchAlgorithmException {
        String path = "zipInfo";
        ZipInfo zipInfo = new ZipInfo();
        zipInfo.fileName = saveFileName;
        zipInfo.checkSumStr = buildChecksum(checkSumStr);
        zipInfo.versionCode = versionCode;
        String dataStr = (new Gson()).toJson(zipInfo);
        File myFile = new File(saveTopDir, appId + "_" + path + ".txt");
        FileOutputStream fOut = new FileOutputStream(myFile, false);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        BufferedWriter bw = new BufferedWriter(myOutWriter);
        bw.write(dataStr);
        bw.close();
    }

    /**
     * Names the zip after the MD5 of its URL inside the monitor directory. Downloading the same
     * URL again therefore overwrites the same file, and the saveFileName passed to writeZipInfo is
     * that hash without the .zip suffix.
     */
    public final void handleH5VersionDownload(HtmlVersionInfoEntity versionResp, H5Manager.DownloadCallback callback) {
        String downUrl = versionResp.downUrl;
        File dir = BasicConfig2.getInstance().getMonitorDir();
        try {
            String urlMd5 = MessageDigestUtil.md5(downUrl);
            // A missing directory is created first; if creation fails, the caller gets onFail and
            // no download starts.
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                if (!result) {
                    AppLogger.error("UpgradeActivity", "Can't create log dir " + dir);
                    callback.onFail("Can't create log dir");
                    return;
                }
            }
            File zipFile = new File(dir, urlMd5 + ".zip");
            downloadH5Zip(downUrl, zipFile.getAbsolutePath(), new H5Manager.DownloadCallback() {
                @Override
                public void onSuccess(String zipPath) {
                    try {
                        // The info file is written before the caller's onSuccess. If writing it
                        // throws, the whole download is reported as onFail with a null message.
                        writeZipInfo(versionResp.appId, dir.getAbsolutePath(), urlMd5, versionResp.checksum, versionResp.versionCode);
                        callback.onSuccess(zipPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(null);
                    }
                }

                @Override
                public void onFail(String message) {
                    // A failed download removes any partial zip, so a later attempt cannot find a
                    // broken file under the same name.
                    if (zipFile.exists())
                        FileUtil.deleteFile(zipFile.getAbsolutePath());
                    callback.onFail(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("UpgradeActivity", "handleH5VersionDownload " + " Exception :" + e);
            callback.onFail(e.getMessage());
        }
    }

    /**
     * Downloads url to savePath through HttpManager and adapts the result to a DownloadCallback.
     * Completion reports savePath as the zip path, and an error reports onFail with a null
     * message. Progress updates and the response value are ignored.
     */
    public final void downloadH5Zip(String url, final String savePath, H5Manager.DownloadCallback callback) {
        HttpResult<String> httpResult = new HttpResult<String>() {
            @Override
            public void onResponse(String value) {
                //not use
            }

            @Override
            public void onComplete() {
                AppLogger.info("UpgradeActivity", "doDownloadH5Zip onComplete");
                super.onComplete();
                callback.onSuccess(savePath);
            }

            @Override
            public void onError(Throwable ex) {
                AppLogger.info("UpgradeActivity", "doDownloadH5Zip onError" + ex.toString());
                callback.onFail(null);
            }
        };
        HttpManager.instance().download(url, savePath,
                new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                    }
                }
                , httpResult);
    }

    /**
     * Downloads the version held in the versionInfo field, installs it into the export directory,
     * then notifies downloadCallback.
     */
    public final void forceUpgradeH5(HtmlVersionInfoEntity versionInfo,
                               final H5Manager.DownloadCallback downloadCallback) {
        AppLogger.info("UpgradeActivity", "開始強制升級！  ");
        handleH5VersionDownload(this.versionInfo, new H5Manager.DownloadCallback() {
            @Override
            public void onSuccess(String zipPath) {
                AppLogger.info("UpgradeActivity", "強制更新版本下載成功！  ");
                // The export directory is the install target; concatenating it with "" turns the
                // File into its path string.
                String unzipDirPath = BasicConfig2.getInstance().getExportDir() + "";
                try {
                    // The version code is saved only after unzipH5Files returns without an
                    // exception, so a failed unpack leaves the previous version recorded. The zip
                    // is deleted afterwards whichever way the unpack ends.
                    unzipH5Files(zipPath, unzipDirPath);
                    //升级完成，保存版本号并回调
                    PrefsStore.getInstance().saveCodeVersion(UpgradeActivity.this.versionInfo.versionCode);
                    downloadCallback.onSuccess(null);
                    //清空文件修改记录
                    PrefsStore.getInstance().clearResourceModified();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.info("UpgradeActivity", "unZipFile files Exception-->" + zipPath + " | unzipDirPath:" + unzipDirPath);
                    downloadCallback.onFail(e.getMessage());
                }
                //不管成功还是失败, 删除zip
                FileUtil.deleteFile(zipPath);
            }

            @Override
            public void onFail(String message) {
                AppLogger.info("UpgradeActivity", "強制更新版本下載【失敗】！  " + message);
                downloadCallback.onFail(message);
            }
        });
    }

    /**
     * On success this sends a broadcast instead of finishing directly, so completion goes through
     * upgradeReceiver and completeUpgrade. On failure it shows a toast and closes the screen.
     */
    public void startForceUpgrade(Context context, HtmlVersionInfoEntity versionInfo) {
        forceUpgradeH5(versionInfo, new H5Manager.DownloadCallback() {
            @Override
            public void onSuccess(String zipPath) {
                sendUpgradeBroadcast(context);
            }

            @Override
            public void onFail(String message) {
                AppLogger.info("UpgradeActivity", "H5 force upgrade FAIL!");
                ToastUtil.showCenter("升級失敗，請稍後重試");
                finish();
            }
        });
    }

    /**
     * Runs initH5Environment first so DataManager has the resource path and tab data before the
     * main activity opens. It then sets IntStateManager to 1, picks the main-activity variant by
     * whether urlWithParams is empty, and finishes.
     */
    public final void completeUpgrade() {
        //升级完成，初始化h5
        initH5Environment();
        IntStateManager.getInstance().setValue(1);
        if (!TextUtils.isEmpty(urlWithParams)) {
            IntentUtil.openMainActivityWithParams(this, type, urlWithParams);
        } else {
            IntentUtil.openMainActivity(this);
        }
        finish();
    }

    /**
     * Extracts into a fresh temporary folder named by the current time in milliseconds. Only when
     * at least one file comes out does it clear the target, keeping the root directory, copy the
     * extracted files over, and remove the temporary folder and the zip. unZipDirPath is the
     * temporary folder and unzipDirPath is the target.
     */
    public final void unzipH5Files(String zipPath, String unzipDirPath) throws IOException {
        AppLogger.info("UpgradeActivity", "unZipFile files -->" + zipPath + " to:" + unzipDirPath);
        //先解压到临时文件夹,再拷贝到真实目录
        String unZipDirPath = BasicConfig2.getInstance().getUnzipTempDir() + File.separator + System.currentTimeMillis();
        File unZipDir = new File(unZipDirPath);
        if (!unZipDir.exists()) {
            unZipDir.mkdirs();
        }
        File file = new File(zipPath);
        File[] unzipFiles = FileUtil.unzipFiles(file, unZipDirPath, null);
        if (unzipFiles != null && unzipFiles.length > 0) {
            //解压完成，拷贝到真实目录
            //删除目标目录下的旧文件，保留根目录
            FileUtil.deleteFileOrFolderExcluding(unzipDirPath, BasicConfig2.getInstance().getRootDir().getAbsolutePath());
            //拷贝解压后的文件数据到目标目录
            FileUtil.copyFolder(unZipDirPath, unzipDirPath);
            //删除解压文件
            FileUtil.deleteFileOrFolder(unZipDirPath);
            file.delete();
            AppLogger.info("UpgradeActivity", " unZipFile onComplete files " + unzipFiles.length);
        } else {
            // When nothing was extracted the target is left untouched, and this exception makes
            // forceUpgradeH5 report failure.
            throw new IOException("no files unzipped from " + zipPath);
        }
    }

    /**
     * Registers upgradeReceiver as not exported, for the same action string that
     * sendUpgradeBroadcast uses.
     */
    public final void registerUpgradeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsaria.newretail.h5manager.forceupgrade.success");
        int flags = Context.RECEIVER_NOT_EXPORTED;
        registerReceiver(upgradeReceiver, filter, flags);
    }

    public final void sendUpgradeBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.evsaria.newretail.h5manager.forceupgrade.success");  // 设置广播的Action
        context.sendBroadcast(intent);  // 发送广播
    }

    public final void startLoadingAnimation() {
        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        // A linear interpolator keeps the rotation at a constant speed across repeats.
        loadAnimation.setInterpolator(new LinearInterpolator());
        if (loadAnimation != null) {
            loadingView.startAnimation(loadAnimation); // 启动旋转动画
        }
    }

    /**
     * When offline resources are ready, the token is the export directory path and the stored code
     * version is published to DataManager. Otherwise the token is the bundled assets URL.
     * setMainTabData looks for config.json relative to this token, so it must run afterwards.
     */
    public final void setH5BasePath() {
        AppLogger.info("UpgradeActivity", "設置H5路徑 ：" + AppUtils.isOfflineResourceReady());
        if (AppUtils.isOfflineResourceReady()) {
            DataManager.getInstance().setCodeVersion(PrefsStore.getInstance().getCodeVersion());
            DataManager.getInstance().setToken(BasicConfig2.getInstance().getExportDir().getAbsolutePath());
        } else {
            //访问assets目录下的web资源文件
            DataManager.getInstance().setToken("file:///android_asset");
        }
        AppLogger.info("UpgradeActivity", "設置H5路徑為：" + DataManager.getInstance().getToken());
    }

    /**
     * 读取 mainTabData 配置并设置到DataManager
     */
    public void setMainTabData() {
        try {
            BottomInfo bottomInfo;

            String localPath = DataManager.getInstance().getToken();
            File configFile = new File(localPath, "config.json");
            // When the token is the assets URL it is not a filesystem path, so this check fails
            // and the built-in data is used.
            if (configFile.exists()) {
                String jsonContent = FileUtil.readFileToString(configFile);
                bottomInfo = JsonParser.fromJson(jsonContent, BottomInfo.class);
                // A parsed config is accepted only if it has at least one tab; null or empty tabs
                // fall back to BottomInfo.fetchData.
                if (bottomInfo != null && bottomInfo.tabs != null && bottomInfo.tabs.size() > 0) {
                    AppLogger.info("UpgradeActivity", "setMainTabData ==>> 111" + bottomInfo);
                    DataManager.getInstance().setBottomInfo(bottomInfo);
                } else {
                    DataManager.getInstance().setBottomInfo(BottomInfo.fetchData(appContext));
                    AppLogger.info("UpgradeActivity", "setMainTabData bottomInfo = " +
                            (bottomInfo != null ? bottomInfo.toString() : " null"));
                }
            } else {
                AppLogger.info("UpgradeActivity", "setMainTabData ==>> 222" + BottomInfo.fetchData(appContext));
                //config.json 不存在用内置数据
                bottomInfo = BottomInfo.fetchData(appContext);
                DataManager.getInstance().setBottomInfo(bottomInfo);
            }
        } catch (Exception e) {
            // Read or parse errors also fall back to the built-in data.
            AppLogger.info("UpgradeActivity", "setMainTabData e = " + e);
            //出异常就用内置数据
            BottomInfo bottomData = BottomInfo.fetchData(appContext);
            DataManager.getInstance().setBottomInfo(bottomData);
        }
    }

    /**
     * 初始化H5运行环境
     */
    public void initH5Environment() {
        // setH5BasePath must come before setMainTabData because it sets the token that
        // setMainTabData uses to find config.json.
        AppLogger.info("UpgradeActivity", " 设置H5运行参数!" + "=========================================");
        //启动文件MD5校验服务
        startFileMd5Service();
        //设置H5资源路径
        setH5BasePath();
        //解析部分主界面菜单内容
        setMainTabData();
    }


}
