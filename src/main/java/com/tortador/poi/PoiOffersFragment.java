/*
 * Shows the offers of the current point of interest and lets its owner add new ones. onResume
 * takes the current poi from the shared data manager, sets ownership, and requests the offers.
 * loadCallback then passes the JSON to showOffers, which builds the list adapter and the seal and
 * emerald balance header. The adapter receives sealCallback, whose reply triggers a fresh fetch,
 * and xpCallback, whose reply shows an xp notification and then the seal popup. Adding an offer
 * appends it to the cached offersRes and sends the whole list. A non-empty reply then opens the
 * photo uploader with the generated id held in randomOfferId.
 */
package com.tortador.poi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.tortador.R;
import com.tortador.adapter.OffersAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.NotificationItem;
import com.tortador.model.PoiOffer;
import com.tortador.model.PoiOfferItem;
import com.tortador.model.PoiOffersRes;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.ResponseXp;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PoiOffersFragment extends Fragment {

    /**
     * Last parsed offers reply. showOffers replaces it, and the add flow appends to its offer list
     * and sends that list. It must be set before the add button is used, or the click handler
     * dereferences null.
     */
    PoiOffersRes offersRes;
    PoiOrSeal poi;
    ProgressDialog progressDialog;
    /**
     * Set on every onResume and handed to the adapter by showOffers, so it only takes effect on
     * the next load.
     */
    boolean isOwner;

    ExpandableListView offersList;
    ImageButton addOfferButton;
    TextView emptyText;

    TextView sealCountText;
    TextView sealTypeText;
    ImageView sealImage;

    TextView emeraldCountText;
    TextView emeraldTypeText;
    ImageView emeraldImage;

    ImageView walletIcon;

    View rootView;
    /**
     * Read once when the fragment is constructed, so it holds whatever the global manager was at
     * that moment.
     */
    ServerApi connection = GlobalVariable.connectionManager;
    /**
     * Written by generateOfferId and read later by onOfferAdded, which passes it to the uploader.
     * A second add before the first reply arrives would overwrite it.
     */
    int randomOfferId;

    final String TAG = "PoiProfileOffersFrag";
    /**
     * Shared by the seal popup and the add-offer popup. Each close button and onOfferAdded dismiss
     * whichever popup this field holds at that moment.
     */
    PopupWindow offerSealPopup = null;

    /**
     * Reply to the offers fetch. It is used by onResume and by reloadOffers.
     */
    final ApiCallback loadCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String jsonResult) {
            progressDialog.dismiss();
            showOffers(jsonResult);
        }
    };

    /**
     * Given to the adapter. Any reply to a seal action leads to a full refetch of the offers
     * rather than a local update.
     */
    final ApiCallback sealCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String jsonResult) {
            progressDialog.dismiss();
            reloadOffers(jsonResult);
        }
    };

    /**
     * Reply to updatePoiOffers from the add-offer popup. onOfferAdded decides between keeping and
     * rolling back the appended offer.
     */
    final ApiCallback addOfferCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String jsonResult) {
            progressDialog.dismiss();
            onOfferAdded(jsonResult);
        }
    };

    /**
     * Produces a date and a time separated by a space, using the default time zone. If formatting
     * throws, the fallback is returned; it also contains one space, so the split in showSealPopup
     * still yields two parts.
     */
    private String currentDateTime(){

        String result = "00-00-0000 00:00";
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());

            result = sdf.format(new Date());
        } catch (Exception e) {

        }

        return  result;
    }

    /**
     * Given to the adapter. Its reply drives the xp notification and then the seal popup.
     */
    final ApiCallback xpCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String jsonResult) {
            progressDialog.dismiss();
            showXpNotification(jsonResult);
        }
    };
    /**
     * An empty reply does nothing, so no notification and no seal popup appear. For an xp value of
     * 15, the message starts "+15xp " followed by the localized text.
     */
    final void showXpNotification(String xpRes){
        if(!StringUtils.isEmpty(xpRes)) {

            ResponseXp xpResponse = new Gson().fromJson(xpRes, ResponseXp.class);
            NotificationItem notification = new NotificationItem();
            notification.setMessage("+"+xpResponse.getXp()+"xp "+getString(R.string.xp_get_offer));
            GlobalVariable.serverKeySender.showLevelNotification(notification,R.drawable.ntf_xp_sm, 0);

            showSealPopup();
        }
    }
    /**
     * The circular drawable is only applied when the global KitKat flag is set. A missing colour
     * array is logged, and the dialog keeps its default indicator.
     */
    public ProgressDialog createProgressDialog(Activity act) {
        ProgressDialog dialog = new ProgressDialog(act, R.style.custom_dialog);

        try {
            if (GlobalVariable.isKitKatOrLater){
                CircularProgressDrawable.Builder progress = new CircularProgressDrawable.Builder(getActivity());
                int[] intColors = getResources().getIntArray(R.array.proggressColors);

                progress.colors(intColors).sweepSpeed(1.0F);
                dialog.setIndeterminateDrawable(progress.build());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return dialog;
    }
    // Picks a random id from 1 to 200, retrying while an existing offer already uses it
    public Integer generateOfferId(PoiOffersRes offersObj){

            // Math.random() lies in [0, 1), so the value before the cast is in [1, 201) and the
            // cast gives 1 to 200. For example, 0.9995 gives 200.9, which becomes 200.
            randomOfferId = (int) (Math.random() * 200 + 1);
            List<PoiOffer> listOffers = offersObj.getOffers();

            for(PoiOffer offer : listOffers){
                // The retry is a recursive call that writes a new value into randomOfferId. This
                // loop then keeps comparing the remaining offers against that new value.
                if(offer.getOid() == randomOfferId)
                    generateOfferId(offersObj);
            }

        // The value comes from the field, so it is the last one drawn by any level of the
        // recursion.
        return randomOfferId;
    }
    /**
     * Fills the seal popup from the offer held as current in the data manager. It shows the user's
     * main photo, the poi avatar, and the moment the popup opens.
     */
    public void showSealPopup(){

        // Inflate the offer_seal layout
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.offer_seal, null);

        // Creating the PopupWindow
        offerSealPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView sealDate = (TextView) layout.findViewById (R.id.SealDate);
        TextView sealTime = (TextView) layout.findViewById (R.id.SealTime);
        TextView sealOffer = (TextView) layout.findViewById(R.id.lblListItem);
        ImageView offerImg = (ImageView) layout.findViewById(R.id.offereImg);
        ImageView poiLogoImg = (ImageView) layout.findViewById(R.id.SealLogoImg);
        LinearLayout sealLayout = (LinearLayout) layout.findViewById(R.id.SealSpinLayout);

        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.closeBtn);

        PoiOffer purchase = GlobalVariable.dataManagement.getCurrentPoiOffer();

        // For a formatted value whose time part is "14:05:09", index 0 holds the date and index 1
        // holds "14:05:09".
        String sealTimeDate = currentDateTime();
        String timeDate[] = sealTimeDate.split(" ");
        String date = timeDate[0];
        String time = timeDate[1];

        Picasso.with(getActivity())
                .load(StringUtils.getMainFotoUrl(GlobalVariable.preferences.getUserId()))
                .fit().centerInside()
                .placeholder(getActivity().getResources().getDrawable(R.drawable.poi_placeholder))
                .into(offerImg);

        Picasso.with(getActivity())
                .load(StringUtils.getAvatarUrl(poi.getUid()))
                .fit().centerInside()
                .placeholder(getActivity().getResources().getDrawable(R.drawable.poi_placeholder))
                .into(poiLogoImg);

        // Bounces the seal area once over 5000 ms.
        YoYo.with(Techniques.Bounce)
                .duration(5000L)
                .playOn(sealLayout);

        sealOffer.setText(purchase.getDesc());
        sealDate.setText(date);
        sealTime.setText(time);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                offerSealPopup.dismiss();
            }
        });

        // Show the PopupWindow
        offerSealPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // Focusability is changed after the window is already showing, so update() is needed to
        // apply it to the open popup.
        offerSealPopup.setFocusable(true);
        offerSealPopup.update();

    }
    /**
     * The popup only validates input and sends the request. The outcome is handled asynchronously
     * in onOfferAdded through addOfferCallback.
     */
    public void showAddOfferPopup(final View anchorView) {

        // Inflate the add_offer_popup layout
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.add_offer_popup, null);

        // Creating the PopupWindow
        offerSealPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button addOfferBtn = (Button) layout.findViewById(R.id.addOfferBtnPop);
        final EditText sealsCnt = (EditText) layout.findViewById(R.id.sealsCtnTxtPop);
        final EditText emeraldsCnt = (EditText) layout.findViewById(R.id.emCntTxtPop);
        final EditText offerDesc = (EditText) layout.findViewById(R.id.offerDescTxtPop);
        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.closeBtn);

        addOfferBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final int sealCount;
                final int emeraldCount;

                // Empty fields count as 0. Text that is not an int shows the count error on the
                // seals field.
                try {
                    if (!sealsCnt.getText().toString().isEmpty())
                        sealCount = Integer.parseInt(sealsCnt.getText().toString());
                    else
                        sealCount = 0;

                    if (!emeraldsCnt.getText().toString().isEmpty())
                        emeraldCount = Integer.parseInt(emeraldsCnt.getText().toString());
                    else
                        emeraldCount = 0;
                } catch (NumberFormatException e) {
                    sealsCnt.setError(getActivity().getString(R.string.error_add_offer_cnt));
                    return;
                }

                final String desc = offerDesc.getText().toString();

                // getText().toString() does not return null here, so in practice only an empty
                // description is rejected.
                if (desc == null || desc.isEmpty()) {
                    offerDesc.setError(getActivity().getString(R.string.error_add_offer_desc));
                } else {
                    // At least one count must be positive. For seals "3" and emeralds left empty,
                    // the offer gets one Seal item with count 3 and no Emerald item.
                    if (sealCount > 0 || emeraldCount > 0) {
                        PoiOffer offerToAdd = new PoiOffer(generateOfferId(offersRes), desc);
                        offerToAdd.setItems(new ArrayList<PoiOfferItem>());

                        if (sealCount > 0) {
                            PoiOfferItem sealsToAdd = new PoiOfferItem(poi.getUid(), "Seal", sealCount);
                            offerToAdd.getItems().add(sealsToAdd);
                        }

                        if (emeraldCount > 0) {
                            PoiOfferItem emeraldsToAdd = new PoiOfferItem(poi.getUid(), "Emerald", emeraldCount);
                            offerToAdd.getItems().add(emeraldsToAdd);
                        }

                        // Appended before the request is sent. onOfferAdded removes the last entry
                        // again if the reply is empty.
                        offersRes.getOffers().add(offerToAdd);

                        // Sends the complete list together with the version from the last load,
                        // not just the new offer.
                        GlobalVariable.connectionManager.updatePoiOffers(poi.getUid(), offersRes.getVersion(), offersRes.getOffers(), addOfferCallback);
                    } else {
                        sealsCnt.setError(getActivity().getString(R.string.error_add_offer_cnt));
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                offerSealPopup.dismiss();
            }
        });

        // Show the PopupWindow
        offerSealPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        offerSealPopup.setFocusable(true);
        offerSealPopup.update();

    }
    /**
     * Any failure, including a parse error or a missing view, is caught as a whole. It is logged
     * and shown as a toast, while views already updated keep their new values.
     */
    public void showOffers(String offersCache) {

        try {

            offersRes = JsonParser.parsePoiOffers(offersCache);
            offersList.setAdapter(new OffersAdapter(GlobalVariable.getInstance(), offersRes, sealCallback, xpCallback,isOwner, poi));

            // Null removes the default expand arrow of each group.
            offersList.setGroupIndicator(null);

            if(offersRes.getOffers().isEmpty())
                emptyText.setVisibility(View.VISIBLE);
            else
                emptyText.setVisibility(View.GONE);

            sealTypeText.setText(poi.getDname()+" coins");
            // The balance is shown as the number followed by " X", so 12 seals display as "12 X".
            sealCountText.setText(String.valueOf(offersRes.getSeals())+" X");
            Picasso.with(GlobalVariable.getInstance())
                        .load(StringUtils.getFotoUrl(poi.getUid()))
                        .resize(50,50)
                        .centerInside()
                        .placeholder(GlobalVariable.getInstance().getResources().getDrawable(R.drawable.poi_placeholder))
                        .into(sealImage);

            emeraldTypeText.setText(poi.getDname()+" emerald coins");
            emeraldCountText.setText(String.valueOf(offersRes.getEmeralds())+" X");
            // Both balance images load the same poi photo URL, resized to 50 by 50 pixels.
            Picasso.with(GlobalVariable.getInstance())
                    .load(StringUtils.getFotoUrl(poi.getUid()))
                    .resize(50,50)
                    .centerInside()
                    .placeholder(GlobalVariable.getInstance().getResources().getDrawable(R.drawable.poi_placeholder))
                    .into(emeraldImage);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(GlobalVariable.getInstance(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Only a non-empty reply triggers the refetch. An empty reply leaves the list as it was.
     */
    public void reloadOffers(String responseCache) {

        if(!StringUtils.isEmpty(responseCache)){
            connection.getPoiOffers(poi.getUid(), loadCallback);
        }
    }
    /**
     * On success, the uploader activity receives the generated offer id and the poi uid, and the
     * add popup is closed.
     */
    public void onOfferAdded(String responseCache){

        if(!StringUtils.isEmpty(responseCache)){
            Intent intent = new Intent(GlobalVariable.getInstance(), FotoUploaderForOffer.class);
            intent.putExtra("offerId", randomOfferId);
            intent.putExtra("poiId", poi.getUid());

            startActivity(intent);

            if(offerSealPopup != null)
                offerSealPopup.dismiss();

        } else {
            // Not saved: the offer added before the request leaves the local list again.
            offersRes.getOffers().remove(offersRes.getOffers().size() - 1);
        }
    }

    /**
     * Binds the views and creates the progress dialog. Every callback shows or dismisses that
     * dialog, so a reply arriving before this runs would find it null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.poi_offers_fragment, container, false);

        offersList = (ExpandableListView) rootView.findViewById(R.id.list);
        addOfferButton = (ImageButton) rootView.findViewById(R.id.addOfferBtn);

        progressDialog = createProgressDialog(getActivity());
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);

        sealCountText = (TextView) rootView.findViewById(R.id.sealCntTxt);
        sealTypeText = (TextView) rootView.findViewById(R.id.sealTypeTxt);
        sealImage = (ImageView) rootView.findViewById(R.id.sealsFoto);

        emeraldCountText = (TextView) rootView.findViewById(R.id.emeraldCntTxt);
        emeraldTypeText = (TextView) rootView.findViewById(R.id.emeraldTypeTxt);
        emeraldImage = (ImageView) rootView.findViewById(R.id.emeraldFoto);

        walletIcon = (ImageView) rootView.findViewById(R.id.walletIcon);
        // Raised above its siblings so the wallet icon draws on top of the overlapping balance
        // views.
        walletIcon.bringToFront();

        addOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddOfferPopup(view);
            }
        });

        return rootView;
    }

    /**
     * Runs on every return to the fragment, so ownership and the offers list are refreshed each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();

        poi = GlobalVariable.dataManagement.getCurrentPoiOrSeal();

        // The owner id is converted to a string because the stored user id is compared as text.
        if (String.valueOf(poi.getUserOwnerId()).equals(GlobalVariable.preferences.getUserId())) {
            isOwner = true;
            addOfferButton.setVisibility(View.VISIBLE);
        } else {
            isOwner = false;
            addOfferButton.setVisibility(View.GONE);
        }

        connection.getPoiOffers(poi.getUid(), loadCallback);

    }

}
