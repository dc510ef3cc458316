// Stand-in for the app's HTTP library (not served by any registry): one download, written to its
// progress' file on a worker thread. A file already holding the first currentSize bytes is
// resumed with a Range request.
package app.lib.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.lib.http.model.Progress;
import app.lib.http.request.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask implements Runnable {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final Progress progress;
    private final HttpRequest request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private boolean running;

    DownloadTask(Progress progress, HttpRequest request) {
        this.progress = progress;
        this.request = request;
    }

    /** Keeps this task's progress, so Downloader.getProgress finds it. */
    public DownloadTask save() {
        Downloader.getInstance().saveProgress(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        executor.execute(this);
    }

    @Override
    public void run() {
        post(0, null);
        File file = new File(progress.filePath);
        try {
            if (progress.fraction == 1 && file.length() == progress.totalSize) {
                finish(file);
                return;
            }
            long start = progress.currentSize > 0 && file.length() == progress.currentSize ? progress.currentSize : 0;
            HttpURLConnection conn = request.openConnection();
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + progress.url);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                }
                long length = conn.getContentLength();
                progress.exception = null;
                progress.currentSize = start;
                progress.totalSize = length < 0 ? -1 : start + length;
                progress.fraction = progress.totalSize > 0 ? 1f * start / progress.totalSize : 0;
                file.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file, start > 0);
                try {
                    byte[] buf = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        progress.currentSize += n;
                        if (progress.totalSize > 0) {
                            progress.fraction = 1f * progress.currentSize / progress.totalSize;
                        }
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            post(1, null);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            if (progress.totalSize > 0 && progress.currentSize < progress.totalSize) {
                throw new IOException("download ended at " + progress.currentSize + " of " + progress.totalSize);
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            finish(file);
        } catch (IOException e) {
            progress.exception = e;
            end();
            post(2, null);
        }
    }

    private void finish(File file) {
        end();
        post(3, file);
    }

    private synchronized void end() {
        running = false;
        Downloader.getInstance().removeTask(progress.tag);
    }

    /** what: 0 start, 1 progress, 2 error, 3 finish. */
    private void post(final int what, final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    switch (what) {
                        case 0:
                            listener.onStart(progress);
                            break;
                        case 1:
                            listener.onProgress(progress);
                            break;
                        case 2:
                            listener.onError(progress);
                            break;
                        default:
                            listener.onFinish(file, progress);
                            break;
                    }
                }
            }
        });
    }
}
