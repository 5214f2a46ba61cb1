/*
 * Checks that MarketLinkAdapter delivers a banner image through its listener. Clicking the banner
 * reports click, present screen and leave application in that order, then opens a store search.
 * Recorder logs each callback name into calls.
 */
package net.raltenix.admob.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.raltenix.chordsplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketLinkAdapterTest {

  /**
   * Callback names, in the order the listener got them.
   */
  private final List<String> calls = new ArrayList<>();
  private View received;

  @Test
  public void bannerShowsImageAndClickOpensStoreSearch() {
    // requestBannerAd reports the ad before it returns, so calls can be checked straight after.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    new MarketLinkAdapter().requestBannerAd(new Recorder(), activity, null, null, new AdSize(),
        new MediationAdRequest(), null);

    assertEquals(Arrays.asList("received"), calls);
    assertTrue(received instanceof ImageView);
    ImageView banner = (ImageView) received;
    assertEquals(R.drawable.volcano_ad, shadowOf(banner.getDrawable()).getCreatedFromResId());

    // Puts the banner on the activity's screen before clicking it.
    activity.setContentView(banner);
    banner.performClick();
    assertEquals(Arrays.asList("received", "click", "presentScreen", "leaveApplication"), calls);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://search?q=pub:Sample%20Apps", started.getDataString());
  }

  private class Recorder implements CustomEventBannerListener {
    @Override
    public void onReceivedAd(View view) {
      received = view;
      calls.add("received");
    }

    @Override
    public void onClick() {
      calls.add("click");
    }

    @Override
    public void onPresentScreen() {
      calls.add("presentScreen");
    }

    @Override
    public void onLeaveApplication() {
      calls.add("leaveApplication");
    }
  }
}
