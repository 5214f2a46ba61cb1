// A stand-in for the ad service's mediation API: what a banner custom event reports back to the
// mediation layer, only the calls MarketLinkAdapter makes.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
  void onReceivedAd(View view);

  void onClick();

  void onPresentScreen();

  void onLeaveApplication();
}
