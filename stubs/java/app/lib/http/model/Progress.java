// Stand-in for the app's HTTP library (not served by any registry): the state of one download.
package app.lib.http.model;

public class Progress {
    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    /** 0..1; 1 once the whole file is written. */
    public float fraction;
    public long currentSize;
    /** -1 while the length is unknown. */
    public long totalSize = -1;
    /** Why the last attempt failed, or null. */
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", filePath=" + filePath + ", fraction=" + fraction
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + ", exception=" + exception + "}";
    }
}
