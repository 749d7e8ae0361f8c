package com.lormerex.sohozload.data.model;

/**
 * One line of the transaction report: a service with its amount, debit and credit.
 */
public class TransactionReport {

    private String service;
    private String amount;
    private String debit;
    private String credit;

    public String getService() {
        return service;
    }

    public String getAmount() {
        return amount;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }
}
