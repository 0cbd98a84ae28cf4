/*
 * Copies files from app assets, from plain paths or from whole folder trees into target folders.
 * Each copy first creates the target through ensureDirExists, then moves the bytes through
 * copyAndClose, which closes both streams. Other helpers turn a content Uri into a path, find the
 * external storage root, and check or delete files under the app's data folder. Instance methods
 * need the Context given to the constructor, and getPathFromUri also needs that Context to be an
 * Activity.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Copies only the top-level files of an asset folder. An entry whose own listing is non-empty
     * is taken as a subfolder and skipped. For 3 files and 1 subfolder the result is 3, but any
     * IOException returns 0, even if some files were already written.
     */
    public int copyAssetsDirectory(String sourcePath, String targetPath) {
        int copiedNumber = 0;
        try {
            ensureDirExists(targetPath);
            String fileNames[] = context.getAssets().list(sourcePath);
            for (String fileName : fileNames) {
                if (context.getAssets().list(sourcePath + "/" + fileName).length > 0) {
                    continue;
                }
                copyAndClose(context.getAssets().open(sourcePath + "/" + fileName),
                        new File(targetPath + "/" + fileName));
                ++copiedNumber;
            }
        } catch (IOException e) {
            return 0;
        }
        return copiedNumber;
    }

    public boolean copyAssetFile(String source, String targetPath, String fileName) {
        try {
            ensureDirExists(targetPath);
            File file = new File(targetPath + "/" + fileName);
            // An existing target is deleted first, so the copy always replaces it. On IOException
            // the error is logged and false is returned.
            if (file.exists()) {
                file.delete();
            }
            copyAndClose(context.getAssets().open(source), new File(targetPath + "/" + fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Works like copyAssetFile but reads from a file-system path. A missing source surfaces as an
     * IOException and gives false.
     */
    public static boolean copyFileToDir(String sourceFile, String targetPath, String fileName) {
        try {
            String sPath = sourceFile;
            ensureDirExists(targetPath);
            File file = new File(targetPath + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            copyAndClose(new FileInputStream(sPath), new File(targetPath + "/" + fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns false if the source is missing or not a folder. A missing target is created first;
     * false is returned only if it cannot be created.
     */
    public static boolean copyDirectory(String sourceDir, String targetDir) {
        File sDir = new File(sourceDir);
        if (!sDir.exists() || !sDir.isDirectory()) {
            return false;
        }
        File tDir = new File(targetDir);
        if (!tDir.exists()) {
            ensureDirExists(targetDir);
            if (!tDir.exists()) {
                return false;
            }
        }

        copyDirectoryRecursive(sDir, tDir);
        return true;
    }


    /**
     * Files are copied one at a time through copyFile. It logs and swallows errors, so one failing
     * file does not stop the rest of the tree.
     */
    private static void copyDirectoryRecursive(File sourcePath, File targetPath) {
        File[] files = sourcePath.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                StringBuilder sb = new StringBuilder(targetPath.getPath())
                        .append("/")
                        .append(file.getName());
                File copiedFile = new File(sb.toString());
                copyFile(file, copiedFile);
            } else if (file.isDirectory()) {
                StringBuilder sb = new StringBuilder(targetPath.getPath())
                        .append("/")
                        .append(file.getName());
                // Subfolders go back through copyDirectory, which creates a subfolder missing in
                // the target before copying its files.
                copyDirectory(file.getPath(), sb.toString());
            }
        }
    }

    /**
     * Errors are printed, not thrown, so callers cannot tell whether the copy succeeded.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        try {
            copyAndClose(new FileInputStream(sourceFile), targetFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保目示目录已经存在,如果不存在,创建它
     */
    public static void ensureDirExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 从Uri获取文件路径
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the Activity's lifecycle. The cast throws
        // ClassCastException if the Context is not an Activity, and the method returns null when
        // the query yields no row.
        Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        return cursor.getString(column_index);
    }

    /**
     * 获取外部存储的路径
     */
    public static String getExternalStoragePath() {
        if (!isExternalStorageMounted()) {
            return null;
        }
        // A trailing slash is added, so callers can append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public void deleteDatabase(String dbName) {
        // Builds "<data dir>/data/<package>/databases/". The extra "/" before dbName doubles the
        // separator, which File treats as a single one.
        String databasePath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/databases/";
        File file = new File(databasePath + "/" + dbName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the prefs file directly on disk, using the same path layout as deleteDatabase with
     * shared_prefs in place of databases.
     */
    public void deleteSharedPrefs(String prefName) {
        String databasePath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/shared_prefs/";
        File file = new File(databasePath + "/" + prefName);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean sharedPrefsExists(String prefName) {
        String databasePath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/shared_prefs/";
        File file = new File(databasePath + "/" + prefName);
        return file.exists();
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * 读取assets文件
     */
    public static List<String> readAssetLines(Context context, String fileName) {
        // Decodes the asset as UTF-8, and each stored line has its terminator removed. Any read
        // failure returns null rather than the lines read so far.
        List<String> lines = new ArrayList<String>();
        String line = null;
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            BufferedReader fr = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                while ((line = fr.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                fr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return lines;
    }

    /**
     * Copies iStream into target and closes both streams, also when the copy fails. read()
     * returns -1 at end of stream, which ends the loop; a partial read writes only readSize bytes.
     */
    private static void copyAndClose(InputStream iStream, File target) throws IOException {
        try (InputStream in = iStream; FileOutputStream oStream = new FileOutputStream(target)) {
            // Bytes are copied in 8192-byte chunks, so the whole file is never held in memory.
            byte[] buffer = new byte[8192];
            int readSize = in.read(buffer);
            while (readSize > 0) {
                oStream.write(buffer, 0, readSize);
                readSize = in.read(buffer);
            }
        }
    }
}
