/*
 * Shows users in a grid with name, avatar, online marker and a distance label. The list passed in
 * is both this adapter's list and ArrayAdapter's backing list, so addUsers appends to it and then
 * invalidates. Rows are recycled through a UserViewHolder stored as the tag, and the context must
 * be an AppCompatActivity. Distances are treated as metres and shown in metres up to 999, or in
 * kilometres with at most one decimal.
 */
package com.tortador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.UserLight;
import com.makeramen.roundedimageview.Corner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PeopleGridAdapter extends ArrayAdapter<UserLight> {
    private ArrayList<UserLight> users = new ArrayList<UserLight>();
    /**
     * The English locale keeps the decimal separator a dot whatever the device locale is.
     */
    NumberFormat distanceFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH);
    /**
     * Only the top two corners are rounded.
     */
    Transformation avatarTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_RIGHT, 6.0f)
            .cornerRadius(Corner.TOP_LEFT, 6.0f)
            .oval(false)
            .build();
    private Context context;
    private int layoutRes;
    private ProgressBar progressBar;

    public PeopleGridAdapter(Context context, int layoutRes, ArrayList<UserLight> users) {
        super(context, layoutRes, users);
        this.layoutRes = layoutRes;
        this.context = context;
        this.users = users;
        // Rounding is HALF_UP with at most one fraction digit, and trailing zeros are dropped. For
        // example, 1000 gives "1km", and 101 gives "101m".
        distanceFormat.setRoundingMode(RoundingMode.HALF_UP);
        distanceFormat.setMaximumFractionDigits(1);
    }

    /**
     * Examples: null gives "", 100 gives "<100m", 450 gives "450m", 1250 gives "1.3km", 15000
     * gives "15km", 12345 gives "12.3km".
     */
    private String formatDistance(Long distance){
        // Stays empty for a null distance.
        String formattedDistance = "";

        if(distance != null){
            // 100 itself falls into "<100m", and 1000 itself is shown in kilometres.
            if(distance <= 100){formattedDistance = "<100m";}else if(distance >= 1000){
                // Float division keeps the fraction, where integer division would drop it.
                formattedDistance = distanceFormat.format(distance / 1000f) + "km";

            }else{formattedDistance= distance + "m";}
        }


        return formattedDistance;
    }

    /**
     * Appends to the list that ArrayAdapter also holds, then tells observers the current data is
     * no longer valid.
     */
    public void addUsers(ArrayList<UserLight> mUsers) {
        this.users.addAll(mUsers);
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {
            UserViewHolder holder = null;

            if (row != null) {
                holder = (UserViewHolder) row.getTag();
            } else {
                //ListView/GridView
                LayoutInflater inflater = ((android.support.v7.app.AppCompatActivity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                holder = new UserViewHolder();
                holder.title = (TextView) row.findViewById(R.id.grid_item_title);
                holder.distance = (TextView)row.findViewById(R.id.distance);
                holder.image = (ImageView) row.findViewById(R.id.grid_item_image);
                holder.onlineIcon = (ImageView)row.findViewById(R.id.onlineImg);
                progressBar = (ProgressBar)row.findViewById(R.id.pbLoadingForImage);

                row.setTag(holder);
            }

            // Position indexes the list shared with ArrayAdapter.
            UserLight user = users.get(position);

            holder.title.setText(user.getDname());
            Picasso.with(context)
                    .load(user.getimageUrl())
                    .resize(150, 150)
                    .centerInside()
                    .placeholder(context.getResources().getDrawable(R.drawable.person))
                    .transform(avatarTransform)
                    .into(holder.image);
            // The marker is raised above its siblings so it draws over the avatar. It is set on
            // every bind because recycled rows keep their old state.
            if(user.isOnline()){holder.onlineIcon.setVisibility(View.VISIBLE);holder.onlineIcon.bringToFront();}else{holder.onlineIcon.setVisibility(View.GONE);}
            // A null distance empties the distance text.
            if(user.getDist() != null){holder.distance.setText(formatDistance(user.getDist()));}else{holder.distance.setText("");}


        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }

        return row;
    }

}
