/*
 * Sends new coordinates for the point of interest passed in the starting intent under the "poi"
 * extra. On each submit, both fields are parsed as whole numbers and passed with that point to the
 * connection manager's updatePoi.
 */
package com.tortador.poi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.PoiOrSeal;
import com.tortador.utils.GlobalVariable;

public class UpdatePoiFoto extends Activity
{
	PoiOrSeal poi;
	Button submitButton;
	TextView latitudeView, longitudeView;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_poi_foto);

		latitudeView = (TextView) findViewById(R.id.editText);
		longitudeView = (TextView) findViewById(R.id.editText2);
		submitButton = (Button) findViewById(R.id.button);
		poi = (PoiOrSeal) getIntent().getSerializableExtra("poi");

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				try
				{
					// If either field does not parse, nothing is sent. The error mark goes to the
					// latitude field when it is empty, and to the longitude field in every other
					// case.
					GlobalVariable.connectionManager.updatePoi(poi, Long.parseLong(String.valueOf(latitudeView.getText
							())), Long.parseLong(String.valueOf(longitudeView.getText())));
				}
				catch (NumberFormatException e)
				{
					(latitudeView.getText().length() == 0 ? latitudeView : longitudeView).setError(getString(R.string.fill_this_field));
				}
			}
		});
	}
}
