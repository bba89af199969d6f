/*
 * Fetches the stored user's seals and emeralds from the server and shows each set in its own list.
 * onCreateView binds the two ListViews and sends the request. The callback passes the response to
 * loadSeals, which builds an adapter for each non-null set and then sizes one list to fit its
 * items.
 */
package com.tortador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortador.adapter.SealAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.GetUserSealsRes;
import com.tortador.ui.HeightManagement;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

public class MySealsFragment extends Fragment {
	
	
	SealAdapter sealsAdapter, emeraldsAdapter;
	ListView sealsList, emeraldsList;
	ServerApi apiClient = GlobalVariable.connectionManager;
	View view;

	
	private void bindViews() {
		sealsList = (ListView) view.findViewById(R.id.listSeals);
		emeraldsList = (ListView) view.findViewById(R.id.listEmeralds);
	}
	
	/**
	 * Passes only the result on; the progress hook does nothing.
	 */
	final ApiCallback listener = new ApiCallback() {

		@Override
		public void onResult(String response) {
			loadSeals(response);
		}

		@Override
		public void onProgress() {
			
		}
		
	};
	
	/**
	 * A null set keeps its size at 0 and leaves that list's previous adapter in place; a null or
	 * empty response changes nothing.
	 */
	final void loadSeals(String response) {
		int sealsSize = 0, emeraldsSize = 0;
		if(!StringUtils.isEmpty(response)) {
			try {
				GetUserSealsRes res = JsonParser.parseUserSeals(response);

				if(res.getSeals() != null) {
					sealsAdapter = new SealAdapter(getActivity(), res.getSeals(), false);
					sealsList.setAdapter(sealsAdapter);
					sealsSize = res.getSeals().size();
				}
				if(res.getEmeralds() != null) {
					emeraldsAdapter = new SealAdapter(getActivity(), res.getEmeralds(), true);
					emeraldsList.setAdapter(emeraldsAdapter);
					emeraldsSize = res.getEmeralds().size();
				}

				// Sizes only the longer list, and ties go to emeralds: 4 seals and 2 emeralds size
				// sealsList, while 3 and 3 size emeraldsList.
				if(sealsSize > emeraldsSize)
					HeightManagement.setListViewHeightBasedOnItems(sealsList);
				else
					HeightManagement.setListViewHeightBasedOnItems(emeraldsList);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_profile_seals_frag, container, false);
		
		bindViews();
		// Long.parseLong throws NumberFormatException here if the stored user id is not a decimal
		// number, and nothing in this method catches it.
		apiClient.getUserSeals(Long.parseLong(GlobalVariable.preferences.getUserId()), listener);
		return view;
	}

}
