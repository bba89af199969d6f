/*
 * Shows the description of the point of interest currently held in the shared DataManager. The
 * text is filled when the view is created and again on every onStart, and cleared on onStop. As a
 * result, returning to the fragment shows the current point as it is at that moment.
 */
package com.tortador.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;

public class PoiInfoFragment extends Fragment
{
	private DataManager session;
	private TextView aboutView;

	// region populate about
	private void populateAbout(View view)
	{
		aboutView = (TextView) view.findViewById(R.id.tvUserAbout);
		aboutView.setText(session.getCurrentPoiOrSeal().getDesc());
	}

	// endregion

	// region Fragment Life Cycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		session = GlobalVariable.dataManagement;
		View rootView = inflater.inflate(R.layout.fragment_poi_profile_info, container, false);
		populateAbout(rootView);
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		populateAbout(getView());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// aboutView is assigned by populateAbout during onCreateView, so it is already set when
		// onStop runs.
		aboutView.setText("");
	}
	// endregion
}
