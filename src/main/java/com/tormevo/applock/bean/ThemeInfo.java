/*
 * Describes one theme: package name, title, author, icon and wallpaper paths, preview images,
 * three color strings for the pattern-lock path lines, and an optional Long id. It can be built
 * empty and filled through setters, built in one call with every field, or rebuilt from a Parcel
 * written by writeToParcel, so instances can move between Android components. Equality depends
 * only on package name and title.
 */
package com.tormevo.applock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @description 主题信息
 */
public class ThemeInfo implements Parcelable{

    /**
     * This field is nullable, and writeToParcel marks whether it is present with a leading byte so
     * that a null id survives the round trip.
     */
    private Long id;
    private String packageName;//主题的包名
    private String title;//主题名称
    private String author;//作者
    private String iconPath;//主题图标路径
    private String wallpaperPath;//主题壁纸路径
    private List<String> previewList;//主题预览图
    /**
     * The colors are kept as strings, and nothing in this class parses or checks their format.
     */
    private String pathLineColor;//九方格轨迹线颜色
    private String pathLineWrongColor;//九方格轨迹线错误颜色
    private String pathLineTraceColor;//九方格单个格子九点轨迹线颜色

    public ThemeInfo() {
    }

    /**
     * Mirrors writeToParcel field by field: a 0 marker byte restores a null id, and a 1 is
     * followed by the long value, then the strings and the preview list come in the same order.
     * Any change to one order must be made to the other.
     */
    protected ThemeInfo(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        packageName = in.readString();
        title = in.readString();
        author = in.readString();
        iconPath = in.readString();
        wallpaperPath = in.readString();
        // A list written as null by writeStringList comes back as null here, not as an empty list.
        previewList = in.createStringArrayList();
        pathLineColor = in.readString();
        pathLineWrongColor = in.readString();
        pathLineTraceColor = in.readString();
    }

    public static final Creator<ThemeInfo> CREATOR = new Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };

    /**
     * Stores the given preview list itself rather than a copy, so later changes to that list show
     * up in this object.
     */
    public ThemeInfo(Long id, String packageName, String title, String author, String iconPath,
                     String
            wallpaperPath, List<String> previewList, String pathLineColor, String
            pathLineWrongColor, String pathLineTraceColor) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.author = author;
        this.iconPath = iconPath;
        this.wallpaperPath = wallpaperPath;
        this.previewList = previewList;
        this.pathLineColor = pathLineColor;
        this.pathLineWrongColor = pathLineWrongColor;
        this.pathLineTraceColor = pathLineTraceColor;
    }

    public String getAuthor() {
        return author;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPathLineColor() {
        return pathLineColor;
    }

    public String getPathLineTraceColor() {
        return pathLineTraceColor;
    }

    public String getPathLineWrongColor() {
        return pathLineWrongColor;
    }

    public List<String> getPreviewList() {
        return previewList;
    }

    public String getTitle() {
        return title;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPathLineColor(String pathLineColor) {
        this.pathLineColor = pathLineColor;
    }

    public void setPathLineTraceColor(String pathLineTraceColor) {
        this.pathLineTraceColor = pathLineTraceColor;
    }

    public void setPathLineWrongColor(String pathLineWrongColor) {
        this.pathLineWrongColor = pathLineWrongColor;
    }

    public void setPreviewList(List<String> previewList) {
        this.previewList = previewList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, id 7 writes byte 1 and then long 7, while a null id writes only byte 0,
        // which the Parcel constructor reads back as null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(iconPath);
        dest.writeString(wallpaperPath);
        dest.writeStringList(previewList);
        dest.writeString(pathLineColor);
        dest.writeString(pathLineWrongColor);
        dest.writeString(pathLineTraceColor);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ThemeInfo) {
            ThemeInfo another = (ThemeInfo) o;
            return packageName.equals(another.packageName) && title.equals(another.title);
        }
        return false;
    }
}
