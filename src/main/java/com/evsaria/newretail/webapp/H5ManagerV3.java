/*
 * Keeps a local copy of the H5 web bundle in sync with the server and decides whether pages load
 * from that copy or from h5BaseUrl. init sets up the directories, then initAndLoad seeds them from
 * the assets bundle, unpacks any verified pending download and asks the server for its latest
 * version. VersionCheckCallback and LocalMd5CheckCallback turn the answer, and an optional
 * per-file MD5 check, into the static useLocalHtml flag. loadHtml then reads the bottom navigation
 * config from the matching source into DataManager. The static fields are shared state, and
 * initDirs must run before anything that reads htmlDir or downloadDir.
 */
package com.evsaria.newretail.webapp;

import android.content.Context;
import android.content.Intent;

import app.config.BasicConfig2;
import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.MD5Utils;
import app.util2.FileUtil;
import app.util2.JsonParser;
import app.util2.MessageDigestUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsStore;

import com.google.gson.Gson;
import com.evsaria.newretail.DownloadService;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.FileMd5Entity;
import com.evsaria.newretail.model.FileMd5ListRes;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.HtmlVersionInfoRes;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.navigationbar.BottomInfo;
import com.evsaria.newretail.net.CommonParam;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地H5包管理类，提供下载功能
 */

public class H5ManagerV3 {

    /**
     * Names the zip info file and is sent with the MD5 list request; loadLatestHtmlVersion and
     * loadBottomConfigOnline pass the same literal directly.
     */
    public static String appId = "supnr";

    /**
     * Result channel for every async step; the onSuccess payload depends on the caller and may be
     * a version entity, a zip path, the Boolean useLocalHtml or a message string.
     */
    public interface LoadCallback {
        void onSuccess(Object object);

        void onFail(String error);
    }

    /**
     * Created lazily by getInstance.
     */
    public static H5ManagerV3 instance;

    public static String rootDirName;

    /**
     * The directory fields stay null until initDirs runs, and StorageUtil.getDir can also leave
     * them null; hasLocalHtml, resolveUrl and the unzip code dereference htmlDir directly.
     */
    public static File cacheDir;

    public static File htmlDir;

    public static File downloadDir;

    public static String h5BaseUrl;

    public static boolean useLocalHtml;

    /**
     * Set once in initAndLoad, after any pending zip is unpacked, and compared with the server's
     * versionCode.
     */
    public static int localHtmlVersion;

    public boolean storageGranted = false;

    public Context context;

    /**
     * Server-side per-file hashes, replaced only on a successful loadFileMd5List; a null or empty
     * list makes checkLocalFilesMatch fail.
     */
    public static List<FileMd5Entity> md5List;

    /** The server's latest version record of the last check; SplashActivity reads its forceUpgrade. */
    public static HtmlVersionInfoEntity latestVersionInfo;

    /**
     * True only when the html directory exists and already holds a config.json.
     */
    public static boolean hasLocalHtml() {
        String filesDirDir = "" + htmlDir.getAbsolutePath();
        File filesDir = new File(filesDirDir);
        File configJsonFilesDir = new File(filesDirDir, "config.json");
        return filesDir.exists() && configJsonFilesDir.exists();
    }

