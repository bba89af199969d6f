package com.tortador;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.tortador.connection.ApiCallback;

class UploadCallback implements ApiCallback {
    final MyProfileAlbumFragment fragment;

    UploadCallback(MyProfileAlbumFragment fragment) {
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
        if (result.contains("error")) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cannot_delete_main_foto), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.done), Toast.LENGTH_SHORT).show();
        }
        fragment.apiClient.getUserFotos(fragment.profileListener, fragment.session.getCurrentUser().getUid());
    }
}
