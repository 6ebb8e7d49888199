/*
 * Checks HowTo's launch banner and its WhatsApp button. Each test gets a fresh activity, registers
 * fake installed activities through the shadow package manager, and clicks dialog buttons with the
 * main looper drained. Together the tests cover four paths: WhatsApp starts, its store page opens,
 * nothing can open the page, or the user declines.
 */
package es.cynotix.android.kisses.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import es.cynotix.android.kisses.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {
    private HowTo howTo;
    private ShadowPackageManager packages;

    @Before
    public void launch() {
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        howTo = Robolectric.buildActivity(HowTo.class).setup().get();
    }

    /**
     * Registers pkg/pkg.Main answering the filter, so a test chooses only the package and what it
     * handles.
     */
    private void addActivity(String pkg, IntentFilter filter) {
        final ComponentName component = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    private void clickWhatsApp() {
        ((Button) howTo.findViewById(R.id.goto_whatsapp)).performClick();
    }

    private static void clickDialog(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click queued on the main looper, such as the dismissal, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsInstructionsWithLoadedBanner() {
        // The banner gets a background only once loadAd has run on it.
        assertNotNull(howTo.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void installedWhatsAppIsStartedAndHowToFinishes() {
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity("com.whatsapp", launcher);
        clickWhatsApp();
        // The started intent is only recorded, so its target package is read back from it.
        assertEquals("com.whatsapp", shadowOf(howTo).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void missingWhatsAppOffersItsStorePage() {
        final IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        // Only https data matches this filter, so the test passes only if the store URL uses that
        // scheme.
        browser.addDataScheme("https");
        addActivity("org.browser", browser);
        // With activity checks on, starting an intent that no registered activity answers throws
        // ActivityNotFoundException, as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickWhatsApp();
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        final Intent store = shadowOf(howTo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(howTo.getString(R.string.whatsapp_play_url)), store.getData());
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void storePageThatNothingOpensShowsErrorAndStays() {
        // Nothing is registered here, so the store page cannot be opened either.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickWhatsApp();
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(howTo.getString(R.string.error_open_url), ShadowToast.getTextOfLatestToast());
        assertFalse(howTo.isFinishing());
    }

    @Test
    public void noOnlyClosesTheDialog() {
        clickWhatsApp();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must dismiss the dialog without starting anything or finishing.
        clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(howTo).getNextStartedActivity());
        assertFalse(howTo.isFinishing());
    }
}
