/*
 * Describes one app chosen for locking by its display name and package name, with a nullable Long
 * id that callers may set or leave empty.
 */
package com.tormevo.applock.bean;

public class LockApp {
    private String appName;//应用名称
    private String pkgName;//设置锁的应用的包名
    private Long id;//唯一索引

    public LockApp() {
    }

    public LockApp(String appName, String pkgName) {
        this.appName = appName;
        this.pkgName = pkgName;
    }

    public LockApp(Long id, String appName, String pkgName) {
        this.id = id;
        this.appName = appName;
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public Long getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof LockApp) {
            LockApp another = (LockApp) o;
            return appName.equals(another.appName) && pkgName.equals(another.pkgName);
        }
        return false;
    }
}
