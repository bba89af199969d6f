package com.tortador.model;

/**
 * Base of the request models: Gson writes the field as the request's "method" key.
 */
public class Method {
    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
