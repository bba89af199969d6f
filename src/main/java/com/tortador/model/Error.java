package com.tortador.model;

/**
 * An error reply read by Gson: its text comes under the key "errorMessage".
 */
public class Error {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
