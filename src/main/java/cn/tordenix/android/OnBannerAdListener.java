package cn.tordenix.android;

public abstract interface OnBannerAdListener
{
  public abstract void onLoadAdError(String paramString);

  public abstract void onLoadAdOk();

  public abstract void onNetWorkError();
}
