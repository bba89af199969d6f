package com.tortador.model;

import com.google.gson.Gson;

/**
 * Base of the pushed and replied messages: reads only the "method" key, which tells the caller
 * which model to parse the same text into.
 */
public class ResponseHandler extends Method {

    public static ResponseHandler deserialize(String json) {
        return new Gson().fromJson(json, ResponseHandler.class);
    }
}