    /**
     * Parses htmlVersion from rootPath/config.json, so {"htmlVersion":12} gives 12; a missing
     * file, an IOException or a null parse result all give 0.
     */
    public static int readHtmlVersion(String rootPath) {
        File configJson = new File(rootPath, "config.json");
        if (configJson.exists()) {
            try {
                String json = FileUtil.readFileToString(configJson);
                VerInfo info = JsonParser.fromJson(json, VerInfo.class);
                if (info != null) {
                    return info.htmlVersion;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Prefers the unpacked copy in htmlDir and otherwise reads the config.json shipped under
     * assets/local_bundle.
     */
    public static int readCurrentHtmlVersion() {
        if (hasLocalHtml()) {
            return readHtmlVersion(htmlDir.getAbsolutePath());
        }
        // else the bundle in the app's assets
        VerInfo info = JsonParser.fromJson(FileUtil.readAssetText(BasicConfig2.getInstance().getContext(), "local_bundle" + File.separator + "config.json"), VerInfo.class);
        return info == null ? 0 : info.htmlVersion;
    }


    public static File getDownloadDir() {
        return downloadDir;
    }

    public static boolean isUseLocalHtml() {
        return useLocalHtml;
    }

    public static int getLocalHtmlVersion() {
        return localHtmlVersion;
    }

    public static void setMd5List(List<FileMd5Entity> mList) {
        md5List = mList;
    }

    public static void setUseLocalHtml(boolean useLocal) {
        useLocalHtml = useLocal;
    }

    /**
     * Only htmlVersion is read from config.json; any other keys are ignored.
     */
    public class VerInfo implements Serializable {
        public int htmlVersion;

        @Override
        public String toString() {
            return "VerInfo{" + "htmlVersion=" + htmlVersion + '}';
        }
    }

    /**
     * Appends to files the path of every regular file under filesDir, recursing into
     * subdirectories, so the list accumulates across recursive calls; a directory whose listing is
     * null contributes nothing.
     */
    public static void collectFiles(String filesDir, ArrayList<String> files) {
        File parentFile = new File(filesDir);
        File[] childFile = parentFile.listFiles();
        String[] childStrFile = parentFile.list();
        if (childStrFile != null) {
            // Builds child paths by joining filesDir and each name, so the added paths keep the
            // prefix they were called with.
            String[] absoluteStrFile = new String[childStrFile.length];
            for (int i = 0; i < childStrFile.length; i++) {
                String fileName = childStrFile[i];
                String filePath = filesDir + File.separator + fileName;
                absoluteStrFile[i] = filePath;
            }

            for (String absoluteStr : absoluteStrFile) {
                File file = new File(absoluteStr);
                if (file.exists()) {
                    if (file.isFile()) {
                        files.add(absoluteStr);
                    }
                }

            }
        }
        // Subdirectories are walked after this level's files, using their absolute paths.
        if (childFile != null && childFile.length > 0) {
            for (File tempFile : childFile) {
                if (tempFile.isDirectory()) {
                    String filesName = tempFile.getAbsolutePath();
                    collectFiles(filesName, files);
                }
            }
        }
    }

    /**
     * Synchronized so that two threads calling it first cannot both create an instance.
     */
    public static synchronized H5ManagerV3 getInstance() {
        if (instance == null) {
            instance = new H5ManagerV3();
        }
        return instance;
    }

    /**
     * Handles the result of loadFileMd5List for a VersionCheckCallback; both outcomes end in
     * loadHtml with the original caller's callback.
     */
    public class LocalMd5CheckCallback implements LoadCallback {

        private final VersionCheckCallback versionCheck;

        public LocalMd5CheckCallback(VersionCheckCallback versionCheckCallback) {
            this.versionCheck = versionCheckCallback;
        }

        @Override
        public void onSuccess(Object object) {
            // This is false when md5List is null, for example after loadFileMd5List skipped the
            // request for version 0, and a false result has already cleared htmlDir.
            boolean checkLocalFilesMatch = versionCheck.owner.checkLocalFilesMatch();
            if(checkLocalFilesMatch){
                setUseLocalHtml(true);
            }else{
                setUseLocalHtml(false);
            }
            versionCheck.owner.loadHtml(versionCheck.callback);
        }

        @Override
        public void onFail(String error) {
            setUseLocalHtml(false);
            versionCheck.owner.loadHtml(versionCheck.callback);
        }
    }

    /**
     * Turns the server's version record into a loading mode and, when needed, a background
     * download.
     */
    public class VersionCheckCallback implements LoadCallback {

        public final H5ManagerV3 owner;

        public final LoadCallback callback;

        public VersionCheckCallback(H5ManagerV3 h5ManagerV3, LoadCallback callback) {
            this.owner = h5ManagerV3;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object object) {
            HtmlVersionInfoEntity entity = (HtmlVersionInfoEntity) object;
            latestVersionInfo = entity;
            // forceOnline above zero bypasses the local copy completely.
            if (entity.forceOnline > 0) {
                setUseLocalHtml(false);
                owner.loadHtml(callback);
            } else if ((entity.forceUpgrade == 1 && entity.versionCode > getLocalHtmlVersion()) || entity.ignoreLocalVersion > 0) {
                owner.loadHtml(callback);
                owner.startDownloadService(owner.context, entity);
            } else {
                // Otherwise the local files are verified against the server's hash list before
                // loading; a newer version is downloaded in parallel and only unpacked by
                // verifyAndUnzip on a later init.
                owner.loadFileMd5List(new LocalMd5CheckCallback(H5ManagerV3.VersionCheckCallback.this));//读取服务端md5文件列表
                if (entity.versionCode > getLocalHtmlVersion()) {
                    owner.startDownloadService(owner.context, entity);
                }
            }
        }

        @Override
        public void onFail(String error) {
            // When the version check fails, the local copy is used without any hash verification.
            setUseLocalHtml(true);
            owner.loadHtml(callback);
        }
    }

    /**
     * Absolute http(s) URLs pass through unchanged; other paths are anchored to htmlDir or
     * h5BaseUrl depending on useLocalHtml.
     */
    public String resolveUrl(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        if (useLocalHtml) {
            if (path.startsWith("file:")) {
                return path;
            }
            if (path.startsWith("/")) {
                return "file://" + htmlDir.getAbsolutePath() + path;
            }
            return "file://" + htmlDir.getAbsolutePath() + File.separator + path;
        } else {
            if (path.startsWith("file:")) {
                // Splits the file: path on the htmlDir path, which String.split treats as a
                // regular expression; only an exact two-piece result is rewritten onto h5BaseUrl,
                // otherwise the file: path is returned unchanged.
                String[] split = path.split(htmlDir.getAbsolutePath());
                if (split.length == 2) {
                    path = h5BaseUrl + File.separator + split[1];
                }
            } else if (path.startsWith("/")) {
                return h5BaseUrl + path;
            } else {
                return h5BaseUrl + File.separator + path;
            }
        }
        return path;
    }


    /**
     * Downloads the zip and records its zip info; installation waits for the next verifyAndUnzip,
     * and only success clears the resource-modified flag.
     */
    public void downloadVersionNow(HtmlVersionInfoEntity entity) {
        AppLogger.info("H5ManagerV3", "runVerisonDownloadFromInstant");
        downloadAndInstall(entity, new H5ManagerV3.LoadCallback() {
            @Override
            public void onSuccess(Object object) {
                PrefsStore.getInstance().clearResourceModified();
                AppLogger.info("H5ManagerV3", "upgradeAsyn v3 success!!!" + object);
            }

            @Override
            public void onFail(String error) {
                AppLogger.info("H5ManagerV3", "upgradeAsyn FAIL!!!" + error);
            }
        });
    }

    /**
     * Entry point. Without storage permission no directories are created and the app loads online
     * with htmlDir left unset.
     */
    public void init(Context context, String rootDirName, String h5BaseUrl, final LoadCallback callback) {
        this.context = context;
        storageGranted = PermissionUtils.checkStoragePermission(context);
        if (storageGranted) {
            initDirs(rootDirName, h5BaseUrl);
            initAndLoad(context, callback);
        } else {
            useLocalHtml = false;
            H5ManagerV3.h5BaseUrl = h5BaseUrl;
            loadHtml(callback);
        }
    }

    /**
     * StorageUtil needs the context before getDir runs. The html and download directories are
     * nested under the root so that a single root holds the whole cache.
     */
    public final void initDirs(String rootDirName, String h5BaseUrl) {
        this.rootDirName = rootDirName;
        StorageUtil.getInstance().context = context;
        H5ManagerV3.h5BaseUrl = h5BaseUrl;
        cacheDir = StorageUtil.getInstance().getDir(rootDirName);
        htmlDir = StorageUtil.getInstance().getDir(rootDirName + File.separator + "html");
        downloadDir = StorageUtil.getInstance().getDir(rootDirName + File.separator + "download");
    }

    /**
     * The order matters: assets seed an empty htmlDir, a verified download then replaces it, and
     * the version is read only afterwards so that it reflects whichever bundle ended up installed.
     * Any exception skips the version check and loads with the current mode.
     */
    public final void initAndLoad(Context context, final LoadCallback callback) {

        this.context = context;
        try {
            copyAssetsIfMissing(context);

            verifyAndUnzip(appId);//解压文件
            localHtmlVersion = readCurrentHtmlVersion();
            loadLatestHtmlVersion(new VersionCheckCallback(this, callback));//转到版本检测
        } catch (Exception e) {
            loadHtml(callback);
        }
    }

    public final void unzipFile(String zipFile, String unzipFolder) throws IOException {


        AppLogger.info("H5ManagerV3", "unZipFile files -->" + zipFile + " to:" + unzipFolder);


        // The zip is extracted into a fresh, timestamped temp folder first, so the target is only
        // wiped when extraction actually produced files.
        String tempFolderName = cacheDir + File.separator + "temp" + File.separator + System.currentTimeMillis();
        File tempFolder = new File(tempFolderName);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        File unzipFile = new File(zipFile);
        File[] files = FileUtil.unzipFiles(unzipFile, tempFolderName, null);
        if (files != null && files.length > 0) {
            // Clears the target folder but keeps the configured root directory, then copies in the
            // new tree and removes both the temp folder and the zip.
            FileUtil.deleteFileOrFolderExcluding(unzipFolder, BasicConfig2.getInstance().getRootDir().getAbsolutePath());
            FileUtil.copyFolder(tempFolderName, unzipFolder);

            FileUtil.deleteFileOrFolder(tempFolderName);
            unzipFile.delete();
            AppLogger.info("H5ManagerV3", " unZipFile onComplete files " + files.length);
        }
    }

    /**
     * Installs a previously downloaded zip. The zip info stores computeChecksum(server checksum),
     * so recomputing it from the file's MD5 matches only when the file's MD5 equals the server
     * checksum. A mismatching zip is deleted, while its info file is left in place.
     */
    public final void verifyAndUnzip(String appId) throws IOException, NoSuchAlgorithmException {
        ZipInfo zipInfo = readZipInfo(appId, getDownloadDir().getAbsoluteFile().getAbsolutePath());

        if (zipInfo != null) {
            String fileName = zipInfo.fileName;

            // fileName is the MD5 of the download URL written by downloadAndInstall, so this
            // resolves to the same file.
            File downloadedFile = new File(downloadDir, fileName + ".zip");
            if (downloadedFile.exists()) {
                String downloadedFileMd5 = MD5Utils.getFileMd5(downloadedFile);
                String actualMd5 = computeChecksum(downloadedFileMd5);
                if (actualMd5.equals(zipInfo.checkSumStr)) {
                    unzipFile(downloadedFile.getAbsolutePath(), htmlDir + "");
                    PrefsStore.getInstance().saveCodeVersion(zipInfo.versionCode);
                } else {
                    FileUtil.deleteFile(downloadedFile.getAbsolutePath());
                }
            }

        }
    }

    /**
     * 加载服务端md5文件列表
     */
    public final void loadFileMd5List(final LoadCallback callback) {
        // The request carries the local version; version 0 means no bundle exists anywhere, so no
        // request is made and success is reported without touching md5List.
        int htmlVersion = readCurrentHtmlVersion();
        if(htmlVersion > 0 ){
            CommonParam param = new CommonParam();
            param.putParam("appId", appId);
            param.putParam("versionCode", htmlVersion);
            HttpManager.instance().getApi(NowBookApi.class).getFileMd5List(ApiUrls.fileMd5ListUrl + param.getStrParamWithGeneralFormatNormal())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpResult<FileMd5ListRes>() {
                        @Override
                        public void onResponse(FileMd5ListRes res) {
                            // An empty list counts as failure, so LocalMd5CheckCallback switches
                            // to online mode.
                            if(res == null || !res.isSuccess() || res.data == null || res.data.list == null || res.data.list.size() <= 0){
                                callback.onFail("加載文件MD5列表失敗");
                                return;
                            }
                            setMd5List(res.data.list);
                            callback.onSuccess("加載成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            callback.onFail("加載文件MD5列表失敗");
                        }
                    });
        }else{
            callback.onSuccess("");
        }
    }

    /**
     * 加载服务端版本信息，包括版本号等
     */
    public final void loadLatestHtmlVersion(final LoadCallback callback) {
        // Sends the local version; both a malformed response and a network error reach the
        // callback as onFail, which VersionCheckCallback treats as "use local".
        CommonParam param = new CommonParam();
        param.putParam("appId", "supnr");
        param.putParam("htmlVersion", readCurrentHtmlVersion());

        HttpManager.instance().getApi(NowBookApi.class).getLatestHtmlVersion(ApiUrls.latestHtmlVersionUrl + param.getStrParamWithGeneralFormatNormal())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<HtmlVersionInfoRes>() {
                    @Override
                    public void onResponse(HtmlVersionInfoRes res) {
                        if (res == null || !res.isSuccess() || res.data == null) {
                            callback.onFail("服务端返回错误");
                            return;
                        }
                        callback.onSuccess(res.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        AppLogger.info("H5ManagerV3", "loadH5VersionInfo e : " + e);
                        callback.onFail("服务端返回错误");
                    }
                });
    }

    public final void loadHtml(final LoadCallback callback) {
        loadByMode(callback);

    }

    /**
     * Returns null when downloadDir holds no <appId>_zipInfo.txt, which means no download is
     * pending.
     */
    public final ZipInfo readZipInfo(String appId, String zipInfoRootDir) throws IOException {
        File zipInfoFile = new File(zipInfoRootDir, appId + "_zipInfo.txt");
        ZipInfo zipInfo;
        if (zipInfoFile.exists()) {
            String content = FileUtil.readFileToString(zipInfoFile);
            Gson gson = new Gson();
            zipInfo = gson.fromJson(content, ZipInfo.class);
            return zipInfo;
        } else {
            return null;
        }
    }

    /**
     * Records where the downloaded zip is and what it must hash to; only fileName, checkSumStr and
     * versionCode are filled in.
     */
    public final void writeZipInfo(String appId, String zipInfoRootDir, String fileName, String checkSum, int versionCode) throws IOException, NoSuchAlgorithmException {
        ZipInfo zipInfo = new ZipInfo();
        zipInfo.fileName = fileName;
        zipInfo.checkSumStr = computeChecksum(checkSum);
        zipInfo.versionCode = versionCode;

        Gson gson = new Gson();
        String json = gson.toJson(zipInfo);
        File zipInfoFile = new File(zipInfoRootDir, appId + "_zipInfo.txt");

        // Opened with append set to false, so each download replaces the previous record.
        FileOutputStream os = new FileOutputStream(zipInfoFile, false);
        BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os));
        br.write(json);
        br.close();
    }

    /**
     * 校验值加盐后取MD5
     */
    public final String computeChecksum(String checksum) throws NoSuchAlgorithmException {
        checksum += "|CHECKSUM_SALT_PLACEHOLDER";
        return MessageDigestUtil.md5(checksum);
    }

    /**
     * The whole version entity travels to DownloadService as the "htmlVersionInfoEntity" extra.
     */
    public final void startDownloadService(Context context, HtmlVersionInfoEntity entity) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("htmlVersionInfoEntity", entity);
        context.startService(intent);
    }

    public final void downloadAndInstall(final HtmlVersionInfoEntity htmlVersionInfoEntity, final LoadCallback callback) {
        String downUrl = htmlVersionInfoEntity.downUrl;
        try {
            // Naming the zip by the MD5 of its URL gives each version its own file name and lets
            // the zip info point back to that file.
            final String urlHash = MessageDigestUtil.md5(downUrl);

            if (!downloadDir.exists()) {
                if (!downloadDir.mkdirs()) {
                    AppLogger.error("H5ManagerV3", "Can't create log dir " + downloadDir);
                    callback.onFail("Can't create log dir");
                    return;
                }
            }
            final File zipFile = new File(downloadDir, urlHash + ".zip");

            downloadZip(downUrl, zipFile.getAbsolutePath(), new LoadCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        // The zip info is written only after a complete download; if writing it
                        // throws, the caller gets onFail(null).
                        writeZipInfo(appId, getDownloadDir().getAbsolutePath(), urlHash, htmlVersionInfoEntity.checksum, htmlVersionInfoEntity.versionCode);
                        callback.onSuccess(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(null);
                    }
                }

                @Override
                public void onFail(String error) {
                    // A failed download removes any partial file so that verifyAndUnzip never sees
                    // it.
                    if (zipFile.exists()) {
                        FileUtil.deleteFile(zipFile.getAbsolutePath());
                    }
                    callback.onFail(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("H5ManagerV3", "handleH5VersionDownload  Exception :" + e);
            callback.onFail(e.getMessage());
        }
    }

    /**
     * Success is signalled from onComplete with the target path, not from onResponse; errors
     * report a null message.
     */
    public final void downloadZip(String downloadUrl, final String zipPath, final LoadCallback callback) {
        HttpManager.instance().download(downloadUrl,
                zipPath, new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                    }
                }, new HttpResult<String>() {
                    @Override
                    public void onResponse(String object) {

                    }

                    @Override
                    public void onComplete() {
                        AppLogger.info("H5ManagerV3", "doDownloadH5Zip onComplete");
                        super.onComplete();
                        callback.onSuccess(zipPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.info("H5ManagerV3", "doDownloadH5Zip onError" + e.toString());
                        callback.onFail(null);
                    }
                });
    }

    /**
     * 判断本地的文件与服务端的文件是否一致
     */
    public boolean checkLocalFilesMatch() {
        // With no server list to compare against, the check fails and the html directory is
        // cleared.
        if(md5List == null || md5List.size() < 1){
            return false;
        }
        ArrayList<String> allFiles = new ArrayList<>();
        Map<String, String> fileMd5Map = new HashMap<>();
        collectFiles(htmlDir.getAbsolutePath(), allFiles);
        if (allFiles.size() > 0) {
            for (String file : allFiles) {
                // Keys are relative paths, for example "<htmlDir>/js/app.js" becomes "js/app.js",
                // and these must match the server's file field.
                String relFilePath = file.replace(htmlDir.getAbsolutePath() + File.separator, "");
                String localMd5 = MD5Utils.getFileMd5ByPath(file);
                fileMd5Map.put(relFilePath, localMd5);
            }
        }
        boolean flag = true;
        try {
            // Only files named by the server are checked, so extra local files never cause a
            // mismatch; any missing file or differing hash does.
            for (FileMd5Entity fileMd5Entity : md5List) {
                String localMd5 = fileMd5Map.get(fileMd5Entity.file);
                String serverMd5 = fileMd5Entity.md5;
                if(localMd5 == null || serverMd5 == null || !localMd5.equals(serverMd5)){
                    flag = false;
                    break;
                }
            }
        }catch (Exception e){
            flag = false;
        }
        if(!flag){
            // Wiping htmlDir makes the next init copy the assets bundle again, because config.json
            // is then missing.
            clearHtmlDir();
        }
        return flag;
    }

    /**
     * Local mode reads the config synchronously from htmlDir, while online mode fetches it from
     * h5BaseUrl; DataManager receives the matching base as its token.
     */
    public final void loadByMode(LoadCallback callback) {
        if (useLocalHtml) {
            loadBottomConfigFromHtmlDir(callback);
            DataManager.getInstance().setToken(htmlDir.getAbsolutePath());
        } else {
            loadBottomConfigOnline(callback);
            DataManager.getInstance().setToken(h5BaseUrl);
        }

    }

    public final void clearHtmlDir() {
        FileUtil.deleteFileOrFolder(htmlDir.getAbsolutePath());
    }

    /**
     * Runs only when htmlDir lacks config.json, and saves the copied bundle's version as the code
     * version.
     */
    public final void copyAssetsIfMissing(Context context) {
        File file = new File(htmlDir + File.separator + "config.json");
        if (!file.exists()) {
            AppLogger.info("H5ManagerV3", "start copy file :" + htmlDir.getAbsolutePath());
            FileUtil.copyAssetsSilently(context, "local_bundle", htmlDir.getAbsolutePath());
            PrefsStore.getInstance().saveCodeVersion(readCurrentHtmlVersion());
        }
    }

    /**
     * A missing file or any exception falls back to the assets copy; the success payload is the
     * current useLocalHtml.
     */
    public final void loadBottomConfigFromHtmlDir(LoadCallback callback) {
        try {
            File configFile = new File(htmlDir, "config.json");
            if (configFile.exists()) {
                String config = FileUtil.readFileToString(configFile);
                BottomInfo bottomInfo = JsonParser.fromJson(config, BottomInfo.class);
                DataManager.getInstance().setBottomInfo(bottomInfo);
                callback.onSuccess(useLocalHtml);
            } else {
                loadBottomConfigLocal(callback);
            }
        } catch (Exception e) {
            loadBottomConfigLocal(callback);
        }
    }

    /**
     * Reads the config bundled under assets; if that throws, the exception is only printed and the
     * callback is never invoked.
     */
    public final void loadBottomConfigLocal(final LoadCallback callback) {
        String jsonPath = "local_bundle" + File.separator + "config.json";
        try {
            String config = FileUtil.readAssetText(context, jsonPath);
            BottomInfo bottomInfo = JsonParser.fromJson(config, BottomInfo.class);
            DataManager.getInstance().setBottomInfo(bottomInfo);

            callback.onSuccess(useLocalHtml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches h5BaseUrl/config.json and falls back to the assets copy on any network error.
     */
    public final void loadBottomConfigOnline(final LoadCallback callback) {
        CommonParam param = new CommonParam();
        param.putParam("appId", "supnr");

        HttpManager.instance().getApi(NowBookApi.class).getConfigJson(h5BaseUrl + File.separator + "config.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<BottomInfo>() {
                    @Override
                    public void onResponse(BottomInfo bottomInfo) {
                        DataManager.getInstance().setBottomInfo(bottomInfo);
                        callback.onSuccess(isUseLocalHtml());
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadBottomConfigLocal(callback);
                    }
                });
    }

    /**
     * Serialized as JSON to <appId>_zipInfo.txt in downloadDir by writeZipInfo and read back by
     * readZipInfo.
     */
    public static class ZipInfo implements Serializable {
        public String appId;
        public String fileName;
        public String checkSumStr;
        public int versionCode;
    }
}
