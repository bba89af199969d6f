/*
 * Shows the selected user's photos in a grid and opens a viewer for the tapped one. onCreateView
 * installs an empty adapter and requests that user's photos from the shared ServerApi. The
 * callback passes the response to loadPhotos, which hands the parsed list to the adapter, and
 * onStop empties the list again.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortador.adapter.FotoGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.Foto;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAlbumFragment extends Fragment {
    private GridView gridView;
    private FotoGridAdapter adapter;
    private DataManager session;
    private ServerApi apiClient = GlobalVariable.connectionManager;
    /**
     * Starts as an empty list and is replaced by the parsed list on each response.
     */
    List<Foto> photos;
    View view;

    final ApiCallback listener = new ApiCallback() {
        @Override
        public void onResult(String response) {
            loadPhotos(response);
        }

        @Override
        public void onProgress() {
        }
    };

    /**
     * A null or empty response, or a parse failure, leaves the grid as it was.
     */
    final void loadPhotos(String response) {
        if(!StringUtils.isEmpty(response)) {
            try {
                photos = JsonParser.parseUserFotos(response).getFotos();
                adapter.setFotos(photos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = GlobalVariable.dataManagement;

        view = inflater.inflate(R.layout.fragment_user_profile_album, container, false);

        photos = new ArrayList<Foto>();
        gridView = (GridView) view.findViewById(R.id.gridView);
        adapter = new FotoGridAdapter(getActivity(), R.layout.album_fotos_grid_item_layout, photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads the photo from the adapter rather than from photos, so the item is
                // whatever the grid holds at that position.
                Foto item = (Foto) parent.getItemAtPosition(position);
                // Stores the tapped photo as the global current photo before FotoViewer starts.
                GlobalVariable.dataManagement.setCurrentFoto(item);
                Intent intent = new Intent(getActivity(), FotoViewer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // Requests photos for the selected user's uid, not the signed-in user's.
        apiClient.getUserFotos(listener, session.getSelectedUser().getUid());

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Empties the list and the grid; only a later onCreateView fetches them again.
        photos.clear();
        adapter.setFotos(photos);
    }
}
