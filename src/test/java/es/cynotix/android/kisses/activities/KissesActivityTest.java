/*
 * Exercises KissesActivity as a messenger's image-pick target, inside Robolectric with native
 * graphics so that real pixels can be read. Each test starts the activity for an ACTION_PICK
 * result. The helpers tap action-bar items, feed accelerometer readings, dispatch touches, render
 * the canvas view to read one pixel, write all-blue PNGs, and answer the background pick through
 * the Images provider. The tests then check drawn pixels, the slid menu's position, and the result
 * code, intent and files the activity leaves behind.
 */
package es.cynotix.android.kisses.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import es.cynotix.android.kisses.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KissesActivityTest {
    /**
     * These are the pixel colours the tests expect: KISS for a placed kiss, PRESSED for one still
     * under the finger, WHITE for an empty canvas, and BLUE for the fill of every picture png
     * writes.
     */
    private static final int KISS = 0xFFD01030, PRESSED = 0xFFF060C0, WHITE = 0xFFFFFFFF, BLUE = 0xFF0000FF;

    private KissesActivity kisses;
    private View canvas;

    /** Answers the content resolver's query for a picked image with its DATA path, if any. */
    public static class Images extends ContentProvider {
        /**
         * The field is static so the test can set the path that the provider, built by
         * Robolectric, returns; null makes the query return no rows.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so it fits only a one-column projection, since MatrixCursor
            // rejects a row of any other length.
            final MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null)
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startForResult() {
        Robolectric.setupContentProvider(Images.class, "images");
        final Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        kisses = Robolectric.buildActivity(KissesActivity.class, pick).setup().get();
        canvas = kisses.findViewById(R.id.paintview);
    }

    private void select(int itemId) {
        kisses.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        // One second outlasts the menu's 250 ms slide and runs anything the item posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tilt(float x, float y) {
        // Hands a reading of x, y and 9 on z straight to the activity's listener, with no sensor
        // manager involved.
        kisses.onSensorChanged(SensorEventBuilder.newBuilder().setTimestamp(1)
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 9}).build());
    }

    private void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and going through dispatchTouchEvent
        // lets the view's own touch handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void stamp(float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
    }

    private int pixel(int x, int y) {
        // Renders the whole view afresh into a bitmap of its size on every call, so the view must
        // already be laid out.
        final Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private File png(int width, int height) throws Exception {
        final Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(BLUE);
        final File file = File.createTempFile("picked", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void pickBackground(int resultCode, String path, boolean withUri) {
        select(R.id.menu_kisses_background);
        final Intent request = shadowOf(kisses).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("image/*", request.getType());
        // The path is set before the result arrives, so the provider answers the picked URI with
        // it; withUri false sends a result intent with no data.
        Images.path = path;
        final Intent result = withUri ? new Intent().setData(Uri.parse("content://images/1")) : new Intent();
        shadowOf(kisses).receiveResult(request, resultCode, result);
    }

    private static ActionMenuView actionMenu(View view) {
        // Searches depth-first for the first ActionMenuView under view, returning null if there is
        // none.
        if (view instanceof ActionMenuView)
            return (ActionMenuView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void opensWithActionBarItemsCanvasAndBanner() {
        final android.view.Menu menu = actionMenu(kisses.getWindow().getDecorView()).getMenu();
        assertEquals(6, menu.size());
        assertTrue(canvas.isShown());
        assertNotNull(kisses.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void settingsSlidesColourMenuInAndOut() {
        final int[] at = new int[2];
        select(R.id.menu_kisses_settings);
        canvas.getLocationOnScreen(at);
        final int visibleWidth = kisses.getResources().getDimensionPixelSize(R.dimen.sliding_menu_inbox_visible_width);
        // The content slides right until only the visible width stays on screen: a 480 pixel
        // canvas with a 60 pixel visible width sits at x 420.
        assertEquals(canvas.getWidth() - visibleWidth, at[0]);
        assertTrue(kisses.findViewById(R.id.color_picker).isShown());
        select(R.id.menu_kisses_settings);
        canvas.getLocationOnScreen(at);
        // The second select slides the content back to 0 and hides the behind view again.
        assertEquals(0, at[0]);
        assertFalse(kisses.findViewById(R.id.color_picker).isShown());
    }

    @Test
    public void doneHandsBackThePng() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        select(R.id.menu_kisses_done);
        final File temp = new File(kisses.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp");
        final Uri png = Uri.fromFile(new File(temp, "lastimage.png"));
        final ShadowActivity activity = shadowOf(kisses);
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals(png, activity.getResultIntent().getData());
        assertEquals("image/*", activity.getResultIntent().getType());
        assertEquals(png, activity.getResultIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(png, activity.getResultIntent().getParcelableExtra(Intent.EXTRA_UID));
        assertTrue(new File(png.getPath()).length() > 0);
        // length() is also 0 for a missing file, so the next line checks that .nomedia exists.
        assertEquals(0, new File(temp, ".nomedia").length());
        assertTrue(new File(temp, ".nomedia").exists());
        assertTrue(kisses.isFinishing());
    }

    @Test
    public void backWithStorageUnmountedCancelsAndSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, back sets a cancelled result and shows a dialog, and the
        // activity finishes only once the dialog's negative button is clicked.
        kisses.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kisses).getResultCode());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(kisses.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kisses.isFinishing());
    }

    @Test
    public void cancelReturnsNoData() {
        select(R.id.menu_kisses_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kisses).getResultCode());
        assertNull(shadowOf(kisses).getResultIntent());
        assertTrue(kisses.isFinishing());
    }

    @Test
    public void stampedKissesFollowTheFingerTiltAndReachThePng() {
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        // While the finger is down the kiss shows in PRESSED, and moving it to 60,200 leaves
        // 100,100 white again.
        assertEquals(PRESSED, pixel(100, 100));
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 200);
        assertEquals(WHITE, pixel(100, 100));
        touch(canvas, MotionEvent.ACTION_UP, 60, 200);
        // The kiss reaches 20 pixels right of the finger, so a lift at x 60 covers x 80.
        assertEquals(KISS, pixel(80, 200));
        tilt(9, 1); // 90 degrees: the wide kiss stands upright
        stamp(200, 100);
        // Upright, the kiss reaches 20 pixels down instead of right, so 200,120 is kissed and
        // 220,100 is not.
        assertEquals(KISS, pixel(200, 120));
        assertEquals(WHITE, pixel(220, 100));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        select(R.id.menu_kisses_done);
        final Bitmap saved = BitmapFactory.decodeFile(shadowOf(kisses).getResultIntent().getData().getPath());
        assertEquals(KISS, saved.getPixel(80, 200));
        assertEquals(KISS, saved.getPixel(200, 120));
    }

    @Test
    public void rotationFollowsTheAccelerometer() {
        // Rotation is 0 before any reading, and each later value is pinned within 1e-4.
        assertEquals(0, kisses.getSensorRotation(), 0);
        tilt(3, 2);
        assertEquals(30, kisses.getSensorRotation(), 1e-4);
        tilt(3, 0);
        assertEquals(150, kisses.getSensorRotation(), 1e-4);
        tilt(-3, -1);
        assertEquals(-150, kisses.getSensorRotation(), 1e-4);
    }

    @Test
    public void movesUnderFourPixelsAreIgnored() {
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        // A 3 by 3 move is ignored even though its diagonal exceeds 4 pixels, so the kiss stays at
        // 100: x 78 is 22 left of 100 but 25 left of 103.
        touch(canvas, MotionEvent.ACTION_MOVE, 103, 103);
        touch(canvas, MotionEvent.ACTION_UP, 103, 103);
        assertEquals(KISS, pixel(78, 100));
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 300);
        // A 4 pixel move along x is taken: x 225 is 21 right of 204 but 25 right of 200.
        touch(canvas, MotionEvent.ACTION_MOVE, 204, 300);
        touch(canvas, MotionEvent.ACTION_UP, 204, 300);
        assertEquals(KISS, pixel(225, 300));
    }

    @Test
    public void undoRemovesOnlyTheLastKiss() {
        stamp(100, 100);
        stamp(200, 200);
        select(R.id.menu_kisses_undo);
        assertEquals(KISS, pixel(100, 100));
        assertEquals(WHITE, pixel(200, 200));
        // Undoing past the last kiss does not fail and leaves the canvas white.
        select(R.id.menu_kisses_undo);
        select(R.id.menu_kisses_undo);
        assertEquals(WHITE, pixel(100, 100));
    }

    @Test
    public void resetClearsKissesAndBackgroundImage() throws Exception {
        // A 160 by 80 picture spans the width and sits on the middle rows, so the middle pixel
        // checked later stays blue until reset.
        pickBackground(Activity.RESULT_OK, png(160, 80).getPath(), true);
        stamp(100, 10);
        select(R.id.menu_kisses_reset);
        assertEquals(WHITE, pixel(100, 10));
        assertEquals(WHITE, pixel(10, canvas.getHeight() / 2));
    }

    @Test
    public void touchedColourFillsTheCanvas() {
        select(R.id.menu_kisses_settings);
        final View picker = kisses.findViewById(R.id.color_picker);
        // 2.5 twelfths of the picker's height is the middle of band 2, the band the test expects
        // to be 0xFFFF0000.
        touch(picker, MotionEvent.ACTION_DOWN, 10, picker.getHeight() * 2.5f / 12); // the red band
        stamp(100, 100);
        assertEquals(0xFFFF0000, pixel(10, 10));
        assertEquals(KISS, pixel(100, 100));
    }

    @Test
    public void backgroundImageIsScaledToTheWidthAndCentred() throws Exception {
        // as wide as the canvas already: no scaling, and the decoded image is recycled after
        pickBackground(Activity.RESULT_OK, png(canvas.getWidth(), canvas.getWidth() / 2).getPath(), true);
        // A picture half as tall as the canvas is wide is centred: on a 480 by 800 canvas, rows
        // 280 to 519 are blue while 279 and 520 stay white.
        final int top = (canvas.getHeight() - canvas.getWidth() / 2) / 2;
        assertEquals(WHITE, pixel(10, top - 1));
        assertEquals(BLUE, pixel(canvas.getWidth() - 1, top));
        assertEquals(WHITE, pixel(10, top + canvas.getWidth() / 2));
        // A 40 by 400 picture scaled to a 480 wide canvas becomes 4800 tall and overflows it, so
        // the top and bottom rows are both blue.
        pickBackground(Activity.RESULT_OK, png(40, 400).getPath(), true);
        assertEquals(BLUE, pixel(10, 0));
        assertEquals(BLUE, pixel(10, canvas.getHeight() - 1));
    }

    @Test
    public void failedPicksLeaveTheBackground() throws Exception {
        final String image = png(160, 80).getPath();
        // createTempFile leaves an empty file, which cannot be decoded as an image.
        final File text = File.createTempFile("picked", ".png");
        final int middle = canvas.getHeight() / 2;
        // Four failures come in turn: a cancelled pick, a result without a URI, a URI whose query
        // has no row, and a file that is not an image. None of them may paint the middle of the
        // canvas.
        pickBackground(Activity.RESULT_CANCELED, image, true);
        pickBackground(Activity.RESULT_OK, image, false);
        pickBackground(Activity.RESULT_OK, null, true);
        pickBackground(Activity.RESULT_OK, text.getPath(), true);
        assertEquals(WHITE, pixel(10, middle));
    }
}
