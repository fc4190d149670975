// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
// No ads are shown: init with a non-empty key succeeds, a rewarded video is available once inited,
// and an interstitial is ready once loaded. Callbacks arrive at once, on the caller's thread.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
  private RewardedVideoListener m_rvListener;
  private InterstitialListener m_inListener;
  private boolean m_videoInited;
  private boolean m_interstitialInited;
  private boolean m_interstitialReady;

  public void setRewardedVideoListener(RewardedVideoListener listener) {
    m_rvListener = listener;
  }
  public void setInterstitialListener(InterstitialListener listener) {
    m_inListener = listener;
  }
  public void initRewardedVideo(Activity activity, String appKey, String userId) {
    m_videoInited = !TextUtils.isEmpty(appKey);
    if (m_videoInited) {
      m_rvListener.onRewardedVideoInitSuccess();
      m_rvListener.onVideoAvailabilityChanged(true);
    } else {
      m_rvListener.onRewardedVideoInitFail(new SupersonicError(1, "no app key"));
    }
  }
  public void initInterstitial(Activity activity, String appKey, String userId) {
    m_interstitialInited = !TextUtils.isEmpty(appKey);
    if (m_interstitialInited) {
      m_inListener.onInterstitialInitSuccess();
    } else {
      m_inListener.onInterstitialInitFailed(new SupersonicError(1, "no app key"));
    }
  }
  public boolean isRewardedVideoAvailable() {
    return m_videoInited;
  }
  public void showRewardedVideo(String placement) {
    if (!m_videoInited) {
      m_rvListener.onRewardedVideoShowFail(new SupersonicError(2, "no video"));
      return;
    }
    m_rvListener.onRewardedVideoAdOpened();
    m_rvListener.onVideoStart();
    m_rvListener.onVideoEnd();
    m_rvListener.onRewardedVideoAdRewarded(new Placement());
    m_rvListener.onRewardedVideoAdClosed();
  }
  public void loadInterstitial() {
    m_interstitialReady = m_interstitialInited;
    if (m_interstitialReady) {
      m_inListener.onInterstitialReady();
    } else {
      m_inListener.onInterstitialLoadFailed(new SupersonicError(3, "not inited"));
    }
  }
  public boolean isInterstitialReady() {
    return m_interstitialReady;
  }
  public void showInterstitial() {
    if (!m_interstitialReady) {
      m_inListener.onInterstitialShowFailed(new SupersonicError(4, "not ready"));
      return;
    }
    m_interstitialReady = false;
    m_inListener.onInterstitialOpen();
    m_inListener.onInterstitialShowSuccess();
    m_inListener.onInterstitialClose();
  }
  /**
   * Both bodies are empty, so pausing or resuming the activity changes nothing here, while the
   * real SDK expects these calls so it can follow the activity's lifecycle.
   */
  public void onResume(Activity activity) {}
  public void onPause(Activity activity) {}
}
