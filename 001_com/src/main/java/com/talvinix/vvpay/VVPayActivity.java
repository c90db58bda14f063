package com.talvinix.vvpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvinix.vvpay.pay.IPay;
import com.talvinix.vvpay.pay.PayCallback;
import com.talvinix.vvpay.pay.PayNowXCX;
import com.talvinix.vvpay.pay.PayWeifuTongXCX;
import com.talvinix.vvpay.utils.ToastUtils;
import com.talvinix.vvpay.utils.UrlUtils;
import com.talvinix.vvpay.utils.webview.H5WebChromeClient;
import com.talvinix.vvpay.utils.webview.H5WebSettings;
import com.talvinix.vvpay.utils.webview.H5WebViewClient;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.bean.RequestMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开H5支付页面的
 */
public class VVPayActivity extends Activity implements QueryOrderTask.Callback {

    /**
     * Page types passed in the intent; the two pay types get the intercepting client, the Referer
     * handling and the back-to-game behaviour.
     */
    public static final int TYPE_URL = 0; // 直接打开url的链接
    public static final int TYPE_H5_GAME_PAY = 7; // 打开H5游戏支付页面
    public static final int TYPE_H5_PLATFORM_COIN_PAY = 8; // 打开H5平台币支付页面

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_Bundle = "KEY_Bundle"; // 传递的数据

    private static final String TAG = VVPayActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the most recently created instance
     * until that instance is destroyed.
     */
    public static VVPayActivity vvPayActivity = null;

