/*
 * Keeps a downloadable HTML plugin for each appId up to date under the runtime directory, and
 * makes concurrent initPlugin calls for one appId share a single check. initPlugin registers a
 * flight in PENDING_INITS and arms a timeout. fetchLatestHtmlVersion stores the server answer in
 * versionInfo, and VersionCheckCallback then decides through shouldRefreshPlugin whether to
 * download. handleH5VersionDownload and PluginZipCallback download, verify and install the zip
 * through unZipFile, which stages the contents, carries the user's epub folder across, swaps
 * directories through a backup rename and leaves marked orphan dirs for later recovery. Every path
 * ends in completePluginInit, which notifies all queued listeners once on the main thread.
 */
package com.evsaria.newretail.manager;

import app.config.BasicConfig2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.FileUtil;
import app.util2.JsonParser;
import app.util2.MessageDigestUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.HtmlVersionInfoRes;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.net.CommonParam;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances carry per-call state (listener, activity, versionInfo), while flight bookkeeping is
 * static and shared, so two H5Manager objects initializing the same appId still share one flight.
 */
public class H5Manager {

    /**
     * Overwritten by every initPlugin call, including callers that only join an existing flight;
     * the listener that actually receives onStartForceUpgrade is the one passed into
     * VersionCheckCallback.
     */
    public PluginInitListener listener;
    public Activity activity;

    public boolean loaded = false;
    public String sourceTag = "supnr";
    /**
     * Written by fetchLatestHtmlVersion just before its success callback and read afterwards by
     * VersionCheckCallback and PluginZipCallback through their owner; a later fetch on the same
     * instance replaces it.
     */
    public HtmlVersionInfoEntity versionInfo;

