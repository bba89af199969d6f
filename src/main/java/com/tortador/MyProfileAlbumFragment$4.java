package com.tortador;

import android.view.View;
import android.widget.AdapterView;

class MyProfileAlbumFragment$4 implements AdapterView.OnItemClickListener {
	final MyProfileAlbumFragment fragment;

	MyProfileAlbumFragment$4(MyProfileAlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showPhotoOptions(fragment.photos.get(position).getFotoId());
	}
}
