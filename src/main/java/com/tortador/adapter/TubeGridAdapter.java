/*
 * Shows nearby users in a grid with avatar, online marker, coarse distance, an unread-message
 * marker and a remaining-timeout text. The unread uids are read from LocalDb once, in the
 * constructor, so the marker reflects the state when the adapter was built. Rows are recycled
 * through a NearbyUserViewHolder stored as the tag, and the context must be an AppCompatActivity.
 * Only missing-resource errors are caught in getView.
 */
package com.tortador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.database.LocalDb;
import com.tortador.model.UserLight;
import com.makeramen.roundedimageview.Corner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TubeGridAdapter extends ArrayAdapter<UserLight> {
    private ArrayList<UserLight> users= new ArrayList<UserLight>();
    /**
     * The English locale keeps a dot as the decimal separator.
     */
    NumberFormat distanceFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH);
    Transformation avatarTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_RIGHT, 6.0f)
            .cornerRadius(Corner.TOP_LEFT, 6.0f)
            .oval(false)
            .build();
    private Context context;
    private int layoutRes;
    private ProgressBar progressBar;
    /**
     * contains compares with equals, so a user is marked only when getUid returns a String equal
     * to a stored one.
     */
    private ArrayList<String> unreadUserIds;

    public TubeGridAdapter(Context context, int layoutRes, ArrayList<UserLight> users) {
        super(context, layoutRes, users);
        this.layoutRes = layoutRes;
        this.context = context;
        this.users = users;
        // HALF_UP with one fraction digit; for example, 2500 gives "2.5km" and 3000 gives "3km".
        distanceFormat.setRoundingMode(RoundingMode.HALF_UP);
        distanceFormat.setMaximumFractionDigits(1);

        this.unreadUserIds = LocalDb.getUnreadUids();
    }

    /**
     * Treats the value as minutes. For example, 135 gives "2h 15m" and 45 gives "0h 45m". The int
     * cast wraps values beyond the int range.
     */
    private String formatTimeout(long timeoutValue){
        int timeoutInMinutes = (int)timeoutValue;
        int hours = timeoutInMinutes / 60;
        int minutes = timeoutInMinutes % 60;
        return hours + "h " + minutes + "m";
    }

    /**
     * The distance must not be null, since unboxing it would throw; getView checks this before
     * calling.
     */
    private String formatDistance(Long distance){
        String formattedDistance = "";


        // Distances up to and including 1000 all read "<1km", and 1001 gives "1km".
        if(distance <= 1000){formattedDistance= "<1km";}else{
                formattedDistance = distanceFormat.format(distance / 1000f) + "km";
        }



        return formattedDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {
            NearbyUserViewHolder holder = null;

            if (row != null) {
                holder = (NearbyUserViewHolder) row.getTag();
            } else {
                //ListView/GridView
                LayoutInflater inflater = ((android.support.v7.app.AppCompatActivity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                holder = new NearbyUserViewHolder();
                holder.title = (TextView) row.findViewById(R.id.grid_item_title);
                holder.distance = (TextView)row.findViewById(R.id.distance);
                holder.image = (ImageView) row.findViewById(R.id.grid_item_image);
                holder.onlineIcon = (ImageView)row.findViewById(R.id.onlineImg);
                holder.newMessageLayout = (LinearLayout)row.findViewById(R.id.newMessageLt);
                holder.timeoutText = (TextView)row.findViewById(R.id.timeoutTxt);
                progressBar = (ProgressBar)row.findViewById(R.id.pbLoadingForImage);

                row.setTag(holder);
            }

            UserLight user = users.get(position);

            holder.title.setText(user.getDname());
            Picasso.with(context)
                    .load(user.getimageUrl())
                    .resize(150, 150)
                    .centerInside()
                    .placeholder(context.getResources().getDrawable(R.drawable.person))
                    .transform(avatarTransform)
                    .into(holder.image);
            // The marker is raised so it draws over the avatar, and it is reset on every bind for
            // recycled rows.
            if(user.isOnline()){holder.onlineIcon.setVisibility(View.VISIBLE);holder.onlineIcon.bringToFront();}else{holder.onlineIcon.setVisibility(View.GONE);}
            if(user.getDist() != null){holder.distance.setText(formatDistance(user.getDist()));}else{holder.distance.setText("");}

            // The unread marker is set on every bind from the list loaded in the constructor.
            if (unreadUserIds.contains(user.getUid())) holder.newMessageLayout.setVisibility(View.VISIBLE);else holder.newMessageLayout.setVisibility(View.GONE);
            // With no timeout, the timeout text is emptied.
            if (user.getTimeout() != null) holder.timeoutText.setText(formatTimeout(user.getTimeout()));else holder.timeoutText.setText("");


        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }

        return row;



    }

}
