/*
 * Receives the outcome of the version query for one initPlugin flight and chooses between
 * finishing at once and starting a download. On failure it completes the flight with the larger of
 * the snapshot and the current disk version. On success it asks shouldRefreshPlugin, then either
 * completes with the snapshot or notifies the leader's listener and hands a PluginZipCallback to
 * handleH5VersionDownload.
 */
package com.evsaria.newretail.manager;

import app.util2.AppLogger;

/**
 * Version query callback: decides whether a newer plugin must be downloaded for {@link #appId}.
 * {@link #owner} (outer H5Manager) holds the fetched versionInfo.
 */
class VersionCheckCallback implements H5Manager.DownloadCallback {
    final H5Manager owner;
    final String appId;
    /**
     * Version read when the flight started; it is the baseline for shouldRefreshPlugin and the
     * reported result when no refresh is needed.
     */
    final int localVersion;
    /**
     * The leader's listener only; it alone receives onStartForceUpgrade.
     */
    final H5Manager.PluginInitListener listener;
    final H5Manager.PluginInitContext context;

    VersionCheckCallback(H5Manager owner, String appId, int localVersion, H5Manager.PluginInitListener listener, H5Manager.PluginInitContext context) {
        this.owner = owner;
        this.appId = appId;
        this.localVersion = localVersion;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onFail(String info) {
        // version query error: re-read actual local version for listener dispatch (plugin may have been installed meanwhile).
        int fallbackLocalVersion = Math.max(localVersion, H5Manager.getPluginHtmlVersion(appId));
        AppLogger.info("H5Manager", "getWebappH5Version onFail appId=" + appId
                + " snapshotVersion=" + localVersion
                + " fallbackLocalVersion=" + fallbackLocalVersion
                + " info=" + info);
        H5Manager.completePluginInit(appId, context, fallbackLocalVersion);
    }

    @Override
    public void onSuccess(String filePath) {
        // HTML version query succeeded: compare local vs server version
        // to decide whether the plugin needs refreshing.
        if (owner.shouldRefreshPlugin(appId, localVersion, owner.versionInfo)) {
            // Called before the abort check, so the leader hears about the upgrade even when the
            // timeout has already resolved the flight.
            listener.onStartForceUpgrade();
            if (context.aborted) {
                AppLogger.info("H5Manager", "initPluginContext abortedBeforeDownload appId=" + appId + " localVersion=" + localVersion);
                return;
            }
            // From here on, PluginZipCallback is responsible for completing the flight.
            owner.handleH5VersionDownload(owner.versionInfo, new PluginZipCallback(this));
        } else {
            // No refresh needed: report the local version as-is.
            H5Manager.completePluginInit(appId, context, localVersion);
        }
    }


}
