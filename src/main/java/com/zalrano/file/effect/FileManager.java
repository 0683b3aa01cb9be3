/*
 * Provides two interchangeable IFileManager back ends that take path strings. One reads the app's
 * bundled assets and cannot write or delete. The other works directly on the filesystem. The
 * factory methods pick the back end, and callers pair it with the matching dir manager so the
 * paths make sense for that store.
 */
package com.zalrano.file.effect;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.file.AssetsFileManager;
import com.zalrano.file.FileUitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

    public static IFileManager getAssetsFileManager(Context ctx) {
        return new AssetFileManager(ctx);
    }

    public static IFileManager getStorageFileManager() {
        return new StorageFileManager();
    }

    /**
     * Failures are reported as null streams or listings and as false from delete, not as
     * exceptions.
     */
    public static interface IFileManager {

        String[] list(String parentFloder);

        InputStream open(String assetName);

        OutputStream write(String outName);

        boolean delete(String folderPath);

    }

    static class AssetFileManager implements IFileManager {
        private AssetsFileManager mAssetsFileManager;

        public AssetFileManager(Context ctx) {
            if (ctx == null) {
                throw new IllegalArgumentException("You must pass valid Context");
            }

            mAssetsFileManager = new AssetsFileManager(ctx);
        }

        @Override
        public String[] list(String parentFloder) {
            return mAssetsFileManager.list(parentFloder);
        }

        @Override
        public InputStream open(String assetName) {
            return mAssetsFileManager.open(assetName);
        }

        @Override
        public OutputStream write(String outName) {
            // Assets are read-only, so writes always yield null and callers must check for it.
            return null;
        }

        @Override
        public boolean delete(String folderPath) {
            return false;
        }
    }

    static class StorageFileManager implements IFileManager {

        private File getFile(String path) {
            // An empty or null path gives null, which makes list, open and write return null.
            return !TextUtils.isEmpty(path) ? new File(path) : null;
        }

        @Override
        public String[] list(String parentFloder) {
            File f = getFile(parentFloder);

            // Missing paths and plain files both give null, the same as an unreadable directory.
            return (f != null && f.exists() && f.isDirectory() ? f.list() : null);
        }

        @Override
        public InputStream open(String assetName) {
            File f = getFile(assetName);

            if (f != null && f.exists()) {
                try {
                    return new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public OutputStream write(String outName) {
            File f = getFile(outName);

            if (f != null) {
                try {
                    // Creates or truncates the file; the caller owns the returned stream and must
                    // close it.
                    return new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public boolean delete(String folderPath) {
            // The result comes straight from FileUitls.deleteFile, including when the path was
            // empty and null is passed.
            return FileUitls.deleteFile(getFile(folderPath));
        }
    }

}
