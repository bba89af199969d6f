/*
 * Turns a list of chat Responses into bubble rows built in code, reusing each row through a Holder
 * kept in its tag. getView picks side and colour from isSend. It then shows either a photo, taken
 * from the first <fid> match, loaded by Picasso and passing its URL to the listener on tap, or the
 * text with sticker images spanned over matching tokens. updateItem patches an own message in
 * place when the server confirms it, matching on xm. The adapter and ArrayAdapter hold the
 * caller's list itself, so changes made by either side show after notifyDataSetChanged.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortador.model.Response;
import com.tortador.ui.CustomNavItemClickListener;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat bubbles: own messages (isSend) on the right, the other user's on the left. "NN.png"
 * tokens show as emoticons; a "<fid>N" text shows photo N, and a tap on it passes its URL to
 * the listener. The rows are built in code.
 */
public class ChatAdapter extends ArrayAdapter<Response> {

    /**
     * Only the digits after the first "<fid>" are used: "<fid>42" gives group 1 as "42", which is
     * passed to StringUtils.getFotoUrl to get the URL.
     */
    private static final Pattern FOTO = Pattern.compile("<fid>(\\d+)");
    /**
     * Matches two digits followed by ".png", such as "07.png" in "hi 07.png". The whole match is
     * the key looked up in GlobalVariable.stickerResources.
     */
    private static final Pattern EMOTICON = Pattern.compile("\\d\\d\\.png");

    private final Activity activity;
    private final ArrayList<Response> messages;
    private final CustomNavItemClickListener listener;

    public ChatAdapter(Activity activity, ArrayList<Response> messages, CustomNavItemClickListener listener) {
        super(activity, 0, messages);
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * An "otc" reply confirms a sent text: the own message with the same xm takes its time
     * and status.
     */
    public void updateItem(Response response) {
        for (Response item : messages) {
            // Only own messages with a non-null xm can match. The first match wins and the method
            // returns, so a reply whose xm matches nothing changes nothing and causes no redraw.
            if (item.isSend() && item.getXm() != null && item.getXm().equals(response.getXm())) {
                // A reply without a time keeps the old one, while the status is copied even when
                // it is null.
                if (response.getTs() != null)
                    item.setTs(response.getTs());
                item.setSts(response.getSts());
                notifyDataSetChanged();
                return;
            }
        }
    }

    private static class Holder {
        LinearLayout row, bubble;
        TextView text, time;
        ImageView foto;
    }

    /**
     * Converts dp to pixels with the screen density: at density 2.0, dp(160) is 320 px. The cast
     * drops any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private View newRow() {
        Holder holder = new Holder();
        holder.row = new LinearLayout(activity);
        holder.row.setPadding(dp(8), dp(4), dp(8), dp(4));
        holder.bubble = new LinearLayout(activity);
        holder.bubble.setOrientation(LinearLayout.VERTICAL);
        holder.bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
        holder.text = new TextView(activity);
        holder.text.setTextColor(Color.BLACK);
        holder.foto = new ImageView(activity);
        holder.foto.setLayoutParams(new LinearLayout.LayoutParams(dp(160), dp(160)));
        holder.foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.time = new TextView(activity);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.time.setTextColor(Color.GRAY);
        holder.bubble.addView(holder.text);
        holder.bubble.addView(holder.foto);
        holder.bubble.addView(holder.time);
        holder.row.addView(holder.bubble, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The Holder in the tag lets getView refill a recycled row without searching its children.
        holder.row.setTag(holder);
        return holder.row;
    }

    private CharSequence withEmoticons(String message) {
        SpannableString text = new SpannableString(message);
        Matcher m = EMOTICON.matcher(message);
        while (m.find()) {
            // Tokens with no known sticker stay as plain text.
            Integer res = GlobalVariable.stickerResources.get(m.group());
            if (res != null)
                text.setSpan(new ImageSpan(activity, res), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newRow();
        Holder holder = (Holder) view.getTag();
        Response message = getItem(position);
        String text = message.getMessage() == null ? "" : message.getMessage();

        boolean own = message.isSend();
        holder.row.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        background.setColor(own ? Color.rgb(220, 248, 198) : Color.rgb(238, 238, 238));
        holder.bubble.setBackgroundDrawable(background);
        // Shows the timestamp when there is one. An own message without one shows "..." until
        // updateItem fills in ts; the other user's message shows nothing.
        holder.time.setText(message.getTs() != null ? message.getTs() : (own ? "..." : ""));

        Matcher foto = FOTO.matcher(text);
        // A photo message hides its text view entirely, even when the text holds other words.
        if (foto.find()) {
            final String url = StringUtils.getFotoUrl(foto.group(1));
            holder.text.setVisibility(View.GONE);
            holder.foto.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(url).resize(dp(160), dp(160)).centerCrop().into(holder.foto);
            holder.foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, url);
                }
            });
        } else {
            // Cancelling the pending load keeps a recycled row from later receiving the photo of
            // the message it showed before. The click listener is cleared for the same reason.
            Picasso.with(activity).cancelRequest(holder.foto);
            holder.foto.setVisibility(View.GONE);
            holder.foto.setOnClickListener(null);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(withEmoticons(text));
        }
        return view;
    }
}
