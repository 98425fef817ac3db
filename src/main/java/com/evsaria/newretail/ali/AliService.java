/*
 * Runs a one-at-a-time download queue for book archives. Each queued item first gets an object key
 * and temporary STS credentials from a prepare request. It is then fetched from OSS into a zip in
 * the download directory, unzipped under a per-user directory, and given a local cover image.
 * Finally it is stored as a completed record in PrefsStore. A single Handler runnable drives the
 * queue: it works on the head item, and each outcome posts the runnable again, at once after
 * success or 30 s after the failure paths shown. Live status per item sits in downloadCache and is
 * pushed to one ProgressListener. The pending queue is mirrored as JSON so checkDownloadQueue can
 * restore it.
 */
package com.evsaria.newretail.ali;

import app.config.BasicConfig2;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.FileLogger;
import app.util2.FileUtil;
import app.util2.JsonParser;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.blankj.utilcode.util.StringUtils;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AliService {

    /**
     * Prefs key holding a JSON array of completed AliSelfBean records, rewritten as a whole by
     * saveLocalCompleteBooks.
     */
    public static final String KEY_LOCAL_COMPLETE_BOOKS = "key_local_complete_books";
    /**
     * Prefs key holding a JSON snapshot of the pending queue, written by refreshLocalDownloadQueue
     * and read back by checkDownloadQueue; set to null when the queue empties.
     */
    public static final String KEY_LOCAL_DOWNLOAD_QUEUE = "key_local_download_queue";
    private static final String TAG = "AliService";
    /**
     * Rebuilt for each item by setOssEndPoint with that item's STS credentials; download uses
     * whichever client was built last.
     */
    private OSS                                   oss;
    /**
     * Pending items in FIFO order. The head stays in the queue while it is worked on. It leaves
     * only on success, on the prepare or OSS error callbacks, or when the attempt cap is hit.
     * Duplicates are detected with contains.
     */
    private ConcurrentLinkedQueue<AliDownloadParam> downloadQueue = new ConcurrentLinkedQueue<AliDownloadParam>();
    /**
     * Handle of the latest OSS get, used by cancelTask and waitUntilFinished.
     */
    private OSSAsyncTask                          task;
    /**
     * Set when prepareDownload starts a request and cleared by outcome paths or an empty-queue
     * run; addToDownloadQueue posts a run only while it is false.
     */
    private boolean                               isRunning       = false;
    /**
     * Single listener, notified on every status change and at most once per 2 s per item while
     * bytes arrive.
     */
    private ProgressListener                      mProgressListener;
    /**
     * Live per-item state keyed "userId_bookKey"; the setters below ignore keys that are not
     * present, so only items added through addToCache receive updates.
     */
    private Map<String, AliSelfBean>              downloadCache   = new HashMap<String, AliSelfBean>();
    /**
     * Counts prepare attempts across all items. It is reset after a successful unzip, when the
     * attempt limit drops an item, and in release().
     */
    private int            requestTimes = 0;
    /**
     * Once requestTimes reaches this, the current head is dropped with a token-fail status.
     */
    private static final int MAX_COUNT     = 30;
    /**
     * Bound to the looper of the thread that constructs the service; every queue run is posted
     * here, so runs never overlap each other.
     */
    private Handler  safeDispatchHandler = new Handler();

    /**
     * Does nothing; the context used for network checks and the OSS client comes from BasicConfig2
     * instead.
     */
    public void init(Context context) {
    }

    /**
     * Queues a param only if it is not already queued, and gives it a fresh cache entry with
     * waiting status. The prefs copy is rewritten unless isFirst is true, which the restore path
     * passes because prefs is its source. A duplicate still reaches the start check below.
     */
    public void addToDownloadQueue(AliDownloadParam downloadParam, boolean isFirst) {
        AppLogger.info(TAG, "addToDownloadQueue: " + downloadParam.bookKey + ", " + downloadParam.webAppId + ", " + downloadParam.userId);
        if (downloadQueue != null) {
            if (!downloadQueue.contains(downloadParam)) {
                downloadQueue.offer(downloadParam);
                addToCache(downloadParam);
                setDownLoadStatus(downloadParam.userId, downloadParam.bookKey, AliStatus.EpubStateWaiting);
            }
            if (!isFirst) {
                refreshLocalDownloadQueue();
            }

        }

        // Removing any pending delayed retry before posting a zero-delay run means an idle queue
        // that is waiting out a 30 s retry resumes at once, with no second run left behind.
        if (!isRunning()) {
            safeDispatchHandler.removeCallbacks(downloadRunnable);
            startDownloadTask(0);
        }

    }

    /**
     * Works only on the head item. peek is used instead of poll so the item stays queued, and
     * persisted, until its outcome is known. An empty queue clears isRunning and ends the chain.
     */
    protected Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            if (downloadQueue != null && !downloadQueue.isEmpty()) {
                AliDownloadParam downloadInfo = downloadQueue.peek();
                prepareDownload(downloadInfo);
            } else {
                // Nothing left to run, so the next addToDownloadQueue starts the queue again.
                setRunning(false);
            }
        }
    };

    /**
     * Asks the server, through NowBookApi, for the object key and STS credentials of one item,
     * then hands them to download. The network check and the attempt cap come first.
     */
    public void prepareDownload(final AliDownloadParam downloadParam) {
        AppLogger.info(TAG, "prepareDownload");

        if (downloadParam == null) {
            return;
        }

        // With no network the head is marked token-fail and retried in 30 s; requestTimes is not
        // raised here, so offline waits do not use up the cap.
        if (!NetworkUtils.isNetworkConnected(BasicConfig2.getInstance().getContext())) {
            AppLogger.info(TAG, "网络不可用");
            setDownLoadStatus(downloadParam.userId, downloadParam.bookKey, AliStatus.EpubStateGETTokenFail);
            startDownloadTask(30000);
            return;
        }

        // requestTimes counts across items and is reset only on a successful unzip, here, and in
        // release. Example: if 30 prepares in a row end without a finished unzip, the next run
        // removes whichever item is at the head, resets the counter to 0 and moves on after 30 s.
        if (requestTimes >= MAX_COUNT) {
            AppLogger.info(TAG, "超过最大下载次数");
            setDownLoadStatus(downloadParam.userId, downloadParam.bookKey, AliStatus.EpubStateGETTokenFail);
            if (downloadQueue != null) {
                downloadQueue.remove(downloadParam);
            }
            resetRequestTimes();
            startDownloadTask(30000);
            return;
        }

        // Counted before the request, so every attempt counts toward MAX_COUNT whatever its
        // outcome.
        requestTimes += 1;

        // Set before the async call so an addToDownloadQueue arriving during the request does not
        // post a second run.
        setRunning(true);
        setDownLoadStatus(downloadParam.userId, downloadParam.bookKey, AliStatus.EpubStateGETToken);
        AppLogger.debug(TAG, "url : " + downloadParam.url);
        HttpManager.instance().getApi(NowBookApi.class)
                .prepareDownload(downloadParam.url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new HttpResult<AliDownloadBean>() {

                    @Override
                    public void onResponse(AliDownloadBean prepareDownloadRes) {
                        // A null body retries the same head in 30 s without changing its status.
                        if (prepareDownloadRes == null) {
                            setRunning(false);
                            startDownloadTask(30000);
                            return;
                        }

                        AppLogger.info(TAG, "prepareDownloadRes : " + prepareDownloadRes.toString());
                        // On success a new bean is built, copying display fields from the param
                        // and credentials from the response. This bean, not the cache entry, later
                        // becomes the completed record.
                        if (prepareDownloadRes.isSuccess()) {
                            AliSelfBean aliSelfBean = new AliSelfBean();
                            aliSelfBean.bookKey = downloadParam.bookKey;
                            aliSelfBean.url = downloadParam.url;
                            aliSelfBean.image = downloadParam.image;
                            aliSelfBean.title = downloadParam.title;
                            aliSelfBean.userId = downloadParam.userId;
                            aliSelfBean.sts = prepareDownloadRes.sts;
                            aliSelfBean.ossKey = prepareDownloadRes.ossKey;
                            aliSelfBean.secret = prepareDownloadRes.secret;
                            download(aliSelfBean, downloadParam);

                        } else {
                            // A non-success answer leaves the head queued, so it is retried after
                            // 30 s and each retry counts toward MAX_COUNT.
                            startDownloadTask(30000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike a non-success answer, a transport error removes the item from the
                        // queue and from the persisted copy, so it is neither retried nor
                        // restored.
                        super.onError(e);

                        setRunning(false);
                        startDownloadTask(30000);
                        AppLogger.info(TAG, "preparaDownload e : " + e);
                        e.printStackTrace();
                        setDownLoadStatus(downloadParam.userId, downloadParam.bookKey, AliStatus.EpubStateGETTokenFail);
                        if (downloadQueue != null) {
                            downloadQueue.remove(downloadParam);
                            refreshLocalDownloadQueue();
                            AppLogger.info(TAG, "prepareDownload onError " + e);
                        }
                    }
                });

    }

    /**
     * Builds a fresh OSS client from the bean's STS and fetches ossKey from AliConfig.BUCKET_NAME
     * asynchronously. On success the whole object is buffered in memory and written to the
     * title-named zip. An extraction root is then chosen and unZipBookFile runs on the OSS
     * callback thread.
     */
    public void download(final AliSelfBean aliSelfBean, final AliDownloadParam downloadParam) {
        setOssEndPoint(aliSelfBean);

        GetObjectRequest get = new GetObjectRequest(AliConfig.BUCKET_NAME, aliSelfBean.ossKey);
        setDownLoadStatus(aliSelfBean.userId, aliSelfBean.bookKey, AliStatus.EpubStateDownloadStart);
        setDownLoadStartTime(aliSelfBean.userId, aliSelfBean.bookKey, System.currentTimeMillis());
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // Stores the fraction done, e.g. 512 of 2048 bytes stores 0.25. Double division by
                // a totalSize of 0 yields NaN or Infinity rather than throwing.
                setDownLoadProgress(aliSelfBean.userId, aliSelfBean.bookKey, (double) currentSize / totalSize);
                if (mProgressListener != null) {
                    long now = System.currentTimeMillis();
                    // Progress is stored on every callback; only the listener call is throttled to
                    // one per 2000 ms per bean.
                    if (now - aliSelfBean.timestamp > 2000) {
                        aliSelfBean.timestamp = now;
                        mProgressListener.onCallback();
                    }
                }

            }
        });
        final long startTime = System.currentTimeMillis();
        task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                FileLogger.debug(TAG, "download onSuccess time " + (System.currentTimeMillis() - startTime));
                // The length comes from the response metadata and is stored before the body is
                // read.
                long size = result.getContentLength();
                setDownLoadSize(aliSelfBean.userId, aliSelfBean.bookKey, size);
                File file = initDownloadFile(aliSelfBean);
                // Null means the title resolved outside the download directory. The item is marked
                // as a download error but stays at the head, so it is retried in 30 s.
                if (file == null) {
                    setDownLoadStatus(aliSelfBean.userId, aliSelfBean.bookKey, AliStatus.EpubStateDownloadError);
                    setRunning(false);
                    startDownloadTask(30000);
                    return;
                }
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                // The whole archive is read into memory before anything is written, so peak memory
                // grows with the archive size.
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                try {
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    byte[] fileData = arrayOutputStream.toByteArray();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(fileData);
                    setDownLoadEndTime(aliSelfBean.userId, aliSelfBean.bookKey, System.currentTimeMillis());
                    fileOutputStream.close();

                    setDownLoadStatus(aliSelfBean.userId, aliSelfBean.bookKey, AliStatus.EpubStateDownloadSuccess);
                    FileLogger.debug(TAG, "download onSuccess endTime " + (System.currentTimeMillis() - startTime));
                    String rootDir;
                    // Example: an empty webAppId or "homeApp" extracts under the root dir. A
                    // webAppId of "abc" extracts under runtime log dir/abc/epub.
                    if (isPatch(downloadParam.webAppId)) {
                        rootDir = BasicConfig2.getInstance().getRuntimeLogDir().getAbsolutePath() + File.separator + downloadParam.webAppId + File.separator + "epub";
                    } else {
                        rootDir = BasicConfig2.getInstance().getRootDir().getAbsolutePath();
                    }
                    // userId is joined into the path as given, and the containment check then
                    // throws for values such as "../x"; the catch below turns that into a download
                    // error.
                    String saveDir = rootDir + File.separator + aliSelfBean.userId;
                    if (!isInsideDir(new File(rootDir), new File(saveDir))) {
                        throw new IOException("Invalid save dir " + saveDir);
                    }
                    unZipBookFile(file, saveDir, aliSelfBean, downloadParam);
                } catch (Exception e) {
                    AppLogger.error(TAG, "IOException e" + e);
                    setDownLoadStatus(aliSelfBean.userId, aliSelfBean.bookKey, AliStatus.EpubStateDownloadError);
                    setRunning(false);
                    startDownloadTask(30 * 1000);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            AppLogger.error(TAG, "IOException inputStream e" + e);
                        }
                    }
                    try {
                        arrayOutputStream.close();
                    } catch (IOException e) {
                        AppLogger.error(TAG, "IOException arrayOutputStream e" + e);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                setRunning(false);
                startDownloadTask(30000);
                setDownLoadStatus(aliSelfBean.userId, aliSelfBean.bookKey, AliStatus.EpubStateDownloadError);
                if (downloadQueue != null) {
                    downloadQueue.remove(downloadParam);
                    refreshLocalDownloadQueue();
                    AppLogger.info(TAG, "download onFailure " + clientExcepion);
                }
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    FileLogger.error("ErrorCode", serviceException.getErrorCode());
                    FileLogger.error("RequestId", serviceException.getRequestId());
                    FileLogger.error("HostId", serviceException.getHostId());
                    FileLogger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * True for any non-empty id other than "homeApp".
     */
    private boolean isPatch(String webAppId) {
        return !TextUtils.isEmpty(webAppId) && !webAppId.equals("homeApp");
    }

    /**
     * Compares canonical paths, so ".", ".." and symlinks are resolved first. The separator suffix
     * stops "/data/books2" from counting as inside "/data/books". An identical path counts as
     * inside, and a canonicalization failure returns false.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the title to "<title>.zip" in the download directory and returns null when that
     * resolves outside it. The file itself is not created here; the FileOutputStream in download
     * creates or truncates it.
     */
    private File initDownloadFile(AliSelfBean aliSelfBean) {
        File file = null;

        try {
            String fileName = aliSelfBean.title + ".zip";

            file = new File(BasicConfig2.getInstance().getDownloadDir(), fileName);
            // The "." child canonicalizes to the directory itself; a title like "a/../../x"
            // resolves above it and is rejected.
            if (!isInsideDir(new File(BasicConfig2.getInstance().getDownloadDir(), "."), file)) {
                AppLogger.error(TAG, "Invalid download file " + fileName);
                return null;
            }
            AppLogger.debug(TAG, "file : " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Runs synchronously on the OSS callback thread. It fetches the cover, ensures saveDir/bookKey
     * exists, unzips and records completion. It then drops the head, resets the attempt counter,
     * rewrites the persisted queue and posts the next run at once.
     */
    private void unZipBookFile(final File downloadFile, final String saveDir, final AliSelfBean aliSelfBean, final AliDownloadParam downloadParam) {
        String bookKey = aliSelfBean.bookKey;
        setDownLoadStatus(aliSelfBean.userId, bookKey, AliStatus.EpubStateUnZip);

        try {
            // The cover is fetched before extraction; its failures fall back to the original value
            // and do not fail the item.
            String localImage = downloadImage(downloadParam, saveDir);

            String unzipFileDir = saveDir + File.separator + bookKey;
            AppLogger.info(TAG, "unZipBookFile files -->" + unzipFileDir);

            File destDir = new File(unzipFileDir);
            // A bookKey such as "../other" resolves outside saveDir and throws, which the outer
            // catch reports as an unzip error.
            if (!isInsideDir(new File(saveDir), destDir)) {
                throw new IOException("Invalid unzip dir " + unzipFileDir);
            }
            try {
                // A false from mkdirs returns early with a 30 s retry; an exception from the check
                // only logs, and extraction is still attempted.
                if (!destDir.exists()) {
                    if (!destDir.mkdirs()) {
                        AppLogger.error(TAG, "Can't create log dir " + destDir);
                        setDownLoadStatus(aliSelfBean.userId, bookKey, AliStatus.EpubStateUnZipError);
                        setRunning(false);
                        startDownloadTask(30 * 1000);
                        return;
                    }
                }
            } catch (Exception e) {
                setDownLoadStatus(aliSelfBean.userId, bookKey, AliStatus.EpubStateUnZipError);
                AppLogger.error(TAG, "Set log dir error" + e);
            }
            long start = System.currentTimeMillis();
            FileUtil.unzipFile(downloadFile.getAbsolutePath(), unzipFileDir);

            long decTime = System.currentTimeMillis() - start;
            AppLogger.info(TAG, "unZipBookFile unZipFile onComplete files cost time : " + decTime);

            // The bean is completed before saveLocalCompleteBook, which replaces any stored record
            // with the same userId and bookKey.
            setDownLoadStatus(aliSelfBean.userId, bookKey, AliStatus.EpubStateComplete);
            // Milliseconds become fractional seconds, e.g. 12345 ms is stored as 12.345.
            aliSelfBean.endTime = System.currentTimeMillis() / 1000.00;
            aliSelfBean.path = saveDir + File.separator + bookKey;
            aliSelfBean.progress = 1.00;
            aliSelfBean.status = AliStatus.EpubStateComplete;
            aliSelfBean.image = localImage;
            saveLocalCompleteBook(aliSelfBean);
            if (downloadQueue != null) {
                // downloadParam is the object prepareDownload received from the runnable's peek,
                // so this removes the current head.
                boolean removed = downloadQueue.remove(downloadParam);
                AppLogger.info(TAG, "removeResult " + removed);
            }
            // Resetting only here on success keeps one item's earlier attempts from counting
            // against the next.
            resetRequestTimes();
            refreshLocalDownloadQueue();
            setRunning(false);
            // Zero delay: the next head starts right after a success.
            startDownloadTask(0);

            // Measured from the unzip start, so it also includes the record save and prefs write.
            long cost = System.currentTimeMillis() - start;
            AppLogger.info(TAG, "done cost time----> " + cost);
        } catch (Exception e) {
            setDownLoadStatus(aliSelfBean.userId, bookKey, AliStatus.EpubStateUnZipError);
            AppLogger.error(TAG, "unZipBookFile  IOException files e " + e);
            setRunning(false);
            startDownloadTask(30 * 1000);
        }
    }

    private String downloadImage(AliDownloadParam downloadParam, String saveDir) {
        String coverImage = downloadParam.image;

        if (StringUtils.isEmpty(coverImage)) {
            return coverImage;
        }

        if (coverImage.startsWith("file://")) {
            return coverImage;
        }

        // The file name runs from after the last '/' to the first '?', or to the end when there is
        // no '?'; with no '/', the start index becomes 0.
        int start = coverImage.lastIndexOf("/") + 1;
        int end = coverImage.indexOf("?");
        end = end == -1 ? coverImage.length() : end;
        String fileName = coverImage.substring(start, end);
        File saveFile = new File(saveDir, fileName);
        // A name that resolves outside saveDir is not fetched, and the remote value is kept.
        if (!isInsideDir(new File(saveDir), saveFile)) {
            AppLogger.debug(TAG, "downloadImage error : " + coverImage);
            return coverImage;
        }
        try {
            AppLogger.info(TAG, "start download " + coverImage);
            URL url = new URL(coverImage);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(15 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Only a 200 response is written to disk.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                arrayOutputStream.close();
                inputStream.close();
                byte[] data = arrayOutputStream.toByteArray();
                // The user's directory may not exist yet when this is the first book for that
                // user.
                saveFile.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                fileOutputStream.write(data);
                fileOutputStream.close();
            }
            AppLogger.info(TAG, "start download success");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug(TAG, "downloadImage error : " + coverImage);
            return coverImage;

        }
        return "file://" + saveFile.getAbsolutePath();
    }

    /**
     * Cancels only the OSS get; the queue, the cache and posted runs are left as they are.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Blocks the calling thread until the current OSS get finishes.
     */
    public void waitUntilFinished() {
        if (task != null) {
            task.waitUntilFinished();
        }
    }

    /**
     * Replaces the oss field with a client built from this item's STS triple. Settings: 15 s
     * connect and socket timeouts, up to 5 concurrent requests and 2 retries. The endpoint is
     * whatever ApiUrls.onBase returns for the host string.
     */
    public void setOssEndPoint(final AliSelfBean aliSelfBean) {

        // 创建 OSSClient 实例
        String endPoint = ApiUrls.onBase("oss-cn-hongkong.aliyuncs.com");

        ClientConfiguration config = new ClientConfiguration();
        config.setConnectionTimeout(15 * 1000);
        config.setSocketTimeout(15 * 1000);
        config.setMaxConcurrentRequest(5);
        config.setMaxErrorRetry(2);
        OSSLog.enableLog();
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(aliSelfBean.sts.accessKeyId, aliSelfBean.sts.accessKeySecret, aliSelfBean.sts.securityToken);
        oss = new OSSClient(BasicConfig2.getInstance().getContext(), endPoint, provider, config);
    }

    private boolean isRunning() {
        return isRunning;
    }

    private void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * Converts milliseconds to fractional seconds before storing.
     */
    public void setDownLoadEndTime(String userId, String bookKey, long currentTimeMillis) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).endTime = currentTimeMillis / 1000.00;
        }

    }

    public void setDownLoadProgress(String userId, String bookKey, double progress) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).progress = progress;
        }
    }

    public void setDownLoadSpeed(String userId, String bookKey, double speed) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).speed = speed;
        }
    }

    public void setDownLoadSize(String userId, String bookKey, long size) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).size = size;
        }
    }

    /**
     * The listener is notified even when the key is not cached, so status changes for unknown
     * items still trigger a refresh.
     */
    public void setDownLoadStatus(String userId, String bookKey, int status) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).status = status;
        }
        AppLogger.info(TAG, "setDownLoadStatus status " + status);
        if (mProgressListener != null) {
            mProgressListener.onCallback();
        }
    }

    public void setDownLoadStartTime(String userId, String bookKey, long currentTimeMillis) {
        String key = userId + "_" + bookKey;
        if (downloadCache != null && downloadCache.containsKey(key)) {
            downloadCache.get(key).startTime = currentTimeMillis / 1000.00;
        }
    }

    public interface ProgressListener {
        void onCallback();
    }

    /**
     * The listener is called right away so it can read the current state; a null argument throws a
     * NullPointerException on that call.
     */
    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
        mProgressListener.onCallback();
    }

    /**
     * Any existing entry for the same user and book is replaced by a new bean from
     * AliSelfBean.parse, so re-adding resets its state.
     */
    private void addToCache(AliDownloadParam downloadParam) {
        if (downloadCache != null && downloadParam != null) {
            String key = downloadParam.userId + "_" + downloadParam.bookKey;
            if (downloadCache.containsKey(key)) {
                downloadCache.remove(key);
            }
            downloadCache.put(key, AliSelfBean.parse(downloadParam));
        }
    }

    /**
     * Each call posts another run; only addToDownloadQueue removes pending runs before posting.
     */
    public void startDownloadTask(long delay) {
        safeDispatchHandler.postDelayed(downloadRunnable, delay);
    }

    //////////////////////// Local Task Begin ////////////////////////

    private void refreshLocalDownloadQueue() {
        // Snapshots the queue in order to JSON; an empty queue stores null so getLocalDownloadList
        // later returns null.
        if (!downloadQueue.isEmpty()) {
            Iterator<AliDownloadParam> iterator = downloadQueue.iterator();
            List<AliDownloadParam> list = new ArrayList<AliDownloadParam>();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
            String json = JsonParser.toJson(list);
            PrefsStore.getInstance().putString(KEY_LOCAL_DOWNLOAD_QUEUE, json);
        } else {
            PrefsStore.getInstance().putString(KEY_LOCAL_DOWNLOAD_QUEUE, null);
        }
    }

    /**
     * Removing before posting keeps at most one restore pending on the handler.
     */
    public void checkDownloadQueue() {
        safeDispatchHandler.removeCallbacks(checkRunnable);
        safeDispatchHandler.post(checkRunnable);
    }

    Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            // Restored entries pass isFirst=true, so prefs is not rewritten while it is being
            // read, and entries already queued are skipped by contains.
            List<AliDownloadParam> aliDownloadParams = getLocalDownloadList();
            if (aliDownloadParams != null && aliDownloadParams.size() > 0) {
                for (AliDownloadParam downloadParam : aliDownloadParams) {
                    addToDownloadQueue(downloadParam, true);
                }
            }
        }
    };

    private void resetRequestTimes() {
        requestTimes = 0;
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse.
     */
    private List<AliDownloadParam> getLocalDownloadList() {
        String jsonStr = PrefsStore.getInstance().getString(KEY_LOCAL_DOWNLOAD_QUEUE);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            List<AliDownloadParam> datas = JsonParser.parseJsonArray(jsonStr, AliDownloadParam.class);
            return datas;
        } catch (Exception e) {
            AppLogger.error(TAG, "getLocalDownloadList  Exception files e " + e);
        }
        return null;
    }

    //////////////////////// Local Task End ////////////////////////

    public void cleanEpubQueue(String userId) {

        // Clears both stored lists and the in-memory state for every user. The current OSS get,
        // isRunning and files on disk are left as they are.
        PrefsStore.getInstance().putString(KEY_LOCAL_DOWNLOAD_QUEUE, null);
        PrefsStore.getInstance().putString(KEY_LOCAL_COMPLETE_BOOKS, null);

        downloadQueue.clear();
        downloadCache.clear();
    }

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
     * instance.
     */
    private static AliService instance;

    public static synchronized AliService getInstance() {
        if (instance == null) {
            instance = new AliService();
        }
        return instance;
    }

    /**
     * Clears memory but keeps the prefs copies, so checkDownloadQueue can still restore. isRunning
     * and posted runs are untouched; the next posted run finds the queue empty and clears
     * isRunning.
     */
    public void release() {
        resetRequestTimes();
        cancelTask();
        if (downloadQueue != null) {
            downloadQueue.clear();
        }
        if (downloadCache != null) {
            downloadCache.clear();
        }
    }

    /**
     * For each key it removes the cache entry, the first matching queued param, the plugin-folder
     * copy, the completed record and the root-dir copy. A null userId is treated as "".
     */
    public void deleteEpub(String userId, List<String> bookKeys) {
        if (userId == null) {
            userId = "";
        }

        if (bookKeys != null && bookKeys.size() > 0) {
            for (String bookKey : bookKeys) {
                String key = userId + "_" + bookKey;
                if (downloadCache.containsKey(key)) {
                    downloadCache.remove(key);
                }

                // The loop stops after the first match, which also rewrites the persisted queue;
                // the queue's iterator tolerates removal during the walk.
                for (AliDownloadParam param : downloadQueue) {
                    String k = param.userId + "_" + param.bookKey;
                    if (k.equals(key)) {
                        downloadQueue.remove(param);
                        refreshLocalDownloadQueue();
                        break;
                    }
                }

                // A web app's book was saved under its plugin folder; its completed record holds that path.
                for (AliSelfBean book : getAllLocalCompleteBooks()) {
                    // Only paths under the runtime log dir are deleted here; root-dir copies are
                    // handled below.
                    if (userId.equals(book.userId) && bookKey.equals(book.bookKey) && book.path != null
                            && isInsideDir(BasicConfig2.getInstance().getRuntimeLogDir(), new File(book.path))) {
                        FileUtil.deleteFileOrFolder(book.path);
                    }
                }
                deleteLocalComplete(userId, bookKey);

                // The path is rebuilt from root, userId and bookKey, and is deleted only if it
                // stays under the root dir.
                String path = BasicConfig2.getInstance().getRootDir() + File.separator + userId + File.separator + bookKey;
                //删除本地资源
                if (isInsideDir(BasicConfig2.getInstance().getRootDir(), new File(path))) {
                    FileUtil.deleteFileOrFolder(path);
                }
            }
        }
    }

    /**
     * Drops any stored record with the same bookKey and userId, then appends the new one at the
     * end, so each pair is stored at most once.
     */
    public void saveLocalCompleteBook(AliSelfBean aliSelfBean) {
        List<AliSelfBean> datas = getAllLocalCompleteBooks();
        if (datas == null) {
            datas = new ArrayList<AliSelfBean>();
        }

        Iterator<AliSelfBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            AliSelfBean tb = iterator.next();
            if (aliSelfBean.bookKey.equals(tb.bookKey) && aliSelfBean.userId.equals(tb.userId)) {
                iterator.remove();
            }
        }
        datas.add(aliSelfBean);
        saveLocalCompleteBooks(datas);
    }

    public void saveLocalCompleteBooks(List<AliSelfBean> datas) {
        String jsonStr = JsonParser.toJson(datas);
        PrefsStore.getInstance().putString(KEY_LOCAL_COMPLETE_BOOKS, jsonStr);
    }

    /**
     * Returns null when the cache is empty. With a bookKey the result is a one-element list, whose
     * element is null if the key is absent. Without one it holds all of that user's entries,
     * possibly none.
     */
    public List<AliSelfBean> getDownloadCache(String userId, String bookKey) {

        if (userId == null) {
            userId = "";
        }

        if (downloadCache != null && downloadCache.size() > 0) {
            List<AliSelfBean> datas = new ArrayList<AliSelfBean>();
            if (!TextUtils.isEmpty(bookKey)) {
                String key = userId + "_" + bookKey;
                AliSelfBean data = downloadCache.get(key);
                datas.add(data);
                return datas;
            } else {
                Collection<AliSelfBean> collection = downloadCache.values();
                for (AliSelfBean downloadBean : collection) {
                    if (userId.equals(downloadBean.userId)) {
                        datas.add(downloadBean);
                    }
                }
                return datas;
            }
        } else {
            return null;
        }
    }

    ///// Local Task

    private void deleteLocalComplete(String userId, String bookKey) {
        // getAllLocalCompleteBooks never returns null, so the list is iterated directly.
        List<AliSelfBean> datas = getAllLocalCompleteBooks();

        Iterator<AliSelfBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            AliSelfBean book = iterator.next();
            if (userId.equals(book.userId) && bookKey.equals(book.bookKey)) {
                iterator.remove();
            }
        }
        saveLocalCompleteBooks(datas);
    }

    /**
     * Returns null when nothing is stored, when the user has no records or when parsing fails.
     * With a bookKey the result is a one-element list: the match, or an empty new AliSelfBean when
     * none matches.
     */
    public List<AliSelfBean> getLocalCompleteBooks(String userId, String bookKey) {
        if (userId == null) {
            userId = "";
        }
        String jsonStr = PrefsStore.getInstance().getString(KEY_LOCAL_COMPLETE_BOOKS);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            List<AliSelfBean> datas = JsonParser.parseJsonArray(jsonStr, AliSelfBean.class);
            List<AliSelfBean> subDatas = new ArrayList<AliSelfBean>();
            for (AliSelfBean data : datas) {
                if (userId.equals(data.userId)) {
                    subDatas.add(data);
                }
            }
            if (subDatas.size() > 0) {
                if (!TextUtils.isEmpty(bookKey)) {
                    AliSelfBean aliSelfBeanNew = new AliSelfBean();
                    for (AliSelfBean book : subDatas) {
                        if (book.bookKey.equals(bookKey)) {
                            aliSelfBeanNew = book;
                            break;
                        }
                    }
                    List<AliSelfBean> aliSelfBeans = new ArrayList<AliSelfBean>();
                    aliSelfBeans.add(aliSelfBeanNew);
                    return aliSelfBeans;
                } else {
                    return subDatas;
                }
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "getLocalCompleteBooks Exception e " + e);
        }
        return null;
    }

    /**
     * Never returns null: a missing or unparsable value yields an empty list.
     */
    public List<AliSelfBean> getAllLocalCompleteBooks() {

        String jsonStr = PrefsStore.getInstance().getString(KEY_LOCAL_COMPLETE_BOOKS);
        if (TextUtils.isEmpty(jsonStr)) {
            return new ArrayList<AliSelfBean>();
        }
        try {
            List<AliSelfBean> datas = JsonParser.parseJsonArray(jsonStr, AliSelfBean.class);
            return datas;
        } catch (Exception e) {
            AppLogger.debug(TAG, "getLocalCompleteBooks Exception e " + e);
        }
        return new ArrayList<AliSelfBean>();
    }
}
