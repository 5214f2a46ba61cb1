/*
 * Serves a mediation banner without any network request. It builds a local image view and hands it
 * straight to the listener as a loaded ad. On tap it reports click, present-screen and
 * leave-application events, then opens a market search link. Nothing is held, so destroy has
 * nothing to release.
 */
package net.raltenix.admob.mediation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.raltenix.chordsplayer.R;

public class MarketLinkAdapter implements CustomEventBanner {

  @Override
  public void requestBannerAd(final CustomEventBannerListener listener,
      final Activity activity,  
      String label,
      String serverParameter, 
      AdSize adSize, 
      MediationAdRequest mediationAdRequest,
      Object customEventExtra) {
    ImageView iv = new ImageView(activity);
    iv.setImageResource(R.drawable.volcano_ad);
    iv.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        try {
          // The callbacks fire before the activity starts, so they are reported even when the
          // launch throws and is swallowed below.
          listener.onClick();
          listener.onPresentScreen();
          listener.onLeaveApplication();
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample%20Apps"));
          activity.startActivity(i);
        } catch (Throwable e) {
        }
      }});
    listener.onReceivedAd(iv);
  }
  
  @Override
  public void destroy() {
  }

}
