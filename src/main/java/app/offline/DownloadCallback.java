/*
 * Receives notices that download data changed or that a listener was just attached.
 */
package app.offline;

public interface DownloadCallback {
    void onDataChanged();
    void onListenerAttached();
}
