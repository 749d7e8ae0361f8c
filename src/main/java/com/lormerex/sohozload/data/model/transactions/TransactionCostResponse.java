/*
 * Parsed by Gson from the cost call's body. status is read from the JSON, not the HTTP code: 200
 * leads to the preview dialog, while other values, such as 402, open the failure popup with
 * message.
 */
package com.lormerex.sohozload.data.model.transactions;

/**
 * The server's cost preview of a recharge, with the verified code that the confirm request sends back.
 */
public class TransactionCostResponse {

    private int status;
    private String message;
    private String phoneNumber;
    private String amount;
    private String cost;
    private String commission;
    private String currentBalance;
    private String operator;
    private String type;
    /**
     * Echoed back as the confirm call's verified field; a body without it leaves 0.
     */
    private int verified;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getCommission() {
        return commission;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getOperator() {
        return operator;
    }

    public String getType() {
        return type;
    }

    public int getVerified() {
        return verified;
    }
}
