package com.tortador;

import android.content.DialogInterface;

class PhotoOptionsListener implements DialogInterface.OnClickListener {
	final MyProfileAlbumFragment fragment;
	final CharSequence[] items;
	final Long fotoId;

	PhotoOptionsListener(MyProfileAlbumFragment fragment, CharSequence[] charSequenceArray, Long l) {
		this.fragment = fragment;
		items = charSequenceArray;
		fotoId = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (items[which].equals(fragment.getString(R.string.set_profile))) {
			fragment.client.setUserMainFoto(this.fotoId, fragment.deleteListener);
		} else if (items[which].equals(fragment.getString(R.string.delete_foto))) {
			fragment.client.deleteFoto(this.fotoId, fragment.uploadListener);
		} else if (items[which].equals(fragment.getString(R.string.cancel))) {
			dialog.dismiss();
		}
	}
}
