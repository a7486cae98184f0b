/*
 * Receives the ad request reply. A null extracted filter is ignored without any message to the
 * caller. A filter of "0" means no ad matched. Otherwise a filter that parseFilters rejects
 * reports a load error, and one it accepts starts the downloader. A transport failure reports a
 * load error as well.
 */
package cn.tordenix.android;

final class AdResultListener implements ReportListener {

    final AdController owner;

    AdResultListener(AdController controller) {
        owner = controller;
    }

    @Override
    public final void onResult(String result) {
        AdController.logger.d("***Recv:" + result);
        String filter = owner.apiClient.extractFilter(result);
        if (filter != null) {
            if ("0".equals(filter)) {
                owner.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADERROR, "无广告匹配");
            } else if (!AdController.parseFilters(owner, filter)) {
                owner.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADERROR, "加载广告失败！！！");
            } else {
                owner.adDownloader.start();
            }
        }
    }

    @Override
    public final void onFailure() {
        owner.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADERROR, "加载广告失败！");
    }
}
