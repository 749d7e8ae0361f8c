/*
 * Binds pending transaction records to list rows, and a recycled row view is reused when one is
 * given. Each row shows the send time, the status coloured by its value, "phone | operator",
 * "username | last balance", the amount as "Tk. <amount>" and the cost. The list given to the
 * constructor is both the ArrayAdapter's backing data and the list that getView reads by position,
 * so the two stay the same object.
 */
package com.lormerex.sohozload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lormerex.sohozload.R;
import com.lormerex.sohozload.data.model.transactions.PeningTransactionEntity;

import java.util.List;

public class TransactionListViewAdapter extends ArrayAdapter<PeningTransactionEntity> {

    private Context context;
    private List<PeningTransactionEntity> transactionHistoryEntities;

    public TransactionListViewAdapter(Context context, List<PeningTransactionEntity> transactionHistoryEntities) {
        super(context, 0, transactionHistoryEntities);
        this.context = context;
        this.transactionHistoryEntities = transactionHistoryEntities;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A row view is inflated only when none is recycled. Passing false lets the parent's
        // layout params apply without attaching the view twice.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_list_view_item_adapter,
                    parent, false);
        }

        TextView request_send_time = convertView.findViewById(R.id.request_send_time);
        TextView request_last_status = convertView.findViewById(R.id.request_last_status);
        TextView request_number = convertView.findViewById(R.id.request_number);
        TextView request_operator = convertView.findViewById(R.id.request_operator);
        TextView transaction_amount = convertView.findViewById(R.id.transaction_amount);
        TextView transaction_cost = convertView.findViewById(R.id.transaction_cost);

        // Every field is set again on each call, so a recycled view shows nothing from the row it
        // showed before.
        request_send_time.setText(transactionHistoryEntities.get(position).getSendDateTime());

        // Statuses are matched case-sensitively. An unlisted status takes the plain text colour
        // of the send time, so a recycled view keeps no colour from its last row.
        if (transactionHistoryEntities.get(position).getStatus().equals("pending")){
            request_last_status.setTextColor(context.getResources().getColor(R.color.red_3));
        }else if (transactionHistoryEntities.get(position).getStatus().equals("processing")){
            request_last_status.setTextColor(context.getResources().getColor(R.color.green_1));
        }else if (transactionHistoryEntities.get(position).getStatus().equals("failed")){
            request_last_status.setTextColor(context.getResources().getColor(R.color.red_5));
        }else if (transactionHistoryEntities.get(position).getStatus().equals("canceled")){
            request_last_status.setTextColor(context.getResources().getColor(R.color.red_2));
        }else if (transactionHistoryEntities.get(position).getStatus().equals("success")){
            request_last_status.setTextColor(context.getResources().getColor(R.color.green_5));
        }else {
            request_last_status.setTextColor(request_send_time.getTextColors());
        }

        request_last_status.setText(transactionHistoryEntities.get(position).getStatus());
        // For example, a phone "01712345678" with operator "gp" shows as "01712345678 | gp".
        request_number.setText(String.format("%s | %s", transactionHistoryEntities.get(position).getPhone(),
                transactionHistoryEntities.get(position).getOperator()));

        request_operator.setText(String.format("%s | %s",transactionHistoryEntities.get(position).getUsername(),
                transactionHistoryEntities.get(position).getLastTransBalance()));

        // An amount of "50" shows as "Tk. 50".
        transaction_amount.setText(String.format("Tk. %s",transactionHistoryEntities.get(position).getAmount()));
        transaction_cost.setText(transactionHistoryEntities.get(position).getTransactionCost());

        return convertView;
    }
}
