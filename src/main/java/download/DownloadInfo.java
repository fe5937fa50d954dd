package download;

/**
 * One package download: where it comes from, where its archive goes, and how much has arrived.
 */
public class DownloadInfo {
    public final String packageName;
    public final String url;
    public final String path;
    public volatile long totalSize = -1;
    public volatile long downloadedSize;

    public DownloadInfo(String packageName, String url, String path) {
        this.packageName = packageName;
        this.url = url;
        this.path = path;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + packageName + ", " + url + " -> " + path + ", " + downloadedSize + "/" + totalSize + "}";
    }
}
