// Stand-in for the app's HTTP library (not served by any registry): the download part. It keeps
// one task per tag, the folder new tasks write into, and the saved progress of each tag, so a
// download can be restored and resumed later in the process.
package app.lib.http.download;

import app.lib.http.HttpRequests;
import app.lib.http.model.Progress;
import app.lib.http.request.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Downloader {
    private static final Downloader instance = new Downloader();

    private String folder;
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Map<String, Progress> savedProgress = new HashMap<>();

    public static Downloader getInstance() {
        return instance;
    }

    /** The folder that tasks made from now on write into. */
    public synchronized void setFolder(String folder) {
        this.folder = folder;
    }

    /** The saved progress of a tag, or null. */
    public synchronized Progress getProgress(String tag) {
        return savedProgress.get(tag);
    }

    synchronized void saveProgress(Progress progress) {
        savedProgress.put(progress.tag, progress);
    }

    synchronized void removeTask(String tag) {
        tasks.remove(tag);
    }

    /** Makes the task of a saved progress the task of its tag again. */
    public static DownloadTask restore(Progress progress) {
        synchronized (instance) {
            DownloadTask task = new DownloadTask(progress, HttpRequests.get(progress.url));
            instance.tasks.put(progress.tag, task);
            return task;
        }
    }

    /** The task of this tag: the one already there, or a new one for the request's url. */
    public static DownloadTask request(String tag, HttpRequest request) {
        synchronized (instance) {
            DownloadTask task = instance.tasks.get(tag);
            if (task == null) {
                Progress progress = new Progress();
                progress.tag = tag;
                progress.url = request.getUrl();
                progress.folder = instance.folder;
                progress.fileName = progress.url.substring(progress.url.lastIndexOf('/') + 1);
                progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
                task = new DownloadTask(progress, request);
                instance.tasks.put(tag, task);
            }
            return task;
        }
    }
}
