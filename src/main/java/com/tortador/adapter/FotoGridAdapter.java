/*
 * Shows a grid of photos. Each Foto's image is loaded by its id through Picasso into a 150x150,
 * centre-cropped cell with rounded corners. The list passed to the constructor is both this
 * adapter's list and ArrayAdapter's backing list, so setFotos refills that one list in place and
 * then notifies observers. Rows are recycled through a FotoViewHolder stored as the view's tag.
 * The context must be an AppCompatActivity, because getView casts it to get a layout inflater.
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
import com.tortador.model.Foto;
import com.tortador.utils.StringUtils;
import com.makeramen.roundedimageview.Corner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class FotoGridAdapter extends ArrayAdapter<Foto> {
    private List<Foto> fotos = new ArrayList<Foto>();
    /**
     * Rounds all four corners by 6. One instance is shared by every row.
     */
    Transformation transform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_RIGHT, 6.0f)
            .cornerRadius(Corner.TOP_LEFT, 6.0f)
            .cornerRadius(Corner.BOTTOM_LEFT, 6.0f)
            .cornerRadius(Corner.BOTTOM_RIGHT, 6.0f)
            .oval(false)
            .build();
    private Context context;
    private int layoutRes;
    private ProgressBar progressBar;

    public FotoGridAdapter(Context context, int layoutRes, List<Foto> fotos) {
        super(context, layoutRes, fotos);
        this.layoutRes = layoutRes;
        this.context = context;
        // This is the same list object ArrayAdapter received, so its count and items stay in step
        // with this field.
        this.fotos = fotos;


    }

    /**
     * Updates grid data and UI
     * @param mFotos
     */
    public void setFotos(List<Foto> mFotos) {
        // Clearing and refilling in place keeps ArrayAdapter's list and this field the same
        // object. Passing the adapter's own list here empties it, because it is cleared before it
        // is copied from.
        fotos.clear();
        fotos.addAll(mFotos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        try {
            FotoViewHolder holder = null;

            // A recycled row carries its holder in the tag, which skips the findViewById lookups.
            if (row != null) {
                holder = (FotoViewHolder) row.getTag();
            } else {
                //ListView/GridView
                LayoutInflater inflater = ((android.support.v7.app.AppCompatActivity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                holder = new FotoViewHolder();
                holder.title = (TextView) row.findViewById(R.id.grid_item_title);
                holder.image = (ImageView) row.findViewById(R.id.grid_item_image);
                progressBar = (ProgressBar)row.findViewById(R.id.pbLoadingForImage);

                row.setTag(holder);
            }

            Foto foto = fotos.get(position);

            // The URL is built from the photo id turned into a string. The person drawable shows
            // until the image loads.
            Picasso.with(context)
                    .load(StringUtils.fotoImageUrl(String.valueOf(foto.getFotoId())))
                    .resize(150, 150)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.person))
                    .transform(transform)
                    .into(holder.image);

        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }

        return row;
    }

}
