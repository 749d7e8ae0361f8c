/*
 * Turns the JSON arrays passed as intent extras into five on-screen lists: Gson parses each extra
 * through readList, the packages go to a RecyclerView, and the pending transactions, report,
 * resellers and services each go to a ListView. The package adapter also gets the "operator"
 * extra. It is the only adapter kept in a field, because onActivityResult hands every result on to
 * it, which is how a contact picked from its number dialog comes back. onCreate has to run first,
 * since it sets that field.
 */
package com.lormerex.sohozload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormerex.sohozload.adapter.TelecomPackageItemAdapter;
import com.lormerex.sohozload.adapter.TransactionListViewAdapter;
import com.lormerex.sohozload.adapter.TransactionReportAdapter;
import com.lormerex.sohozload.adapter.TransactionResellerFilterAdapter;
import com.lormerex.sohozload.adapter.TransactionServiceFilterAdapter;
import com.lormerex.sohozload.data.model.TransactionReport;
import com.lormerex.sohozload.data.model.transactions.PackageEntity;
import com.lormerex.sohozload.data.model.transactions.PeningTransactionEntity;
import com.lormerex.sohozload.data.model.transactions.TransactionResellerEntity;
import com.lormerex.sohozload.data.model.transactions.TransactionServiceEntity;

import java.util.List;

/**
 * Shows the lists it is started with: the string extra "operator" and, as JSON arrays, "packages",
 * "pending_transactions", "transaction_report", "resellers" and "services".
 */
public class MainActivity extends Activity {

    private TelecomPackageItemAdapter telecomPackageItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_main);

        // Each TypeToken is an anonymous subclass made at the call site, so the element type
        // survives erasure; inside readList, T alone would not tell Gson what to build.
        List<PackageEntity> packages = readList("packages", new TypeToken<List<PackageEntity>>() {});
        telecomPackageItemAdapter = new TelecomPackageItemAdapter(this, packages, getIntent().getStringExtra("operator"));
        RecyclerView packageList = findViewById(R.id.package_list);
        // Without a layout manager a RecyclerView lays out no rows.
        packageList.setLayoutManager(new LinearLayoutManager(this));
        packageList.setAdapter(telecomPackageItemAdapter);

        ListView pendingList = findViewById(R.id.pending_transaction_list);
        pendingList.setAdapter(new TransactionListViewAdapter(this,
                readList("pending_transactions", new TypeToken<List<PeningTransactionEntity>>() {})));

        ListView reportList = findViewById(R.id.transaction_report_list);
        reportList.setAdapter(new TransactionReportAdapter(this,
                readList("transaction_report", new TypeToken<List<TransactionReport>>() {})));

        ListView resellerList = findViewById(R.id.reseller_filter_list);
        resellerList.setAdapter(new TransactionResellerFilterAdapter(this,
                readList("resellers", new TypeToken<List<TransactionResellerEntity>>() {})));

        ListView serviceList = findViewById(R.id.service_filter_list);
        serviceList.setAdapter(new TransactionServiceFilterAdapter(this,
                readList("services", new TypeToken<List<TransactionServiceEntity>>() {})));
    }

    /** A missing extra is an empty list. */
    private <T> List<T> readList(String extra, TypeToken<List<T>> type) {
        String json = getIntent().getStringExtra(extra);
        return new Gson().fromJson(json == null ? "[]" : json, type.getType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the contact picker started from the number dialog returns, as the test's
        // receiveResult shows.
        telecomPackageItemAdapter.onActivityResult(requestCode, resultCode, data);
    }
}
