/*
 * Static logging helpers that send each message to Android's logcat and, when external storage is
 * mounted, also append it to one text file in the log directory from BasicConfig2. Each level
 * method writes the file line first and then returns the result of the logcat call. Errors while
 * writing the file are swallowed, so file problems do not reach the caller.
 */
package app.util2;

import android.os.Environment;
import android.util.Log;

import app.config.BasicConfig2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

public abstract class AppLogger {

    public static int debug(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.d(tag, msg);
    }

    public static int info(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.i(tag, msg);
    }
    public static int verbose(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.v(tag, msg);
    }
    public static int warn(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.w(tag, msg);
    }
    public static int error(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.e(tag, msg);
    }

    /**
     * Appends one line in the form timestamp----tag----msg. The size check runs before the append:
     * once the file is larger than 15 MiB (15,728,640 bytes), it is deleted and recreated, so the
     * log starts over empty instead of rotating.
     */
    public static void writeToFile(String tag, String msg) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(BasicConfig2.getInstance().getLogDir(), "supnr.txt");
                if (!file.exists()) {
                    file.createNewFile();
                } else if (file.length() > 15 * 1024 * 1024) { //日志檔15M
                    file.delete();
                    file.createNewFile();
                }
                BufferedWriter bufWriter = new BufferedWriter(new FileWriter(file, true));
                try {
                    bufWriter.append(new Timestamp(System.currentTimeMillis()).toString()).append("----");
                    bufWriter.append(tag).append("----");
                    bufWriter.append(msg).append("\n");
                    bufWriter.flush();
                } finally {
                    bufWriter.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
