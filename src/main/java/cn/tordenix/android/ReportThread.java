package cn.tordenix.android;

/**
 * Runs ApiClient.postParams off the calling thread with the client's current url and params.
 */
public final class ReportThread extends Thread {
    final ApiClient owner;

    public ReportThread(ApiClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ApiClient.postParams(this.owner, this.owner.url, this.owner.params);
    }
}
