package com.tortador.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Text checks, the image URLs of the app's server and distance texts.
 * Images on the server: a photo by file id img/f/&lt;fid&gt;, a user's main photo img/u/&lt;uid&gt;,
 * a zone's main photo img/poi/&lt;uid&gt;, a zone's logo img/logo/&lt;uid&gt;. The other names
 * below call one of these four.
 */
public class StringUtils {

    private static final String IMAGE_URL = "http://server.example:8081/frp/img/";
    private static final NumberFormat distanceFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH);

    /**
     * Sets up the distance format as the grid adapters do: one decimal, rounded half up.
     */
    public static void init() {
        distanceFormat.setRoundingMode(RoundingMode.HALF_UP);
        distanceFormat.setMaximumFractionDigits(1);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A failed request gives an empty body; the server reports errors as a JSON object with an
     * "error" field.
     */
    public static boolean isErrorResponse(String s) {
        if (isBlank(s))
            return true;
        try {
            return new JSONObject(s).has("error");
        } catch (JSONException e) {
            return false;
        }
    }

    /** An empty or null id gives id 0, a photo that does not exist (Picasso throws on ""). */
    private static String imageUrl(String kind, Object id) {
        String value = id == null ? "" : id.toString().trim();
        return IMAGE_URL + kind + "/" + (value.isEmpty() ? "0" : value);
    }

    // photo by file id
    public static String getFotoUrl(String fid) {
        return imageUrl("f", fid);
    }

    public static String fotoImageUrl(String fid) {
        return getFotoUrl(fid);
    }

    public static String toFotoUrl(String fid) {
        return getFotoUrl(fid);
    }

    public static String getThumbUrl(String fid) {
        return getFotoUrl(fid);
    }

    public static String fidImageUrl(String fid) {
        return getFotoUrl(fid);
    }

    // a user's main photo by user id
    public static String getUserImageUrl(String userId) {
        return imageUrl("u", userId);
    }

    public static String getImageUrl(String userId) {
        return getUserImageUrl(userId);
    }

    public static String getProfileImageUrl(String userId) {
        return getUserImageUrl(userId);
    }

    public static String profilePictureUrl(String userId) {
        return getUserImageUrl(userId);
    }

    public static String getMainFotoUrl(String userId) {
        return getUserImageUrl(userId);
    }

    // a zone's main photo by zone uid
    public static String getPoiImageUrl(Long poiUid) {
        return imageUrl("poi", poiUid);
    }

    /** A Long is a coin's fid, the uid of its zone (LootSealActivity): the zone's photo. */
    public static String getFotoUrl(Long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    /** A coin's fid is the uid of its zone: the coin shows the zone's photo. */
    public static String getSealImageUrl(Long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    /** A primitive long is a zone uid too (PoiOffersFragment passes poi.getUid()). */
    public static String getFotoUrl(long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    /** A Long is a zone uid here (NotificationAdapter, SealAdapter); a String is a user id. */
    public static String getImageUrl(Long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    public static String getCenterImageUrl(Long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    public static String getPoiUrl(Long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    public static String poiImageUrl(long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    /** PoiGridAdapter passes the zone's uid: the grid shows the zone's photo. */
    public static String userImageUrl(long poiUid) {
        return getPoiImageUrl(poiUid);
    }

    // a zone's logo by zone uid
    public static String getPoiLogoUrl(Long poiUid) {
        return imageUrl("logo", poiUid);
    }

    public static String getCircleImageUrl(Long poiUid) {
        return getPoiLogoUrl(poiUid);
    }

    public static String getAvatarUrl(long poiUid) {
        return getPoiLogoUrl(poiUid);
    }

    /**
     * Distance in metres: null gives "", under 1000 gives "250m", else km with one decimal
     * ("2.3km").
     */
    public static String formatDistance(Long meters) {
        if (meters == null)
            return "";
        if (meters < 1000)
            return meters + "m";
        return distanceFormat.format(meters / 1000f) + "km";
    }

    public static String distanceText(Long meters) {
        return formatDistance(meters);
    }
}
