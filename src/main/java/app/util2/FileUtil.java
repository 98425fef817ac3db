/*
 * Copies asset trees and folders, deletes files or whole directory trees while sparing paths that
 * start with given prefixes, lists and sizes file trees, unzips archives without letting entries
 * land outside the target directory, and reads or writes small text files. The integrity check
 * links several of these. startIntegrityCheck calls checkFilesChanged, which gathers every file
 * under the getToken directory through collectFilePaths, hashes each file and compares the hashes
 * with the expected list. copyAssetsAndRestart chains copyAssetTree with showRestartDialog, whose
 * Yes button leads to startRestartService.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.config.BasicConfig2;

import com.evsaria.newretail.MyApplication;
import com.evsaria.newretail.RestartService;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.FileMd5Entity;
import com.evsaria.newretail.view.CommDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class FileUtil {

    /**
     * Delegates straight to copyAssetTree, so the result is false if any file in the tree failed
     * to copy.
     */
    public static boolean copyAssets(Context context, String assetsPath, String targetDir) {


        return copyAssetTree(context,assetsPath,targetDir);

    }

   /**
    * Synchronized on the class, so overlapping integrity checks run one after another. Returns
    * true at the first listed entry whose expected md5 differs from the hash of the file on disk.
    * Entries with no file on disk, or with a null hash on either side, are skipped rather than
    * counted as changes, so a deleted file alone never sets the result.
    */
   public static synchronized boolean checkFilesChanged(List<FileMd5Entity> originFileMd5s)
   {
       boolean isChanged = false;
       ArrayList<String> listFileName = new ArrayList<>();
       Map<String, String> fileMd5Map = new HashMap<>();
       // Every file under this base directory is hashed before any comparison, including files
       // that are not in originFileMd5s.
       String fileBasePath = DataManager.getInstance().getToken();
       FileUtil.collectFilePaths(fileBasePath, listFileName);
       AppLogger.info("FileUtil","checkFileIsChanged base url : " + DataManager.getInstance().getToken());
       AppLogger.info("FileUtil","checkFileIsChanged listFileName size : " + listFileName.size());
       long startTime = System.currentTimeMillis();
       if(listFileName.size() > 0)
       {
           for(String fileName:listFileName)
           {
               // The key is made relative by removing the base path plus separator. For example,
               // base /data/x and file /data/x/css/a.css give key css/a.css, which must equal
               // FileMd5Entity.file exactly. replace removes every occurrence, not only the
               // leading one.
               String newKey = fileName.replace(DataManager.getInstance().getToken()+ File.separator,"");
               fileMd5Map.put(newKey, MD5Utils.getFileMd5ByPath(fileName));
           }
       }

       // A null or empty expected list leaves isChanged false, so nothing is reported.
       if(originFileMd5s != null && originFileMd5s.size() > 0)
       {
           for(FileMd5Entity fileMd5Entity: originFileMd5s)
           {
               if(fileMd5Map.containsKey(fileMd5Entity.file) && fileMd5Map.get(fileMd5Entity.file) != null && fileMd5Entity.md5 != null)
               {
                   if(!fileMd5Map.get(fileMd5Entity.file).equals(fileMd5Entity.md5))
                   {
                       isChanged = true;
                       AppLogger.info("FileUtil","checkFileIsChanged fileMd5Entity.file : " + fileMd5Entity.file);
                       AppLogger.info("FileUtil","checkFileIsChanged fileMd5Map: "+ fileMd5Map.toString());
                       AppLogger.info("FileUtil","checkFileIsChanged fileMd5Map.get(fileMd5Entity.file) : " + fileMd5Map.get(fileMd5Entity.file));
                       AppLogger.info("FileUtil","checkFileIsChanged fileMd5Entity.md5 : " + fileMd5Entity.md5);
                       // Stops at the first mismatch, so later entries are neither checked nor
                       // logged.
                       break;
                   }
               }


           }
       }

       AppLogger.info("FileUtil","checkFileIsChanged time : " + (System.currentTimeMillis() - startTime) + ", isChanged : "+ isChanged);
       return isChanged;
   }




    // 遞迴複製Assets中的文件及文件夾到指定的路徑。
    public static boolean copyAssetTree(Context context, String assetPath, String targetPath) {
        // copied collects every child's result with &=, so one failed child makes the whole call
        // return false while its siblings are still copied.
        boolean copied = true;
        try {
            // An empty listing is taken to mean assetPath is a file. If it is neither a file nor a
            // folder, open throws below and the call returns false.
            String fileList[] = context.getAssets().list(assetPath);
            //如果是目錄
            if (fileList.length > 0) {
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String filename : fileList) {
                    // An empty assetPath is the asset root, so children are named without a
                    // leading separator: "" and "web" give "web", not "/web".
                    if(!assetPath.equals("")) {
                        copied &= copyAssetTree(context, assetPath + File.separator + filename, targetPath + File.separator + filename);
                    }else{
                        copied &= copyAssetTree(context, filename, targetPath + File.separator + filename);
                    }
                }
            }
            //如果是文件
            else {
                InputStream is = null;
                OutputStream os;
                // When reached by recursion, the directory branch above has already created the
                // parent of targetPath.
                File file = new File(targetPath);
                is = context.getAssets().open(assetPath);
                // FileOutputStream overwrites any existing target file.
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=is.read(buffer))!=-1) {//循環從輸入流讀取 buffer字節
                    os.write(buffer, 0, byteCount);//將讀取的輸入流寫入到輸出流
                }
                os.flush();//刷新緩衝區
                is.close();
                os.close();
            }
            return copied;

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("FileUtil","Exception e : "+e);
            // An exception in this call gives false. A child's exception is caught inside the
            // child and reaches the parent only through copied.
            return false;
        }
    }


    /**
     * The Handler is bound to the calling thread's Looper, so after 2000 ms the copy runs on that
     * same thread, which is the UI thread when called from an activity. The restart dialog appears
     * only when restart is true and every file copied.
     */
    public static void copyAssetsAndRestart(final Activity activity, final String assetsPath, final String targetDir, final boolean restart) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean  isSuccess = FileUtil.copyAssets(activity, assetsPath, targetDir);
                AppLogger.debug("FileUtil","isSuccess : "+isSuccess);
                if (isSuccess && restart) {
                    showRestartDialog(activity);
                }
            }
        }, 2000);
    }

    /**
     * Does the same copy as copyAssets but discards the result.
     */
    public static void copyAssetsSilently(final Context context, final String assetsPath, final String targetDir) {

        copyAssetTree(context, assetsPath, targetDir);
    }



    /**
     * Copies the contents of oldPath into newPath recursively, creating newPath first. Sources
     * that fail the exists, isFile or canRead checks are logged and skipped, while IOExceptions
     * from opening or writing are passed to the caller.
     */
    public static void copyFolder(String oldPath, String newPath) throws IOException {
        //取得來源檔案清單陣列
        File oldDir=new File(oldPath);
        // oldPath must be an existing, listable directory: list returns null otherwise, and
        // file.length then throws.
        String[] file=oldDir.list();
        //新建目標目錄
        File newFile = new File(newPath);
        if (!newFile.exists())
            newFile.mkdirs();
        for (int i = 0; i < file.length; i++) {
            File temp=null;
            //來源檔案先加上路徑
            if (oldPath.endsWith(File.separator)){
                temp = new File(oldPath + file[i]);
            }  else{
                temp = new File(oldPath + File.separator + file[i]);
            }

            if (temp.isDirectory()) {
                //若為目錄進行遞迴
                copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
            } else if (!temp.exists()) {
                FileLogger.error("FileUtil", "copyFolder:  oldFile not exist.");
            } else if (!temp.isFile()) {
                FileLogger.error("FileUtil", "copyFolder:  oldFile not file.");
            } else if (!temp.canRead()) {
                FileLogger.error("FileUtil", "copyFolder:  oldFile cannot read.");
            } else {
                //開始複製
                FileInputStream fileInputStream = new FileInputStream(temp);
                // The output takes temp.getName(), so each copy keeps its source file name under
                // newPath.
                FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" + temp.getName());
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = fileInputStream.read(buffer)) != -1) {//循環從輸入流讀取 buffer字節
                    fileOutputStream.write(buffer, 0, byteCount);//將讀取的輸入流寫入到輸出流
                }
                fileOutputStream.flush();//刷新緩衝區
                fileInputStream.close();
                fileOutputStream.close();
            }
        }
    }

    /**
     * 遞迴刪除非空目錄內容，包括子目錄
     */
    public static boolean deleteFolderExcept(String path, Collection<String> filter) {
        // The trailing separator lets a prefix such as /data/keep/ match the directory itself as
        // well as everything below it. A prefix without a trailing separator also matches siblings
        // that begin with it, so /a/b matches /a/bc/.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        if (filter != null) {
            for (String prefix : filter) {
                // A spared directory is left as it is and reported as success. Its parent's delete
                // then fails because the parent is not empty, and the parent returns false.
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
        }
        boolean flag = true;
        File dirFile = new File(path);
        // A missing path or a plain file returns false here. deleteFileOrFolderExcept sends plain
        // files to deleteFile instead.
        if (!(dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }

        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only directory paths are compared with the filter. Plain files are deleted whatever
            // their path.
            if (files[i].isFile()) { // 刪除子檔案
                // The first failed deletion stops the walk, leaving the remaining entries and this
                // directory in place.
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else { // 刪除子目錄，包括非空目錄
                if (filter != null) {
                    for (String prefix : filter) {
                        if (files[i].getAbsolutePath().startsWith(prefix)) {
                        }
                    }
                }
                flag = deleteFolderExcept(files[i].getAbsolutePath(), filter);
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 刪除當前目錄
        return dirFile.delete();
    }

    /**
     * 刪除單個檔案
     *
     * @param filePath 被刪除檔案的路徑
     * @return 檔案刪除成功返回true，否則返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // 如果檔案路徑所對應的檔案存在，並且是一個檔案，則直接刪除
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 刪除單個檔案或整個目錄，包括子目錄
     *
     * @param path 被刪除目錄的檔案路徑
     * @return 目錄刪除成功返回true，否則返回false
     */
    public static boolean deleteFileOrFolder(String path) {
        // An empty filter means no directory is spared.
        return deleteFileOrFolderExcept(path, Collections.EMPTY_LIST);
    }

    /**
     * Wraps one prefix in a list. A null or empty filter becomes an empty list, because every path
     * starts with an empty string and the whole tree would otherwise be spared.
     */
    public static boolean deleteFileOrFolderExcluding(String path, String filter){
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(filter)) {
            list.add(filter);
        }
        return deleteFileOrFolderExcept(path, list);
    }

    /**
     * Chooses by what exists at path: false if nothing, deleteFile for a file, deleteFolderExcept
     * for a directory.
     */
    public static boolean deleteFileOrFolderExcept(String path, Collection<String> filter) {
        File file = new File(path);
        if (!file.exists()) {  // 判斷目錄或檔案是否存在
            return false;
        } else {
            if (file.isFile()) {  // 判斷是否為檔案
                return deleteFile(path);
            } else {  // 為目錄時調用刪除目錄方法
                return deleteFolderExcept(path, filter);
            }
        }
    }

    /**
     * Runs the check on a new thread so that hashing does not block the caller. On a change, a
     * toast is shown on the top activity. Three seconds later the temp directory is deleted except
     * paths under the root directory, the monitor directory is deleted, and the process ends with
     * System.exit(0).
     */
    public static void startIntegrityCheck(final List<FileMd5Entity> list)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isChanged = FileUtil.checkFilesChanged(list);
                // Without a top activity nothing happens, even when files have changed.
                if(isChanged && BasicConfig2.getInstance().getTopActivity() != null)
                {

                    BasicConfig2.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtil.showCenter("資源文件被修改，將要退出程序，請重新啟動");
                            // The Handler is created on the UI thread, so the cleanup and the exit
                            // run there after the toast has shown for 3000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.info("FileUtil","doCheck checkFileIsChanged listFileName size System: " );
                                    // The root directory is passed as the spared prefix, so if it
                                    // lies inside the temp directory, it and its parent
                                    // directories survive.
                                    deleteFileOrFolderExcluding(BasicConfig2.getInstance().getUnzipTempDir().getAbsolutePath(),BasicConfig2.getInstance().getRootDir().getAbsolutePath());
                                    deleteFileOrFolder(BasicConfig2.getInstance().getMonitorDir().getAbsolutePath());
                                    System.exit(0);
                                }
                            }, 3000);
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Appends the paths of all regular files under dirPath to fileList, never the directories
     * themselves. Each directory's files are added before its subdirectories are walked, for
     * example a/x.txt before a/sub/y.txt.
     */
    public static void collectFilePaths(String dirPath, ArrayList<String> fileList)
    {
        File dir  = new File(dirPath);
        // 取得底下所有的檔案及子資料夾
        File[] firstLevelFiles = dir.listFiles();
        String[] fileNames = dir.list();
        // A missing or unlistable directory makes list and listFiles return null, so nothing is
        // added.
        if(fileNames != null)
        {
            String[] fileUrl = new String[fileNames.length];

            for (int i = 0; i < fileNames.length; i++) {
                fileUrl[i] = dirPath + File.separator + fileNames[i];
            }
            for (String filePath : fileUrl) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    fileList.add(filePath);
                }
            }
        }


        //然後遞迴呼叫讀取出子目錄的檔案
        if (firstLevelFiles != null && firstLevelFiles.length > 0) {
            for (File file : firstLevelFiles) {
                if (file.isDirectory()) {
                    collectFilePaths(file.getAbsolutePath(), fileList);      //注意：這裡是一個遞迴
                }
            }
        }
    }


    /**
     * Sums file lengths recursively. A plain file gives its own length, and a missing path or a
     * directory that cannot be listed counts as 0.
     */
    public static long getFolderSize(File file) {
        if (file.isFile())
            return file.length();
        else {
            long size = 0;
            File[] fileList = file.listFiles();
            if (fileList == null)
                return size;
            for (File f : fileList)
                size = size + getFolderSize(f);
            return size;

        }
    }

    /**
     * get assets file content.
     */
    public static String readAssetText(Context context, String fileName) {
        // Returns null if the asset cannot be opened or read.
        String content = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            // The whole content comes from one read into a buffer sized by available().
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            content = new String(buffer);
            FileLogger.debug("fileUtil",content);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return content;
    }

    /**
     * Joins lines without their line terminators, so a file holding "a\nb" comes back as "ab".
     * FileReader uses the default charset.
     */
    public static String readFileToString(File file) throws IOException{
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        while((line = reader.readLine())!=null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }



    /**
     * Passes this app's package name to RestartService under the "packageName" extra.
     */
    public static void startRestartService(final Context context) {
        Intent intent = new Intent(context, RestartService.class);
        intent.putExtra("packageName", context.getPackageName());
        context.startService(intent);
    }
    /**
     * Posts to the UI thread so it can be called from the delayed copy task. Yes finishes every
     * activity through MyApplication and then starts RestartService, while No finishes only the
     * given activity.
     */
    public static void showRestartDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(activity,
                        "電子書已成功下載，正為你打開離線閱讀模式，需要重啟APP", "重啓", "取消", new CommDialog.onClickListener() {
                            @Override
                            public void onYes(DialogInterface dialog) {
                                MyApplication.finishAllActivities();
                                FileUtil.startRestartService(activity);
                            }

                            @Override
                            public void onNo(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
            }
        });


    }



    /**
     * Unzip
     * @param zipPath filePath
     * @param descDir path
     * @throws IOException
     */
    public static void unzipFile(String zipPath, String descDir) throws IOException{
        // Extracts every entry of zipPath under descDir. An entry whose canonical path leaves
        // descDir throws IOException, and entries extracted before it stay on disk.
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));   //讀取壓縮文件
        ZipEntry entry = null;
        String fileName = "";//獲取壓縮文件
        while( (entry = zin.getNextEntry()) != null)//一項一項解壓讀取條目
        {
            fileName = entry.getName();//文件名
            if(entry.isDirectory())
            {
                // Drops the trailing slash that directory entry names carry, so "img/" becomes
                // "img".
                fileName = fileName.substring(0, fileName.length() -1 );
                File fileTMp = new File(descDir + File.separator + fileName);
                // Canonical paths resolve ".." and symbolic links, so a name such as ../x is
                // caught here before anything is created.
                if (!isInside(fileTMp, descDir)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                fileTMp.mkdirs();
            }
            else
            {
                FileLogger.error("FileUtil", descDir + File.separator + fileName);  //測試解壓出來的東西
                File file = new File(descDir + File.separator + fileName);
                if (!isInside(file, descDir)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                // Parent directories are created only for new files. An existing file is
                // overwritten by the stream below.
                if(!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);

                byte[] buffer = new byte[1024]; // 每次讀取1KB
                int len = -1;
                while( (len = zin.read(buffer)) != -1){
                    fos.write(buffer,0,len); //將檔案寫到輸出串流
                    fos.flush();
                }

                fos.close();
            }
        }
        zin.close();
    }

    /**
     * zip解壓縮
     * @param zipFile 被解壓的zip檔案
     * @param descDir 解壓後的檔案存放路徑
     * @return 解壓回來的資料夾
     * @throws IOException
     */
    public static File[] unzipFiles(File zipFile, String descDir, String scopeAnalysis)throws IOException {
        // Unlike unzipFile, errors while reading entries are caught, and the method logs them and
        // returns null. A descDir that EmptyUtil judges empty throws IOException up front.
        if(EmptyUtil.isEmpty(descDir)){
            throw new IOException();
        }

        // Ensures a trailing separator. The entry paths below add another one, and java.io.File
        // collapses the doubled separator.
        if(!descDir.endsWith(File.separator)){
            descDir += File.separator;
        }

        File pathFile = new File(descDir);

        if(!pathFile.isDirectory() || !pathFile.exists()) {	//判斷解壓文件夾是否存在
            // mkdir creates only the last level. Nested folders for entries are made by mkdirs
            // further down.
            pathFile.mkdir();	//不存在就建立一個資料夾
        }

        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile.getPath()));

        ZipEntry entry = null;
        String fileName = "";	//獲取壓縮文件
        List<File> fileList = new ArrayList<File>();
        // The outside-target IOException is caught here too, so a rejected entry makes the method
        // return null instead of throwing.
        try{
            while( (entry = zin.getNextEntry()) != null){
                //一項一項解壓讀取條目
                fileName = entry.getName();	//文件名
                if(entry.isDirectory()){
                    fileName = fileName.substring(0, fileName.length() -1 );
                    File fileTMp = new File(descDir + File.separator + fileName);
                    if (!isInside(fileTMp, descDir)) {
                        throw new IOException("Zip entry outside target dir: " + entry.getName());
                    }
                    fileTMp.mkdirs();
                }else{
                    File file = new File(descDir + File.separator + fileName);
                    if (!isInside(file, descDir)) {
                        throw new IOException("Zip entry outside target dir: " + entry.getName());
                    }
                    File parent = new File(file.getParent());       //父目錄不存在就建立資料夾
                    if(!parent.exists()){
                        parent.mkdirs();
                    }
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];	// 每次讀取1KB
                    int len = -1;
                    while( (len = zin.read(buffer)) != -1){
                        fos.write(buffer,0,len);	//將檔案寫到輸出串流
                        fos.flush();
                    }
                    fos.close();
                    // Only files go into the result. Directory entries are created but not
                    // returned.
                    fileList.add(file);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            FileLogger.error("FileUtil", "file unzip fail! => " + fileName);
            zin.close();
            return null;
        }

        zin.close();

        // Lists extracted files in archive order. An archive with no file entries gives an empty
        // array.
        File[] fileAry = new File[fileList.size()];
        fileList.toArray(fileAry);

        return fileAry;
    }

    // 條目解壓後的路徑必須在目標目錄之內
    private static boolean isInside(File target, String dir) throws IOException {
        // Both paths are canonicalized. Appending the separator before startsWith stops a sibling
        // such as /out2 from matching /out, and a target equal to dir itself counts as inside.
        String dirPath = new File(dir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }



    public static void saveCodeToFile(String content) {
        BufferedWriter bufferedWriter = null;

        // Writes content to code.txt in the monitor directory, replacing earlier content because
        // append is false. Errors are logged rather than thrown, and the finally block closes the
        // writer, which also flushes it.
        String filePath = BasicConfig2.getInstance().getMonitorDir().getAbsolutePath() ;

        File folderPath = new File(filePath);

        if(!folderPath.exists()){
            folderPath.mkdir();
        }

        File file = new File(filePath, "code" + ".txt");

        try {
            if (!file.exists()) {
            }


            FileOutputStream fileOut = new FileOutputStream(file, false);  // true為追加keyword

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOut));
            bufferedWriter.write(content);

        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("FILEUTIL", "写入文件失败");
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    FileLogger.error("FILEUTIL", e.getMessage());
                }
            }

        }



    }




}
