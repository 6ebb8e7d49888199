/*
 * Shows the color picker screen as a fragment by inflating the color_picker layout, and adds
 * nothing of its own once the activity is created.
 */
package es.cynotix.android.kisses.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import es.cynotix.android.kisses.R;

public class BackgroundColorPickerFragment extends SherlockFragment {

	public BackgroundColorPickerFragment() {	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so layout parameters from the container are not
		// applied to its root.
		return inflater.inflate(R.layout.color_picker, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
