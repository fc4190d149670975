// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public interface RewardedVideoListener {
  void onRewardedVideoInitSuccess();
  void onRewardedVideoInitFail(SupersonicError error);
  void onRewardedVideoShowFail(SupersonicError error);
  void onRewardedVideoAdOpened();
  void onRewardedVideoAdClosed();
  void onVideoAvailabilityChanged(boolean available);
  void onVideoStart();
  void onVideoEnd();
  void onRewardedVideoAdRewarded(Placement placement);
}
