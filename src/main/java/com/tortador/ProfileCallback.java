package com.tortador;

import com.tortador.connection.ApiCallback;

class ProfileCallback implements ApiCallback {
    final MyProfileAlbumFragment fragment;

    ProfileCallback(MyProfileAlbumFragment fragment) {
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
