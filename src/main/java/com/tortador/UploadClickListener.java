package com.tortador;

import android.content.Intent;
import android.view.View;

class UploadClickListener implements View.OnClickListener {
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
