/*
 * Drawing screen that returns a PNG of the user's painting to the activity that started it. The
 * layout holds a PaintFragment and a ColorPicker, and the picker sends colour changes straight to
 * the fragment. Menu items route to handlers that undo, reset, toggle the sliding menu, pick a
 * gallery image as background, cancel or finish. Finishing writes the fragment's screenshot to a
 * temp folder under the app's external pictures directory and sets a result intent carrying the
 * file URI. The back key takes that same path instead of cancelling.
 */
package es.cynotix.android.kisses.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;

import es.cynotix.android.kisses.R;
import es.cynotix.android.kisses.fragments.PaintFragment;
import es.cynotix.android.kisses.widget.ColorPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KissesActivity extends OrientationAwareActivity {

    /**
     * The same file name is used on every save, so each result overwrites the previous image.
     */
    private static final String IMAGE_FILE = "lastimage.png";
    /**
     * An empty .nomedia file in the folder stops the media scanner from listing the saved images
     * in galleries.
     */
    private static final String NO_MEDIA_FILE = ".nomedia";
    private static final String TEMP_FOLDER = "temp";
    private static final String MIME_TYPE = "image/*";

    /**
     * Passed to setBehindScrollScale, so the view behind moves more slowly than the content
     * sliding over it.
     */
    private static final float SLIDING_MENU_SCROLL_SCALE = .25f;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int REQUEST_PHOTO = 1;

    private PaintFragment mPaintFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kisses);

        // set the Behind View
        setBehindContentView(R.layout.sliding_menu);

        // The fragment must exist in the kisses layout, because it becomes the colour listener
        // here and every later handler uses mPaintFragment without a null check.
        mPaintFragment = (PaintFragment) getSupportFragmentManager().findFragmentById(R.id.paint_fragment);
        final ColorPicker colorPicker = (ColorPicker) findViewById(R.id.color_picker);
        colorPicker.setOnColorChangedListener(mPaintFragment);

        initActionBar();
        initSlidingMenu();
    }

    private void initActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void initSlidingMenu() {
        setSlidingActionBarEnabled(true);

        final SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_inbox_visible_width);
        slidingMenu.setBehindScrollScale(SLIDING_MENU_SCROLL_SCALE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.activity_kisses, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each item calls its matching handler with a null argument, because none of those
        // handlers reads it; the superclass call then runs for every item.
        switch (item.getItemId()) {
            case R.id.menu_kisses_settings:
                onSettingsClick(null);
                break;
            case R.id.menu_kisses_done:
                onDoneClick(null);
                break;
            case R.id.menu_kisses_cancel:
                onCancelClick(null);
                break;
            case R.id.menu_kisses_background:
                onAddBackgroundClick(null);
                break;
            case R.id.menu_kisses_undo:
                onUndoClick(null);
                break;
            case R.id.menu_kisses_reset:
                onResetClick(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // instead of go back, let's return the result!
        onDoneClick(null);
    }

    /**
     * Opens the sliding menu behind the drawing, or closes it if it is open.
     */
    public void onSettingsClick(final MenuItem item) {
        toggle();
    }

    /**
     * Every path finishes the activity, so the caller always gets either RESULT_OK with the image
     * URI or RESULT_CANCELED. Without storage it finishes once the warning's Cancel is tapped.
     */
    public void onDoneClick(final MenuItem item) {
        // check the state of the external storage
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.i(getClass().getSimpleName(), "External storage not available");
            setResult(RESULT_CANCELED);
            showMediaUnmountedDialog();
            return;
        }
        // getExternalFilesDir can return null even when the state reports mounted, so both checks
        // lead to the same warning dialog.
        final File externalDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalDir == null) {
            Log.i(getClass().getSimpleName(), "External storage not available though it seems to be mounted");
            setResult(RESULT_CANCELED);
            showMediaUnmountedDialog();
            return;
        }
        // The result is <externalDir>/temp/lastimage.png, with a <externalDir>/temp/.nomedia
        // marker beside it.
        final String imagesPath = externalDir.getAbsolutePath() + File.separatorChar + TEMP_FOLDER;
        OutputStream fOut = null;
        try {
            final File file = new File(imagesPath);
            // If the folder cannot be created, opening the output stream below throws
            // FileNotFoundException, which ends in RESULT_CANCELED.
            if (!file.exists())
                file.mkdirs();
            final File nomedia = new File(imagesPath + File.separatorChar + NO_MEDIA_FILE);
            if (!nomedia.exists())
                nomedia.createNewFile();
            final File imageFile = new File(imagesPath + File.separatorChar + IMAGE_FILE);
            final Bitmap bitmap = mPaintFragment.getScreenshot();
            fOut = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            final Uri shareUri = Uri.fromFile(imageFile);
            final Intent returnIntent = new Intent();
            // The same file URI goes in as data, as EXTRA_STREAM and as EXTRA_UID, so the caller
            // can read it from whichever place it expects; the type is the generic image wildcard.
            returnIntent.setDataAndType(shareUri, MIME_TYPE);
            returnIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            returnIntent.putExtra(Intent.EXTRA_UID, shareUri);
            setResult(RESULT_OK, returnIntent);
        } catch (FileNotFoundException e) {
            setResult(RESULT_CANCELED);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        } finally {
            // fOut is still null if the failure came before the stream opened; catching Exception
            // also covers that NullPointerException as well as a failed close.
            try {
                fOut.close();
            } catch (Exception ignore) {
            }
        }
        // Runs after both success and failure and delivers whichever result was set above.
        finish();
    }

    public void onCancelClick(final MenuItem item) {
        // return no data in this case
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onAddBackgroundClick(final MenuItem item) {
        // ACTION_PICK with an image type lets the user choose a picture from any gallery app; the
        // answer comes back in onActivityResult under REQUEST_PHOTO.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    public void onUndoClick(final MenuItem item) {
        mPaintFragment.undo();
    }

    public void onResetClick(final MenuItem item) {
        mPaintFragment.resetCanvas();
    }

    /**
     * Required by the SensorEventListener the parent class implements; accuracy changes need no
     * handling here.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    private void showMediaUnmountedDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.media_unmounted_dialog_title);
        final View mediaUnmountedDialogView = LayoutInflater.from(this).inflate(R.layout.media_unmounted_dialog, null);
        builder.setView(mediaUnmountedDialogView);
        // Only this button finishes the activity, and it delivers the RESULT_CANCELED that
        // onDoneClick already set.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case REQUEST_PHOTO:
                // A cancelled pick leaves the canvas unchanged.
                if (resultCode == RESULT_OK) {
                    final Uri selectedImage = imageReturnedIntent.getData();
                    if (selectedImage != null) {
                        // Asks the media provider for the DATA column, the file path behind the
                        // content URI, so the image can be decoded straight from that file.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (cursor != null) {
                            // Move to first row
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String imagePath = cursor.getString(columnIndex);
                                // decodeFile returns null when the path is null or the file is not
                                // a decodable image, and in that case the background stays as it
                                // was.
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                if (bitmap != null) {
                                    mPaintFragment.setBackgroundBitmap(bitmap);
                                    // The bitmap is recycled as soon as setBackgroundBitmap
                                    // returns, so the fragment must not keep this same bitmap
                                    // object.
                                    bitmap.recycle();
                                }
                            }
                            // Closed whether or not a row was found.
                            cursor.close();
                        }
                    }
                }
                break;
        }
    }

}
