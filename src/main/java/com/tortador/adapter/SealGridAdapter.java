/*
 * Shows a user's seal items in a grid: name, an icon loaded from the item's poi, a count and a
 * type. Rows are recycled through a ListItemHolder stored as the tag. A new row needs the context
 * to be an Activity, and only missing-resource errors are caught, so a wrong context type throws
 * out of getView.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.UserSealItem;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SealGridAdapter extends ArrayAdapter<UserSealItem> {
    private ArrayList<UserSealItem> items= new ArrayList<UserSealItem>();

    private Context context;
    private int layoutRes;

    public SealGridAdapter(Context context, int layoutRes, ArrayList<UserSealItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {
            ListItemHolder holder = null;

            if (row != null) {
                holder = (ListItemHolder) row.getTag();
            } else {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                holder = new ListItemHolder();
                holder.titleView = (TextView) row.findViewById(R.id.grid_item_title);
                // The count is shown in the layout view whose id is distance.
                holder.countView = (TextView)row.findViewById(R.id.distance);
                holder.iconView = (ImageView) row.findViewById(R.id.grid_item_image);
                holder.typeView = (TextView) row.findViewById(R.id.coinType);

                row.setTag(holder);
            }

            UserSealItem userSealItem = items.get(position);

            holder.titleView.setText(userSealItem.getDname());

            // coin_m shows while the 100x100 icon loads.
            Picasso.with(context)
                    .load(StringUtils.poiImageUrl(userSealItem.getPoi()))
                    .resize(100, 100)
                    .centerInside()
                    .placeholder(context.getResources().getDrawable(R.drawable.coin_m))
                    .into(holder.iconView);
            // For example, a count of 2 shows "2 X ", with a trailing space.
            holder.countView.setText(String.valueOf(userSealItem.getCnt())+" X ");
            // The type string is shown unchanged.
            holder.typeView.setText(userSealItem.getType());

        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }

        return row;



    }

}
