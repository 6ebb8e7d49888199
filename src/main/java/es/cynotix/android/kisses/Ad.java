/*
 * Wraps an AdMob banner view. For the ADMOB code the constructor casts the given view, builds one
 * request and loads it at once. Any other network code leaves both fields null, so showAd then
 * does nothing.
 */
package es.cynotix.android.kisses;

import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Ad {
    private AdView mAdView;
    private AdRequest adRequest;

    public static class AD_NETWORK {
        public static final int ADMOB = 1;
        public static final int MILLENIALMEDIA = 2;
    }

    public Ad(View adView, int adNetwork) {
        switch (adNetwork) {
            case AD_NETWORK.ADMOB:
                mAdView = (AdView) adView;
                adRequest = new AdRequest();
                adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
                mAdView.loadAd(adRequest);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the same request that was built in the constructor.
     */
    public void showAd() {
		if (mAdView != null && adRequest != null)
       	 	mAdView.loadAd(adRequest);
    }
}
