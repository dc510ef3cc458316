package com.lanvelor.model;

/**
 * An app of the update service's app list. An empty one is posted on the EventBus to start the
 * update check.
 */
public class AppInfo {
    /**
     * In the empty instance that starts the update check, the strings are null and the numbers 0.
     */
    private String pkgname;
    private int versioncode;
    private String downurl;
    private String name;
    private int essential;

    public String getPkgname() {
        return pkgname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getName() {
        return name;
    }

    public int getEssential() {
        return essential;
    }
}
