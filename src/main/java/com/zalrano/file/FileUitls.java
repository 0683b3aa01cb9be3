/*
 * Static helpers for deleting a file or a whole directory tree, getting a directory while creating
 * it when absent, testing whether a name is in an array of names, and joining names into one
 * string for logging. The methods share no state and can be called in any order.
 */
package com.zalrano.file;

import android.text.TextUtils;

import java.io.File;

public class FileUitls {
    private static final String TAG = FileUitls.class.getSimpleName();

    /**
     * delete file and all child files.
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        // The result is true for any file that existed on entry, whatever delete() returned; a
        // null or missing file gives false.
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                // 取得文件夹下面的所有文件
                File[] files = file.listFiles();
                // listFiles() returns null when the directory cannot be listed, so the loop is
                // skipped and only the final delete is tried.
                if (files != null) {
                    int len = files.length;
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // Recursion empties each subdirectory first, because File.delete()
                            // only removes a directory that is empty.
                            deleteFile(files[i]);
                        }
                    }
                }
                file.delete();
            }
            result = true;
        }
        return result;
    }
    
    public static File getDirectory(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            throw new IllegalArgumentException("Invalid file dirPath -> " + dirName);
        }
        File file = new File(dirName);
        // An existing directory is returned as is; otherwise mkdirs() also creates missing
        // parents, and the File is returned even if creation failed.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }
    
    public static File getDirectory(File parent, String dirName) {
        // The parent must already exist as a directory; only dirName beneath it is created.
        if (parent == null || !parent.isDirectory()) {
            throw new IllegalArgumentException("Invalid rootDir -> " + parent + " isDirectory -> "
                    + (parent != null && parent.isDirectory()));
        }
        if (TextUtils.isEmpty(dirName)) {
            throw new IllegalArgumentException("Invalid file name -> " + dirName);
        }
        File dir = new File(parent, dirName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
    
    public static boolean findFile(String fileName, String[] fileNames) {
        return findFile(null, fileName, fileNames);
    }
    
    public static boolean findFile(File rootDir, String fileName, String[] fileNames) {
        if (TextUtils.isEmpty(fileName) || fileNames == null) {
            return false;
        }
        final int len = fileNames.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // Comparison is exact and case-sensitive, and the first match returns true.
                if (fileName.equals(fileNames[i])) {
                    if (rootDir != null) {
                        rootDir.isDirectory();
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    public static String printFiles(String[] path) {
        if (path == null || path.length == 0) {
            return null;
        }
        final StringBuffer sf = new StringBuffer();
        // Example: {"a","b"} gives "\t {a,b} \t", with separators only between items.
        sf.append("\t {");
        final String sperator = ",";
        final int len = path.length;
        for (int i = 0; i < len; i++) {
            sf.append(path[i]);
            if (i != len - 1) {
                sf.append(sperator);
            }
        }
        sf.append("} \t");
        return sf.toString();
    }
}
