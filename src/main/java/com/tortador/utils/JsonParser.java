/*
 * Turns server JSON text into the app's model objects with Gson; two extra helpers only wrap
 * strings in org.json objects. Most parsers start from an empty model instance and keep it when
 * Gson throws JsonSyntaxException, and most of them also keep it when the input is null, so a
 * malformed payload is printed and replaced by defaults. The like-aware parsers then file each
 * Like by its type into a map on the parsed object. The two array parsers walk an already parsed
 * JSONArray and convert each element separately.
 */
package com.tortador.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tortador.PeopleActivity;
import com.tortador.model.Foto;
import com.tortador.model.GetUserSealsRes;
import com.tortador.model.Like;
import com.tortador.model.LikeDetailsPerFoto;
import com.tortador.model.LikeDetailsPerUser;
import com.tortador.model.NotificationItem;
import com.tortador.model.PoiOffersRes;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.PoisAndSeals;
import com.tortador.model.User;
import com.tortador.model.UserFotos;
import com.tortador.model.UserLight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final String tag = PeopleActivity.class.getSimpleName();

    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Throws JSONException for malformed text rather than returning null, unlike the Gson-based
     * parsers below.
     */
    public static JSONObject toJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static JSONArray toJsonArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    /**
     * With null input the empty User is kept; otherwise Gson's result replaces it. Each Like in
     * getUserFotoLikes is then copied into getUserFotoLikesMap keyed by its like type, so two
     * likes of the same type leave only the later one in the map.
     */
    public static User parseUser(String json) {

        User item = new User();
        try {
            if (json != null) {
                item = new Gson().fromJson(json, User.class);
            }
            if(item.getUserFotoLikes().size()>0){
                for (Like like : item.getUserFotoLikes()) {
                    item.getUserFotoLikesMap().put(like.getLikeType(),like);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item;
    }
    /**
     * For every Foto, each Like is filed in that foto's likes map under one of four keys.
     * "elegant", "sexy" and "fashion" map to themselves, and any other type, for example "sport",
     * is stored under "fitness". A later like with the same key replaces an earlier one.
     */
    public static UserFotos parseUserFotos(String json) {

        UserFotos item = new UserFotos();
        try {
            item = new Gson().fromJson(json, UserFotos.class);
            if(item.getFotos().size()>0){
                for (Foto foto : item.getFotos()) {
                    if(foto.getLikesList().size()>0){
                        for (Like like : foto.getLikesList()) {
                            if(like.getLikeType().equals("elegant")){
                                foto.getLikesMap().put("elegant",like);
                            }else if(like.getLikeType().equals("sexy")){
                                foto.getLikesMap().put("sexy",like);
                            }else if(like.getLikeType().equals("fashion")){
                                foto.getLikesMap().put("fashion",like);
                            }else{
                                foto.getLikesMap().put("fitness",like);
                            }

                        }
                    }

                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns only the list inside the parsed LikeDetailsPerFoto; on null or malformed input this
     * is the list held by a newly constructed LikeDetailsPerFoto.
     */
    public static List<LikeDetailsPerUser> parseLikeDetails(
            String json) {

        LikeDetailsPerFoto item = new LikeDetailsPerFoto();
        try {
            if (json != null) {
                item = new Gson().fromJson(json, LikeDetailsPerFoto.class);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item.getLikeDetailItems();
    }

    /**
     * Like parseLikeDetails, unwraps the list from its response object, so null or malformed input
     * gives the list of a fresh PoisAndSeals.
     */
    public static ArrayList<PoiOrSeal> parsePoisAndSeals(
            String json) {

        PoisAndSeals item = new PoisAndSeals();
        try {
            if (json != null) {
                item = new Gson().fromJson(json, PoisAndSeals.class);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item.getPoisAndSeals();
    }

    /**
     * Returns the whole response object; with null or malformed input the caller gets a freshly
     * constructed GetUserSealsRes instead of null.
     */
    public static GetUserSealsRes parseUserSeals(String json) {

        GetUserSealsRes item = new GetUserSealsRes();
        try {
            if (json != null) {
                item = new Gson().fromJson(json, GetUserSealsRes.class);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static PoiOffersRes parsePoiOffers(String json) {

        PoiOffersRes item = new PoiOffersRes();
        try {
            if (json != null) {
                item = new Gson().fromJson(json, PoiOffersRes.class);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns null for a null array, and otherwise a list in the array's order. Each element is
     * re-serialised with toString and parsed by Gson. If element i fails, the list comes back
     * holding only elements 0 to i-1, so a bad third element of five yields two items.
     */
    public static ArrayList<NotificationItem> parseNotifications(
            JSONArray response) {
        ArrayList<NotificationItem> items = null;
        try {
            if (response != null) {
                items = new ArrayList<NotificationItem>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObj = response
                            .getJSONObject(i);
                    NotificationItem item = new Gson().fromJson(jsonObj.toString(),
                            NotificationItem.class);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Follows parseNotifications, including the partial list on a failing element, and also sets
     * each UserLight's image URL from its uid through StringUtils.getImageUrl.
     */
    public static ArrayList<UserLight> parseUserLights(JSONArray response) {
        ArrayList<UserLight> items = null;
        try {
            if (response != null) {
                items = new ArrayList<UserLight>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObj = response
                            .getJSONObject(i);
                    UserLight item = new Gson().fromJson(jsonObj.toString(),
                            UserLight.class);
                    item.setimageUrl(StringUtils.getImageUrl(item.getUid()));
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return items;
    }
}
