/*
 * Filled by Gson from the "pending_transactions" extra, one object per list row. Every field is
 * kept as the text received; the row shows phone and operator joined by " | ", and username and
 * last balance joined the same way.
 */
package com.lormerex.sohozload.data.model.transactions;

/**
 * A transaction request that the server has not finished, or has finished, with its last status.
 */
public class PeningTransactionEntity {

    private String sendDateTime;
    /**
     * The row's status colour is chosen from this text.
     */
    private String status;
    private String phone;
    private String operator;
    private String username;
    private String lastTransBalance;
    private String amount;
    private String transactionCost;

    public String getSendDateTime() {
        return sendDateTime;
    }

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getOperator() {
        return operator;
    }

    public String getUsername() {
        return username;
    }

    public String getLastTransBalance() {
        return lastTransBalance;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionCost() {
        return transactionCost;
    }
}
