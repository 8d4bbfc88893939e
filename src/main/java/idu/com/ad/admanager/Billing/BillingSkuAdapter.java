/*
 * Adapter that draws one row per subscription SKU in the billing list. Each row shows the title
 * with any parenthesised suffix cut off, the description, and the price with a period caption. The
 * BillingManager decides whether the row shows a purchased mark or a buy button, and the button
 * hands the SKU to the listener.
 */
package idu.com.ad.admanager.Billing;

import android.content.Context;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import idu.com.ad.admanager.R;

import java.util.List;

public class BillingSkuAdapter extends ArrayAdapter<SkuDetails> {

    private BillingSkuAdapterListener mListener;
    private BillingManager mBillingManager;

    public BillingSkuAdapter(Context context, BillingSkuAdapterListener listener,  List<SkuDetails> skuDetailsList, BillingManager billingManager) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, skuDetailsList);

        mListener = listener;
        mBillingManager = billingManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SkuDetails skuDetails = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_billing_skudetail, parent, false);
        }

        TextView tvTitle = convertView.findViewById(R.id.tv_billing_skudetail_title);
        TextView tvDescription = convertView.findViewById(R.id.tv_billing_skudetail_description);
        TextView tvPrice = convertView.findViewById(R.id.tv_billing_skudetails_price_period);
        MaterialButton btnBuy = convertView.findViewById(R.id.btn_billing_skudetails_buy);
        AppCompatImageView ivPurchase = convertView.findViewById(R.id.iv_billing_skudetails_purchased);

        String title = skuDetails.getTitle();

        // Cuts at the first "(": "Pro (App)" becomes "Pro " with its trailing space kept.
        title = title.contains("(") ? title.substring(0, title.indexOf("(")) : title;

        tvTitle.setText(title);
        tvDescription.setText(skuDetails.getDescription());

        String price = skuDetails.getPrice();

        // With price "$1.99" and period "P1M" the text is "$1.99/" followed by that code's
        // caption; a blank period leaves "$1.99", and an unknown code leaves a bare trailing
        // slash.
        price = skuDetails.getSubscriptionPeriod() != null && !skuDetails.getSubscriptionPeriod().trim().isEmpty() ? price + "/" + convertSubscriptionPeriod(skuDetails.getSubscriptionPeriod()) : price;

        tvPrice.setText(price);

        Purchase purchase = mBillingManager != null ? mBillingManager.getPurchaseBySku(skuDetails.getSku()) : null;

        // Rows are recycled, so both branches set the button and the mark explicitly and the
        // purchased branch removes the old click listener.
        if(purchase != null)
        {
            btnBuy.setOnClickListener(null);
            btnBuy.setVisibility(View.GONE);
            ivPurchase.setVisibility(View.VISIBLE);
        }
        else {
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The click reports the SKU captured for this position, not whichever row
                        // later reuses the view.
                        mListener.onBuySku(skuDetails);
                    }
                }
            });
            btnBuy.setVisibility(View.VISIBLE);
            ivPurchase.setVisibility(View.GONE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    private String convertSubscriptionPeriod(String subscriptionPeriod)
    {
        String subscriptionPeriodCaption = "";

        // Matches five ISO 8601 period codes after trimming and ignoring case; any other value,
        // including null or blank, gives an empty caption.
        if(subscriptionPeriod != null && !subscriptionPeriod.trim().isEmpty())
        {
            if(subscriptionPeriod.trim().equalsIgnoreCase("P1W"))
            {
                subscriptionPeriodCaption = "1 Hafta";
            }
            else if(subscriptionPeriod.trim().equalsIgnoreCase("P1M"))
            {
                subscriptionPeriodCaption = "1 Ay";
            }
            else if(subscriptionPeriod.trim().equalsIgnoreCase("P3M"))
            {
                subscriptionPeriodCaption = "3 Ay";
            }
            else if(subscriptionPeriod.trim().equalsIgnoreCase("P6M"))
            {
                subscriptionPeriodCaption = "6 Ay";
            }
            else if(subscriptionPeriod.trim().equalsIgnoreCase("P1Y"))
            {
                subscriptionPeriodCaption = "12 Ay";
            }
        }

        return subscriptionPeriodCaption;
    }

}
