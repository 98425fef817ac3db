/*
 * Downloads a web-page resource package and records what was fetched. handleH5VersionDownload
 * names the zip after the MD5 of its URL inside the monitor directory and hands the transfer to
 * HttpManager through doDownloadH5Zip. When the download completes, it writes a JSON info file
 * holding the file name, a salted MD5 of the server checksum and the version code. A failure at
 * any step reaches the caller's onFail, and a failed download deletes the zip file.
 * runVersionDownloadFromInstant wraps this with a callback that clears PrefsStore's
 * resource-modified state on success.
 */
package com.evsaria.newretail.manager;

import app.config.BasicConfig2;
import app.util2.AppLogger;
import app.util2.FileUtil;
import app.util2.MessageDigestUtil;
import app.util2.PrefsStore;

import com.google.gson.Gson;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.net.HttpManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class H5Manager2 {

    public static H5Manager2 instance;
    public String appCode = "supnr";
    public boolean hasPendingUpgrade = false;

    /**
     * Static route to writeZipInfoFile, called from the download callback with the enclosing
     * instance passed in.
     */
    public static void writeZipInfo(H5Manager2 manager, String appCode, String monitoHtmlPath, String fileName,
            String checkSumStr, int versionCode) throws IOException, NoSuchAlgorithmException {
        manager.writeZipInfoFile(appCode, monitoHtmlPath, fileName, checkSumStr, versionCode);
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized H5Manager2 getInstance() {
        if (null == instance) {
            instance = new H5Manager2();
        }
        return instance;
    }

    /**
     * Progress updates are ignored. The caller learns only of completion, with the save path, or
     * of failure, with a null message.
     */
    public final void doDownloadH5Zip(String url, final String savePath,
            final H5Manager.DownloadCallback callback) {
        HttpManager.instance()
                .download(url, savePath, new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, new HttpResult() {
                    @Override
                    public void onResponse(Object bytes) {
                        // Treats the response body as a String and passes it to an overload that
                        // does nothing, so the body is not used here.
                        onResponse((String) bytes);
                    }
                    public void onResponse(String s) {
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.debug("H5Manager2", "doDownloadH5Zip onComplete");
                        // The base completion logic runs before the caller is told of success.
                        super.onComplete();
                        callback.onSuccess(savePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.debug("H5Manager2",
                                "doDownloadH5Zip onError" + e.toString());
                        callback.onFail(null);
                    }
                });
    }

    /**
     * Appends "|" and a fixed suffix before hashing, so checksum "abc" is stored as the MD5 of
     * "abc|" plus that suffix, not of "abc" alone.
     */
    public final String encryptChecksum(String checksumKey) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder(checksumKey);
        sb.append("|").append("CHECKSUM_SALT_PLACEHOLDER");
        return MessageDigestUtil.md5(sb.toString());
    }

    public final void writeZipInfoFile(String appCode,
                                  String monitoHtmlPath,
                                  String fileName,
                                  String checkSumStr,
                                  int versionCode
    ) throws IOException, NoSuchAlgorithmException {
        ZipInfo zipInfo = new ZipInfo();
        zipInfo.fileName = fileName;
        // Only the checksum is transformed; the file name and version are stored as given. appId
        // stays unset, and Gson leaves null fields out of the JSON by default.
        zipInfo.checkSumStr = encryptChecksum(checkSumStr);
        zipInfo.versionCode = versionCode;
        final Gson gson = new Gson();
        String json = gson.toJson(zipInfo);

        // Writes one info file per app code, so code "shop" gives shop_zipInfo.txt. Opening
        // without append replaces any earlier record.
        File loacalStoreInfo=new File(monitoHtmlPath, appCode+"_zipInfo.txt");
        FileOutputStream htmlListStream=new FileOutputStream(loacalStoreInfo,false);
        BufferedWriter bufferWriter=new BufferedWriter(new OutputStreamWriter(htmlListStream));
        bufferWriter.write(json);
        bufferWriter.close();
    }


    public final void handleH5VersionDownload(final HtmlVersionInfoEntity entity,
                                         final H5Manager.DownloadCallback callback) {
        final String url = entity.downUrl;
        final File dir = BasicConfig2.getInstance().getMonitorDir();
        try {
            // The URL's MD5 names the zip, so the same URL always maps to the same file name. The
            // hash without ".zip" is what goes into the info file.
            final String fileName = MessageDigestUtil.md5(url);
            // A missing directory is created first. If that fails, the caller gets onFail and no
            // download starts.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    AppLogger.error("H5Manager2",
                            "Can't create log dir " + dir);
                    callback.onFail("Can't create log dir");
                    return;
                }
            }
            final File file = new File(dir, fileName + ".zip");
            doDownloadH5Zip(url, file.getAbsolutePath(), new H5Manager.DownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    // The info file is written only after the zip has arrived. A write error turns
                    // the whole operation into onFail(null), even though the zip is on disk.
                    try {
                        writeZipInfo(H5Manager2.this,
                                entity.appId,
                                dir.getAbsolutePath(),
                                fileName,
                                entity.checksum,
                                entity.versionCode);
                        callback.onSuccess(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(null);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    // Any file already at the target path is removed before the failure is passed
                    // on.
                    if (file.exists()) {
                        FileUtil.deleteFile(file.getAbsolutePath());
                    }
                    callback.onFail(errorMsg);
                }
            });
        } catch (Exception exc) {
            // Catches exceptions thrown here directly, such as from hashing the URL; the
            // exception's message becomes the failure text.
            exc.printStackTrace();
            AppLogger.debug("H5Manager2",
                   "handleH5VersionDownload  Exception :" + exc);
            callback.onFail(exc.getMessage());
        }
    }

    /**
     * Returns nothing to the caller. The outcome shows only in the log and, on success, in
     * PrefsStore.
     */
    public void runVersionDownloadFromInstant(final HtmlVersionInfoEntity entity){
        AppLogger.debug("H5Manager2", "runVerisonDownloadFromInstant") ;
        handleH5VersionDownload(entity, new H5Manager.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                PrefsStore.getInstance().clearResourceModified();
                AppLogger.debug("H5Manager2", "upgradeAsyn success!!!" + filePath);
            }

            @Override
            public void onFail(String errorMsg) {
                AppLogger.debug("H5Manager2", "upgradeAsyn FAIL!!!" + errorMsg);
            }
        });
    }

    /**
     * Shape of the JSON info file; Gson maps each field to a JSON key of the same name.
     */
    public static class ZipInfo implements Serializable {
        public String appId;
        public String fileName;
        public String checkSumStr;
        public int versionCode;
    }
}
