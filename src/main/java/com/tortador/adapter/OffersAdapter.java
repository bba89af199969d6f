/*
 * Shows a point's offers as an expandable list: each PoiOffer is a group and its PoiOfferItems are
 * the children. The constructor maps each offer to its item list, so a child lookup goes from
 * position to offer to item. Group rows alternate between left and right layouts and corner
 * transforms by position parity, and they are reported as two view types so recycled rows keep the
 * matching layout. Deleting an offer removes it locally and sends the remaining list with the
 * stored version through connectionManager. A long press on the get button records the offer and
 * calls spendSeal. Results arrive on the two supplied callbacks.
 */
package com.tortador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.R;
import com.tortador.connection.ApiCallback;
import com.tortador.model.PoiOffer;
import com.tortador.model.PoiOfferItem;
import com.tortador.model.PoiOffersRes;
import com.tortador.model.PoiOrSeal;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.makeramen.roundedimageview.Corner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersAdapter extends BaseExpandableListAdapter {
    /**
     * The constructor always replaces this default with the context it is given.
     */
    Context context = GlobalVariable.getInstance();
    /**
     * Odd rows round only the top-right corner and even rows only the top-left, each by 12.
     */
    Transformation rightTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_RIGHT, 12.0f)
            .oval(false)
            .build();
    Transformation leftTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadius(Corner.TOP_LEFT, 12.0f)
            .oval(false)
            .build();
    /**
     * Controls whether each group's delete button is shown.
     */
    boolean editable;
    /**
     * Taken from the offers response and sent back with every update and spend call.
     */
    int version;
    private List<PoiOffer> offers;
    /**
     * HashMap uses PoiOffer's equals and hashCode. If two offers compare equal, the later offer's
     * items replace the earlier one's.
     */
    private HashMap<PoiOffer,List<PoiOfferItem>> itemsByOffer;
    PoiOrSeal seal;
    long uid;
    ApiCallback poiConnection;
    private ApiCallback offersConnection;
    /**
     * Neither offersRes nor seal may be null, since both are read right away.
     */
    public OffersAdapter(Context ctx, PoiOffersRes offersRes, ApiCallback offersConnection, ApiCallback poiConnection, boolean editable, PoiOrSeal seal){
        this.context = ctx;
        // This aliases the response's own list, so removeOffer changes that list as well.
        this.offers = offersRes.getOffers();
        itemsByOffer = new HashMap<PoiOffer, List<PoiOfferItem>>();
        for(PoiOffer offer : offers){
            itemsByOffer.put(offer, offer.getItems());
        }
        this.offersConnection = offersConnection;
        this.poiConnection = poiConnection;
        this.editable = editable;
        this.version = offersRes.getVersion();
        // The uid identifies the point for both updatePoiOffers and spendSeal.
        this.uid = seal.getUid();
        this.seal = seal;
    }

    /**
     * Removes the offer from the shared list and then sends the whole remaining list. The map
     * entry is kept, but lookups only start from offers still in the list.
     */
    final void removeOffer(int groupPosition){
        this.offers.remove(groupPosition);
        // The raw cast requires the list to actually be an ArrayList, or a ClassCastException is
        // thrown.
        GlobalVariable.connectionManager.updatePoiOffers(uid, version, (ArrayList)offers, offersConnection);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        // Two-step lookup: position to offer, then the offer's mapped item list to the item.
        return itemsByOffer.get(this.offers.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            final PoiOfferItem item = (PoiOfferItem) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.poi_offer_list_item_left, null);
            }

            TextView sealCountText = (TextView) convertView.findViewById(R.id.sealCntTxt);
            TextView sealTypeText = (TextView) convertView.findViewById(R.id.sealTypeTxt);
            ImageView image = (ImageView)convertView.findViewById(R.id.sealsFoto);
            // The "Emerald" check is case-sensitive. For example, with display name "Gold" an
            // Emerald item reads "Gold emerald coins" and any other type reads "Gold coins". A
            // null type throws and is caught below.
            if(item.getType().equals("Emerald")){sealTypeText.setText(seal.getDname() + " emerald coins");}else{sealTypeText.setText(seal.getDname() + " coins");};

            // For example, a count of 3 shows "3 X".
            sealCountText.setText(String.valueOf(item.getCnt())+" X");
            Picasso.with(context)
                    .load(StringUtils.poiImageUrl(item.getPoiId()))
                    .resize(50, 50)
                    .centerInside()
                    .placeholder(context.getResources().getDrawable(R.drawable.poi_placeholder))
                    .into(image);

        } catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the offer's mapped item list.
        return itemsByOffer.get(this.offers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.offers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.offers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupTypeCount() {
        // Two group types make the list hand a recycled row only to a position of the same parity.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Even positions are type 0 and odd positions type 1; position 3, for example, gives 1.
        return groupPosition % 2;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final PoiOffer offerItem = (PoiOffer) getGroup(groupPosition);

        // Even positions use the left layout and transform, odd positions the right.
        boolean pair = groupPosition % 2 == 0;
        // Because getGroupType separates parities, a recycled convertView already has the matching
        // layout, so inflating only when it is null is enough.
        if (convertView == null && !pair) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.offer_item_top_right, null);
        }
        if(convertView == null && pair){
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.offer_item_top_left, null);
        }


        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListItem);
        Button getOfferBtn = (Button)convertView.findViewById(R.id.getOfferBtn);
        ImageButton imageButton = (ImageButton)convertView.findViewById(R.id.deleteImg);
        ImageView offerImg = (ImageView)convertView.findViewById(R.id.offereImg);
        lblListHeader.setText(offerItem.getDesc());
        // Buttons inside a list row are made non-focusable so the row itself can still take
        // clicks.
        imageButton.setFocusable(false);
        // A new listener is set on every bind, so it captures the position this row has now.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOffer(groupPosition);
            }
        });
        getOfferBtn.setFocusable(false);
        // A short press only shows a hint; only a long press takes the offer.
        getOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, context.getString(R.string.long_clicl_to_take_offer), Toast.LENGTH_SHORT).show();
            }
        });
        getOfferBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Stores the offer in dataManagement, then requests spendSeal with the offer id as
                // an int, the version and the uid. The reply goes to poiConnection.
                GlobalVariable.dataManagement.setCurrentPoiOffer(offerItem);
                GlobalVariable.connectionManager.spendSeal(offerItem.getOid().intValue(), version, uid, poiConnection);
                return true;
            }
        });


        // GONE also removes the button from the layout, not just from view.
        if(editable){ imageButton.setVisibility(View.VISIBLE);}else{imageButton.setVisibility(View.GONE);}
        // An image is loaded only when the offer has a fid. Even rows use leftTransform and odd
        // rows rightTransform, matching their layouts.
        if(offerItem.getFid() != null && pair){Picasso.with(context)
                .load(StringUtils.fidImageUrl(String.valueOf(offerItem.getFid())))
                .fit()
                .centerInside()
                .placeholder(context.getResources().getDrawable(R.drawable.coin_big))
                .transform(leftTransform)
                .into(offerImg);
        }
        if(offerItem.getFid() != null && !pair){Picasso.with(context)
                .load(StringUtils.fidImageUrl(String.valueOf(offerItem.getFid())))
                .fit()
                .centerInside()
                .placeholder(context.getResources().getDrawable(R.drawable.coin_big))
                .transform(rightTransform)
                .into(offerImg);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are positions, which change when an offer is removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
