/*
 * Logs to logcat and to a file like AppLogger, but with only the debug, info and error levels.
 * Both classes append to the same file name under BasicConfig2's log directory.
 */
package app.util2;

import android.os.Environment;
import android.util.Log;

import app.config.BasicConfig2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

public abstract class FileLogger {

    public static int debug(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.d(tag, msg);
    }

    public static int info(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.i(tag, msg);
    }

    public static int error(String tag, String msg) {
        writeToFile(tag, msg);
        return Log.e(tag, msg);
    }

    /**
     * Writes timestamp----tag----msg followed by a newline. There is no explicit flush, because
     * close in the finally block flushes the buffer. A file larger than 15 MiB is deleted before
     * the append, and all exceptions are swallowed.
     */
    public static void writeToFile(String tag, String msg) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(BasicConfig2.getInstance().getLogDir(),"supnr.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }else if(file.length()>15*1024*1024){ //日志檔15M
                    file.delete();
                    file.createNewFile();
                }
                BufferedWriter bufWriter = new BufferedWriter(new FileWriter(file, true));
                try {
                    bufWriter.append(new Timestamp(System.currentTimeMillis()).toString()).append("----");
                    bufWriter.append(tag).append("----");
                    bufWriter.append(msg).append("\n");
                } finally {
                    bufWriter.close();
                }
            } catch (Exception ex) {

            }
        }

    }
}
