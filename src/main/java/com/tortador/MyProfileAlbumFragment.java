/*
 * Shows the signed-in user's photos in a grid and lets the user upload, make one the profile
 * photo, or delete one. onCreateView installs an empty adapter and asks the shared ServerApi for
 * the user's photos; UserFotosCallback hands the response to loadPhotos, which swaps the parsed
 * list into the adapter. Tapping a photo opens an options dialog whose choice sends a set-main or
 * delete request through a second ServerApi. Those callbacks show a progress dialog while waiting
 * and toast the outcome, and a delete result refetches the list. The nested callbacks and
 * listeners are static classes that reach the fragment's fields through the reference they hold.
 */
package com.tortador;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.tortador.adapter.FotoGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.Foto;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProfileAlbumFragment extends Fragment {

    private GridView gridView;
    private FotoGridAdapter adapter;
    /**
     * Taken from GlobalVariable in onCreateView; supplies the current user's uid for both photo
     * list requests, the first fetch and the refetch after a delete.
     */
    DataManager session;
    /**
     * apiClient, the shared instance, serves the list requests, while client, a separate instance
     * created here, sends the set-main and delete requests.
     */
    ServerApi apiClient = GlobalVariable.connectionManager;
    ServerApi client = new ServerApi();
    AppPreferences settings = GlobalVariable.preferences;
    /**
     * Backs the grid and is indexed by tap position; loadPhotos replaces it with the parsed list,
     * and onStop empties it.
     */
    List<Foto> photos;
    /**
     * Created in a callback's onProgress and dismissed in the same callback's onResult.
     */
    ProgressDialog progressDialog;

    /**
     * Each callback is created once per fragment instance and reused for every request of its
     * kind.
     */
    final ApiCallback userFotosListener = new UserFotosCallback(this);
    final ApiCallback mainFotoListener = new MainFotoCallback(this);
    final ApiCallback deleteFotoListener = new DeleteFotoCallback(this);

    void showPhotoOptions(final Long fotoId) {
        // Labels come from string resources; PhotoOptionsListener later finds the choice by
        // comparing these texts, not by position.
        final CharSequence[] options = {getString(R.string.set_profile), getString(R.string.delete_foto), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.options));
        builder.setItems(options, new PhotoOptionsListener(this, options, fotoId));

        builder.show();
    }

    /**
     * A null or empty response leaves the grid as it was; a parse failure is printed and also
     * leaves it unchanged.
     */
    void loadPhotos(String response) {
        if (!StringUtils.isEmpty(response)) {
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

        View view = inflater.inflate(R.layout.fragment_my_profile_album, container, false);
        Button uploadBtn = (Button) view.findViewById(R.id.uploadBtn);
        // Starts empty so the grid has an adapter before the asynchronous photo list arrives.
        photos = new ArrayList<Foto>();
        gridView = (GridView) view.findViewById(R.id.gridView);
        adapter = new FotoGridAdapter(getActivity(), R.layout.album_fotos_grid_item_layout, photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PhotoItemClickListener(this)
        );

        uploadBtn.setOnClickListener(new UploadClickListener(this));

        // The fetch runs on every view creation, so recreating the view reloads the list from the
        // server.
        apiClient.getUserFotos(userFotosListener, session.getCurrentUser().getUid());

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Empties the list and the grid; they fill again only when a later fetch answers, such as
        // the one started in onCreateView or after a delete.
        photos.clear();
        adapter.setFotos(photos);
    }

    static class UserFotosCallback implements ApiCallback {
        final MyProfileAlbumFragment fragment;

        UserFotosCallback(MyProfileAlbumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgress() {
        }

        @Override
        public void onResult(String result) {
            fragment.loadPhotos(result);
        }
    }

    static class MainFotoCallback implements ApiCallback {
        final MyProfileAlbumFragment fragment;

        MainFotoCallback(MyProfileAlbumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgress() {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.show();
        }

        @Override
        public void onResult(String result) {
            // Dismisses the dialog made in onProgress, so onProgress must have run before this
            // result arrives.
            fragment.progressDialog.dismiss();
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.done), Toast.LENGTH_SHORT).show();
            // Stores a fixed token string in preferences, then tells the profile activity to
            // reload its image so the new main photo shows.
            fragment.settings.setCsmToken("4573D498A748");
            MyProfileActivityNEW.loadProfileImage();
        }
    }

    static class DeleteFotoCallback implements ApiCallback {
        final MyProfileAlbumFragment fragment;

        DeleteFotoCallback(MyProfileAlbumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgress() {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.show();
        }

        @Override
        public void onResult(String result) {
            fragment.progressDialog.dismiss();
            // Any response containing the substring "error", wherever it appears, is shown as the
            // cannot-delete-main-photo message; any other response counts as done.
            if (result.contains("error")) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cannot_delete_main_foto), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
            // Refetches in both branches so the grid matches the server whether or not the delete
            // went through.
            fragment.apiClient.getUserFotos(fragment.userFotosListener, fragment.session.getCurrentUser().getUid());
        }
    }

    static class PhotoItemClickListener implements AdapterView.OnItemClickListener {
        final MyProfileAlbumFragment fragment;

        PhotoItemClickListener(MyProfileAlbumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the fragment's photos list, so the tapped id matches only while
            // that list is the one the adapter shows.
            fragment.showPhotoOptions(fragment.photos.get(position).getFotoId());
        }
    }

    static class UploadClickListener implements View.OnClickListener {
        final MyProfileAlbumFragment fragment;

        UploadClickListener(MyProfileAlbumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(fragment.getActivity(), FotoUploaderActivity.class);
            fragment.startActivity(intent);
        }
    }

    static class PhotoOptionsListener implements DialogInterface.OnClickListener {
        final MyProfileAlbumFragment fragment;
        final CharSequence[] items;
        final Long fotoId;

        PhotoOptionsListener(MyProfileAlbumFragment fragment, CharSequence[] items, Long fotoId) {
            this.fragment = fragment;
            this.items = items;
            this.fotoId = fotoId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dispatches on the label text. With options set profile, delete and cancel, which
            // equal to 1 yields the delete label and sends deleteFoto for the stored id.
            if (items[which].equals(fragment.getString(R.string.set_profile))) {
                fragment.client.setUserMainFoto(this.fotoId, fragment.mainFotoListener);
            } else if (items[which].equals(fragment.getString(R.string.delete_foto))) {
                fragment.client.deleteFoto(this.fotoId, fragment.deleteFotoListener);
            } else if (items[which].equals(fragment.getString(R.string.cancel))) {
                dialog.dismiss();
            }
        }
    }
}
