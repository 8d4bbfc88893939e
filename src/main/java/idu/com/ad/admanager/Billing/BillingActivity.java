/*
 * Screen listing the pro subscription SKUs; the subclass supplies the BillingManager. While the
 * screen is resumed it registers its listener and asks for purchases and SKU details, and on pause
 * it unregisters. Sorted details fill the adapter, purchase results refresh the purchased marks,
 * and a tap on buy goes through onBuySku to startBillingFlow.
 */
package idu.com.ad.admanager.Billing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import idu.com.ad.admanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingActivity extends AppCompatActivity implements BillingSkuAdapterListener {

    private ListView mListView;
    private BillingSkuAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts empty and is filled in onSkuDetailsReceived; it gets the billing
        // manager to mark SKUs already bought.
        mAdapter = new BillingSkuAdapter(getApplicationContext(), this, new ArrayList<SkuDetails>(), getBillingManager());
        mListView = findViewById(R.id.lv_billing_items);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered before the queries so their callbacks reach this screen.
        getBillingManager().addListener(mBillingListener);
        getBillingManager().queryPurchases();
        getBillingManager().querySkuDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // removeListener clears the manager's single slot, whoever set it.
        getBillingManager().removeListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBuySku(SkuDetails invenmtoryItem) {

        getBillingManager().startBillingFlow(this, invenmtoryItem);
    }

    public abstract BillingManager getBillingManager();

    private BillingListener mBillingListener = new BillingListener() {
        @Override
        public void onSkuDetailsReceived(List<SkuDetails> details)
        {
            if(mAdapter != null && details != null) {

                // Sorts the received list in place with BillingSkuDetailsComparator.
                Collections.sort(details, new BillingSkuDetailsComparator());

                // Turning off auto-notify makes clear and addAll produce a single refresh instead
                // of two.
                mAdapter.setNotifyOnChange(false);
                mAdapter.clear();
                mAdapter.addAll(details);
                mAdapter.notifyDataSetChanged();
                mAdapter.setNotifyOnChange(true);
            }
        }

        @Override
        public void onSkuDetailsFailed()
        {
            Toast.makeText(BillingActivity.this, R.string.billing_manager_activity_could_not_load_skudetails, Toast.LENGTH_LONG).show();
            // Without SKU details there is nothing to buy, so the screen closes after the toast.
            finish();
        }

        @Override
        public void onPurchasesLoaded() {

            // New purchase data changes which rows show the purchased mark, so the rows are
            // redrawn.
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPurchasesUpdated() {

            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };
}
