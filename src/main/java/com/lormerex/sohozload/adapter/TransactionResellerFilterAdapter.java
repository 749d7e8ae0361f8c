/*
 * Binds reseller records to rows of a filter list, showing only the username. A recycled view is
 * reused when given, and the constructor's list is both the ArrayAdapter's data and the list read
 * by position.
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
import com.lormerex.sohozload.data.model.transactions.TransactionResellerEntity;

import java.util.List;

public class TransactionResellerFilterAdapter extends ArrayAdapter<TransactionResellerEntity> {

    private Context context;
    private List<TransactionResellerEntity> transactionResellerEntities;

    public TransactionResellerFilterAdapter(Context context, List<TransactionResellerEntity> transactionResellerEntities) {
        super(context, 0, transactionResellerEntities);
        this.context = context;
        this.transactionResellerEntities = transactionResellerEntities;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when none is recycled. This uses the same item layout as the
        // service filter adapter.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_filter_item_adapter,
                    parent, false);
        }

        TextView item_name = convertView.findViewById(R.id.item_name);

        item_name.setText(transactionResellerEntities.get(position).getUsername());

        return convertView;
    }
}
