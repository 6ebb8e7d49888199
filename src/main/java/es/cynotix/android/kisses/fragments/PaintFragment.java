/*
 * Hosts the drawing surface and a banner ad. Once the activity exists, it finds the PaintView and
 * AdView in its inflated layout. Its public methods pass undo, reset, background image and color
 * changes straight to the PaintView, so they rely on onActivityCreated having run first.
 */
package es.cynotix.android.kisses.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdView;

import es.cynotix.android.kisses.Ad;
import es.cynotix.android.kisses.R;
import es.cynotix.android.kisses.widget.ColorPicker;
import es.cynotix.android.kisses.widget.PaintView;

public class PaintFragment extends SherlockFragment implements ColorPicker.OnColorChangedListener {

	private AdView adView;
	private PaintView mPaintView;
	private Ad mAd;
	
	public PaintFragment() {	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.paint, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPaintView = (PaintView) getView().findViewById(R.id.paintview);
		adView = (AdView) getView().findViewById(R.id.adView);
		mAd = new Ad(adView, Ad.AD_NETWORK.ADMOB);
	}
	
	@Override
	public void onResume() {
		
		// If no Ad wrapper exists yet, one is built from the layout's AdView before showing, so
		// every resume shows an ad.
		if(mAd != null) {
			mAd.showAd();
		}
		else {
			adView = (AdView) getView().findViewById(R.id.adView);
			mAd = new Ad(adView, Ad.AD_NETWORK.ADMOB);
			mAd.showAd();
		}
		super.onResume();
	}
	
	public void undo() {
		mPaintView.undo();
	}
	
	public void resetCanvas() {
		mPaintView.resetCanvas();
	}
	
	public void setBackgroundBitmap(Bitmap bitmap) {
		mPaintView.setBackgroundBitmap(bitmap);
	}
	
	public Bitmap getScreenshot() {
		mPaintView.setDrawingCacheEnabled(true);
		// Bitmap.createBitmap copies the cached image, so the returned bitmap stays usable after
		// the drawing cache is switched off on the next step.
		Bitmap b = Bitmap.createBitmap(mPaintView.getDrawingCache());
        mPaintView.setDrawingCacheEnabled(false);
		return b;
	}
	
	@Override
	public void onColorChanged(int color) {
		mPaintView.setBackgroundColor(color);
	}
}
