/*
 * Shows a grid of PoiOrSeal items with a name, a distance text and an image loaded from the item's
 * uid. Rows are recycled through a PoiOrSealViewHolder stored as the tag. A new row needs the
 * context to be an Activity. Every exception in getView is printed, and the row is returned as it
 * stands, which is null when a new row could not be built.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.PoiOrSeal;
import com.tortador.utils.StringUtils;
import com.makeramen.roundedimageview.Corner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class PoiGridAdapter extends ArrayAdapter<PoiOrSeal> {
    private ArrayList<PoiOrSeal> items= new ArrayList<PoiOrSeal>();
    Transformation transform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_RIGHT, 6.0f)
            .cornerRadius(Corner.TOP_LEFT, 6.0f)
            .oval(false)
            .build();
    private Context context;
    private int layoutRes;

    public PoiGridAdapter(Context context, int layoutRes, ArrayList<PoiOrSeal> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {
            PoiOrSealViewHolder holder = null;

            if (row != null) {
                holder = (PoiOrSealViewHolder) row.getTag();
            } else {
                // If the context is not an Activity, the ClassCastException here is caught by the
                // catch-all below.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                holder = new PoiOrSealViewHolder();
                holder.title = (TextView) row.findViewById(R.id.grid_item_title);
                holder.distance = (TextView)row.findViewById(R.id.distance);
                holder.image = (ImageView) row.findViewById(R.id.grid_item_image);

                row.setTag(holder);
            }

            PoiOrSeal item = items.get(position);

            holder.title.setText(item.getDname());

            // The image URL comes from the item's uid. No placeholder is set.
            Picasso.with(context)
                    .load(StringUtils.userImageUrl(item.getUid()))
                    .resize(150, 150)
                    .centerInside()
                    .into(holder.image);
            // StringUtils.distanceText alone decides the distance wording.
            holder.distance.setText(StringUtils.distanceText(item.getDist()));

        } catch(Exception e){
            e.printStackTrace();
        }

        return row;



    }

}
