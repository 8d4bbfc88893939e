/*
 * Drives BillingManager through TestBillingManager, whose signed purchases and recorded responses
 * let each test check the manager without a store, while Events logs listener and dialog callbacks
 * in order. The tests cover event order, how pro follows from signed purchases of listed SKUs, the
 * pro-needed dialog, BllingSecurity's failure cases, and the shop screen's sorted rows, price
 * captions, buy button, purchased mark and failure handling.
 */
package idu.com.ad.admanager.Billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import idu.com.ad.admanager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * BillingActivity with its manager taken from the static field, which each test sets before
     * the activity is built.
     */
    public static class ShopActivity extends BillingActivity {
        static TestBillingManager manager;

        @Override
        public BillingManager getBillingManager() {
            return manager;
        }
    }

    /**
     * Records callbacks as strings in order and keeps the last SKU list so a test can buy from it.
     */
    private static class Events implements BillingListener, BillingManager.ProNeededDialogListener {
        final List<String> seen = new ArrayList<>();
        List<SkuDetails> details;

        @Override
        public void onSkuDetailsReceived(List<SkuDetails> received) {
            details = received;
            List<String> skus = new ArrayList<>();
            for (SkuDetails detail : received)
                skus.add(detail.getSku());
            seen.add("details " + skus);
        }

        @Override
        public void onSkuDetailsFailed() {
            seen.add("failed");
        }

        @Override
        public void onPurchasesLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onPurchasesUpdated() {
            seen.add("updated");
        }

        @Override
        public void onProSubscriptionRequested() {
            seen.add("yes");
        }

        @Override
        public void onCancel() {
            seen.add("no");
        }
    }

    /**
     * SkuDetails from JSON with an id, title, price text, price in micros and subscription period.
     */
    private static SkuDetails sku(String sku, long priceMicros, String price, String period, String title) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", sku).put("title", title).put("price", price).put("price_amount_micros", priceMicros)
                .put("subscriptionPeriod", period).toString());
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs work the click posted before the test checks events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void managerQueriesTheStoreDerivesProAndLaunchesTheFlow() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestBillingManager billing = new TestBillingManager(app);
        Events events = new Events();
        billing.addListener(events);
        assertFalse(billing.hasPro());

        billing.queryPurchases();
        billing.querySkuDetails();
        Purchase pro = TestBillingManager.purchase("pro_monthly", true);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(pro));
        // queryPurchases reports loaded and querySkuDetails the two pro SKUs, yearly first; the
        // update then reports updated.
        assertEquals(Arrays.asList("loaded", "details [pro_yearly, pro_monthly]", "updated"), events.seen);
        assertTrue(billing.hasPro());
        // The lookup ignores case: the upper-case SKU finds the same purchase object.
        assertSame(pro, billing.getPurchaseBySku("PRO_MONTHLY"));

        billing.startBillingFlow(activity, events.details.get(0));
        // Index 0 is the OK update above; the flow's own result comes back through
        // onPurchasesUpdated as BILLING_UNAVAILABLE here, and pro survives it.
        assertEquals(BillingClient.BillingResponse.BILLING_UNAVAILABLE, (int) billing.purchaseResponses.get(1));
        assertTrue(billing.hasPro());

        TestBillingManager free = new TestBillingManager(app);
        free.showProNeededDialog(activity, events);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        free.showProNeededDialog(activity, events);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Positive calls onProSubscriptionRequested and negative onCancel; indices 3 and 4 follow
        // the first three events.
        assertEquals(Arrays.asList("yes", "no"), events.seen.subList(3, 5));
    }

    @Test
    public void proNeedsTheStoreSignatureAndAListedSku() throws Exception {
        TestBillingManager billing = new TestBillingManager(app);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(TestBillingManager.purchase("pro_monthly", false)));
        // A listed SKU with a signature over other data gives no pro.
        assertFalse(billing.hasPro());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(TestBillingManager.purchase("remove_ads", true)));
        // Signed, but remove_ads isn't in getValidSkusForPro.
        assertFalse(billing.hasPro());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Arrays.asList(TestBillingManager.purchase("remove_ads", true), TestBillingManager.purchase("pro_yearly", true)));
        // One listed, signed SKU in the list is enough.
        assertTrue(billing.hasPro());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ERROR, Collections.<Purchase>emptyList());
        // An error response with no purchases keeps the pro state.
        assertTrue(billing.hasPro());

        Purchase purchase = TestBillingManager.purchase("pro_yearly", true);
        // Text that isn't a valid signature gives false, not an exception.
        assertFalse(BllingSecurity.verifyPurchase(TestBillingManager.PUBLIC_KEY, purchase.getOriginalJson(), "not a signature"));
        // An empty signature is false before any decoding.
        assertFalse(BllingSecurity.verifyPurchase(TestBillingManager.PUBLIC_KEY, purchase.getOriginalJson(), ""));
        // A key that doesn't decode to a valid X.509 key throws IOException instead.
        assertThrows(IOException.class, () -> BllingSecurity.verifyPurchase("AAAA", purchase.getOriginalJson(), purchase.getSignature()));
    }

    @Test
    public void shopListsSortedSkusBuysAndMarksPurchases() throws Exception {
        ShopActivity.manager = new TestBillingManager(app);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ListView list = shop.findViewById(R.id.lv_billing_items);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // Row 0 is pro_monthly although the query lists pro_yearly first, because rows are sorted
        // by price.
        assertEquals("Pro monthly ", textOf(row, R.id.tv_billing_skudetail_title));
        // Price text, a slash and the period caption.
        assertEquals("1,99 €/1 Ay", textOf(row, R.id.tv_billing_skudetails_price_period));

        row.findViewById(R.id.btn_billing_skudetails_buy).performClick();
        // The buy button starts the flow; its result is the first response recorded.
        assertEquals(BillingClient.BillingResponse.BILLING_UNAVAILABLE, (int) ShopActivity.manager.purchaseResponses.get(0));

        ShopActivity.manager.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(TestBillingManager.purchase("pro_monthly", true)));
        row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.btn_billing_skudetails_buy).getVisibility());
        // Once pro_monthly is bought, a freshly built row hides buy and shows the purchased mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_billing_skudetails_purchased).getVisibility());

        ShopActivity.manager.listener.onSkuDetailsFailed();
        assertEquals(app.getString(R.string.billing_manager_activity_could_not_load_skudetails), ShadowToast.getTextOfLatestToast());
        // Failing SKU details show a toast and finish the shop.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void rowsAreSortedByPriceWithPeriodCaptions() throws Exception {
        ShopActivity.manager = new TestBillingManager(app);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Replaces the rows with six SKUs in no price order.
        ShopActivity.manager.listener.onSkuDetailsReceived(new ArrayList<>(Arrays.asList(
                sku("year", 12_000_000, "12", "P1Y", "Year"),
                sku("half", 6_000_000, "6", "p6m ", "Half (year)"),
                sku("odd", 2_000_000, "2", "P2Y", "Odd"),
                sku("week", 1_000_000, "1", "P1W", "Week"),
                sku("once", 500_000, "0,5", " ", "Once"),
                sku("quarter", 3_000_000, "3", "P3M", "Quarter"))));

        ListView list = shop.findViewById(R.id.lv_billing_items);
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            prices.add(textOf(list.getAdapter().getView(i, null, list), R.id.tv_billing_skudetails_price_period));
        // Sorted by micros, 0.5 up to 12; P1Y is captioned as 12 months, p6m with odd case and a
        // trailing space still as 6, P2Y leaves an empty caption, and a blank period drops the
        // slash.
        assertEquals(Arrays.asList("0,5", "1/1 Hafta", "2/", "3/3 Ay", "6/6 Ay", "12/12 Ay"), prices);
        // Row 4, "Half (year)", loses everything from the parenthesis on, leaving "Half ".
        assertEquals("Half ", textOf(list.getAdapter().getView(4, null, list), R.id.tv_billing_skudetail_title));
    }
}
