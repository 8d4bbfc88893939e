/*
 * Wraps the Play BillingClient to find out whether the user holds a pro subscription. Each request
 * goes through executeServiceRequest, which runs it at once when connected or after a connection
 * succeeds. Purchase lists from queries and from purchase updates pass through setPurchaseList,
 * which recomputes mHasPro from signature checks and the subclass SKU list. One BillingListener at
 * a time is told about SKU details, loaded purchases and updates; subclasses supply only
 * getValidSkusForPro.
 */
package idu.com.ad.admanager.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import idu.com.ad.admanager.R;

import java.io.IOException;
import java.util.List;

public abstract class BillingManager implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    private BillingListener mListener;
    /**
     * Set in onBillingSetupFinished on OK and cleared on disconnect; executeServiceRequest reads
     * it.
     */
    private boolean mIsConnected;
    /**
     * Stays false until a purchase list contains a signed purchase of a pro SKU.
     */
    private boolean mHasPro;
    /**
     * Last accepted purchase list, searched by getPurchaseBySku.
     */
    private List<Purchase> mPurchases;
    private String mPublicKeyBase64;

    public BillingManager(Context context, String publicKeyBase64) {
        mPublicKeyBase64 = publicKeyBase64;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        // Queries purchases at construction, so hasPro can turn true without any billing screen
        // open.
        executeServiceRequest(getQueryPurchasesRunnable());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // A non-OK code or null list is ignored, keeping the previous purchases and pro flag.
        if(responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {
            setPurchaseList(purchases);

            if(mListener != null) {
                mListener.onPurchasesUpdated();
            }
        }
    }

    public void startServiceConnection(final Runnable executeOnSuccess)
    {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // On any other code the queued runnable is not run and the flag is not set.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // Each call made while disconnected starts its own connection attempt, carrying its own
        // runnable.
        if (mIsConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    public void addListener(BillingListener listener)
    {
        // Single slot: a new listener replaces the previous one.
        mListener = listener;
    }

    public void removeListener()
    {
        mListener = null;
    }


    public boolean hasPro() { return mHasPro; }

    public void startBillingFlow(final Activity activity, SkuDetails detail)
    {
        // A final local is needed so the anonymous Runnable can capture the SKU.
        final SkuDetails skuDetails = detail;

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                mBillingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    private void setPurchaseList(List<Purchase> purchaseList) {
        if (purchaseList != null) {

            mPurchases = purchaseList;

            // Recomputed from scratch: with two purchases, one badly signed and one validly signed
            // for a pro SKU, the result is true; a null list leaves everything unchanged.
            mHasPro = false;
            for (Purchase purchase : purchaseList) {
                if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
                {
                    List<String> skus = getValidSkusForPro();

                    if(skus.contains(purchase.getSku())) {
                        mHasPro = true;
                    }
                }
            }
        }
    }

    public void querySkuDetails() {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Asks for subscription details of exactly the pro SKUs.
                params.setSkusList(getValidSkusForPro()).setType(BillingClient.SkuType.SUBS);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                                // With no listener the result is dropped.
                                if(mListener != null) {
                                    if ( responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        mListener.onSkuDetailsReceived(skuDetailsList);
                                    }
                                    else {
                                        mListener.onSkuDetailsFailed();
                                    }
                                }
                            }
                        });
            }
        });
    }

    private Runnable getQueryPurchasesRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                queryPurchases();
            }
        };
    }

    public void queryPurchases() {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only subscriptions are queried; onPurchasesLoaded fires even when they are
                // unsupported or the query fails, so the screen still refreshes.
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        setPurchaseList(subscriptionResult.getPurchasesList());
                    }
                }

                if(mListener != null)
                    mListener.onPurchasesLoaded();
            }
        });
    }

    public Purchase getPurchaseBySku(String sku) {
        Purchase purchase = null;

        // Matches case-insensitively and keeps the last match; a null SKU or no list yet gives
        // null.
        if (sku != null && mPurchases != null) {
            for (Purchase item : mPurchases) {
                if (item != null && item.getSku() != null && item.getSku().equalsIgnoreCase(sku)) {
                    purchase = item;
                }
            }
        }

        return purchase;
    }

    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return (responseCode == BillingClient.BillingResponse.OK);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return BllingSecurity.verifyPurchase(mPublicKeyBase64, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    public void showProNeededDialog(@NonNull AppCompatActivity activity, @NonNull ProNeededDialogListener listener)
    {
        showProNeededDialog(activity, listener, null);
    }

    public void showProNeededDialog(@NonNull AppCompatActivity activity, @NonNull final ProNeededDialogListener listener, @Nullable Integer dialogStyle)
    {
        // Pro users never see the dialog.
        if(hasPro())
            return;

        AlertDialog.Builder dialogBuilder = dialogStyle != null
                ? new AlertDialog.Builder(activity, dialogStyle)
                : new AlertDialog.Builder(activity);

        dialogBuilder.setTitle(activity.getResources().getText(R.string.pro_subscription_needed_dialog_title))
                .setMessage(activity.getResources().getText(R.string.pro_subscription_needed_dialog_message))
                .setPositiveButton(R.string.pro_subscription_needed_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before the dialog is dismissed.
                        listener.onProSubscriptionRequested();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.pro_subscription_needed_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * SKU ids that grant pro, used both to check purchases and to query details.
     */
    abstract protected List<String> getValidSkusForPro();

    public interface ProNeededDialogListener
    {
        void onProSubscriptionRequested();
        void onCancel();
    }
}
