package com.lormerex.sohozload.data.model;

/**
 * The server's plain answer: a status inside the body and a message to show.
 */
public class GlobalServerResponse {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
