/*
 * Binds transaction report records to list rows and reuses a recycled view when one is given. Each
 * row shows the service, amount, debit and credit of one record. The list given to the constructor
 * is both the ArrayAdapter's data and the one read by position.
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
import com.lormerex.sohozload.data.model.TransactionReport;

import java.util.List;

public class TransactionReportAdapter extends ArrayAdapter<TransactionReport> {

    private Context context;
    private List<TransactionReport> transactionReportList;

    public TransactionReportAdapter(@NonNull Context context, @NonNull List<TransactionReport> transactionReports) {
        super(context, 0, transactionReports);
        this.context = context;
        transactionReportList = transactionReports;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when none is recycled, using the ArrayAdapter's own context.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_reports_adapter, parent, false);
        }

        TextView service_name = convertView.findViewById(R.id.service_name);
        TextView today_mobile_recharge = convertView.findViewById(R.id.today_mobile_recharge);
        TextView today_mobile_recharge_of_amount = convertView.findViewById(R.id.today_mobile_recharge_of_amount);
        TextView cancel_amount = convertView.findViewById(R.id.cancel_amount);

        // All four texts are set on every call, so a recycled row keeps no values from another
        // record.
        service_name.setText(transactionReportList.get(position).getService());
        today_mobile_recharge.setText(transactionReportList.get(position).getAmount());
        today_mobile_recharge_of_amount.setText(transactionReportList.get(position).getDebit());
        cancel_amount.setText(transactionReportList.get(position).getCredit());

        return convertView;
    }
}
