/*
 * Handles the end of a plugin zip download for one initPlugin flight. On success it stops if the
 * timeout already aborted the flight, checks the zip's MD5 against the server checksum, installs
 * the zip through unZipFile, records the version and checksum markers, and completes the flight
 * with the new version. All of its state comes from the VersionCheckCallback it wraps, whose owner
 * holds versionInfo. Every failure path completes the flight with the version still on disk, so
 * listeners get onComplete whenever an older plugin survives.
 */
package com.evsaria.newretail.manager;

import app.util2.AppLogger;
import app.util2.FileUtil;
import app.util2.MD5Utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Callback for the plugin zip download; verifies and unzips the plugin, then completes the in-flight init.
 */
class PluginZipCallback implements H5Manager.DownloadCallback {
    /**
     * Supplies appId, the local version snapshot, the flight context and the owning H5Manager
     * whose versionInfo describes the zip.
     */
    final VersionCheckCallback outer;

    PluginZipCallback(VersionCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFail(String info) {
        // Example: a snapshot of 5 with 7 now on disk gives 7; a snapshot of 5 with 0 read from
        // disk still gives 5.
        int safeFallbackLocalVersion = Math.max(outer.localVersion, H5Manager.getPluginHtmlVersion(outer.appId));
        AppLogger.info("H5Manager", "initPluginContext downloadFail appId=" + outer.appId
                + " snapshotVersion=" + outer.localVersion
                + " fallbackLocalVersion=" + safeFallbackLocalVersion
                + " info=" + info
                + " url=" + (this.outer.owner.versionInfo == null ? "null" : this.outer.owner.versionInfo.downUrl));
        // use the larger of the snapshot and the current local version, in case
        // a newer plugin was installed between snapshot and failure.
        H5Manager.completePluginInit(outer.appId, outer.context, safeFallbackLocalVersion);
    }

    @Override
    public void onSuccess(String filePath) {
        String outputPath = H5Manager.getPluginDirPath(outer.appId);
        // The timeout has already completed the flight, so returning without another completion is
        // enough; the downloaded zip is left in place.
        if (outer.context.aborted) {
            AppLogger.info("H5Manager", "initPluginContext abortedBeforeUnzip appId=" + outer.appId
                    + " zip=" + filePath
                    + " localVersion=" + H5Manager.getPluginHtmlVersion(outer.appId));
            return;
        }
        String zipMd5 = MD5Utils.getFileMd5(new File(filePath));
        // An empty server checksum skips verification, and the comparison ignores the letter case
        // of the hex digits.
        if (!TextUtils.isEmpty(outer.owner.versionInfo.checksum) && !outer.owner.versionInfo.checksum.equalsIgnoreCase(zipMd5)) {
            AppLogger.info("H5Manager", "initPluginContext zipChecksumMismatch appId=" + outer.appId
                    + " zip=" + filePath
                    + " expected=" + outer.owner.versionInfo.checksum
                    + " actual=" + zipMd5
                    + " fallbackLocalVersion=" + H5Manager.getPluginHtmlVersion(outer.appId));
            // The mismatched zip is deleted so that a later attempt downloads it again, and the
            // flight reports whatever version is installed.
            FileUtil.deleteFile(filePath);
            H5Manager.completePluginInit(outer.appId, outer.context, H5Manager.getPluginHtmlVersion(outer.appId));
            return;
        }
        try {
            boolean unzipOk = outer.owner.unZipFile(filePath, outputPath);
            // even when unZipFile reports success, the unzipped plugin may be missing
            // config.json. Treat that as failure so pluginVersion.txt tracks what is really installed.
            boolean configPresent = new File(outputPath, "config.json").exists();
            if (!unzipOk || !configPresent) {
                AppLogger.info("H5Manager", "initPluginContext unzip produced no usable plugin appId=" + outer.appId
                        + " unzipOk=" + unzipOk
                        + " configExists=" + configPresent
                        + " postUnzipConfigVersion=" + H5Manager.readHtmlVersionFromConfig(outputPath)
                        + " target=" + outputPath);
                H5Manager.completePluginInit(outer.appId, outer.context, H5Manager.getPluginHtmlVersion(outer.appId));
                return;
            }
            // Persist the advertised version and checksum: this is the version we just installed.
            H5Manager.writePluginVersionMarker(outer.appId, outer.owner.versionInfo.versionCode);
            H5Manager.writePluginChecksumMarker(outer.appId, outer.owner.versionInfo.checksum);

            // Report the newly installed version.
            int resolvedLocalVersion = outer.owner.versionInfo.versionCode;
            // Reports the server versionCode instead of re-reading the disk; a value of 0 here
            // would make listeners see onFail even though the install succeeded.
            H5Manager.completePluginInit(outer.appId, outer.context, resolvedLocalVersion);
        } catch (Exception e) {
            // unzip failed: fall back to the currently installed version.
            int fallbackLocalErr = H5Manager.getPluginHtmlVersion(outer.appId);
            AppLogger.info("H5Manager", "initPluginContext unZip exception appId=" + outer.appId
                    + " zip=" + filePath
                    + " target=" + outputPath
                    + " serverVersion=" + outer.owner.versionInfo.versionCode
                    + " fallbackLocalVersion=" + fallbackLocalErr
                    + " error=" + e);
            H5Manager.completePluginInit(outer.appId, outer.context, fallbackLocalErr);
        }
    }
}
