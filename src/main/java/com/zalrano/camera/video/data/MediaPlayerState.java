/*
 * Holds one clip's frame size, rotation, paths, player-state strings and a trim window, and passes
 * them between Android components as a Parcelable. The window is kept twice: as double begin/end
 * times with begin and end error times, and as long begin/end values scaled by 1000.
 * calculateMediaData rebases the double times on the begin error time and derives the long window,
 * duration and mesc from them. getHeadCut and getTailCut turn the double times plus a pause
 * position into integer cut points. setMediaPlayerTime and getMesc maintain the long window and
 * clamp the stored position to it.
 */
package com.zalrano.camera.video.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class MediaPlayerState
    implements Parcelable
{

    /**
     * createFromParcel delegates to the Parcel constructor, so that constructor and writeToParcel
     * must stay in step.
     */
    public static final Creator<MediaPlayerState> CREATOR = new Creator<MediaPlayerState>() {

        public MediaPlayerState[] newArray(int size)
        {
            return new MediaPlayerState[size];
        }

        public MediaPlayerState createFromParcel(Parcel source)
        {
            return new MediaPlayerState(source);
        }

        
    };
    private int mViewStatus;
    private int width;
    private int height;
    private int rotate;
    private int mesc;
    private int screenSize;
    private long duration;
    private long mediaPlayerBeginTime;
    private long mediaPlayerEndTime;
    /**
     * Added to both cut points in getHeadCut and getTailCut, after the scaled double times.
     */
    private long mMediaPauseCurrentPosition;
    private String path;
    private String pathUri;
    private String outPath;
    private String mPlayerState;
    private String mDir;
    private double mMediaBeginTime;
    private double mMediaEndTime;
    /**
     * Offset that calculateMediaData subtracts from the other three double times before it is
     * reset to 0.
     */
    private double mMediaBeginErrorTime;
    private double mMediaEndErrorTime;

    public MediaPlayerState()
    {
        mViewStatus = 0;
        path = null;
        pathUri = null;
        outPath = null;
        rotate = 0;
        mesc = 0;
        mMediaPauseCurrentPosition = 0L;
        width = 0;
        height = 0;
        screenSize = 0;
    }

    /**
     * The defaults are overwritten at once by the reads below. The reads must follow
     * writeToParcel's order exactly, or every later value lands in the wrong field. Strings that
     * were null before writing come back as "" rather than null.
     */
    public MediaPlayerState(Parcel source)
    {
        mViewStatus = 0;
        path = null;
        pathUri = null;
        outPath = null;
        rotate = 0;
        mesc = 0;
        mMediaPauseCurrentPosition = 0L;
        width = 0;
        height = 0;
        screenSize = 0;
        mViewStatus = source.readInt();
        width = source.readInt();
        height = source.readInt();
        rotate = source.readInt();
        mesc = source.readInt();
        screenSize = source.readInt();
        duration = source.readLong();
        mediaPlayerBeginTime = source.readLong();
        mediaPlayerEndTime = source.readLong();
        mMediaPauseCurrentPosition = source.readLong();
        path = source.readString();
        outPath = source.readString();
        mPlayerState = source.readString();
        mDir = source.readString();
        pathUri = source.readString();
        mMediaBeginTime = source.readDouble();
        mMediaEndTime = source.readDouble();
        mMediaBeginErrorTime = source.readDouble();
        mMediaEndErrorTime = source.readDouble();
    }

    /**
     * The end error time is rebased first, and the begin error time is zeroed last, because every
     * earlier subtraction still needs its old value. Example: begin 2.0, end 5.0, beginError 1.5,
     * endError 6.0 gives endError 4.5, end 3.5 and begin 0.5. The long window becomes 500 to 3500,
     * with duration 3000 and mesc 500. A second call subtracts 0 and changes nothing.
     */
    public void calculateMediaData()
    {
        mMediaEndErrorTime = mMediaEndErrorTime - mMediaBeginErrorTime;
        mMediaEndTime = mMediaEndTime - mMediaBeginErrorTime;
        mMediaBeginTime = mMediaBeginTime - mMediaBeginErrorTime;
        mMediaBeginErrorTime = 0.0D;
        // The cast truncates toward zero, so 0.5004 scales to 500.
        mediaPlayerBeginTime = (long)(mMediaBeginTime * 1000D);
        mediaPlayerEndTime = (long)(mMediaEndTime * 1000D);
        duration = mediaPlayerEndTime - mediaPlayerBeginTime;
        mesc = (int)mediaPlayerBeginTime;
    }

    /**
     * Gives the scaled begin time plus the pause position, minus differenceOffset, and never goes
     * below 0. Example: begin 0.5, beginError 0, pause 200. An offset of 300 returns 400, and an
     * offset of 800 returns 0.
     */
    public int getHeadCut(int differenceOffset)
    {
        int presolve = (int)((mMediaBeginTime - mMediaBeginErrorTime) * 1000D + (double)mMediaPauseCurrentPosition);
        return presolve - differenceOffset >= 0 ? presolve - differenceOffset : 0;
    }

    /**
     * Subtracts the smaller of differenceOffset and endCutTotal, the scaled gap between the end
     * error time and the end time. Unlike getHeadCut, the result is not floored at 0. Example: end
     * 3.5, endError 4.5, beginError 0, pause 0, so presolve is 3500 and endCutTotal is 1000. An
     * offset of 300 returns 3200, and an offset of 1500 returns 2500.
     */
    public int getTailCut(int differenceOffset)
    {
        int presolve = (int)((mMediaEndTime - mMediaBeginErrorTime) * 1000D + (double)mMediaPauseCurrentPosition);
        int endCutTotal = (int)((mMediaEndErrorTime - mMediaEndTime) * 1000D);
        if(endCutTotal < differenceOffset)
            return presolve - endCutTotal;
        else
            return presolve - differenceOffset;
    }

    /**
     * Overloads equals rather than overriding Object.equals. It compares only the long window,
     * exactly.
     */
    public boolean equals(long starttime, long endtime)
    {
        return mediaPlayerBeginTime == starttime && mediaPlayerEndTime == endtime;
    }

    /**
     * Returns true only when an already-set window is replaced by a different one. The first
     * assignment, made while both values are 0, stores the window but returns false. An identical
     * window returns false and leaves the fields unchanged.
     */
    public boolean setMediaPlayerTime(long starttime, long endtime)
    {
        boolean mReturn = false;
        Log.e("MediaPlayerJellyBeanManager", (new StringBuilder("starttime\uFF1A")).append(starttime).append(" endtime:").append(endtime).toString());
        Log.e("MediaPlayerJellyBeanManager", (new StringBuilder("mediaPlayerBeginTime:")).append(mediaPlayerBeginTime).append(" mediaPlayerEndTime:").append(mediaPlayerEndTime).toString());
        if(mediaPlayerBeginTime == 0L && mediaPlayerEndTime == 0L)
        {
            mediaPlayerBeginTime = starttime;
            mediaPlayerEndTime = endtime;
        } else
        if(!equals(starttime, endtime))
        {
            Log.e("", "");
            mediaPlayerBeginTime = starttime;
            mediaPlayerEndTime = endtime;
            mReturn = true;
        }
        return mReturn;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mViewStatus);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotate);
        dest.writeInt(mesc);
        dest.writeInt(screenSize);
        dest.writeLong(duration);
        dest.writeLong(mediaPlayerBeginTime);
        dest.writeLong(mediaPlayerEndTime);
        dest.writeLong(mMediaPauseCurrentPosition);
        // Null strings are written as "", so a round trip turns null into "".
        dest.writeString(path == null ? "" : path);
        dest.writeString(outPath == null ? "" : outPath);
        dest.writeString(mPlayerState == null ? "" : mPlayerState);
        dest.writeString(mDir == null ? "" : mDir);
        dest.writeString(pathUri == null ? "" : pathUri);
        dest.writeDouble(mMediaBeginTime);
        dest.writeDouble(mMediaEndTime);
        dest.writeDouble(mMediaBeginErrorTime);
        dest.writeDouble(mMediaEndErrorTime);
    }

    public String getPath()
    {
        return path;
    }

    /**
     * When either window bound is nonzero, mesc is clamped into the window. Example: window 500 to
     * 3500 turns mesc 4000 into 3500 and mesc 100 into 500. With both bounds at 0 the raw value is
     * returned. The bounds are cast from long to int.
     */
    public int getMesc()
    {
        if(mediaPlayerBeginTime != 0L || mediaPlayerEndTime != 0L)
            if((long)mesc < mediaPlayerBeginTime)
                return (int)mediaPlayerBeginTime;
            else
            if((long)mesc > mediaPlayerEndTime)
                return (int)mediaPlayerEndTime;
        return mesc;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setMesc(int mesc)
    {
        this.mesc = mesc;
    }

    public int getScreenSize()
    {
        return screenSize;
    }

    public void setScreenSize(int screenSize)
    {
        this.screenSize = screenSize;
    }

    public String getPlayerState()
    {
        return mPlayerState;
    }

    public void setPlayerState(String mPlayerState)
    {
        this.mPlayerState = mPlayerState;
    }

    public String getPathUri()
    {
        return pathUri;
    }

    public void setPathUri(String pathUri)
    {
        this.pathUri = pathUri;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public String getDir()
    {
        return mDir;
    }

    public void setDir(String mDir)
    {
        this.mDir = mDir;
    }

    public long getMediaPlayerBeginTime()
    {
        return mediaPlayerBeginTime;
    }

    public long getMediaPlayerEndTime()
    {
        return mediaPlayerEndTime;
    }

    public void setMediaPlayerBeginTime(long mediaPlayerBeginTime)
    {
        this.mediaPlayerBeginTime = mediaPlayerBeginTime;
    }

    public void setMediaPlayerEndTime(long mediaPlayerEndTime)
    {
        this.mediaPlayerEndTime = mediaPlayerEndTime;
    }

    public double getMediaBeginTime()
    {
        return mMediaBeginTime;
    }

    public double getMediaEndTime()
    {
        return mMediaEndTime;
    }

    public double getMediaBeginErrorTime()
    {
        return mMediaBeginErrorTime;
    }

    public double getMediaEndErrorTime()
    {
        return mMediaEndErrorTime;
    }

    public void setMediaBeginTime(double mMediaBeginTime)
    {
        this.mMediaBeginTime = mMediaBeginTime;
    }

    public void setMediaEndTime(double mMediaEndTime)
    {
        this.mMediaEndTime = mMediaEndTime;
    }

    public void setMediaBeginErrorTime(double mMediaBeginErrorTime)
    {
        this.mMediaBeginErrorTime = mMediaBeginErrorTime;
    }

    public void setMediaEndErrorTime(double mMediaEndErrorTime)
    {
        this.mMediaEndErrorTime = mMediaEndErrorTime;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getRotate()
    {
        return rotate;
    }

    public void setRotate(int rotate)
    {
        this.rotate = rotate;
    }

    public String getOutPath()
    {
        return outPath;
    }

    public void setOutPath(String outPath)
    {
        this.outPath = outPath;
    }

    public int getViewStatus()
    {
        return mViewStatus;
    }

    public void setViewStatus(int mViewStatus)
    {
        this.mViewStatus = mViewStatus;
    }

    public long getMediaPauseCurrentPosition()
    {
        return mMediaPauseCurrentPosition;
    }

    public void setMediaPauseCurrentPosition(long mMediaPauseCurrentPosition)
    {
        this.mMediaPauseCurrentPosition = mMediaPauseCurrentPosition;
    }

}
