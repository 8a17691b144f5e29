/*
 * A singleton that keeps the activity and SDKCallback given to init; later login, payment and
 * request code relies on both, so init has to run first. Login either confirms a kept session's
 * token with the server or opens AccountActivity, which reports back through loginSucceeded or
 * loginCanceled. Every server call goes through request: the ResponseParser call runs on a new
 * thread and its answer is posted to the main looper. Payment has the server create an order, then
 * hands it to a Purchasing listener that walks GooglePayHelper's steps. The lifecycle methods
 * forward to GooglePayHelper.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.qk.ad.sdk.QkAdSdk;
import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.billing.GooglePayHelper;
import com.torrora.android.sdk.billing.PurchaseCallback;
import com.torrora.android.sdk.firebase.FirebaseManager;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.ResponseParser;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game: init, login and logout, payment, role reports, the user
 * center, push messages and Facebook share. Callbacks are delivered on the main thread.
 */
public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static final QuickGameManager instance = new QuickGameManager();

    public interface SDKCallback {
        void onLoginFinished(QGUserData userData, QGUserHolder holder);

        void onInitFinished(boolean success);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPayCancel(String orderId, String cpOrderId, String msg);

        void onPayFailed(String orderId, String cpOrderId, String msg);

        void onPaySuccess(String orderId, String cpOrderId, String msg);
    }

    /**
     * Matches the ResponseParser method references used below: each one takes the built parameters
     * and blocks until the server answers.
     */
    private interface ServerCall {
        JSONObject call(HashMap<String, Object> params);
    }

    /**
     * A JSONException thrown here is caught and logged by request, and nothing else is called.
     */
    private interface ResultHandler {
        void onResult(JSONObject result) throws JSONException;
    }

    /**
     * Bound to the main looper, so answers are posted to the main thread no matter which thread
     * started the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by init; request builds every parameter set with it, and onActivityResult uses it.
     */
    private Activity activity;
    private SDKCallback callback;
    private boolean showFloatDialog;

    public static QuickGameManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        QuickGameSDKImpl.getInstance().setProductCode(productCode);
        QkAdSdk.getInstance().init(activity, productCode);
        // Reported synchronously on the caller's thread before init returns, and this path always
        // reports success.
        callback.onInitFinished(true);
    }

    public void onCreate(Activity activity) {
        GooglePayHelper.getInstance(activity).init(activity);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // resumeQuery and stopQuery are paired with the activity's visible time.
        GooglePayHelper.getInstance(activity).resumeQuery();
    }

    public void onPause(Activity activity) {
        GooglePayHelper.getInstance(activity).stopQuery();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        GooglePayHelper.getInstance(activity).destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the activity stored by init, not one passed in here.
        GooglePayHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Kept for the floating user-center button, which this build does not show. */
    public void setShowFloatDialog(boolean show) {
        showFloatDialog = show;
    }

    public void setFirbMsgCallback(Activity activity, HWFirebaseCallback callback) {
        getFirebaseManager(activity).setCallback(callback);
    }

    public FirebaseManager getFirebaseManager(Activity activity) {
        return FirebaseManager.getInstance(activity);
    }

    /** Logs in again with the kept session's token, or opens the account screens. */
    public void login(final Activity activity) {
        // When no session can be restored, the account screens take over and report the outcome
        // themselves.
        if (!GameSessionManager.getInstance().restore(activity)) {
            activity.startActivity(new Intent(activity, AccountActivity.class));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", GameSessionManager.getInstance().getLoginSession().getUserData().getUid());
        request(ResponseParser::tokenLogin, params, result -> {
            // A rejected token drops the kept session and falls back to the account screens. On
            // success, the answer's data object starts the new session.
            if (result.optBoolean("result")) {
                loginSucceeded(activity, result.getJSONObject("data"));
            } else {
                GameSessionManager.getInstance().logout(activity);
                activity.startActivity(new Intent(activity, AccountActivity.class));
            }
        });
    }

    /** Starts the session of a login answer and tells the game and the tracking SDK. */
    public void loginSucceeded(Context context, JSONObject data) throws JSONException {
        QGUserData user = GameSessionManager.getInstance().login(context, data);
        // optBoolean returns false for a missing flag, so an answer without isNew counts as a
        // returning user.
        if (data.optBoolean("isNew")) {
            QkAdSdk.getInstance().registerSuccess(user.getUid(), user.getUserName());
        } else {
            QkAdSdk.getInstance().loginSuccess(user.getUid(), user.getUserName());
        }
        // callback comes from init, so this needs init to have run.
        callback.onLoginFinished(user, new QGUserHolder(QGUserHolder.SUCCESS));
    }

    public void loginCanceled() {
        // A cancel carries a null user and a CANCELED holder.
        callback.onLoginFinished(null, new QGUserHolder(QGUserHolder.CANCELED));
    }

    public void logout(Activity activity) {
        GameSessionManager.getInstance().logout(activity);
        callback.onLogout();
    }

    public void enterUserCenter(Activity activity) {
        // Without a session, the user center cannot open, so this starts the login flow instead.
        if (GameSessionManager.getInstance().getLoginSession() == null) {
            login(activity);
            return;
        }
        activity.startActivity(new Intent(activity, AccountActivity.class).putExtra(AccountActivity.EXTRA_USER_CENTER, true));
    }

    public void callFacebookShare(Activity activity, String url, String title) {
        ShareDialog.show(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(title).build());
    }

    public void submitRoleInfo(String roleId, QGRoleInfo role) {
        // Sends no isCreate field, unlike updateRoleInfo.
        reportRole(ResponseParser::submitRole, role, null);
    }

    public void updateRoleInfo(boolean isCreate, QGRoleInfo role) {
        // The flag travels as the string "1" or "0".
        reportRole(ResponseParser::updateRole, role, isCreate ? "1" : "0");
        QkAdSdk.getInstance().updateRoleInfo(isCreate, role.getRoleId(), role.getRoleName(), role.getRoleLevel(),
                role.getServerName(), role.getServerName(), "", role.getVipLevel(), role.getRolePartyName());
    }

    /** Sends a role to the server for the logged-in user; without a login there is no one to report for. */
    private void reportRole(ServerCall call, QGRoleInfo role, String isCreate) {
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        // With no session there is no uid to send, so nothing goes out and the game gets no
        // callback.
        if (session == null) {
            QGLog.e(TAG, "role report without a login");
            return;
        }
        HashMap<String, Object> params = roleParams(session, role);
        if (isCreate != null) {
            params.put("isCreate", isCreate);
        }
        request(call, params, null);
    }

    /**
     * Shared by the role reports and pay, so every order request carries the role fields as well.
     */
    private static HashMap<String, Object> roleParams(LoginSession session, QGRoleInfo role) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", session.getUserData().getUid());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        params.put("serverName", role.getServerName());
        params.put("vipLevel", role.getVipLevel());
        params.put("partyName", role.getRolePartyName());
        return params;
    }

    /**
     * The server makes an SDK order for the game's order, then Google Play sells the product for
     * it. Every outcome ends in one of the callback's three calls.
     */
    public void pay(final Activity activity, final QGOrderInfo order, QGRoleInfo role, final QGPaymentCallback payCallback) {
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        if (session == null) {
            // The SDK order id is empty because no server order exists yet.
            payCallback.onPayFailed("", order.getProductOrderId(), "not logged in");
            return;
        }
        final HashMap<String, Object> params = roleParams(session, role);
        params.put("goodsId", order.getGoodsId());
        params.put("amount", String.valueOf(order.getAmount()));
        params.put("currency", order.getSuggestCurrency());
        params.put("cpOrderId", order.getProductOrderId());
        params.put("extrasParams", order.getExtrasParams());
        params.put("orderSubject", order.getOrderSubject());
        request(ResponseParser::createOrder, params, result -> {
            // A refused order stops here with the server's error message, and Google Play is never
            // contacted.
            if (!result.optBoolean("result")) {
                payCallback.onPayFailed("", order.getProductOrderId(), errorMessage(result));
                return;
            }
            GooglePayHelper helper = GooglePayHelper.getInstance(activity);
            // A fresh Purchasing replaces the helper's listener for every pay call. It carries the
            // server's orderNo, which ties the Play purchase and its verification to this order.
            helper.setListener(new Purchasing(activity, helper, order, role, result.getJSONObject("data").getString("orderNo"), payCallback));
            // Starts the chain: setup, then optional settling of an older purchase, product query,
            // purchase, verify and consume. Each step's result comes back through the Purchasing
            // methods below.
            helper.startSetup(activity);
        });
    }

    /** Runs one order through GooglePayHelper: setup, product query, purchase, verify, consume. */
    private class Purchasing implements PurchaseCallback {
        private final Activity activity;
        private final GooglePayHelper helper;
        private final QGOrderInfo order;
        private final QGRoleInfo role;
        private final String orderNo;
        private final QGPaymentCallback payCallback;

        Purchasing(Activity activity, GooglePayHelper helper, QGOrderInfo order, QGRoleInfo role, String orderNo, QGPaymentCallback payCallback) {
            this.activity = activity;
            this.helper = helper;
            this.order = order;
            this.role = role;
            this.orderNo = orderNo;
            this.payCallback = payCallback;
        }

        /**
         * Failures report the server order number together with the game's own order id.
         */
        private void fail(String msg) {
            payCallback.onPayFailed(orderNo, order.getProductOrderId(), msg);
        }

        /** Asks the server whether the purchase pays the SDK order, then goes on. */
        private void verify(Purchase purchase, String orderNumber, final Runnable next) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("originalJson", purchase.getOriginalJson());
            params.put("signatureVersion", GooglePayHelper.signatureVersion);
            params.put("orderNumber", orderNumber);
            // Goes on only when the answer's data.message contains "AsyRequestSuccess"; any other
            // answer fails with the error message. next runs on the main thread, because request
            // posts the handler there.
            request(ResponseParser::verifyGooglePlay, params, result -> {
                JSONObject data = result.optJSONObject("data");
                if (data != null && data.optString("message").contains("AsyRequestSuccess")) {
                    next.run();
                } else {
                    fail(errorMessage(result));
                }
            });
        }

        @Override
        public void onSetupSuccess() {
            // After setup, the flow moves straight to querying this order's product.
            helper.queryProductDetails(order.getGoodsId());
        }

        @Override
        public void onSetupFailed(String msg) {
            fail(msg);
        }

        /** An unconsumed purchase of an earlier order is settled before this one is bought. */
        @Override
        public void onHistoryPurchaseFound(final Purchase purchase) {
            // The earlier order's number is read from the "quickOrder" preferences, and it is ""
            // when nothing was stored.
            String earlierOrder = activity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE).getString("quickNum", "");
            verify(purchase, earlierOrder, () -> GooglePayHelper.consumeHistory(purchase));
        }

        @Override
        public void onHistoryConsumeSuccess() {
            // Once the old purchase is consumed, the flow picks up where onSetupSuccess would
            // have, by querying this order's product.
            helper.queryProductDetails(order.getGoodsId());
        }

        @Override
        public void onHistoryConsumeFailed(String msg) {
            fail(msg);
        }

        @Override
        public void onSkuDetailsQueried() {
            // orderNo goes with the launch so the resulting purchase can be matched to this server
            // order.
            GooglePayHelper.launchPurchase(activity, order.getGoodsId(), orderNo);
        }

        @Override
        public void onSkuQueryFailed(String msg) {
            fail(msg);
        }

        @Override
        public void onPurchaseSuccess(final Purchase purchase, String orderNum) {
            // Verifies against the order number the helper hands back, and only a verified
            // purchase is consumed.
            verify(purchase, orderNum, () -> GooglePayHelper.consumeCurrent(purchase));
        }

        @Override
        public void onPurchaseCanceled() {
            // A cancel goes to its own callback instead of counting as a failure.
            payCallback.onPayCancel(orderNo, order.getProductOrderId(), "canceled");
        }

        @Override
        public void onPurchaseFailed(String msg) {
            fail(msg);
        }

        @Override
        public void onConsumeSuccess() {
            // The game is told first, then the tracking SDK gets the amount as a string along with
            // the order and role fields.
            payCallback.onPaySuccess(orderNo, order.getProductOrderId(), "success");
            QkAdSdk.getInstance().paySuccess(String.valueOf(order.getAmount()), order.getProductOrderId(), order.getGoodsId(),
                    order.getOrderSubject(), order.getSuggestCurrency(), role.getRoleId(), role.getRoleName(),
                    role.getRoleLevel(), role.getServerName(), role.getServerName());
        }

        @Override
        public void onConsumeFailed(String msg) {
            fail(msg);
        }
    }

    private static String errorMessage(JSONObject result) {
        // Gives "" when the answer has no error object or no message.
        JSONObject error = result.optJSONObject("error");
        return error == null ? "" : error.optString("message");
    }

    /** Runs a server request off the main thread; the handler, if any, gets the answer on the main thread. */
    private void request(final ServerCall call, final HashMap<String, Object> params, final ResultHandler handler) {
        // Each request gets its own thread. With a null handler the call is fire-and-forget, and
        // its answer is dropped.
        new Thread(() -> {
            // Uses the activity stored by init to build the parameters.
            final JSONObject result = call.call(ApiRequest.buildParams(activity, params));
            if (handler != null) {
                mainHandler.post(() -> {
                    try {
                        handler.onResult(result);
                    } catch (JSONException e) {
                        QGLog.LogException(e);
                    }
                });
            }
        }).start();
    }
}
