/*
 * Shows a list of recharge packages and runs a two-step purchase through three shared dialogs.
 * Tapping a row's buy button opens an entry dialog for a phone number, which is typed or picked
 * from the contacts. Continue checks the number against the operator's prefixes and asks the
 * server for the transaction cost. A status 200 reply closes the entry dialog and opens a confirm
 * dialog filled with the returned figures, and confirming sends the transaction and shows a result
 * dialog. The dialogs are created in onCreateViewHolder, and a picked contact only reaches the
 * phone field if the host activity forwards its onActivityResult here.
 */
package com.lormerex.sohozload.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.sohozload.R;
import com.lormerex.sohozload.api.ApiClient;
import com.lormerex.sohozload.api.ApiInterface;
import com.lormerex.sohozload.data.model.GlobalServerResponse;
import com.lormerex.sohozload.data.model.transactions.PackageEntity;
import com.lormerex.sohozload.data.model.transactions.TransactionCostResponse;
import com.lormerex.sohozload.library.StoreManagement;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TelecomPackageItemAdapter extends RecyclerView.Adapter<TelecomPackageItemAdapter.TelecomItemHolder> {

    /**
     * Cast to Activity in openContactPicker, so contact picking needs an Activity here rather than
     * another Context.
     */
    private Context context;
    private List<PackageEntity> packageEntityList;
    /**
     * Chooses the allowed number prefixes in calculateTransactionCost: "gp", "rb", "bl" and "ar"
     * have their own lists, and any other non-null value allows only "015".
     */
    private String operator;
    /**
     * Phone-entry dialog shared by every row. Each buy click replaces its content with that
     * package's details.
     */
    private Dialog dialog;
    /**
     * Result dialog reused for both success and failure messages.
     */
    private Dialog failSuccessDialog;
    /**
     * Confirm dialog filled from the cost response. startConfirmTransaction dismisses it on every
     * outcome.
     */
    private Dialog confirmRechargeDialog;
    /**
     * Request code of the contact picker, which onActivityResult checks before handing the
     * result to pickContactNumber.
     */
    private final int READ_CONTACT_ITEM = 1;
    /**
     * Set by showDialog to the field of the most recently opened entry dialog, and written by
     * pickContactNumber. It stays null until a buy button has been tapped once.
     */
    EditText edit_text_recharge_phone_number;

    public TelecomPackageItemAdapter(Context context, List<PackageEntity> packageEntityList, String operator) {
        this.context = context;
        this.packageEntityList = packageEntityList;
        this.operator = operator;
    }

    @NonNull
    @Override
    public TelecomItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recharge_package_showing_item_layout, null);
        // Each new holder replaces all three shared dialogs with fresh instances. Every later
        // handler uses whichever instances the fields hold when it runs.
        dialog = new Dialog(context);
        failSuccessDialog = new Dialog(context);
        confirmRechargeDialog = new Dialog(context);
        return new TelecomItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TelecomItemHolder holder, int position) {
        holder.package_title.setText(packageEntityList.get(position).getTitle());
        holder.package_content.setText(packageEntityList.get(position).getDescription());
        // A package amount of "50" is shown as "50 Tk.".
        holder.package_content_price.setText(String.format("%s Tk.", packageEntityList.get(position).getAmount()));

        // The position captured at bind time selects the package whose amount, title and
        // description fill the entry dialog.
        holder.package_buy_button.setOnClickListener(v -> showDialog(packageEntityList.get(position).getAmount(),
                packageEntityList.get(position).getTitle(),
                packageEntityList.get(position).getDescription()));
    }

    @Override
    public int getItemCount() {
        return packageEntityList.size();
    }

    public class TelecomItemHolder extends RecyclerView.ViewHolder{

        TextView package_title;
        TextView package_content;
        TextView package_content_price;
        Button package_buy_button;

        public TelecomItemHolder(@NonNull View itemView) {
            super(itemView);

            package_title = itemView.findViewById(R.id.package_title);
            package_content = itemView.findViewById(R.id.package_content);
            package_content_price = itemView.findViewById(R.id.package_content_price);
            package_buy_button = itemView.findViewById(R.id.package_buy_button);
        }
    }

    /**
     * Validates the typed number, then asks the server what the recharge would cost. Errors are
     * set on the amount label passed in, not on the edit text. During the request the progress bar
     * replaces the continue button, and every reply or failure swaps them back so the user can
     * retry.
     */
    private void calculateTransactionCost(String phoneNumber,
                                          String amount,
                                          String type, TextView amountDialogText,
                                          ProgressBar progress_bar_recharge,
                                          Button mobile_recharge_continue_button){
        // The stored login token goes with the request.
        String token = StoreManagement.getInstance(context).getLoggerToken();

        int phoneLength = phoneNumber.length();

        // Only exactly 11 characters are accepted. Shorter, longer or empty input gets the error
        // and sends no request. This also keeps substring(0, 3) below within range.
        if (phoneLength == 11) {

            String[] operator_prefix;

            // Maps the operator to its prefixes. With "bl", "01912345678" passes because its
            // prefix is "019", while "01712345678" gets the error.
            switch (operator) {
                case "gp":
                    operator_prefix = new String[]{"017", "013"};
                    break;
                case "rb":
                    operator_prefix = new String[]{"018"};
                    break;
                case "bl":
                    operator_prefix = new String[]{"014", "019"};
                    break;
                case "ar":
                    operator_prefix = new String[]{"016"};
                    break;
                default:
                    operator_prefix = new String[]{"015"};
                    break;
            }

            List<String> operatorPrefix = Arrays.asList(operator_prefix);

            // The first three digits are compared with the list, which is safe because the length
            // is already known to be 11.
            String numberPrefix = phoneNumber.substring(0, 3);

            if (!operatorPrefix.contains(numberPrefix)) {
                amountDialogText.setError("Please enter valid number");
                amountDialogText.requestFocus();
            } else {
                progress_bar_recharge.setVisibility(View.VISIBLE);
                mobile_recharge_continue_button.setVisibility(View.GONE);


                // A Retrofit service is built for every request from the shared client.
                ApiInterface apiInterface = ApiClient.getApi()
                        .create(ApiInterface.class);

                Call<TransactionCostResponse> call = apiInterface.calculateTransactionCost(phoneNumber, amount, type, token);

                // enqueue returns at once, and Retrofit on Android delivers both callbacks on the
                // main thread, so the views can be touched there.
                call.enqueue(new Callback<TransactionCostResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TransactionCostResponse> call, @NonNull Response<TransactionCostResponse> response) {
                        progress_bar_recharge.setVisibility(View.GONE);
                        mobile_recharge_continue_button.setVisibility(View.VISIBLE);

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                TransactionCostResponse transactionCostResponse = response.body();

                                // The body's own status is checked separately from the HTTP code.
                                // Any value other than 200 shows the server's message in the fail
                                // popup and leaves the entry dialog open.
                                if (transactionCostResponse.getStatus() == 200) {
                                    // The entry dialog closes before the confirm dialog opens, so
                                    // only one of them is on screen.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    showTransactionConfirmPopupWindow(transactionCostResponse);
                                } else {
                                    showTransactionFailSuccessPopup(transactionCostResponse.getMessage(), R.string.transaction_fail, R.drawable.cancel);
                                }
                            } else {
                                // A successful HTTP reply with an empty body, or a non-2xx reply
                                // in the branch below, only shows a toast.
                                Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Please try again!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<TransactionCostResponse> call, @NonNull Throwable t) {
                        progress_bar_recharge.setVisibility(View.GONE);
                        mobile_recharge_continue_button.setVisibility(View.VISIBLE);

                        Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else {
            amountDialogText.setError("Please enter valid number");
            amountDialogText.requestFocus();
        }

    }

    /**
     * The picked phone row comes back to the activity under request code READ_CONTACT_ITEM, and
     * the activity must pass it on to onActivityResult below.
     */
    private void openContactPicker() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ((Activity) context).startActivityForResult(pickContact, READ_CONTACT_ITEM);
    }

    /**
     * Rebuilds the shared entry dialog for one package, so the continue listener captures that
     * package's amount. The type sent to the server is always "prepaid".
     */
    private void showDialog(String amount, String packageTitle, String packageDescription){
        dialog.setContentView(R.layout.package_recharge_layout_dialog);
        dialog.setCanceledOnTouchOutside(false);

        // Stored in the field so that a contact picked later can be written into this dialog's
        // number box.
        edit_text_recharge_phone_number = dialog.findViewById(R.id.edit_text_recharge_phone_number);
        TextView packageDialogTitle = dialog.findViewById(R.id.package_dial_title);
        packageDialogTitle.setText(packageTitle);

        ImageView cancelDialog = dialog.findViewById(R.id.package_recharge_dialog_close);
        cancelDialog.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        ProgressBar progress_bar_recharge = dialog.findViewById(R.id.dialog_recharge_progressbar);

        ImageButton get_contact_number = dialog.findViewById(R.id.package_get_contact_number);
        get_contact_number.setOnClickListener(v -> openContactPicker());

        TextView amountDialogText = dialog.findViewById(R.id.package_recharge_amount_dialog_text);
        // An amount of "50" shows as "Package amount: 50".
        amountDialogText.setText(String.format("Package amount: %s", amount));

        TextView dialogDescription = dialog.findViewById(R.id.package_dialog_description);
        dialogDescription.setText(packageDescription);

        Button mobile_recharge_continue_button = dialog.findViewById(R.id.package_recharge_continue_button);
        mobile_recharge_continue_button.setOnClickListener(view -> {
            // The number is read when continue is tapped, not when the dialog opens, so typed
            // edits and a picked contact both count.
            String phoneNumber = edit_text_recharge_phone_number.getText().toString();
            calculateTransactionCost(phoneNumber, amount, "prepaid", amountDialogText, progress_bar_recharge,
                    mobile_recharge_continue_button);
        });

        // Showing only when hidden stops a second show call on a dialog already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Sends the confirmed transaction with the verify code taken from the cost response. Every
     * outcome dismisses the confirm dialog and opens the result popup. Only body status 200 uses
     * the success title and check image, and all other cases use the fail title and cancel image.
     */
    private void startConfirmTransaction(String phoneNumber,
                                         String amount,
                                         String transactionType,
                                         int verifyCode,
                                         ProgressBar progress_bar_confirm_window,
                                         Button tab_for_confirm_transaction){
        String token = StoreManagement.getInstance(context).getLoggerToken();

        // With the button hidden until a reply or failure arrives, a second tap cannot send
        // another confirmation while this one is pending.
        progress_bar_confirm_window.setVisibility(View.VISIBLE);
        tab_for_confirm_transaction.setVisibility(View.GONE);
        ApiInterface apiInterface = ApiClient.getApi().create(ApiInterface.class);

        Call<GlobalServerResponse> call = apiInterface.transactionConfirm(phoneNumber, amount,
                transactionType, token, verifyCode);

        call.enqueue(new Callback<GlobalServerResponse>() {
            @Override
            public void onResponse(@NonNull Call<GlobalServerResponse> call, @NonNull Response<GlobalServerResponse> response) {
                progress_bar_confirm_window.setVisibility(View.GONE);
                tab_for_confirm_transaction.setVisibility(View.VISIBLE);
                if (response.isSuccessful()){
                    if (response.body() != null){
                        GlobalServerResponse confirmResponse = response.body();
                        // The server's message is shown for both a success and a failed body
                        // status. An empty body, an HTTP error or a network failure get the fixed
                        // message instead.
                        if (confirmResponse.getStatus() == 200){
                            confirmRechargeDialog.dismiss();
                            showTransactionFailSuccessPopup(confirmResponse.getMessage(), R.string.transaction_success, R.drawable.check);
                        }else{
                            confirmRechargeDialog.dismiss();
                            showTransactionFailSuccessPopup(confirmResponse.getMessage(), R.string.transaction_fail, R.drawable.cancel);
                        }
                    }else{
                            confirmRechargeDialog.dismiss();
                            showTransactionFailSuccessPopup("Some things went wrong.please try again", R.string.transaction_fail, R.drawable.cancel);
                    }
                }else{
                        confirmRechargeDialog.dismiss();
                        showTransactionFailSuccessPopup("Some things went wrong.please try again", R.string.transaction_fail, R.drawable.cancel);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GlobalServerResponse> call, @NonNull Throwable t) {
                progress_bar_confirm_window.setVisibility(View.GONE);
                tab_for_confirm_transaction.setVisibility(View.VISIBLE);

                confirmRechargeDialog.dismiss();
                showTransactionFailSuccessPopup("Some things went wrong.please try again", R.string.transaction_fail, R.drawable.cancel);

            }
        });
    }

    /**
     * title is a string resource id and image is a drawable resource id. The one reused dialog
     * gets its content set again, so no earlier message remains.
     */
    private void showTransactionFailSuccessPopup(String message, int title, int image){
        failSuccessDialog.setContentView(R.layout.transaction_fail_success_popup_window);
        failSuccessDialog.setCanceledOnTouchOutside(false);

        TextView transaction_header_title = failSuccessDialog.findViewById(R.id.recharge_success_fail_title);
        // The title id is resolved to text, while the message is shown as given.
        transaction_header_title.setText(context.getResources().getString(title));

        ImageView fail_success_window_close_image = failSuccessDialog.findViewById(R.id.fail_success_window_close_image);
        // The close image and the back button both only dismiss this popup. The entry dialog's
        // state is left unchanged.
        fail_success_window_close_image.setOnClickListener(view -> failSuccessDialog.dismiss());

        ImageView success_fail_image = failSuccessDialog.findViewById(R.id.success_fail_image);
        success_fail_image.setImageDrawable(context.getResources().getDrawable(image));

        TextView success_fail_text = failSuccessDialog.findViewById(R.id.success_fail_text);
        success_fail_text.setText(message);

        Button back_to_recharge_window = failSuccessDialog.findViewById(R.id.back_to_recharge_window);
        back_to_recharge_window.setOnClickListener(view -> failSuccessDialog.dismiss());

        // Shown without checking isShowing. The content was replaced above, so a popup already on
        // screen now shows the new result.
        failSuccessDialog.show();
    }

    /**
     * Fills the confirm dialog with the server's cost figures: number, amount, cost, commission,
     * new balance, operator and type. Its confirm button sends the response's values, not what was
     * typed in the entry dialog.
     */
    private void showTransactionConfirmPopupWindow(TransactionCostResponse transactionCostResponse){
        confirmRechargeDialog.setContentView(R.layout.transaction_confirm_popup_window);
        confirmRechargeDialog.setCanceledOnTouchOutside(false);

        ImageView close_confirm_window = confirmRechargeDialog.findViewById(R.id.close_confirm_window);
        close_confirm_window.setOnClickListener(view -> {
            if (confirmRechargeDialog.isShowing()){
                confirmRechargeDialog.dismiss();
            }
        });

        TextView confirm_phone_number = confirmRechargeDialog.findViewById(R.id.confirm_phone_number);
        confirm_phone_number.setText(transactionCostResponse.getPhoneNumber());

        TextView request_amount_transaction = confirmRechargeDialog.findViewById(R.id.request_amount_transaction);
        request_amount_transaction.setText(transactionCostResponse.getAmount());

        TextView transaction_total_cost = confirmRechargeDialog.findViewById(R.id.transaction_total_cost);
        transaction_total_cost.setText(transactionCostResponse.getCost());

        TextView transaction_my_commission = confirmRechargeDialog.findViewById(R.id.transaction_my_commission);
        transaction_my_commission.setText(transactionCostResponse.getCommission());

        TextView transaction_new_balance = confirmRechargeDialog.findViewById(R.id.transaction_new_balance);
        transaction_new_balance.setText(transactionCostResponse.getCurrentBalance());

        TextView mobile_operator_name = confirmRechargeDialog.findViewById(R.id.mobile_operator_name);
        mobile_operator_name.setText(transactionCostResponse.getOperator());

        TextView recharge_type = confirmRechargeDialog.findViewById(R.id.recharge_type);
        recharge_type.setText(transactionCostResponse.getType());

        ProgressBar progress_bar_confirm_window = confirmRechargeDialog.findViewById(R.id.progress_bar_confirm_window);

        Button tab_for_confirm_transaction = confirmRechargeDialog.findViewById(R.id.tab_for_confirm_transaction);
        tab_for_confirm_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number, amount and type come from the cost response, so the confirmation
                // repeats exactly what the server priced.
                String phoneNumber = transactionCostResponse.getPhoneNumber();
                String amount = transactionCostResponse.getAmount();
                String type = transactionCostResponse.getType();
                // The response's verified value becomes the verifyCode argument of
                // transactionConfirm.
                int verified = transactionCostResponse.getVerified();
                startConfirmTransaction(phoneNumber, amount, type, verified, progress_bar_confirm_window, tab_for_confirm_transaction);
            }
        });

        if (!confirmRechargeDialog.isShowing()){
            confirmRechargeDialog.show();
        }
    }

    /**
     * Meant to be called from the host activity's onActivityResult. Only request code
     * READ_CONTACT_ITEM with RESULT_OK reads the contact, and every other case only logs.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == READ_CONTACT_ITEM) {
            if (resultCode == Activity.RESULT_OK) {
                pickContactNumber(data);
            } else {
                Log.i("response", "Rotun");
            }
        } else {
            Log.i("response", "Rotun");
        }

    }
    /**
     * ****************************************************
     * After contact  number picked up from phone book
     *
     * @param data is used for set picked up  number in edit text
     ******************************************************
     */
    private void pickContactNumber(Intent data) {

        // Any exception while reading the contact is caught and ignored, and the number field
        // keeps its old text.
        try {
            Uri uri = data.getData();
            ContentResolver cr = context.getContentResolver();
            // The URI from the picker points to a single phone row, and only its first row is
            // read.
            Cursor cursor = cr.query(uri, null, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // Removes a space followed by bracketed text, then every space and hyphen. For
                    // example, "+880 1712-345678" becomes "+8801712345678".
                    String number = cursor.getString(phoneIdx).replaceAll(" \\(.+?\\)", "").replaceAll(" ", "").replaceAll("-", "");
                    // Keeps the last 11 characters, so "+8801712345678" becomes "01712345678". A
                    // number of 11 characters or fewer is kept whole.
                    String conNumber = number.length() > 11 ? number.substring(number.length() - 11) : number;
                    Log.i("response", "Rotun");


                    // Written into the entry dialog that showDialog opened most recently.
                    edit_text_recharge_phone_number.setText(conNumber);

                }
                cursor.close();

            }
        } catch (Exception e) {

        }

    }
}
