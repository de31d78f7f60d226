/*
 * Carries one intruder photo's file path and capture time, and flattens both into a Parcel so
 * instances can be passed between Android components.
 */
package com.tormevo.applock.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 入侵者照片
 */
public class IntruderPhoto implements Parcelable{

    private String mFilePath;
    private long mTime;//拍照的时间

    public IntruderPhoto() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, path then time, so changing one
     * order without the other puts values in the wrong fields.
     */
    protected IntruderPhoto(Parcel in) {
        mFilePath = in.readString();
        mTime = in.readLong();
    }

    public static final Creator<IntruderPhoto> CREATOR = new Creator<IntruderPhoto>() {
        @Override
        public IntruderPhoto createFromParcel(Parcel in) {
            return new IntruderPhoto(in);
        }

        @Override
        public IntruderPhoto[] newArray(int size) {
            return new IntruderPhoto[size];
        }
    };

    public String getFilePath() {
        return mFilePath;
    }

    public long getTime() {
        return mTime;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeLong(mTime);
    }
}
