package com.lormerex.sohozload.data.model.transactions;

/**
 * A reseller to filter transactions by.
 */
public class TransactionResellerEntity {

    private String username;

    public String getUsername() {
        return username;
    }
}
