package com.tortador;

import android.content.Intent;
import android.view.View;

class MyProfileAlbumFragment$5 implements View.OnClickListener {
    final MyProfileAlbumFragment fragment;

    MyProfileAlbumFragment$5(MyProfileAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), FotoUploaderActivity.class);
        fragment.startActivity(intent);
    }
}
