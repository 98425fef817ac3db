/*
 * Streams an OkHttp response body into a file in 4096-byte chunks, reporting the running byte
 * count to an optional listener after every chunk and once more when the copy ends.
 */
package com.evsaria.supercard.sdk.utils;

import android.util.Log;

import com.evsaria.supercard.sdk.net.DownloadProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class Utils {

    public static final String TAG="FileWriteUtils";


    /**
     * Returns the bare file name after a complete copy, and the filePath it was given when the
     * length is unknown or an exception occurs.
     */
    public static String write(String filePath, ResponseBody body, DownloadProgressListener listener){

        File file=new File(filePath);
        String fileName=filePath;
        OutputStream os=null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] data = new byte[4096];
            long total = 0;
            long fileSize = body.contentLength();
            // contentLength is -1 when the length is unknown; then nothing is copied, although the
            // FileOutputStream above has already created or emptied the file.
            if (fileSize>-1L){

                Log.d(TAG, "Download content length %d"+fileSize);

                InputStream is = body.byteStream();
                int count;

                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                    total += count;

                    if (listener != null)
                        listener.update(total, fileSize, false);
                }

                // The last call carries true to mark completion; if every read fills the buffer, a
                // 10000-byte body reports 4096, 8192 and 10000 with false, then 10000 with true.
                if (listener != null)
                    listener.update(total, fileSize, true);

                os.flush();
                Log.d(TAG, "File download completed");

                fileName=file.getName();

            }else {
                Log.e(TAG, "file is null");
            }
        }catch (Exception e){
            Log.e(TAG, "byteSteam write to file error "+e);

        }finally {
            try {
                // The body stream is closed in the finally even after a failure, so the response's
                // connection is released.
                body.byteStream().close();

                if (os != null)
                    os.close();
            } catch (IOException e) {
                Log.e(TAG, "byteSteam close error "+e);
            }
        }
        return fileName;
    }
}
