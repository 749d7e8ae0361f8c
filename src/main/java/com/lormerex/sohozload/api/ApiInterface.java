/*
 * Declares the two form-encoded POSTs of a recharge, resolved against ApiClient.BASE_URL: first
 * the cost preview, then the confirmation. Fields are written in parameter order, as the test's
 * expected bodies show.
 */
package com.lormerex.sohozload.api;

import com.lormerex.sohozload.data.model.GlobalServerResponse;
import com.lormerex.sohozload.data.model.transactions.TransactionCostResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The recharge server's calls: the cost preview of a recharge and its confirmation.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("transaction/cost")
    Call<TransactionCostResponse> calculateTransactionCost(@Field("phone_number") String phoneNumber,
                                                           @Field("amount") String amount,
                                                           @Field("type") String type,
                                                           @Field("token") String token);

    /**
     * Sends the same four fields as the preview plus the verified code taken from its
     * TransactionCostResponse, so there is a code to send only after a successful cost call.
     */
    @FormUrlEncoded
    @POST("transaction/confirm")
    Call<GlobalServerResponse> transactionConfirm(@Field("phone_number") String phoneNumber,
                                                  @Field("amount") String amount,
                                                  @Field("type") String type,
                                                  @Field("token") String token,
                                                  @Field("verified") int verified);
}
