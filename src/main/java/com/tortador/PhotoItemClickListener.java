package com.tortador;

import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final MyProfileAlbumFragment fragment;

	PhotoItemClickListener(MyProfileAlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showPhotoOptions(fragment.photos.get(position).getFotoId());
	}
}
