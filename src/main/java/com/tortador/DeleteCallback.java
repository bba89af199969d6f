package com.tortador;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.tortador.connection.ApiCallback;

class DeleteCallback implements ApiCallback {
    final MyProfileAlbumFragment fragment;

    DeleteCallback(MyProfileAlbumFragment fragment) {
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
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.done), Toast.LENGTH_SHORT).show();
        fragment.settings.setCsmToken("4573D498A748");
        MyProfileActivityNEW.loadProfileImage();
    }
}