    private WebView wv;
    private TextView tvTitle;
    private ImageView ivBack;
    private ProgressBar pgbProcess;
    private int type;
    private String url;
    private H5WebChromeClient h5WebChromeClient = new H5WebChromeClient(this);
    private WebViewClient h5WebViewClient;
    private JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
    /**
     * Polls orders on behalf of this activity, which receives completion through
     * onOrderPayComplete.
     */
    private QueryOrderTask queryOrderTask = new QueryOrderTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vvPayActivity = this;
        // A missing type falls back to TYPE_URL, a plain page load.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_URL);
        url = getIntent().getStringExtra(KEY_URL);
        // The no-title feature must be requested before setContentView, or Android throws.
        // initView needs type already read, and loadData needs the WebView that initView sets up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ml_activity_vvpay);
        initView();
        loadData();
    }

    private void loadData() {
        switch (type) {
            case VVPayActivity.TYPE_URL:
                wv.loadUrl(url);
                break;
            case VVPayActivity.TYPE_H5_PLATFORM_COIN_PAY:
            case VVPayActivity.TYPE_H5_GAME_PAY:
                // 4.4.3/4.4.4通过脚本跳转加载,不带header
                if (isKitKat()) {
                    // The target URL is placed inside a script string, so escapeJsString stops
                    // quotes or a closing script tag in the URL from breaking out of it. The
                    // referer is used as the document's base URL for that redirect.
                    wv.loadDataWithBaseURL(Setting.getH5PayReferer(), "<script>window.location.href=\"" + escapeJsString(url) + "\";</script>", "text/html", "utf-8", null);
                } else {
                    wv.loadUrl(url);
                }
                break;
            default:
                wv.loadUrl(url);
                break;
        }
    }

    public void initView() {
        wv = (WebView) findViewById(R.id.wv_content);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        wv.setBackgroundColor(0);
        H5WebSettings.initDefaultWebViewSetting(wv);

        switch (type) {
            case VVPayActivity.TYPE_H5_PLATFORM_COIN_PAY:
            case VVPayActivity.TYPE_H5_GAME_PAY:
                h5WebViewClient = new H5PayCommonWebViewClient(this);
                break;
            default:
                h5WebViewClient = new H5WebViewClient(this);
                break;
        }
        wv.setWebViewClient(h5WebViewClient);

        // The bridge is added only on API 17 and above, where @JavascriptInterface limits which
        // methods the page can call; below that, the page has no VVPay object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.addJavascriptInterface(javaScriptInterface, "VVPay");
        }
        wv.setWebChromeClient(h5WebChromeClient);
    }

    public static void actionStart(Activity activity, int type, String url) {
        actionStart(activity, type, url, null);
    }

    /**
     * The caller's activity starts this one; type and url become the extras that onCreate reads.
     */
    public static void actionStart(Activity activity, int type, String url, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, VVPayActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_URL, url);
        if (bundle != null) {
            intent.putExtra(KEY_Bundle, bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A game pay page returns the user to the game app before closing; a coin pay page just
        // closes; other pages step back through WebView history first.
        switch (type) {
            case VVPayActivity.TYPE_H5_GAME_PAY:
                VVPay.getInstance().backToGame(this);
                super.onBackPressed();
                break;
            case VVPayActivity.TYPE_H5_PLATFORM_COIN_PAY:
                super.onBackPressed();
                break;
            default:
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                } else {
                    super.onBackPressed();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv.destroy();
        // The flag is static, so this stops every order-polling timer at its next tick, not only
        // the timers started here.
        QueryOrderTask.flagNeedTimerQueryMsg = false;
        vvPayActivity = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the chrome client and, on pay pages, to the client's current IPay so the
        // payment started from the page receives them.
        h5WebChromeClient.onActivityResult(requestCode, resultCode, data);
        if (h5WebViewClient != null && h5WebViewClient instanceof H5PayCommonWebViewClient) {
            ((H5PayCommonWebViewClient) h5WebViewClient).onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isKitKat() {
        // True only for releases 4.4.3 and 4.4.4, which take the script-redirect path without
        // headers.
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    @Override
    public void finish() {
        super.finish();
    }


    /**
     * JavaScript脚本调用的接口
     */
    public class JavaScriptInterface {

        /**
         * @param orderId 订单号
         */
        @JavascriptInterface
        public void queryOrder(final String orderId) {
            // Bridge calls arrive off the UI thread; once the activity is finishing, a query
            // request turns off all polling instead of starting one.
            if (isFinishing()) {
                QueryOrderTask.flagNeedTimerQueryMsg = false;
                return;
            }
            queryOrderTask.query(orderId);
        }

        @JavascriptInterface
        public void closePage() {
            if (isFinishing()) {
                QueryOrderTask.flagNeedTimerQueryMsg = false;
                return;
            }
            VVPayActivity.this.finish();
        }

        @JavascriptInterface
        public void goToDraw() {
            if (isFinishing()) {
                QueryOrderTask.flagNeedTimerQueryMsg = false;
                return;
            }
            System.out.println("----------------------------------goToDraw");
            // The listener receives the fixed string "goToDraw" before this page closes; with no
            // listener set, the page still closes.
            if (VVPay.getInstance().getVvPayListener()!=null) {
                VVPay.getInstance().getVvPayListener().onH5DataDelivery("goToDraw");
            }
            VVPayActivity.this.finish();
        }

        @JavascriptInterface
        public void sendDataToApp(String data) {
            // Raw page data goes straight to the listener, with no finishing check; it is dropped
            // when no listener is set.
            if (VVPay.getInstance().getVvPayListener()!=null) {
                VVPay.getInstance().getVvPayListener().onH5DataDelivery(data);
            }
        }
        @JavascriptInterface
        public void openWebHtml(String url) {
            Log.i(TAG, "调起webView html:" + url);
            Intent intent = new Intent();
            intent.setClass(VVPayActivity.this, VVPayWebActivity.class);
            intent.putExtra(KEY_URL, url);
            // Here KEY_TYPE carries a string, "HTML" or "URL", unlike the int this activity reads
            // from its own intent.
            intent.putExtra(KEY_TYPE, "HTML");
            startActivity(intent);
        }

        @JavascriptInterface
        public void openWebUrl(String url) {
            Log.i(TAG, "调起webView url:" + url);
            Intent intent = new Intent();
            intent.setClass(VVPayActivity.this, VVPayWebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_TYPE, "URL");
            startActivity(intent);
        }
    }

    @Override
    public void onOrderPayComplete(String orderId, boolean isFistPay) {
        // This runs on the UI thread because QueryOrderTask posts it there; any open
        // VVPayWebActivity is closed first.
        if (VVPayWebActivity.vvPayWebActivity != null) {
            VVPayWebActivity.vvPayWebActivity.finish();
        }
        // Example: a first payment gives the success URL plus "?isFirst=true". loadData then takes
        // the same type branch as the first load, including the script redirect on 4.4.3/4.4.4.
        url = Setting.getVVSuccessUrl() + "?isFirst=" + isFistPay;
        loadData();
    }

    /**
     * H5支付的WebViewClient
     */
    private class H5PayCommonWebViewClient extends H5WebViewClient {

        /**
         * Current payment implementation, kept so onActivityResult can forward results to it.
         */
        private IPay pay;

        public H5PayCommonWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.w(TAG, "shouldOverrideUrlLoading url:" + url);
            // 如果是普通的http://或https://的链接，则由WebView加载
            if (url.startsWith("https") || url.startsWith("http")) {
                if (isKitKat()) {
                    return false;
                }
                String h5PayReferer = Setting.getH5PayReferer();
                Map<String, String> headers = new HashMap<String, String>();
                Log.i(TAG, "h5PayReferer:" + h5PayReferer);
                if (!TextUtils.isEmpty(h5PayReferer)) {
                    headers.put("Referer", h5PayReferer);
                    Log.i(TAG, " set h5PayReferer:" + h5PayReferer);
                }
                view.loadUrl(url, headers);
                return true;

            } else if (url.startsWith("weixin://")) {
                if (type == VVPayActivity.TYPE_H5_GAME_PAY || type == VVPayActivity.TYPE_H5_PLATFORM_COIN_PAY) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.i(TAG, "客户端不存在!");
                        Toast.makeText(activity, R.string.ml_no_install_wechat, Toast.LENGTH_LONG).show();
                        VVPay.getInstance().backToGame(VVPayActivity.this);
                        finishActivity();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }

                }
            } else if (url.startsWith(Scheme.SDK_PAY_SCHEMA)) {
                if (url.startsWith("sqsdk://pay/remittance_pull_weixin")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.i(TAG, "wechat客户端不存在!");
                        ToastUtils.showLong(activity, R.string.ml_no_install_wechat);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                } else if (url.startsWith("sqsdk://pay/SWIFTPASS_XCX")) {
                    // Builds the mini-program request from the URL's query: a missing
                    // miniProgramType defaults to 0, and missing wftPathVersion and wftIsBack
                    // default to "1".
                    Map<String, String> param = UrlUtils.parseUrlParam(url);
                    RequestMsg requestMsg = new RequestMsg();
                    requestMsg.setTokenId(param.get("tokenId"));
                    requestMsg.setAppId(param.get("appId"));
                    requestMsg.setMiniProgramId(param.get("miniProgramId"));
                    String miniProgramType = param.get("miniProgramType");
                    final String orderId = param.get("orderId");
                    requestMsg.setMiniProgramType(TextUtils.isEmpty(miniProgramType) ? 0 : Integer.valueOf(miniProgramType));
                    requestMsg.setPathVersion(TextUtils.isEmpty(param.get("wftPathVersion")) ? "1" : param.get("wftPathVersion"));
                    requestMsg.setIsBack(TextUtils.isEmpty(param.get("wftIsBack")) ? "1" : param.get("wftIsBack"));
                    requestMsg.setTradeType(MainApplication.PAY_MINI_PROGRAM);

                    PayWeifuTongXCX weifuTongPay = new PayWeifuTongXCX();
                    pay = weifuTongPay;
                    weifuTongPay.doPay(VVPayActivity.this, new PayCallback() {
                        @Override
                        public void onPayPlatformCallback(int result) {
                            // Result 1 starts polling the order through the bridge, which also
                            // applies the finishing guard; any other result returns to the game
                            // and closes the page.
                            if (result == 1) {
                                javaScriptInterface.queryOrder(orderId);

                            } else {
                                VVPay.getInstance().backToGame(VVPayActivity.this);
                                finishActivity();
                            }

                        }
                    }, requestMsg);
                    return true;

                } else if (url.startsWith("sqsdk://pay/BrameLio_XCX")) {

                    String swiftPassUrl = url.replace("sqsdk://pay/BrameLio_XCX?", "");
                    Map<String, String> param = UrlUtils.parseUrlParam(url);
                    final String orderId = param.get("mhtOrderNo");
                    PayNowXCX payNow = new PayNowXCX();
                    pay = payNow;
                    payNow.doPay(VVPayActivity.this, new PayCallback() {
                        @Override
                        public void onPayPlatformCallback(int result) {
                            if (result == 1) {
                                javaScriptInterface.queryOrder(orderId);
                            } else {
                                VVPay.getInstance().backToGame(VVPayActivity.this);
                                finishActivity();
                            }
                        }
                    }, swiftPassUrl);

                    return true;

                } else if (type == VVPayActivity.TYPE_H5_GAME_PAY) {
                    if (url.startsWith("sqsdk://pay/success")) {
                        // 支付成功时只关闭页面
                    } else if (url.startsWith("sqsdk://pay/cancel")) {
                        VVPay.getInstance().backToGame(VVPayActivity.this);
                    } else if (url.startsWith("sqsdk://pay/failure")) {
                        VVPay.getInstance().backToGame(VVPayActivity.this);
                    } else if (url.startsWith("sqsdk://pay/error")) {
                        VVPay.getInstance().backToGame(VVPayActivity.this);
                    }

                    finishActivity();
                    return true;
                } else if (type == VVPayActivity.TYPE_H5_PLATFORM_COIN_PAY) {
                    finishActivity();
                    return true;
                }

            }
            // URLs not handled above go to the base client's handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        private void finishActivity() {
            try {
                // Skips finishing when the activity is already finishing or destroyed; any
                // exception is swallowed so a payment callback cannot crash the page.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (pay != null) {
                pay.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
