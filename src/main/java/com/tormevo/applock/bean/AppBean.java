/*
 * Holds one app's display and lock data: label, package name, an icon held through a soft
 * reference, activity info, a type code, locked and suggested flags, a summary text and a lock
 * time, all set and read through plain accessors. Equality rests on the package name alone, so two
 * beans for the same package match even when their other fields differ.
 */
package com.tormevo.applock.bean;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class AppBean {

    /**
     * These are the values meant for appType, but setAppType stores any int without checking it
     * against them.
     */
    public static final int SYSTEM_APP = 1;
    public static final int NORMAL_APP = 2;
    private String appName;
    /**
     * The garbage collector can clear the referenced drawable under memory pressure, so callers
     * must check get() for null and reload the icon.
     */
    private SoftReference<Drawable> icon;
    private boolean locked;
    private boolean suggest;
    private String summary;
    private String pkgName;
    private int appType;
    private ActivityInfo actInfo;

    public ActivityInfo getActInfo() {
        return actInfo;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppType() {
        return appType;
    }

    public SoftReference<Drawable> getIcon() {
        return icon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSuggest() {
        return suggest;
    }

    public void setActInfo(ActivityInfo actInfo) {
        this.actInfo = actInfo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setIcon(SoftReference<Drawable> icon) {
        this.icon = icon;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSuggest(boolean suggest) {
        this.suggest = suggest;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof AppBean) {
            AppBean another = (AppBean) o;
            return pkgName.equals(another.pkgName);
        }
        return false;
    }

    public long getLockTime()
    {
        return lockTime;
    }

    public void setLockTime(long lockTime)
    {
        this.lockTime = lockTime;
    }

    private long lockTime;

}
