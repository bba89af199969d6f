/*
 * Fills one grid page of emoticons. Each cell shows a bitmap decoded from the app assets under
 * emoticons/ using the listed name, and tapping a cell passes that name to the EmoticonListener.
 * Cell views are reused when the grid offers one, but the bitmap is decoded anew on every getView
 * call.
 */
package com.tortador.emoticons;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortador.R;

import java.io.InputStream;
import java.util.ArrayList;

public class EmoticonAdapter extends BaseAdapter {
	Context context;
	
	EmoticonListener listener;
	private ArrayList<String> emoticons;
	private int pageIndex;
	
	public EmoticonAdapter(Context context, ArrayList<String> emoticons, int pageIndex, EmoticonListener listener) {
		this.context = context;
		this.emoticons = emoticons;
		this.pageIndex = pageIndex;
		this.listener = listener;
    }
	
	/**
	 * If the asset can't be opened, the error is printed and the stream stays null, so closing is
	 * skipped. Otherwise the stream is closed right after decoding, since the bitmap no longer
	 * needs it.
	 */
	private Bitmap loadBitmap(String imagePath) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open("emoticons/" + imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
        try {
            if (is != null) is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
	
	public String getEmoticon(int position) {
        return emoticons.get(position);
    }

	@Override
	public int getCount() {
		return emoticons.size();
	}

	@Override
	public Object getItem(int pos) {
		return getEmoticon(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no view to reuse. A reused cell gets its image and click
		// listener replaced below, so it never keeps an old emoticon.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) 
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.emoticons_item, null);
        }
		final String emoticon = emoticons.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.item);
		
		img.setImageBitmap(loadBitmap(emoticon));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the name captured for this position, so a recycled cell reports its
				// current emoticon.
				listener.onEmoticonSelected(emoticon);
			}
		});
		
		return convertView;
	}
	
}
