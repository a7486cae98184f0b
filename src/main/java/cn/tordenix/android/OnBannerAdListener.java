/*
 * Callbacks for a banner ad's result: loaded, failed with a message, or no network.
 */
package cn.tordenix.android;

public abstract interface OnBannerAdListener
{
  public abstract void onLoadAdError(String message);

  public abstract void onLoadAdOk();

  public abstract void onNetWorkError();
}
