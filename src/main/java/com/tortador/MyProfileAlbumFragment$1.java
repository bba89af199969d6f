package com.tortador;

import com.tortador.connection.ApiCallback;

class MyProfileAlbumFragment$1 implements ApiCallback {
    final MyProfileAlbumFragment fragment;

    MyProfileAlbumFragment$1(MyProfileAlbumFragment fragment) {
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
