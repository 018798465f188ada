// Stand-in for the Play Store's billing service, which does not run here. It sits where the Play
// Billing library binds (action com.android.vending.billing.InAppBillingService.BIND) and answers
// the library's calls in process: every product asked for exists at a placeholder price, nothing
// is owned, and a launched purchase flow completes nothing. Only reportPurchase, a test's own
// call, makes it own a purchase. A Robolectric run registers it (see README).
package billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStoreStandIn extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    private final Context context;
    /** Owned purchases by token: product type and purchase JSON. */
    public final Map<String, String[]> owned = new LinkedHashMap<>();
    public final ArrayList<String> launchedProducts = new ArrayList<>();

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    /** A test's own call: the store now owns an unacknowledged purchase of this product. */
    public synchronized String reportPurchase(String productId, String type) throws JSONException {
        String token = "token-" + (owned.size() + 1) + "-" + productId;
        JSONObject json = new JSONObject().put("orderId", "order-" + token).put("packageName", context.getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1).put("acknowledged", false);
        owned.put(token, new String[] {type, json.toString()});
        return token;
    }

    public synchronized boolean isAcknowledged(String token) {
        return owned.get(token)[1].contains("\"acknowledged\":true");
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt();
        data.readString();
        reply.writeNoException();
        try {
            switch (code) {
                case 1: // isBillingSupported(type): every API level is
                    reply.writeInt(0);
                    return true;
                case 901: // product details: type, {ITEM_ID_LIST}
                    writeBundle(reply, productDetails(data.readString(), readBundle(data)));
                    return true;
                case 8: // buy intent: product, type
                    launchedProducts.add(data.readString());
                    Bundle buy = result(0);
                    buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    writeBundle(reply, buy);
                    return true;
                case 11: // owned purchases: type
                    writeBundle(reply, purchases(data.readString()));
                    return true;
                case 902: // acknowledge: token
                    String token = data.readString();
                    String[] purchase = owned.get(token);
                    if (purchase != null) purchase[1] = new JSONObject(purchase[1]).put("acknowledged", true).toString();
                    writeBundle(reply, result(purchase != null ? 0 : 8));
                    return true;
                case 12: // consume: token
                    writeBundle(reply, result(owned.remove(data.readString()) != null ? 0 : 8));
                    return true;
                default: // not offered by this stand-in
                    writeBundle(reply, result(3));
                    return true;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle productDetails(String type, Bundle request) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String id : request.getStringArrayList("ITEM_ID_LIST")) {
            // An empty id is the only one left out of DETAILS_LIST, where the real Play Store
            // leaves out any id the app has not set up as a product.
            if (id.isEmpty()) continue; // no such product
            JSONObject price = new JSONObject().put("priceAmountMicros", 990000L).put("priceCurrencyCode", "USD")
                    .put("formattedPrice", "$0.99");
            JSONObject product = new JSONObject().put("productId", id).put("type", type).put("title", id)
                    .put("name", id).put("description", "");
            if ("subs".equals(type)) {
                product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                        .put("offerIdToken", "offer-" + id).put("basePlanId", "base").put("offerTags", new JSONArray())
                        .put("pricingPhases", new JSONArray().put(price.put("billingPeriod", "P1M").put("recurrenceMode", 1)))));
            } else {
                product.put("oneTimePurchaseOfferDetails", price.put("offerIdToken", "offer-" + id));
            }
            details.add(product.toString());
        }
        Bundle bundle = result(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle purchases(String type) throws JSONException {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (!purchase[0].equals(type)) continue;
            items.add(new JSONObject(purchase[1]).getString("productId"));
            data.add(purchase[1]);
            // Each purchase carries an empty signature, where the real Play Store signs each
            // purchase's JSON with the app's license key, so code that checks signatures would not
            // accept these.
            signatures.add("");
        }
        Bundle bundle = result(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle result(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
