package net.raltenix.admob.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the mediation layer's part: asks the adapter for a banner, puts the delivered view on
 * screen and clicks it, printing what the listener gets. Not part of the plain test run:
 * mvn -q -B test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

  @Test
  public void showAndClickBanner() {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final View[] banner = new View[1];
    new MarketLinkAdapter().requestBannerAd(new CustomEventBannerListener() {
      @Override
      public void onReceivedAd(View view) {
        System.out.println("onReceivedAd: " + view);
        banner[0] = view;
        activity.setContentView(view);
      }

      @Override
      public void onClick() {
        System.out.println("onClick");
      }

      @Override
      public void onPresentScreen() {
        System.out.println("onPresentScreen");
      }

      @Override
      public void onLeaveApplication() {
        System.out.println("onLeaveApplication");
      }
    }, activity, "MarketLink", null, new AdSize(), new MediationAdRequest(), null);
    banner[0].performClick();
  }
}