    /** Single-flight control for initPlugin: calls in flight, keyed by appId. */
    public static final Object LOCK = new Object();
    /**
     * Guarded by LOCK; an entry is added only by a leading initPlugin call and removed only in
     * completePluginInit, and only when the stored context is the one being completed.
     */
    public static final Map<String, PluginInitContext> PENDING_INITS = new HashMap<>();
    /** Main-thread handler for listener dispatch and the in-flight timeout. */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Hard ceiling for an in-flight entry: once it passes, pending listeners fire once and the entry is
     * removed from {@link #PENDING_INITS}.
     */
    private static final long INFLIGHT_TIMEOUT_MS = 120_000L;

    /** One in-flight execution shared by all initPlugin() callers targeting the same appId. */
    public static class PluginInitContext {

        /**
         * Guarded by LOCK: initPlugin appends here, and completePluginInit copies and clears the
         * list so each listener is notified at most once.
         */
        public final List<PluginInitListener> listeners = new ArrayList<>();

        /** Catchall timeout, prevents any straggler callback from leaking the entry / stranding listeners. */
        public Runnable timeoutTask;
        /** Set once the flight has been completed; later completions become no-ops. */
        public boolean finished;
        /**
         * Set by {@link #schedulePluginInitTimeout} when the catchall fires. Once true, the in-flight work must NOT start
         * any further download or unzip.
         */
        public volatile boolean aborted;
    }

    /**
     * Arm the hard catchall that fires if the in-flight work never reaches a normal completion. On fire we mark
     * the flight as {@link PluginInitContext#aborted} so no further work is started, then reuse {@link #completePluginInit} for the
     * exactly-once finalization + listener dispatch.
     */
    public static void schedulePluginInitTimeout(final String appId, final PluginInitContext ctx) {
        // Runs on the main looper; the check under LOCK skips flights that already finished or
        // whose map slot now belongs to a newer context for the same appId.
        ctx.timeoutTask = new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (ctx.finished || PENDING_INITS.get(appId) != ctx) {
                        return;
                    }
                }
                AppLogger.info("H5Manager", "initPluginContext inFlightTimeout appId=" + appId + " listeners=" + ctx.listeners.size());
                ctx.aborted = true;  // no further download / unzip work past this point.
                // Reports whatever version is on disk now, so a timeout with an older plugin still
                // installed counts as success; if a normal completion wins the race after the
                // check above, the finished flag inside completePluginInit turns this call into a
                // no-op.
                completePluginInit(appId, ctx, getPluginHtmlVersion(appId));
            }
        };
        // 120_000 ms, so a flight that never reports back is resolved two minutes after the leader
        // armed the timer.
        MAIN_HANDLER.postDelayed(ctx.timeoutTask, INFLIGHT_TIMEOUT_MS);
    }

    /**
     * Creates an empty .keep-epub marker in dir; recoverPreservedEbooks restores only dirs
     * carrying it and cleanupStaleEntries skips them. Errors are logged and swallowed, so callers
     * cannot tell whether the marker was written.
     */
    public static void markKeepEbook(File dir) {
        if (dir == null) {
            return;
        }
        try {
            File keep = new File(dir, ".keep-epub");
            if (!keep.exists()) {
                keep.createNewFile();
            }
        } catch (Throwable e) {
            AppLogger.info("H5Manager", "markKeepEbook failed " + dir + " err=" + e);
        }
    }

    /** skipExisting=true: files already present in dst take precedence over the same name in src. */
    public static boolean mergeDirInto(File src, File dst, boolean skipExisting) {
        boolean allOk = true;
        // A missing or non-directory source means nothing to merge and counts as success.
        if (src == null || !src.exists() || !src.isDirectory()) {
            return allOk;
        }
        // A destination that cannot be created fails before anything is moved.
        if (!dst.exists() && !dst.mkdirs()) {
            AppLogger.info("H5Manager", "mergeDirInto mkdirsFailed dst=" + dst);
            return false;
        }
        // listFiles returns null on an I/O error; this is reported as failure so the caller keeps
        // the source.
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            File target = new File(dst, child.getName());
            if (target.exists()) {
                // The skipped source copy stays in src, which is then non-empty, so the
                // src.delete() below leaves src in place even though allOk remains true.
                if (skipExisting) {
                    AppLogger.info("H5Manager", "mergeDirInto skipExisting " + target);
                    continue;
                }
                // same-named conflict without skipExisting: leave both in place and report failure.
                allOk = false;
                continue;
            }
            // renameTo moves the whole child entry in one step and reports failure by returning
            // false rather than throwing.
            if (!child.renameTo(target)) {
                AppLogger.info("H5Manager", "mergeDirInto moveFailed src=" + child + " dst=" + target);
                allOk = false;
            }
        }
        if (allOk) {
            // Deleting a directory fails silently while anything is left in it, so only a fully
            // emptied src disappears.
            src.delete();
        }
        return allOk;
    }

    /**
     * Atomically-ish move every child of srcDir into dstDir (flat merge, children move as whole entries).
     * On a per-child failure, rollback already-moved children back into srcDir (best effort).
     * <p>
     * SAFETY (no-silent-delete): srcDir is only deleted after EVERY child confirmed moved,
     * so a mid-flight failure can never lose user ebook data. Success = full move; failure
     * = preserve rollback (children placed back in srcDir, srcDir retained).
     */
    public static boolean moveDirInto(File srcDir, File dstDir) {
        if (srcDir == null || !srcDir.exists()) {
            // Nothing to move counts as success, which lets unZipFile call this without checking
            // the source first.
            return true;
        }
        if (!srcDir.isDirectory()) {
            AppLogger.info("H5Manager", "moveDirInto srcNotDir src=" + srcDir);
            return false;
        }
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            AppLogger.info("H5Manager", "moveDirInto mkdirsFailed dst=" + dstDir);
            return false;
        }
        File[] children = srcDir.listFiles();
        if (children == null) {
            AppLogger.info("H5Manager", "moveDirInto listFailed src=" + srcDir);
            return false;
        }
        // Records targets in dstDir so that a later failure can rename each one back into srcDir
        // under its own name.
        java.util.List<File> moved = new java.util.ArrayList<>();
        for (File child : children) {
            if (child == null) {
                continue;
            }
            File target = new File(dstDir, child.getName());
            // Checking exists first means an entry already in dstDir is never replaced. Example:
            // with children a, b and c, where c already exists in dstDir, a and b are moved, c
            // fails, a and b are renamed back and the method returns false with srcDir unchanged.
            if (target.exists() || !child.renameTo(target)) {
                AppLogger.info("H5Manager", "moveDirInto childFailed src=" + child + " dst=" + target);
                // rollback: move back everything already moved
                for (File back : moved) {
                    if (!back.renameTo(new File(srcDir, back.getName()))) {
                        AppLogger.info("H5Manager", "moveDirInto rollbackFailed " + back);
                    }
                }
                return false;
            }
            moved.add(target);
        }
        // all children moved -> source is now empty, safe to remove
        if (!srcDir.delete()) {
            AppLogger.info("H5Manager", "moveDirInto srcNotEmpty src=" + srcDir);
        }
        return true;
    }

    /**
     * Tries a plain rename first; if that fails and dst exists, deletes dst and retries once, so
     * an older file at dst is replaced. If dst is absent, the first failure is final.
     */
    public static boolean renameFile(File src, File dst) {
        if (src.renameTo(dst)) {
            return true;
        }
        if (dst.exists() && FileUtil.deleteFile(dst.getAbsolutePath())) {
            return src.renameTo(dst);
        }
        return false;
    }

    /**
     * Returns the trimmed content of pluginChecksum.txt, or null when the file is missing, empty
     * or unreadable; shouldRefreshPlugin treats null as a plugin with no recorded checksum.
     */
    public static String readPluginChecksumMarker(String pluginPath) {
        try {
            File marker = new File(pluginPath, "pluginChecksum.txt");
            if (!marker.exists()) {
                return null;
            }
            String content = FileUtil.readFileToString(marker);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return content.trim();
        } catch (Throwable t) {
            AppLogger.info("H5Manager", "readPluginChecksumMarker failed: " + t);
            return null;
        }
    }

    /**
     * Returns the integer in pluginVersion.txt, or 0 when the file is missing, empty or not a
     * number, because the Throwable catch also covers the NumberFormatException from parseInt.
     */
    public static int readPluginVersionMarker(String pluginPath) {
        try {
            File marker = new File(pluginPath, "pluginVersion.txt");
            if (!marker.exists()) {
                return 0;
            }
            String content = FileUtil.readFileToString(marker);
            if (TextUtils.isEmpty(content)) {
                return 0;
            }
            return Integer.parseInt(content.trim());
        } catch (Throwable t) {
            AppLogger.info("H5Manager", "readPluginVersionMarker failed: " + t);
            return 0;
        }
    }

    /**
     * Read the htmlVersion from config.json in the given plugin directory.
     * Returns 0 when config.json is missing or cannot be parsed.
     */
    public static int readHtmlVersionFromConfig(String pluginDir) {
        final File configFile = new File(pluginDir, "config.json");
        if (configFile.exists()) {
            try {
                VerInfo verInfo = JsonParser.fromJson(FileUtil.readFileToString(configFile), VerInfo.class);
                // A null parse result falls through to 0, the same as a missing file.
                if (verInfo != null) {
                    return verInfo.htmlVersion;
                }
            } catch (IOException e) {
                // Only read errors are caught here; they also end in the 0 return below.
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Recover ebooks left behind in orphaned staging or backup dirs (marked with .keep-epub) by an
     * interrupted unZipFile, merging them back into the target's epub dir.
     *
     * @param rootDir directory that may host orphan dirs (unzip temp dir for staging prefix, parent of target for backup prefix)
     * @param prefix  orphan directory name prefix to scan ("xxx_" for staging, "xxx.bak." for backup)
     * @param targetDir target plugin dir (= target/epub recovery dest)
     */
    public static void recoverPreservedEbooks(File rootDir, String prefix, File targetDir) {
        if (rootDir == null) {
            return;
        }
        File[] entries = rootDir.listFiles();
        if (entries == null) {
            return;
        }
        // Every matching orphan is merged into this same target/epub, so leftovers of several
        // interrupted runs are folded together in listing order.
        File targetEpub = new File(targetDir, "epub");
        for (File entry : entries) {
            // Example: for plugin dir shop and prefix shop_, a staging dir named
            // shop_1700000000000_3fa2b1 matches.
            if (entry == null || !entry.getName().startsWith(prefix)) {
                continue;
            }
            File src = new File(entry, "epub");
            // Orphans without an epub child hold nothing to recover and are left for
            // cleanupStaleEntries.
            if (!src.exists()) {
                continue;
            }
            // only dirs marked by markKeepEbook are recovered
            if (!new File(entry, ".keep-epub").exists()) {
                continue;
            }
            // skipExisting: same-named entries already in the target win
            if (mergeDirInto(src, targetEpub, true)) {
                // On success the whole orphan is deleted, including any source copies skipped
                // because the target already had that name; on failure the orphan and its marker
                // stay so that the next unZipFile tries again.
                AppLogger.info("H5Manager", "recoverPreservedEbook ok " + src + " -> " + targetEpub);
                FileUtil.deleteFileOrFolder(entry.getAbsolutePath());
            } else {
                AppLogger.info("H5Manager", "recoverPreservedEbook failed " + src);
            }
        }
    }

    /**
     * Delete stale sibling entries (staging dirs / .bak. dirs) left behind by interrupted unZip runs.
     * Only touches entries whose name starts with {@code prefix}, are older than {@code maxAgeMs},
     * and are not {@code keepName}.
     */
    public static void cleanupStaleEntries(File rootDir, String prefix, long maxAgeMs, String keepName) {
        if (rootDir == null) {
            return;
        }
        File[] entries = rootDir.listFiles();
        if (entries == null) {
            return;
        }
        // Age is taken from lastModified; with maxAgeMs of one hour, an entry last touched 30
        // minutes ago survives this sweep and is reconsidered on a later run.
        long now = System.currentTimeMillis();
        for (File entry : entries) {
            if (entry == null) {
                continue;
            }
            String name = entry.getName();
            // keepName lets a caller protect one specific entry; every call in this class passes
            // null.
            if (keepName != null && keepName.equals(name)) {
                continue;
            }
            if (!name.startsWith(prefix)) {
                continue;
            }
            if (now - entry.lastModified() < maxAgeMs) {
                continue;
            }
            // entries marked by markKeepEbook still hold user ebooks awaiting recovery; never delete them.
            if (new File(entry, ".keep-epub").exists()) {
                AppLogger.info("H5Manager", "cleanupStaleEntries keep (recoverable epub) " + entry);
                continue;
            }
            AppLogger.info("H5Manager", "cleanupStaleEntries delete " + entry);
            FileUtil.deleteFileOrFolder(entry.getAbsolutePath());
        }
    }

    /** Delete leftover sibling ".tmp" partial downloads left by previously crashed downloads. */
    public static void cleanupStaleTempZips(File logDir) {
        // A null listing is treated as nothing to clean.
        File[] entries = logDir.listFiles();
        if (entries == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File entry : entries) {
            if (entry == null || !entry.isFile() || !entry.getName().endsWith(".tmp")) {
                continue;
            }
            // tmp zips use a unique per-attempt suffix ("<md5>.<ts>.tmp"); a concurrent zip download could own a recent tmp while downloading,
            // so only tmp files older than 10 minutes are removed.
            if (now - entry.lastModified() < 10L * 60L * 1000L) {
                continue;
            }
            AppLogger.info("H5Manager", "cleanupStaleTempZips delete " + entry);
            FileUtil.deleteFile(entry.getAbsolutePath());
        }
    }

    /**
     * Called on the failure paths after staging was created: without an epub child the staging dir
     * is deleted outright; with one it is kept and marked so its ebooks can be merged back by the
     * next unZipFile.
     */
    public static void cleanupStagingDir(File staging) {
        if (staging == null || !staging.exists()) {
            return;
        }
        // staging/epub may contain user ebooks unZipH5 failed to move back — never force-delete them.
        // Keep the staging dir itself so the next recoverPreservedEbooks can merge it back.
        if (new File(staging, "epub").exists()) {
            markKeepEbook(staging);
            AppLogger.info("H5Manager", "unZipH5 keepStagingForEbook staging=" + staging);
            return;
        }
        FileUtil.deleteFileOrFolder(staging.getAbsolutePath());
    }

    /**
     * Overwrites pluginChecksum.txt in the plugin dir with the trimmed checksum, matching the
     * trimmed value readPluginChecksumMarker returns. An empty checksum writes nothing and leaves
     * any earlier marker in place; failures are only logged.
     */
    public static void writePluginChecksumMarker(String appId, String checksum) {
        if (TextUtils.isEmpty(checksum)) {
            return;
        }
        try {
            File pluginDir = new File(BasicConfig2.getInstance().getRuntimeLogDir(), appId);
            if (!pluginDir.exists() && !pluginDir.mkdirs()) {
                AppLogger.info("H5Manager", "writePluginChecksumMarker mkdirs failed: " + pluginDir);
                return;
            }
            File markerFile = new File(pluginDir, "pluginChecksum.txt");
            FileWriter writer = new FileWriter(markerFile, false);
            try {
                writer.write(checksum.trim());
                writer.flush();
            } finally {
                writer.close();
            }
            AppLogger.info("H5Manager", "writePluginChecksumMarker appId=" + appId + " checksum=" + checksum);
        } catch (Throwable t) {
            AppLogger.info("H5Manager", "writePluginChecksumMarker failed appId=" + appId + " err=" + t);
        }
    }

    /**
     * Persist the installed htmlVersion to a marker file in the plugin dir;
     * {@link #getPluginHtmlVersion} prefers this marker over config.json.
     */
    public static void writePluginVersionMarker(String appId, int htmlVersion) {
        // Zero or negative values are skipped because readPluginVersionMarker uses 0 to mean no
        // marker, and getPluginHtmlVersion would then fall back to config.json anyway.
        if (htmlVersion <= 0) {
            return;
        }
        try {
            File pluginDir = new File(BasicConfig2.getInstance().getRuntimeLogDir(), appId);
            if (!pluginDir.exists()) {
                if (!pluginDir.mkdirs()) {
                    AppLogger.info("H5Manager", "writePluginVersionMarker mkdirs failed: " + pluginDir);
                    return;
                }
            }
            File markerFile = new File(pluginDir, "pluginVersion.txt");
            // Opened with append false so the file holds only the latest version number.
            FileWriter writer = new FileWriter(markerFile, false);
            try {
                writer.write(String.valueOf(htmlVersion));
                writer.flush();
            } finally {
                writer.close();
            }
            AppLogger.info("H5Manager", "writePluginVersionMarker appId=" + appId + " version=" + htmlVersion);
        } catch (Throwable t) {
            AppLogger.info("H5Manager", "writePluginVersionMarker failed appId=" + appId + " err=" + t);
        }
    }

    /**
     * Read the active version of installed plugin {@code appId} (htmlVersion of its currently mounted dir).
     * Prefers the explicit marker, falls back to {@code config.json}; returns 0 when neither is available.
     */
    public static int getPluginHtmlVersion(String appId) {
        try {
            String pluginPath = BasicConfig2.getInstance().getRuntimeLogDir() + File.separator + appId;
            // Example: a pluginVersion.txt containing 12 returns 12 without reading config.json;
            // with no marker and a config.json htmlVersion of 10, the result is 10.
            int markerVersion = readPluginVersionMarker(pluginPath);
            if (markerVersion > 0) {
                return markerVersion;
            }
            int configVersion = readHtmlVersionFromConfig(pluginPath);
            // This extra log only records why the result is 0; the returned value is unchanged.
            if (configVersion <= 0) {
                File configFile = new File(pluginPath, "config.json");
                AppLogger.info("H5Manager", "getPluginHtmlVersion appId=" + appId
                        + " version=0 configExists=" + configFile.exists()
                        + " config=" + configFile.getAbsolutePath()
                        + " dirReadable=" + new File(pluginPath).canRead());
            }
            return configVersion;
        } catch (Exception e) {
            AppLogger.info("H5Manager", "getPluginHtmlVersion appId=" + appId + " exception: " + e);
            return 0;
        }
    }

    /** Plugin dir path ({@code <runtimeLogDir>/<appId>}). */
    public static String getPluginDirPath(String appId) {
        // Same path that getPluginHtmlVersion and shouldRefreshPlugin build inline;
        // PluginZipCallback installs the plugin here through unZipFile.
        return BasicConfig2.getInstance().getRuntimeLogDir() + File.separator + appId;
    }

    /**
     * Drain all queued listeners for an in-flight call and dispatch the final outcome exactly once.
     * Safe to call from any guard (normal callback, helper fail, emptyResponse, onError, timeout catchall).
     * The {@link PluginInitContext#finished} flag is the single source of truth — the second caller of any
     * concurrent completion path becomes a no-op so listeners fire <strong>once per flight</strong>.
     */
    public static void completePluginInit(String appId, PluginInitContext context, int localVersion) {
        final List<PluginInitListener> snapshot;
        // The flag, map removal, timer cancellation and listener snapshot all happen under LOCK,
        // so a concurrent initPlugin either joins before the snapshot is taken or starts a fresh
        // flight afterwards.
        synchronized (LOCK) {
            if (context.finished) {
                // Already resolved on a different path (normal callback vs fail vs timeout catchall).
                AppLogger.info("H5Manager", "onPluginInitFinish duplicate appId=" + appId + " localVersion=" + localVersion);
                return;
            }
            context.finished = true;
            // The identity check keeps a late completion of an old context from removing a newer
            // flight for the same appId.
            if (PENDING_INITS.get(appId) == context) {
                PENDING_INITS.remove(appId);
            }
            if (context.timeoutTask != null) {
                // Cancelling the timer means it will not run for a finished flight; if it has
                // already run, removeCallbacks has nothing to remove.
                MAIN_HANDLER.removeCallbacks(context.timeoutTask);
                context.timeoutTask = null;
            }
            // Listeners run on this copy outside the lock, and because the map entry is already
            // gone, a listener that calls initPlugin again starts a new flight instead of joining
            // this finished one.
            snapshot = new ArrayList<>(context.listeners);
            context.listeners.clear();
        }
        AppLogger.info("H5Manager", "onPluginInitFinish localVersion=" + localVersion
                + " -> " + (localVersion > 0 ? "onComplete" : "onFail(加載失敗)")
                + " appId=" + appId + " listeners=" + snapshot.size());
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                for (PluginInitListener flightListener : snapshot) {
                    if (flightListener == null) {
                        continue;
                    }
                    try {
                        // Any positive version counts as success, so a failed upgrade still
                        // reports onComplete while an older plugin remains installed; only 0 leads
                        // to onFail.
                        if (localVersion > 0) {
                            // onComplete carries no payload.
                            flightListener.onComplete(null);
                        } else {
                            flightListener.onFail("load plugin fail!");
                        }
                    } catch (Throwable listenerError) {
                        AppLogger.info("H5Manager", "onPluginInitFinish listener throw appId=" + appId + " err=" + listenerError);
                    }
                }
            }
        };
        // Runs inline when already on the main thread and otherwise posts to MAIN_HANDLER, so
        // listeners are always called on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            MAIN_HANDLER.post(dispatch);
        }
    }

    /**
     * if an initPlugin version fetch is already in flight for {@code appId}, the caller
     * attaches its listener to the shared flight instead of launching another fetch/download.
     * Side effects therefore run exactly once per flight and every caller receives the outcome (exactly once).
     */
    public void initPlugin(Activity activity, String appId, PluginInitListener listener) {
        // These instance fields are updated even for callers that only join an existing flight.
        this.listener = listener;
        this.activity = activity;
        PluginInitContext context;
        boolean isLeader;
        // The first caller for an appId becomes the leader and creates the context; later callers
        // add their listener and return, and receive only the final onComplete or onFail.
        synchronized (LOCK) {
            context = PENDING_INITS.get(appId);
            if (context == null) {
                context = new PluginInitContext();
                PENDING_INITS.put(appId, context);
                isLeader = true;
            } else {
                isLeader = false;
            }
            context.listeners.add(listener);
        }
        if (!isLeader) {
            AppLogger.info("H5Manager", "initPluginContext joinInFlight appId=" + appId + " listeners=" + context.listeners.size());
            return;
        }

        // The timer is armed before any I/O, so even a version request or download that never
        // calls back still resolves the flight.
        schedulePluginInitTimeout(appId, context);
        // This snapshot is the baseline for the version check and the value reported when no
        // refresh is needed.
        int localVersion = getPluginHtmlVersion(appId);
        AppLogger.info("H5Manager", "initPluginContext appId=" + appId
                + " localVersion=" + localVersion
                + " pluginPath=" + getPluginDirPath(appId)
                + " leader=true listeners=" + context.listeners.size());
        // Only the leader's listener goes into VersionCheckCallback, so followers never receive
        // onStartForceUpgrade.
        fetchLatestHtmlVersion(appId, localVersion, new VersionCheckCallback(this, appId, localVersion, listener, context));
    }

    /**
     * Decides from the server answer whether to reinstall; a null info means no refresh.
     * markerLocalVersion is read only for the log line.
     */
    public final boolean shouldRefreshPlugin(String appId, int localVersion, HtmlVersionInfoEntity info) {
        if (info == null) {
            return false;
        }
        String pluginPath = BasicConfig2.getInstance().getRuntimeLogDir() + File.separator + appId;
        int markerLocalVersion = readPluginVersionMarker(pluginPath);
        String localChecksum = readPluginChecksumMarker(pluginPath);
        String remoteChecksum = info.checksum;
        boolean ignoreLocalVersion = info.ignoreLocalVersion > 0;
        // Example: local 5 with server 6 refreshes; local 0, with nothing installed, and server 3
        // refreshes as well.
        boolean versionGreater = info.versionCode > localVersion;
        // Example: local 6, server 5 and ignoreLocalVersion 1 make versionChanged true and force a
        // downgrade; without the flag the same pair keeps version 6.
        boolean versionChanged = localVersion > 0 && info.versionCode > 0 && info.versionCode != localVersion;
        // Compared only when both checksums are present and without regard to letter case, so a
        // missing side never triggers a refresh by itself.
        boolean checksumChanged = !TextUtils.isEmpty(remoteChecksum) && !TextUtils.isEmpty(localChecksum) && !remoteChecksum.equalsIgnoreCase(localChecksum);
        // A plugin that has a version but no checksum marker counts as unverified; this alone
        // triggers a refresh only together with ignoreLocalVersion.
        boolean missingTrustedMarker = TextUtils.isEmpty(localChecksum) && localVersion > 0 && !TextUtils.isEmpty(remoteChecksum);
        // ignoreLocalVersion also allows any version change (e.g. a downgrade) and a refresh of an unverified local plugin.
        boolean refresh = versionGreater
                || (ignoreLocalVersion && versionChanged)
                || checksumChanged
                || (ignoreLocalVersion && missingTrustedMarker);
        AppLogger.info("H5Manager", "shouldRefreshPlugin appId=" + appId
                + " refresh=" + refresh
                + " serverVersion=" + info.versionCode
                + " localVersion=" + localVersion
                + " markedVersion=" + markerLocalVersion
                + " ignoreLocalVersion=" + info.ignoreLocalVersion
                + " serverChecksum=" + remoteChecksum
                + " localChecksum=" + localChecksum
                + " newer=" + versionGreater
                + " differs=" + versionChanged
                + " checksumDiffers=" + checksumChanged
                + " unverifiedLocal=" + missingTrustedMarker);
        return refresh;
    }

    /**
     * Installs the zip at filePath as the directory outPath and returns false with the live plugin
     * left in place on each checked failure; an unzip exception propagates after the staging dir
     * is removed.
     */
    public final boolean unZipFile(String filePath, String outPath) throws IOException {
        AppLogger.info("H5Manager", "unZipFile files -->" + filePath + " to:" + outPath);
        File zipSrc = new File(filePath);
        File finalTarget = new File(outPath);
        String pluginName = finalTarget.getName();
        File unzipTmpDir = BasicConfig2.getInstance().getUnzipTempDir();
        // Example suffix: 1700000000000_3fa2b1, the millisecond clock plus the low 24 bits of
        // nanoTime in hex; the same suffix names both the staging dir and the backup dir of this
        // run.
        String suffix = System.currentTimeMillis() + "_" + Long.toHexString(System.nanoTime() & 0xffffffL);
        // stage in a separate temp dir so the live plugin dir stays untouched until the final rename.
        String stagingPath = unzipTmpDir + File.separator + pluginName + "_" + suffix;

        // sweep our own previously stranded staging dirs from any crashed unZip.
        // Only entries older than 1 hour are touched.
        cleanupStaleEntries(unzipTmpDir, pluginName + "_", 60L * 60L * 1000L, null);
        // staging/epub recovery: an earlier crashed unZip may leave user ebook content here; recover it.
        recoverPreservedEbooks(unzipTmpDir, pluginName + "_", finalTarget);
        // backup/epub recovery: an interrupted backup/target rename may leave user ebook content here.
        recoverPreservedEbooks(finalTarget.getParentFile(), pluginName + ".bak.", finalTarget);

        File stagingDir = new File(stagingPath);
        if (!stagingDir.exists() && !stagingDir.mkdirs()) {
            // Can't even create staging — refuse rather than touch the live plugin dir.
            AppLogger.info("H5Manager", "unZipH5 cannotCreateStaging staging=" + stagingPath);
            return false;
        }

        File[] resultFiles;
        try {
            resultFiles = FileUtil.unzipFiles(zipSrc, stagingPath, null);
        } catch (Exception e) {
            // Treat the staging dir as garbage and let the live plugin keep serving the previous version.
            FileUtil.deleteFileOrFolder(stagingPath);
            // Rethrown so the caller sees the unzip error; PluginZipCallback catches it and falls
            // back to the installed version.
            throw e;
        }
        if (resultFiles == null || resultFiles.length == 0) {
            // Failed unzip / empty zip — leave the live plugin untouched, drop staging dir.
            AppLogger.info("H5Manager", "unZipH5 EMPTY/Failed zip=" + filePath
                    + " target=" + outPath
                    + " zipExists=" + zipSrc.exists()
                    + " zipLen=" + zipSrc.length());
            FileUtil.deleteFileOrFolder(stagingPath);
            return false;
        }

        // safety: config.json must exist in staging — without it the plugin reads as version 0.
        // Treat any successful-but-useless unzip as a failure so callers
        // never observe "success" while the dir is in a broken state.
        if (!new File(stagingDir, "config.json").exists()) {
            AppLogger.info("H5Manager", "unZipH5 stagedConfigMissing staging="
                    + stagingPath + " files=" + resultFiles.length);
            FileUtil.deleteFileOrFolder(stagingPath);
            return false;
        }

        // preserve user local ebook content before the target replace: move the
        // existing target/epub/* into staging/epub/* so the new plugin dir keeps it.
        File targetEpub = new File(finalTarget, "epub");
        File stagingEpub = new File(stagingDir, "epub");
        // Recorded before the move because targetEpub may no longer exist afterwards; the later
        // failure branches use it to decide whether to move the ebooks back.
        boolean preservedEpub = targetEpub.exists();
        if (preservedEpub && !moveDirInto(targetEpub, stagingEpub)) {
            // move failed & rolled back; target untouched. Abort replace to avoid data loss.
            AppLogger.info("H5Manager", "unZipH5 preservedMoveFailed src=" + targetEpub + " dst=" + stagingEpub);
            cleanupStagingDir(stagingDir);
            return false;
        }

        String backupPath = outPath + ".bak." + suffix;
        File targetDir = new File(outPath);
        File backupDir = new File(backupPath);
        boolean targetExists = targetDir.exists();
        // When no target exists, there is nothing to back up and backupDir is never created; the
        // condition is then false and the method goes on to promotion.
        if (targetExists ? !targetDir.renameTo(backupDir) : false) {
            AppLogger.info("H5Manager", "unZipH5 renameTargetFailed target="
                    + outPath + " backup=" + backupPath);
            // rename failed; move the preserved ebooks back into the live plugin and stop.
            if (preservedEpub) {
                // If this move back fails, staging still holds an epub dir, and cleanupStagingDir
                // then keeps and marks it rather than deleting it.
                moveDirInto(stagingEpub, targetEpub);
            }
            cleanupStagingDir(stagingDir);
            return false;
        }

        // Promotion is a single rename, so the plugin path holds either nothing while the old tree
        // sits in the backup, or the complete new tree.
        if (!stagingDir.renameTo(targetDir)) {
            // promotion failed: restore the old plugin from backup.
            AppLogger.info("H5Manager", "unZipH5 renameStagingFailed staging="
                    + stagingPath + " target=" + outPath + " backup=" + backupPath);
            // If restoring the backup also fails, the ebooks stay in staging, which
            // cleanupStagingDir then keeps and marks for recovery.
            if (backupDir.exists() && backupDir.renameTo(targetDir)) {
                // target restored; bring back the preserved ebook content.
                if (preservedEpub) {
                    File restoredEpub = new File(targetDir, "epub");
                    moveDirInto(stagingEpub, restoredEpub);
                }
            }
            cleanupStagingDir(stagingDir);
            return false;
        }

        // merge any ebook content still in the backup into the new target.
        File backupEpub = new File(backupDir, "epub");
        // Stays true when the backup has no epub dir, which is the usual case after moveDirInto
        // has emptied it.
        boolean merged = true;
        if (backupEpub.exists()) {
            merged = mergeDirInto(backupEpub, new File(targetDir, "epub"), true);
            AppLogger.info("H5Manager", "unZipH5 backupEbookMerged=" + merged + " src=" + backupEpub);
        }
        // only delete the old backup when its content is fully recovered into target; otherwise
        // keep the backup for a later recoverPreservedEbooks (data-loss guard).
        if (merged) {
            FileUtil.deleteFileOrFolder(backupPath);
        } else {
            markKeepEbook(backupDir);
            AppLogger.info("H5Manager", "unZipH5 keepBackupForEbook backup=" + backupPath);
        }
        // sweep stale .bak.* siblings left by older crashed unZip runs.
        cleanupStaleEntries(finalTarget.getParentFile(), pluginName + ".bak.", 60L * 60L * 1000L, null);
        // The downloaded zip is removed only on success; every earlier false return leaves it in
        // place.
        zipSrc.delete();
        AppLogger.info("H5Manager", " unZipFile onComplete files " + resultFiles.length + " preservedEpub=" + preservedEpub + " staging=" + stagingPath + " backup=" + backupPath);
        return true;
    }

    /**
     * Shared by the version query, the zip download and its promotion: onSuccess gets a file path
     * for downloads and null for the version query, and onFail may receive null.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFail(String info);
    }


    /**
     * Progress updates and body responses are ignored; success is signalled only through
     * onComplete, which hands toFile to the callback, while onError reports onFail(null).
     */
    public final void doDownloadH5Zip(final String fromUrl, final String toFile, final DownloadCallback callback) {
        HttpManager.instance().download(fromUrl,
                toFile,
                new DownloadProgressListener() {
                    @Override
                    public void update(long byteRead, long contentLength, boolean done) {
                    }
                },
                new HttpResult<String>() {

                    @Override
                    public void onResponse(String bodyTypeStr) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.info("H5Manager", "doDownloadH5Zip onError url=" + fromUrl + " to=" + toFile + " err=" + e);
                        callback.onFail(null);
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.info("H5Manager", "doDownloadH5Zip onComplete");
                        super.onComplete();
                        callback.onSuccess(toFile);
                    }
                });

    }

    /**
     * Appends a fixed suffix after a '|' separator and returns the MD5 of the combined string;
     * callers pass the server checksum here, not a hash computed from the file.
     */
    public final String signChecksum(final String fileMd5) throws NoSuchAlgorithmException {
        String toBeSigned = fileMd5 + "|CHECKSUM_SALT_PLACEHOLDER";
        return MessageDigestUtil.md5(toBeSigned);
    }

    /**
     * Serializes fileName (the URL hash), the signed checksum and the version as JSON into
     * <appId>_zipInfo.txt under logPath, replacing any previous file; errors propagate to
     * handleH5VersionDownload.
     */
    public final void writeZipInfo(final String appId, final String logPath, final String fileMd5, String fileMd5orig, int version) throws IOException, NoSuchAlgorithmException {
        ZipInfo zInfo = new ZipInfo();
        zInfo.fileName = fileMd5;
        zInfo.checkSumStr = signChecksum(fileMd5orig);
        zInfo.versionCode = version;
        Gson gson = new Gson();
        String zipInfoJson = gson.toJson(zInfo);
        File zipInfoLogFile = new File(logPath, appId + "_zipInfo.txt");
        FileOutputStream fos = new FileOutputStream(zipInfoLogFile, false);
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
        bw.write(zipInfoJson);
        bw.close();
    }

    /**
     * Reads htmlVersion from the exported offline resources when AppUtils reports them ready, and
     * otherwise from local_bundle/config.json in the app assets; a missing or unparsable config
     * yields 0.
     */
    public int getWebappHtmlVersion() {
        String pluginPath = null;
        if(AppUtils.isOfflineResourceReady()) {
            pluginPath = BasicConfig2.getInstance().getExportDir().getAbsolutePath();
        }else {
            // the bundle in the app's assets
            VerInfo info = JsonParser.fromJson(FileUtil.readAssetText(BasicConfig2.getInstance().getContext(), "local_bundle" + File.separator + "config.json"), VerInfo.class);
            return info == null ? 0 : info.htmlVersion;
        }
        return readHtmlVersionFromConfig(pluginPath);
    }


    /**
     * Shape of the JSON that writeZipInfo writes through Gson.
     */
    public class ZipInfo implements Serializable {
        public int versionCode;
        public String fileName;
        public String checkSumStr;
        public String appId;
    }
    /**
     * Target for parsing config.json; only htmlVersion is read, and a value of 0 is treated
     * throughout as no usable plugin.
     */
    public class VerInfo implements Serializable {
        public int htmlVersion;

        @Override
        public String toString() {
            return "VerInfo{" +
                    "htmlVersion=" + htmlVersion +
                    '}';
        }
    }
    /**
     * Query the server for the latest htmlVersion of plugin {@code appId} (sends the local version as a hint).
     */
    public final void fetchLatestHtmlVersion(final String appId, final int localVersion, final DownloadCallback callback) {
        CommonParam commonParam = new CommonParam();

        commonParam.putParam("appId", appId);
        // The local version travels as a query parameter, but the decision to upgrade is still
        // made locally by shouldRefreshPlugin.
        commonParam.putParam("htmlVersion", localVersion);

        final String realUrl = ApiUrls.latestHtmlVersionUrl + commonParam.getStrParamWithGeneralFormatNormal();
        AppLogger.info("H5Manager", "getWebappH5Version version code :" + getWebappHtmlVersion());
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the versionInfo write and the callbacks happen there.
        HttpManager.instance()
                .getApi(NowBookApi.class)
                .getLatestHtmlVersion(realUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<HtmlVersionInfoRes>() {
                    @Override
                    public void onResponse(HtmlVersionInfoRes entity) {
                        if (entity != null) {
                            AppLogger.info("H5Manager", "getH5Version RES : " + entity.toString());
                            if (entity.isSuccess() && entity.data != null) {
                                // Stored before onSuccess because VersionCheckCallback reads it
                                // from this instance rather than receiving it as an argument.
                                versionInfo = entity.data;
                                callback.onSuccess(null);
                                return;
                            }
                            AppLogger.info("H5Manager", "getWebappH5Version apiFail appId=" + appId
                                    + " success=" + entity.isSuccess()
                                    + " message=" + entity.message);
                        } else {
                            AppLogger.info("H5Manager", "getWebappH5Version emptyResponse appId=" + appId);
                        }
                        // An unsuccessful or empty body is handled the same way as a network
                        // error.
                        callback.onFail(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.info("H5Manager", "getWebappH5Version onError appId=" + appId
                                + " version=" + localVersion
                                + " error=" + e);
                        callback.onFail(null);
                    }
                });
    }

    /**
     * Downloads info.downUrl into the monitor dir and, once the download completes, hands the
     * final zip path to callback; each failure calls callback.onFail after removing this attempt's
     * temporary file.
     */
    public final void handleH5VersionDownload(final HtmlVersionInfoEntity info, final DownloadCallback callback) {

        final String fromUrl = info.downUrl;
        final File logDir = BasicConfig2.getInstance().getMonitorDir();
        try {
            // The zip name is the MD5 of the URL, so the same URL always maps to the same final
            // .zip, and a repeated download replaces it.
            final String fileName = MessageDigestUtil.md5(fromUrl);
            if (!logDir.exists()) {
                boolean makeOk = logDir.mkdirs();
                if (!makeOk) {
                    AppLogger.error("H5Manager", "Can't create log dir " + logDir);
                    callback.onFail("Can't create log dir");
                    return;
                }
            }
            // clear crashed sibling partial zips from prior runs (keep the final .zip cache untouched).
            cleanupStaleTempZips(logDir);
            // temp file with a unique per-attempt suffix so concurrent downloads of the same zip never
            // share one partial file. Promoted to the final .zip once the download completes.
            final File zipTmpFile = new File(logDir, fileName + "." + System.currentTimeMillis() + ".tmp");
            // Example: for URL hash H, this attempt writes H.1700000000000.tmp and promotes it to
            // H.zip.
            final File zipFile = new File(logDir, fileName + ".zip");
            doDownloadH5Zip(fromUrl, zipTmpFile.getAbsolutePath(), new DownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    try {
                        // renameFile replaces an H.zip left by an earlier download of the same
                        // URL.
                        if (!renameFile(zipTmpFile, zipFile)) {
                            AppLogger.info("H5Manager", "handleH5VersionDownload promoteZipFailed tmp="
                                    + zipTmpFile + " dst=" + zipFile);
                            FileUtil.deleteFile(zipTmpFile.getAbsolutePath());
                            callback.onFail("promote zip fail");
                            return;
                        }
                        // The zip info is recorded only after promotion, with the server checksum
                        // passed through signChecksum.
                        writeZipInfo(info.appId, logDir.getAbsolutePath(), fileName, info.checksum, info.versionCode);
                        AppLogger.info("H5Manager", "handleH5VersionDownload promoteZip ok dst=" + zipFile);
                        callback.onSuccess(zipFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtil.deleteFile(zipTmpFile.getAbsolutePath());
                        callback.onFail(null);
                    }
                }

                @Override
                public void onFail(String info) {
                    // Only this attempt's partial file is removed; a final .zip from earlier runs
                    // is left untouched.
                    if (zipTmpFile.exists()) {
                        FileUtil.deleteFile(zipTmpFile.getAbsolutePath());
                    }
                    callback.onFail(info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("H5Manager", "handleH5VersionDownload  Exception :" + e);
            callback.onFail(e.getMessage());
        }
    }


    /**
     * onComplete receives null from completePluginInit; onStartForceUpgrade reaches only the
     * listener of the call leading a flight, just before the download starts.
     */
    public interface PluginInitListener {
        /** Called when plugin init finishes successfully. */
        void onComplete(String appId);

        /** Called when a newer plugin is about to be downloaded. */
        void onStartForceUpgrade();

        void onFail(String message);
    }
}
