package com.lormerex.sohozload.data.model.transactions;

/**
 * A telecom service to filter transactions by.
 */
public class TransactionServiceEntity {

    private String telecomName;

    public String getTelecomName() {
        return telecomName;
    }
}
