package idu.com.ad.admanager.Billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * A BillingManager as an app supplies it, with pro SKUs and the public key of a test store whose
 * private key lies here, so that tests alone can make paid purchases.
 */
public class TestBillingManager extends BillingManager {
    private static final KeyPair STORE_KEYS = generateKeys();
    public static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(STORE_KEYS.getPublic().getEncoded());

    public final List<Integer> purchaseResponses = new ArrayList<>();
    public BillingListener listener;

    public TestBillingManager(Context context) {
        super(context, PUBLIC_KEY);
    }

    @Override
    protected List<String> getValidSkusForPro() {
        return Arrays.asList("pro_monthly", "pro_yearly");
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        purchaseResponses.add(responseCode);
        super.onPurchasesUpdated(responseCode, purchases);
    }

    @Override
    public void addListener(BillingListener billingListener) {
        listener = billingListener;
        super.addListener(billingListener);
    }

    /** A purchase of the SKU; signed by the test store, or with a signature of other data. */
    public static Purchase purchase(String sku, boolean signedByStore) throws Exception {
        String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(STORE_KEYS.getPrivate());
        signer.update((signedByStore ? json : json + " ").getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
