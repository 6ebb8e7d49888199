/*
 * Screen that shows a layout with an AdMob banner and a button that leads into WhatsApp. onCreate
 * wraps the banner in an Ad, and onResume reloads it each time the screen comes to the foreground.
 * The click handler launches WhatsApp when the package manager finds a launch intent for the
 * package name kept in resources. Otherwise it offers a dialog that opens the store URL, also from
 * resources. Either successful launch finishes this activity.
 */
package es.cynotix.android.kisses.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdView;

import es.cynotix.android.kisses.Ad;
import es.cynotix.android.kisses.R;

public class HowTo extends Activity {
    private Ad mAd;
    private AdView adView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.howto);
        adView = (AdView) findViewById(R.id.adView);
        mAd = new Ad(adView, Ad.AD_NETWORK.ADMOB);
    }

    @Override
    protected void onResume() {
        // onCreate has already run by this point, so this normally just reloads the banner; the
        // else branch rebuilds the Ad from the layout first.
        if (mAd != null)
            mAd.showAd();
        else {
            adView = (AdView) findViewById(R.id.adView);
            mAd = new Ad(adView, Ad.AD_NETWORK.ADMOB);
            mAd.showAd();
        }
        super.onResume();
    }

    public void onGotoWhatsAppClick(View v) {
        final String whatspackage = getString(R.string.whatsapp_package);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(whatspackage);
        // getLaunchIntentForPackage returns null when no app with that package is installed or the
        // app has no launcher entry.
        if (launchIntent != null) {
            startActivity(launchIntent);
            this.finish();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.play_dialog_title);
            final View playDialogView = LayoutInflater.from(this).inflate(R.layout.play_dialog, null);
            builder.setView(playDialogView);
            // A null listener makes the negative button just dismiss the dialog and keep this
            // screen open.
            builder.setNegativeButton(R.string.play_dialog_no_msg, null);
            builder.setPositiveButton(R.string.play_dialog_yes_msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final String whatsappPlayUrl = getString(R.string.whatsapp_play_url);
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse(whatsappPlayUrl));
                    try {
                        startActivity(launchIntent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Log.e(getClass().getSimpleName(), "No activity able to open https urls was found", e);
                        Toast.makeText(getApplicationContext(), R.string.error_open_url, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
            builder.show();
        }
    }
}
