/*
 * Extracts ZIP data from a byte array, a stream or a file into a directory, and packs a list of
 * files into a flat ZIP archive. The byte-array and file variants open a stream and hand it to the
 * stream variant, which does all extraction and closes the stream. Each entry is resolved against
 * the output directory's canonical path and skipped if it would land outside it. Extraction
 * reports errors as false, while zip() lets IOException reach the caller.
 */
package com.zalrano.file;

import com.zalrano.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();
    /**
     * Buffer length in bytes for zip(); extraction uses UNZIP_BUFFER_SIZE through a local constant
     * of the same name.
     */
    static final int BUFFER_SIZE = 2 * 1024;

    public static boolean unZip(final byte[] zipedFileByteArr,final File outDir) {
        Logger.verbose(TAG, "unZip byteData -> " + zipedFileByteArr + " outDir -> " + outDir);
        // A null array makes the ByteArrayInputStream constructor throw NullPointerException
        // rather than return false.
        return unZip(new ByteArrayInputStream(zipedFileByteArr), outDir);
    }

    private final static int UNZIP_BUFFER_SIZE = 2 * 1024;

    /**
     * @param inputStream, the unziped inputStream, this method will close inputStream
     * @param outputDir
     * @return boolean, return true means this method success,other means fail, but this
     *         method's result don't include the case , unziping files success and
     *         have some files are unziped fail.
     */
    public static boolean unZip(final InputStream inputStream, final File outputDir) {
        Logger.verbose(TAG, "unZip in -> " + inputStream + " outDir -> " + outputDir);
        if (inputStream == null || outputDir == null) {
            return false;
        }
        // Stays true unless an IOException escapes; skipped entries do not change it.
        boolean result = true;
        final int BUFFER_SIZE = UNZIP_BUFFER_SIZE;
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        byte data[] = new byte[BUFFER_SIZE];

        if (!outputDir.isDirectory()) {
            outputDir.mkdirs();
        }
        final String outputPath = outputDir.getPath();
        try {
            zis = new ZipInputStream(inputStream);
            // Computed once so every entry is checked against the same resolved directory, with
            // symbolic links and .. segments resolved.
            final String canonicalOutputPath = outputDir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names come from the archive and may contain .. segments, so the built path
                // is checked before anything is written.
                File tmpFile = new File(outputPath + File.separator + entry.getName());
                if (!isInsideDirectory(canonicalOutputPath, tmpFile)) {
                    Logger.verbose(TAG, "\t entry outside outDir skipped -> " + entry.getName());
                    continue;
                }
                Logger.verbose(TAG, "\t unzipedFile saved to -> " + tmpFile);
                if (entry.isDirectory()) {
                    if (!tmpFile.isDirectory()) {
                        tmpFile.mkdirs();
                    }
                } else {
                    File parentFile = tmpFile.getParentFile();
                    // entries without a parent directory are skipped
                    if(parentFile != null) {
                        if (!parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }
                        int count;
                        // false truncates any existing file of the same name instead of appending
                        // to it.
                        FileOutputStream fos = new FileOutputStream(tmpFile, false);
                        dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                        try {
                            while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
                                dest.write(data, 0, count);
                            }
                            // closeEntry() only runs once the entry's data is fully read; a read
                            // failure ends the whole extraction with false.
                            zis.closeEntry();
                        } finally {
                            if(dest != null){
                                // Closing the buffered stream also closes the FileOutputStream,
                                // releasing each entry's file before the next one.
                                dest.flush();
                                dest.close();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally{
            if(zis != null){
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static boolean isInsideDirectory(final String canonicalDirPath, final File file) throws IOException {
        // Canonical form resolves .. first; example: with directory /data/out, the entry ../x
        // resolves to /data/x and is rejected.
        final String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/outside from passing as inside
        // /data/out.
        final String prefix = canonicalDirPath.endsWith(File.separator)
                ? canonicalDirPath : canonicalDirPath + File.separator;
        return path.equals(canonicalDirPath) || path.startsWith(prefix);
    }


    /**
     * @param zipedFile,the unziped file
     * @param outputDir
     * @return boolean, return true means this method success,other means fail, but this
     *         method's result don't include the case , unziping files success and
     *         have some files are unziped fail.
     */
    public static boolean unZip(final File zipedFile, final File outputDir) {
        Logger.debug(TAG, "UnZip zipedFile -> " + zipedFile + " outDir -> " + outputDir);
        // Only existence is checked; a directory passed as zipedFile makes FileInputStream throw
        // FileNotFoundException, giving false.
        if (zipedFile == null || !zipedFile.exists() || outputDir == null) {
            return false;
        }
        try {
            return unZip(new FileInputStream(zipedFile), outputDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * please make sure the zipFileName exist or not
     * @param filesPath, the files wanted to ziped
     * @param zipFileName, the destination file to ziped, the complete path
     */
    public static void zip(final String[] filesPath,final String zipFileName) throws IOException{
        // FileOutputStream creates zipFileName or truncates it if it exists; its parent directory
        // must already exist.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        try {
            final byte[] data = new byte[BUFFER_SIZE];
            BufferedInputStream origin;
            for (int i = 0; i < filesPath.length; i++) {
                final FileInputStream fi = new FileInputStream(filesPath[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Only the text after the last slash is kept, so the archive is flat; example:
                    // /sdcard/a/log.txt becomes log.txt, and two paths ending in the same name
                    // make putNextEntry throw ZipException.
                    final ZipEntry zipEntry = new ZipEntry(filesPath[i].substring(filesPath[i].lastIndexOf("/") + 1));
                    out.putNextEntry(zipEntry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each source stream is closed even when writing fails, before the outer
                    // finally closes the archive.
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }
}
