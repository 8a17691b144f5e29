/*
 * Wraps the Google Play Billing client for in-app purchases behind a singleton whose state lives
 * in static fields: the client, cached SKU details, the last owned purchase, the callback, the
 * saved order number and the polling timer. init registers a broadcast receiver and binds the SDK
 * payment service. Once the service is bound, the billing client connects, and purchases the store
 * still holds are sent to the binder for verification against the order saved in the "quickOrder"
 * preferences. Verification replies arrive as broadcasts and pass through a Handler; a successful
 * reply consumes lastPurchase. The normal flow is startSetup, then queryProductDetails to cache
 * SKU details, then launchPurchase, then onPurchasesUpdated reports to the callback, and consuming
 * the purchase clears the saved order.
 */
package com.torrora.android.sdk.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.binder.PaymentBinder;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GooglePayHelper implements PurchasesUpdatedListener {
    /**
     * Sent with every verifyPurchase call so the service knows which signature scheme the purchase
     * JSON carries.
     */
    static public String signatureVersion = "SIGNATURE-V3";
    private static BillingClient billingClient;

    /**
     * Filled by queryProductDetails and read by launchPurchase by product id, so a product's
     * details must be queried before its purchase flow is launched.
     */
    private static Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Overwritten on each pass of the history loops, so after a loop it holds the last purchase
     * listed; the handler consumes this one when a verification succeeds.
     */
    private static Purchase lastPurchase = null;

    /**
     * Set through setListener; several paths call it without a null check, so set it before
     * startSetup or queryProductDetails.
     */
    private static PurchaseCallback billingCallback;
    private static Timer refreshTimer;
    /**
     * Holds what bindService returned; destroy unbinds only when this is true and a binder was
     * received.
     */
    private boolean serviceBound = false;

    private static PaymentBinder paymentBinder = null;
    /**
     * Built in init and handed to startConnection only from onServiceConnected.
     */
    private BillingClientStateListener historyCheck;

    private static PurchaseResultReceiver purchaseReceiver = null;
    /**
     * Both preference fields point at the "quickOrder" file, which holds the pending order number
     * under "quickNum" and its product id under "sku".
     */
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;
    private static Activity activity;
    /**
     * Set by launchPurchase and passed to onPurchaseSuccess for every purchase that
     * onPurchasesUpdated reports.
     */
    private static String orderNum = "";

    /**
     * Stays true until a history query returns a purchase list; startSetup sets it back to true.
     */
    public static boolean historyPending = true;
    public static boolean destroyed = false;

    /**
     * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final GooglePayHelper instance = new GooglePayHelper();
    }

    /**
     * Every call replaces the static activity, so receiver, service and preference calls
     * afterwards use the most recently passed activity.
     */
    public static GooglePayHelper getInstance(Activity mactivity) {
        activity = mactivity;
        return SingletonHolder.instance;
    }

    private void bindPaymentService() {
        Log.d("Overseas.GPHelper", "bindService");
        Intent intent = new Intent(activity, QuickGameSdkService.class);
        intent.setAction("com.torrora.android.sdk.PAYMENT_SERVICE");
        // BIND_AUTO_CREATE starts the service if needed; the return value only says whether
        // binding began, and the binder arrives later in onServiceConnected.
        serviceBound = activity.bindService(intent, this.serviceConnection, activity.BIND_AUTO_CREATE);
    }

    private void registerReceiver() {
        Log.d("Overseas.GPHelper", "registerReceiver");
        // The null check keeps a second init from registering a second receiver.
        if (purchaseReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING");
            purchaseReceiver = new PurchaseResultReceiver();
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(purchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(purchaseReceiver, filter);
            }
        }
    }

    private static void unregisterReceiver() {
        Log.d("Overseas.GPHelper", "unRegisterReceiver");
        if (purchaseReceiver != null) {
            activity.unregisterReceiver(purchaseReceiver);
            purchaseReceiver = null;
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Overseas.GPHelper", "onServiceConnected");
            try {
                // The service must return a PaymentBinder from onBind for this action; if the cast
                // throws, paymentBinder keeps its previous value.
                paymentBinder = (PaymentBinder) service;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client connects only after the binder exists, because historyCheck passes owned
            // purchases to paymentBinder.
            billingClient.startConnection(historyCheck);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Overseas.GPHelper", "onServiceDisconnected");
            paymentBinder = null;
        }
    };

    public void setListener(PurchaseCallback purchaseCallBack) {
        billingCallback = purchaseCallBack;
    }

    /**
     * 绑定服务，连接GP
     */
    public void init(Activity mactivity) {
        // onServiceConnected arrives asynchronously after bindService returns, and by then the
        // lines below have assigned billingClient and historyCheck.
        registerReceiver();
        bindPaymentService();
        Log.i("Overseas.GPHelper", "initBilling");
        // The library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(mactivity).setListener(this).enablePendingPurchases().build();
        // Connected in onServiceConnected: the history check below needs paymentBinder.
        historyCheck = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("Overseas.GPHelper", "The BillingClient is ready");
                    // queryPurchases is synchronous and reads the Play Store's cached list of
                    // owned in-app items.
                    Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (queryAlreadyPurchasesResult.getPurchasesList() != null) {
                        historyPending = false;
                        prefs = mactivity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                        String quickNum = prefs.getString("quickNum", "");
                        String quickSkuid = prefs.getString("sku", "");
                        for (Purchase purchase : queryAlreadyPurchasesResult.getPurchasesList()) {
                                QGLog.e("Overseas.GPHelper", "history purchases:" + purchase);
                                QGLog.d("Overseas.GPHelper", "\u7f13\u5b58sdk\u8ba2\u5355\uff1a" + quickNum + "&&\u5546\u54c1\uff1a" + quickSkuid);
                                lastPurchase = purchase;
                                Log.d("Overseas.GPHelper", purchase.getOriginalJson() + "&&&&" + quickNum);
                                // Verifies only a purchase that matches the saved order: with
                                // quickNum "A1" and sku "gem_10", a purchase of "gem_10" is
                                // verified with "A1", while a purchase of "gem_50", or any
                                // purchase when no order was saved, is skipped.
                                if (quickNum != null && !quickNum.equals("") && quickSkuid.equals(purchase.getSku())) {
                                    paymentBinder.verifyPurchase(purchase.getOriginalJson(), signatureVersion, quickNum);
                                }
                        }
                    }
                } else {
                    Log.e("Overseas.GPHelper", "The BillingClient failed" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e("Overseas.GPHelper", "onBillingServiceDisconnected");

            }
        };
    }


    /**
     * 停止轮询，重新创建BillingClient并连接GP
     */
    public void startSetup(Activity mactivity) {
        Log.i("Overseas.GPHelper", "startSetup");
        // Stops the polling timer so it does not query the client that is about to be replaced.
        stopQuery();
        historyPending = true;
        // Replaces the shared client; every later query, launch and consume uses this one.
        billingClient = BillingClient.newBuilder(mactivity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //连接成功.
                    Log.d("Overseas.GPHelper", "The BillingClient is ready");
                    billingCallback.onSetupSuccess();
                } else {
                    //连接失败提示.
                    Log.e("Overseas.GPHelper", "The BillingClient failed" + billingResult.getDebugMessage());
                    billingCallback.onSetupFailed("code" + billingResult.getResponseCode() + billingResult.getDebugMessage());

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //连接断开提示.
                billingCallback.onSetupFailed("");
            }
        });
    }

    /**
     * Owned purchases are checked first: the first non-null one goes to onHistoryPurchaseFound and
     * the method returns without querying details, so an unconsumed purchase must be dealt with
     * before productId can be cached. run() executes on the caller's thread.
     */
    public void queryProductDetails(final String productId) {
        Log.d("Overseas.GPHelper", "queryPurchases && productId:" + productId);
        new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (queryAlreadyPurchasesResult.getPurchasesList() != null && !queryAlreadyPurchasesResult.getPurchasesList().isEmpty()) {
                    Log.e("Overseas.GPHelper", "PurchasesList is not null");
                    for (Purchase purchase : queryAlreadyPurchasesResult.getPurchasesList()) {
                        if (purchase != null) {
                            billingCallback.onHistoryPurchaseFound(purchase);
                            QGLog.d("Overseas.GPHelper", "\u5386\u53f2\uff1aOriginalJson\uff1a" + purchase.getOriginalJson() + "&&sku:" + purchase.getSku());
                            return;
                        }
                    }
                }

                List<String> skuList = new ArrayList<>();
                skuList.add(productId);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                // The callback arrives asynchronously; launchPurchase can use productId only after
                // this response has cached it.
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                QGLog.d("Overseas.GPHelper", "result code:" + billingResult.getResponseCode());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        //sku获取成功
                                        String sku = skuDetails.getSku();
                                        skuDetails.getPrice();
                                        // Cached by SKU, so a repeated query replaces the earlier
                                        // entry, and onSkuDetailsQueried fires once for each
                                        // returned item.
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        billingCallback.onSkuDetailsQueried();
                                        QGLog.d("Overseas.GPHelper", "sku" + sku);
                                    }
                                } else {
                                    QGLog.e("Overseas.GPHelper", "querry failed");
                                    billingCallback.onSkuQueryFailed("querry failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                }
                            }
                        });
            }
        }.run();

    }

    /**
     * Saves the order number and product id before the flow starts, so a purchase that finishes
     * after a restart can still be matched by the history check in init.
     */
    public static void launchPurchase(final Activity mactivity, final String productId, String orderNumber) {
        QGUserData userData = GameSessionManager.getInstance().getLoginSession().getUserData();
        orderNum = orderNumber;
        prefs = mactivity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("quickNum", orderNumber);
        prefsEditor.putString("sku", productId);
        // commit writes synchronously, so the order is on disk before the billing UI opens.
        prefsEditor.commit();

        new Runnable() {
            @Override
            public void run() {
                // The details come from the cache filled by queryProductDetails, and the user's
                // uid is attached as the account id.
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetailsMap.get(productId))
                        .setAccountId(userData.getUid())
                        .build();
                billingClient.launchBillingFlow(mactivity, billingFlowParams);
            }
        }.run();

    }

    /**
     * 消耗当前订单Token对应商品
     */
    public static void consumeCurrent(Purchase purchase) {
        Log.d("Overseas.GPHelper", "consumeCurrentAsync");
        consumePurchase(purchase);
    }

    /**
     * 消耗history Token对应商品
     */
    public static void consumeHistory(Purchase purchase) {
        Log.d("Overseas.GPHelper", "consumeHistoryAsync");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();


        billingClient.consumeAsync(consumeParams,
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, @Nullable String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("Overseas.GPHelper", "\u5386\u53f2\u6d88\u8017\u6210\u529f");
                            if (billingCallback != null) {
                                prefs = activity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                                prefsEditor = prefs.edit();
                                // clear drops both quickNum and sku, so the consumed order can no
                                // longer match a later history purchase.
                                prefsEditor.clear();
                                prefsEditor.commit();
                                billingCallback.onHistoryConsumeSuccess();
                            }
                        } else {
                            Log.e("Overseas.GPHelper", "\u5386\u53f2\u6d88\u8017\u5931\u8d25&&msg\uff1a" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                            if (billingCallback != null) {
                                billingCallback.onHistoryConsumeFailed(billingResult.getResponseCode() + billingResult.getDebugMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing; purchase results come through onPurchasesUpdated instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        QGLog.d("Overseas.GPHelper", "onPurchasesUpdated && responseCode:" + billingResult.getResponseCode() + "&&purchase:" + purchases);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d("Overseas.GPHelper", "onPurchasesUpdated");
            for (Purchase purchase : purchases) {
                QGLog.e("Overseas.GPHelper", "purchase\uff1a" + purchase.toString() + "&&sku:" + purchase.getSku());
                QGLog.e("Overseas.GPHelper", "orderNum\uff1a" + orderNum);
                // Every purchase in the batch gets the same orderNum, the one the latest
                // launchPurchase set.
                billingCallback.onPurchaseSuccess(purchase, orderNum);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("Overseas.GPHelper", "user pay cancel");
            if (billingCallback != null) {
                billingCallback.onPurchaseCanceled();
            }
        } else {
            String errorMsg = "code:" + billingResult.getResponseCode();
            Log.d("Overseas.GPHelper", "user pay failed:" + errorMsg);
            if (billingCallback != null) {
                billingCallback.onPurchaseFailed(errorMsg);
            }
        }

    }

    /**
     * Called through consumeCurrent; on success it clears the saved order exactly as
     * consumeHistory does.
     */
    static void consumePurchase(Purchase purchase) {
        Log.e("Overseas.GPHelper", "");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @Nullable String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("Overseas.GPHelper", "\u6d88\u8017\u6210\u529f");
                    prefs = activity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.clear();
                    prefsEditor.commit();
                    // Unlike consumeHistory, the callback is called here without a null check.
                    billingCallback.onConsumeSuccess();

                } else {
                    Log.e("Overseas.GPHelper", "\u6d88\u8017\u5931\u8d25&&msg\uff1a" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                    billingCallback.onConsumeFailed(billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Polls owned purchases: the task runs at once and then every 5000 ms. Each tick that finds
     * the client ready sends every owned purchase to the binder with the saved order number;
     * unlike the history check in init, it does not compare SKUs.
     */
    public void resumeQuery() {
        Log.d("Overseas.GPHelper", "resumeQuery");
        // A daemon timer thread does not keep the process alive on its own.
        refreshTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                if (billingClient != null && billingClient.isReady()) {
                    Log.d("Overseas.GPHelper", "The BillingClient is ready");

                    Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (queryAlreadyPurchasesResult.getPurchasesList() != null) {
                        historyPending = false;
                        for (Purchase purchase : queryAlreadyPurchasesResult.getPurchasesList()) {

                            prefs = activity.getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                            String quickNum = prefs.getString("quickNum", "");
                            String quickSkuid = prefs.getString("sku", "");
                            lastPurchase = purchase;
                            QGLog.d("Overseas.GPHelper", "\u5386\u53f2GP\u8ba2\u5355" + purchase.getOriginalJson() + "&&\u7f13\u5b58\u8ba2\u5355\uff1a" + quickNum + "&&\u7f13\u5b58\u5546\u54c1id\uff1a" + quickSkuid);
                            paymentBinder.verifyPurchase(purchase.getOriginalJson(), signatureVersion, quickNum);
                        }
                    }
                }
            }
        };
        // A delay of 0 runs the first check immediately, and the period of 5000 ms repeats it
        // until stopQuery.
        refreshTimer.schedule(task, 0, 5000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and resumeQuery creates
     * a new one.
     */
    public void stopQuery() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Unregisters the receiver and unbinds the service only when a binder was received and binding
     * succeeded, then stops the polling.
     */
    public void destroy() {
        destroyed = true;
        unregisterReceiver();
        if (null != paymentBinder && serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
        stopQuery();
    }

    /**
     * Turns a verification broadcast into a Handler message: what is 1003 for the verify action,
     * and arg1 is 1 for "result", 2 for "error_data" and 3 for "data", with the string in obj.
     * Later checks win, so extras holding both "error_data" and "data" give arg1 3.
     */
    private static class PurchaseResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            // obtainMessage sets this handler as the target, which sendToTarget needs.
            Message msg = handler.obtainMessage();
            if ("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING".equals(action)) {
                msg.what = 1003;
            }
            if (bundle.containsKey("result")) {
                msg.arg1 = 1;
            }
            if (bundle.containsKey("error_data")) {
                msg.arg1 = 2;
                msg.obj = bundle.getString("error_data");
            }
            if (bundle.containsKey("data")) {
                msg.arg1 = 3;
                msg.obj = bundle.getString("data");
            }
            msg.sendToTarget();
        }
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that first loads
     * this class. Only what 1003 is handled: arg1 2 is logged, arg1 3 is parsed, and arg1 1 is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    static android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 1003) {
                return;
            }
            if (msg.arg1 == 2) {
                //验证历史谷歌订单回包
                QGLog.e("Overseas.GPHelper", "\u9a8c\u8bc1\u5386\u53f2\u8ba2\u5355\u5931\u8d25" + msg.obj.toString());
            } else if (msg.arg1 == 3) {
                //验证历史谷歌订单回包
                QGLog.d("Overseas.GPHelper", "\u9a8c\u8bc1\u5386\u53f2\u8ba2\u5355\u6210\u529f" + msg.obj);
                try {
                    // Expects a reply such as {"data":{"message":"AsyRequestSuccess"}}, which
                    // leads to a consume; a missing key throws JSONException, which the catch
                    // below logs.
                    JSONObject object = new JSONObject((String) msg.obj);
                    JSONObject data = object.getJSONObject("data");
                    String message = data.getString("message");
                    if (message.contains("AsyRequestSuccess")) {
                        // Consumes whatever lastPurchase the latest history loop left, which
                        // clears the saved order if consumption succeeds.
                        consumeHistory(lastPurchase);
                    } else {
                        QGLog.e("Overseas.GPHelper", "\u9a8c\u8bc1\u5386\u53f2\u8ba2\u5355\u5931\u8d25&& msg:" + msg.obj.toString());
                    }
                } catch (Exception e) {
                    QGLog.e("Overseas.GPHelper", "verify history google play order Exception." + e.getMessage());
                }
            }
        }
    };
}
