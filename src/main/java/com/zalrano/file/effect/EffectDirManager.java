/*
 * Maps each effect type to a directory layout and a URI scheme. Local effects sit under relative
 * paths inside the app assets, and market effects sit under the app's private files directory.
 * Every AEffectDirManager places effect folders in a "filters" or "waterMarks" subfolder of its
 * parent directory. It keeps the shared "effect.properties" file directly in that parent
 * directory. Filters and watermarks each keep one public texture folder in the assets and one
 * empty-JSON template, and the local and market variants share them.
 */
package com.zalrano.file.effect;

import android.content.Context;

import com.zalrano.file.FileUitls;

import java.io.File;

public class EffectDirManager {

    public static final String FILE_SCHEME_STORAGE = "file://";
    /**
     * Prefixed to asset-relative paths such as "effects/filter/public/a.png".
     */
    public static final String FILE_SCHEME_ASSETS = "file:///android_asset/";

    private static final String TAG = EffectDirManager.class.getSimpleName();

    /**
     * Every constant below is relative, so it is only a full path once joined with the asset root
     * or the files directory.
     */
    private static final String EFFECT_DIR = "effects/";
    private static final String EMPTY_JSON = "empty.json";

    private static final String FILTER_MARKET_NAME = "marketFilter";
    private static final String FILTER_DIR = EFFECT_DIR + "filter/";
    private static final String FILTERS_DIR = "filters";
    private static final String FILTER_LOCAL_NAME = "localFilter";

    private static final String WATER_MARK_LOCAL_NAME = "localWaterMark";
    private static final String WATER_MARK_MARKET_NAME = "marketWaterMark";
    public static final String WARTER_MARK_LOCAL_DIR = EFFECT_DIR + "waterMark/" + WATER_MARK_LOCAL_NAME;
    public static final String WARTER_MARK_MARKET_DIR = EFFECT_DIR + "waterMark/" + WATER_MARK_MARKET_NAME;
    public static final String FILTER_PUBLIC_TEXTURE = EFFECT_DIR + "filter/public";
    public static final String FILTER_PIC_LOCAL_DIR = EFFECT_DIR + "filter/pictureFilter/" + FILTER_LOCAL_NAME;
    public static final String FILTER_PIC_MARKET_DIR = EFFECT_DIR + "filter/pictureFilter/" + FILTER_MARKET_NAME;
    public static final String FILTER_VIDEO_LOCAL_DIR = EFFECT_DIR + "filter/videoFilter/" + FILTER_LOCAL_NAME;
    public static final String FILTER_VIDEO_MARKET_DIR = EFFECT_DIR + "filter/videoFilter/" + FILTER_MARKET_NAME;
    private static final String FILTER_PIC_DIR = EFFECT_DIR + "filter/pictureFilter/";
    private static final String FILTER_VIDEO_DIR = EFFECT_DIR + "filter/videoFilter/";
    /**
     * Evaluates to "effects/filter/pictureFilter/localFilter/empty.json"; the picture market
     * manager also uses it, so both read one asset template.
     */
    private static final String FILTER_PIC_EMPTY_JSON = FILTER_PIC_LOCAL_DIR + File.separator + EMPTY_JSON;
    private static final String FILTER_VIDEO_EMPTY_JSON = FILTER_VIDEO_LOCAL_DIR + File.separator + EMPTY_JSON;
    public static final String WATER_MARK_PUBLIC_TEXUTRE = EFFECT_DIR + "waterMark/public";
    private static final String WARTER_MARK_DIR = EFFECT_DIR + "waterMark/";
    private static final String WATER_MARKS_DIR = "waterMarks";
    /**
     * Evaluates to "effects/waterMark/localWaterMark/empty.json"; shared by the local and market
     * watermark managers through AWaterMarkDirManager.
     */
    private static final String WATER_MARK_EMPTY_JSON = WARTER_MARK_LOCAL_DIR + File.separator + EMPTY_JSON;
    private static final String EFFECT_PROPERTY_NAME = "effect.properties";

    /**
     * Market roots reuse the asset-style relative constants, joined onto the given parent by
     * FileUitls.getDirectory.
     */
    private static File getPictureFilterRootDir(File parent) {
        return FileUitls.getDirectory(parent, FILTER_PIC_MARKET_DIR);
    }

    private static File getVideoFilterRootDir(File parent) {
        return FileUitls.getDirectory(parent, FILTER_VIDEO_MARKET_DIR);
    }

    private static File getWaterMarkRootDir(File parent) {
        return FileUitls.getDirectory(parent, WARTER_MARK_MARKET_DIR);
    }

    /**
     * ctx is checked even for local types that do not use it.
     */
    public static AEffectDirManager getEffectDirManager(Context ctx, EEffectType filterType) {
        if (filterType == null) {
            throw new IllegalArgumentException("Invalid EFilterType !!!");
        }

        if (ctx == null) {
            throw new IllegalArgumentException("Invalid Context !!!");
        }

        AEffectDirManager eM = null;

        // No default branch, so a type that matches no case returns null.
        switch (filterType) {
            case FILTER_PICTURE_LOCAL:
                eM = new PicLocalFilterDir();
                break;
            case FILTER_PICTURE_MARKET:
                eM = new PicMarketFilterDir(ctx);
                break;
            case FILTER_VIDEO_LOCAL:
                eM = new VideoLocalFilterDir();
                break;
            case FILTER_VIDEO_MARKET:
                eM = new VideoMarketFilterDir(ctx);
                break;

            case WATERMARK_LOCAL:
                eM = new WaterMarkLocalDir();
                break;
            case WATERMARK_MARKET:
                eM = new WarterMarkMarketDir(ctx);
                break;
        }

        return eM;
    }

