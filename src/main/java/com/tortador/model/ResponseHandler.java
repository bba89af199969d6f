package com.tortador.model;

import com.google.gson.Gson;

/**
 * Base of the pushed and replied messages: reads only the "method" key, which tells the caller
 * which model to parse the same text into.
 */
public class ResponseHandler {
    private String method;

    public static ResponseHandler deserialize(String json) {
        return new Gson().fromJson(json, ResponseHandler.class);
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
