// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {
  void onInterstitialInitSuccess();
  void onInterstitialInitFailed(SupersonicError error);
  void onInterstitialReady();
  void onInterstitialLoadFailed(SupersonicError error);
  void onInterstitialShowSuccess();
  void onInterstitialShowFailed(SupersonicError error);
  void onInterstitialClick();
  void onInterstitialClose();
  void onInterstitialOpen();
}
