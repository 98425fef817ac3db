/*
 * Constants naming one folder per kind of file, each under the common root.
 */
package app.util2;

import java.io.File;

/**
 * Relative directory names (under the app's files dir, see BasicConfig2.resolveDir) fed to the
 * BasicConfig2.set*Dir calls at start-up. Every name is distinct, so no two dirs share a folder.
 */
public class StoragePaths {
    /**
     * All directory names start with this root, so all app folders share one parent.
     */
    public static final String ROOT = "supnr";

    /**
     * The dir names are public and not final; a change made before BasicConfig2 reads them at
     * start-up moves that folder.
     */
    public static String logsDir = ROOT + File.separator + "logs";
    public static String configDir = ROOT + File.separator + "config";
    public static String audioDir = ROOT + File.separator + "audio";
    public static String videoDir = ROOT + File.separator + "video";
    public static String imageDir = ROOT + File.separator + "image";
    public static String downloadDir = ROOT + File.separator + "download";
    public static String pluginDir = ROOT + File.separator + "plugin";
    public static String pluginHtmlDir = ROOT + File.separator + "plugin_html";
    public static String pluginTempDir = ROOT + File.separator + "plugin_temp";
    public static String epubDir = ROOT + File.separator + "epub";
    public static String pluginPatchDir = ROOT + File.separator + "plugin_patch";
}