    /**
     * Concrete managers supply only the parent directory, scheme, template path and public texture
     * folder; the effect and property paths below are derived from the parent directory.
     */
    public static abstract class AEffectDirManager {

        protected abstract String getEffectParentDir();

        /**
         * File scheme prefixed to effect file paths, like "file://".
         */
        public abstract String getFileScheme();

        /**
         * Directory holding all effect folders.
         */
        public abstract String getEffectsDir();

        /**
         * get full path by folder name
         */
        public final String getEffectPath(String folderName) {
            // For PicLocalFilterDir and folder "abc" this yields
            // "effects/filter/pictureFilter/localFilter/filters/abc".
            return getEffectsDir() + File.separator + folderName;
        }

        public final String getEffectsPropertyPath() {
            // For PicLocalFilterDir this yields
            // "effects/filter/pictureFilter/localFilter/effect.properties", one level above the
            // effect folders.
            return getEffectParentDir() + File.separator + EFFECT_PROPERTY_NAME;
        }

        public abstract String getEmpyJsonPath();

        public abstract String getPublicTextureDir();
    }

    /**
     * Picture and video filters, whether local or market, all fall back to the same public texture
     * folder in the assets.
     */
    abstract static class AFilterDirManager extends AEffectDirManager {

        @Override
        public String getPublicTextureDir() {
            return FILTER_PUBLIC_TEXTURE;
        }

        @Override
        public String getEffectsDir() {
            // Effect folders live in a "filters" subfolder of the parent directory.
            return getEffectParentDir() + File.separator + FILTERS_DIR;
        }

    }

    abstract static class AWaterMarkDirManager extends AEffectDirManager {

        @Override
        public String getPublicTextureDir() {
            return WATER_MARK_PUBLIC_TEXUTRE;
        }

        @Override
        public String getEffectsDir() {
            // Watermark effect folders live in a "waterMarks" subfolder of the parent directory.
            return getEffectParentDir() + File.separator + WATER_MARKS_DIR;
        }

        @Override
        public String getEmpyJsonPath() {
            return WATER_MARK_EMPTY_JSON;
        }
    }

    /**
     * Its paths are asset-relative, so it pairs with the asset file manager and the asset scheme.
     */
    static class PicLocalFilterDir extends AFilterDirManager {

        @Override
        protected String getEffectParentDir() {
            return FILTER_PIC_LOCAL_DIR;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_ASSETS;
        }

        @Override
        public String getEmpyJsonPath() {
            return FILTER_PIC_EMPTY_JSON;
        }
    }

    /**
     * Its paths are absolute paths under the app files directory, so it pairs with the storage
     * file manager.
     */
    static class PicMarketFilterDir extends AFilterDirManager {
        private String mPath;
        private File mRootFile;

        /**
         * The result of mkdirs is ignored. f is the market folder itself.
         */
        public PicMarketFilterDir(Context c) {
            // The directory is created on construction if it is not already a directory, so later
            // listings find it.
            File f = getPictureFilterRootDir(c.getFilesDir());

            if (!f.isDirectory()) {
                f.mkdirs();
            }

            mRootFile = f;
            // The path is fixed at construction and returned unchanged by getEffectParentDir.
            mPath = mRootFile.getPath();
        }

        @Override
        protected String getEffectParentDir() {
            return mPath;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_STORAGE;
        }

        @Override
        public String getEmpyJsonPath() {
            return FILTER_PIC_EMPTY_JSON;
        }
    }

    static class VideoLocalFilterDir extends AFilterDirManager {

        @Override
        protected String getEffectParentDir() {
            return FILTER_VIDEO_LOCAL_DIR;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_ASSETS;
        }

        @Override
        public String getEmpyJsonPath() {
            return FILTER_VIDEO_EMPTY_JSON;
        }
    }

    static class VideoMarketFilterDir extends AFilterDirManager {
        private String mPath;
        private File mRootFile;

        /**
         * Only resolves the path; the directory is not created here, so a storage listing returns
         * null until something else creates it.
         */
        public VideoMarketFilterDir(Context c) {
            mRootFile = getVideoFilterRootDir(c.getFilesDir());
            mPath = mRootFile.getPath();
        }

        @Override
        protected String getEffectParentDir() {
            return mPath;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_STORAGE;
        }

        @Override
        public String getEmpyJsonPath() {
            return FILTER_VIDEO_EMPTY_JSON;
        }
    }

    /**
     * Inherits the watermark template path and public texture folder; only the parent directory
     * and scheme differ from the market variant.
     */
    static class WaterMarkLocalDir extends AWaterMarkDirManager {

        @Override
        protected String getEffectParentDir() {
            return WARTER_MARK_LOCAL_DIR;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_ASSETS;
        }

    }

    static class WarterMarkMarketDir extends AWaterMarkDirManager {
        private String mPath;
        private File mRootFile;

        /**
         * As for the picture market filter, the mkdirs result is ignored.
         */
        public WarterMarkMarketDir(Context c) {
            // Creates the watermark market directory on construction when it is not already a
            // directory.
            File f = getWaterMarkRootDir(c.getFilesDir());

            if (!f.isDirectory()) {
                f.mkdirs();
            }

            mRootFile = f;
            mPath = mRootFile.getPath();
        }

        @Override
        protected String getEffectParentDir() {
            return mPath;
        }

        @Override
        public String getFileScheme() {
            return FILE_SCHEME_STORAGE;
        }

    }
}
