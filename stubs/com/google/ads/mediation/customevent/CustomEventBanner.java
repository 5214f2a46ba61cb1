// A stand-in for the ad service's mediation API: the banner custom event that the mediation layer
// asks for an ad, with the two methods MarketLinkAdapter overrides.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
  void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
      String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
      Object customEventExtra);

  void destroy();
}
