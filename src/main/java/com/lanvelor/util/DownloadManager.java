/*
 * Downloads app packages through the shared Downloader, one per package name, rotating through a
 * fixed list of mirror hosts when a download fails. startDownload checks that the package name
 * stays inside the download folder, decides whether to resume from earlier progress, rewrites the
 * URL's host to the current mirror and registers a listener. The listener records active downloads
 * in downloadingInfos, posts DownloadInfo events on EventBus with status 3 on start, 2 on
 * progress, 1 on finish and 0 on final failure, and on error advances retryIndexes and calls
 * startDownload again. Both maps are keyed by package name.
 */
package com.lanvelor.util;

import android.text.TextUtils;

import app.lib.http.HttpRequests;
import app.lib.http.download.DownloadListener;
import app.lib.http.download.DownloadTask;
import app.lib.http.download.Downloader;
import app.lib.http.model.Progress;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {
    private static DownloadManager instance = null;
    private AppLogger logger = AppLogger.getInstance();
    private String logTag = "DownLoadManage";
    private String[] downloadHosts = new String[]{
            "mirror-a.example",
            "mirror-b.example",
            "mirror-c.example",
            "203.0.113.40:9291",
    };
    /**
     * Holds a package only from onStart until finish or final error; startDownload ignores
     * packages found here.
     */
    private Map<String, DownloadInfo> downloadingInfos = new HashMap<String, DownloadInfo>();
    /**
     * Index into downloadHosts for each package's current attempt; absent means the first mirror.
     */
    private Map<String, Integer> retryIndexes = new HashMap<>();

    public static DownloadManager getInstance() {
        // Creates the single instance lazily under the class lock.
        synchronized (DownloadManager.class) {
            if (instance == null) {
                synchronized (DownloadManager.class) {
                    if (instance == null) {
                        instance = new DownloadManager();
                    }
                }
            }

            return instance;
        }
    }

    private DownloadManager() {

    }

    /**
     * Builds filesDir/download/app/<filename>/, creating it if needed, and returns its absolute
     * path with a trailing separator so a file name can be appended directly.
     */
    public String getDownloadDir(String filename) {
        String dir = String.valueOf(MyApplication.getInstance().getFilesDir()) +
                "/download/app/" +
                filename +
                File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            logger.debug("download create:" + file.mkdirs());
        }
        return file.getAbsolutePath() + File.separator;
    }

    public void startDownload(final AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (downloadingInfos.containsKey(appInfo.getPkgname())) {
            logger.debug("appInfo has in downLoading!!!!");
            return;
        }

        String url = appInfo.getDownurl();

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File downloadBase = new File(String.valueOf(MyApplication.getInstance().getFilesDir()) + "/download/app");
        // Rejects package names that resolve outside the download folder, such as ones containing
        // ".." path parts, before any directory is created or cleared.
        if (!isWithin(downloadBase, new File(downloadBase, String.valueOf(appInfo.getPkgname())))) {
            logger.error("startDownLoad invalid package name=" + appInfo.getPkgname());
            return;
        }
        final String filePath = getDownloadDir(appInfo.getPkgname());
        final String path = filePath + fileName;
        logger.error("startDownLoad url=" + url);
        logger.error("startDownLoad filePath=" + path);
        boolean tag_resume = true;
        // Resumes only when the target file already has content; otherwise the package folder is
        // emptied so no stale partial file is reused.
        String apkContent = FileUtil.readFileText(path);
        if (TextUtils.isEmpty(apkContent)) {
            //清空下载目录
            logger.error("DownLoadManage 清空下载目录");
            FileUtil.clearDirectory(filePath);
            tag_resume = false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            logger.debug("DownLoadManage path create:" + file.mkdirs());
        }
        String new_url;
        String[] urlParts = url.split("/");
        if (retryIndexes.get(appInfo.getPkgname()) == null) {
            retryIndexes.put(appInfo.getPkgname(), 0);
        }
        // swap the host part of the url for the mirror chosen by the retry index
        new_url = url.replace(urlParts[2], downloadHosts[retryIndexes.get(appInfo.getPkgname())]);
        logger.error("new_url=" + new_url);
        Downloader.getInstance().setFolder(filePath);
        if (tag_resume) {
            Progress progress = Downloader.getInstance().getProgress(new_url);
            if (progress != null) {
                logger.error("progress != null");
                File file_tmp = new File(progress.filePath);
                // Saved progress that claims completion while the file is missing or empty is not
                // restored, so the download starts over instead of reporting a file that is gone.
                if (progress.fraction == 1 && (!file_tmp.exists() || file_tmp.length() == 0)) {
                    logger.error("判断下载完毕 但文件不存在");
                } else {
                    Downloader.restore(progress);
                }
            }
        }
        final DownloadTask request = Downloader.request(new_url, HttpRequests.get(new_url));

        request.save();
        request.register(new DownloadListener("DownloadListener") {
            @Override
            public void onStart(Progress progress) {
                logger.info(logTag + " onStart...");
                DownloadInfo info = new DownloadInfo();
                info.setName(appInfo.getName());
                info.setFilePath(path);
                info.setPkgName(appInfo.getPkgname());
                info.setDownloadStatus(3);
                info.setVersioncode(appInfo.getVersioncode());
                info.setUrl(appInfo.getDownurl());
                info.setEssential(appInfo.getEssential());
                info.setProgress(0);
                // The package counts as downloading only from this point; startDownload's
                // duplicate check sees nothing for it before onStart runs.
                downloadingInfos.put(appInfo.getPkgname(), info);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                logger.info(logTag + " onFinish..." + progress.toString());
                logger.info(logTag + " onSuccess...");
                // Only a full fraction counts as done; a finish with a smaller fraction posts
                // nothing and leaves the package in both maps.
                if (progress.fraction == 1) {
                    DownloadInfo info = new DownloadInfo();
                    info.setName(appInfo.getName());
                    info.setFilePath(path);
                    info.setPkgName(appInfo.getPkgname());
                    info.setDownloadStatus(1);
                    info.setVersioncode(appInfo.getVersioncode());
                    info.setUrl(appInfo.getDownurl());
                    info.setEssential(appInfo.getEssential());
                    // Progress is sent as 100 here, while onProgress sends a fraction between 0
                    // and 1.
                    info.setProgress(1f * 100);
                    EventBus.getDefault().post(info);
                    downloadingInfos.remove(appInfo.getPkgname());
                    retryIndexes.remove(appInfo.getPkgname());
                }
            }

            @Override
            public void onError(Progress progress) {
                logger.info(logTag + " onError..." + progress.toString());
                if (retryIndexes.get(appInfo.getPkgname()) == null) {
                    retryIndexes.put(appInfo.getPkgname(), 0);
                }

                // With four hosts the index can climb from 0 to 3, so a package gets at most three
                // retries after its first attempt; the entry is removed from downloadingInfos so
                // the recursive startDownload passes its duplicate check.
                if (retryIndexes.get(appInfo.getPkgname()) < (downloadHosts.length - 1)) {
                    retryIndexes.put(appInfo.getPkgname(), retryIndexes.get(appInfo.getPkgname()) + 1);
                    downloadingInfos.remove(appInfo.getPkgname());
                    startDownload(appInfo);
                } else {
                    // After the last mirror, the outcome depends on the reported fraction: a
                    // fraction of 1 is still posted as finished (status 1), anything else as
                    // failed (status 0). The retry index is cleared, so a later download starts again
                    // from the first mirror.
                    if (progress.fraction == 1) {
                        DownloadInfo info = new DownloadInfo();
                        info.setName(appInfo.getName());
                        info.setFilePath(path);
                        info.setPkgName(appInfo.getPkgname());
                        info.setDownloadStatus(1);
                        info.setVersioncode(appInfo.getVersioncode());
                        info.setUrl(appInfo.getDownurl());
                        info.setEssential(appInfo.getEssential());
                        info.setProgress(1f * 100);
                        EventBus.getDefault().post(info);
                    } else {
                        DownloadInfo info = new DownloadInfo();
                        info.setName(appInfo.getName());
                        info.setFilePath(path);
                        info.setPkgName(appInfo.getPkgname());
                        info.setDownloadStatus(0);
                        info.setVersioncode(appInfo.getVersioncode());
                        info.setUrl(appInfo.getDownurl());
                        info.setEssential(appInfo.getEssential());
                        info.setProgress(0);
                        EventBus.getDefault().post(info);
                    }
                    downloadingInfos.remove(appInfo.getPkgname());
                    retryIndexes.remove(appInfo.getPkgname());
                }
            }

            @Override
            public void onProgress(Progress progress) {
                DownloadInfo info = new DownloadInfo();
                info.setName(appInfo.getName());
                info.setFilePath(path);
                info.setPkgName(appInfo.getPkgname());
                info.setDownloadStatus(2);
                info.setVersioncode(appInfo.getVersioncode());
                info.setUrl(appInfo.getDownurl());
                info.setEssential(appInfo.getEssential());
                // currentSize / totalSize in floating point, e.g. 512 of 2048 bytes gives 0.25.
                info.setProgress(1.0f * progress.currentSize / progress.totalSize);
                EventBus.getDefault().post(info);
                logger.info(logTag + " onProgress..." + 1.0f * progress.currentSize / progress.totalSize);
            }
        });

        request.start();
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first; the separator added to
     * the base means the base itself, as from an empty package name, is not within it, nor is a
     * sibling such as "app2".
     */
    private boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


}
