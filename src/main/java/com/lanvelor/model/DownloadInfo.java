/*
 * Carries the state of one APK download as a plain mutable bean; a sender fills it through the
 * setters before posting it, and every field stays null or 0 until set.
 */
package com.lanvelor.model;

/**
 * State of an APK download, posted on the EventBus. downloadStatus: 0 failed, 1 done, 2 running,
 * 3 started; progress is a 0-1 fraction while running.
 */
public class DownloadInfo {
    private String name;
    private String filePath;
    private String pkgName;
    /**
     * Only the four codes 0 to 3 have a meaning given here; 0 is also the value before any setter
     * call, so a fresh object reads as failed.
     */
    private int downloadStatus;
    private int versioncode;
    private String url;
    private int essential;
    private float progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEssential() {
        return essential;
    }

    public void setEssential(int essential) {
        this.essential = essential;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stored as given with no clamping; for a percent, multiply by 100, so 0.42f shows as 42.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
