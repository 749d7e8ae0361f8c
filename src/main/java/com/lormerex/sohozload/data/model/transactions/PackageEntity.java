/*
 * Filled by Gson by field name from the "packages" extra; amount stays text even when the JSON
 * gives a number.
 */
package com.lormerex.sohozload.data.model.transactions;

/**
 * A recharge package of one operator.
 */
public class PackageEntity {

    private String title;
    private String description;
    private String amount;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }
}
