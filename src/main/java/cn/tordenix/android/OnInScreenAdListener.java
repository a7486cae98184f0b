/*
 * Callbacks for an in-screen ad: loaded, failed with a message, no network, or closed.
 */
package cn.tordenix.android;

public abstract interface OnInScreenAdListener
{
  public abstract void onClose();

  public abstract void onLoadAdError(String message);

  public abstract void onLoadAdOk();

  public abstract void onNetWorkError();
}
