package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.constants.SdkConstants;
import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.H5Tracker;
import com.talvinix.vvsdk.core.OrderQueryState;
import com.talvinix.vvsdk.core.PayStatus;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.core.UrlRouter;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.HttpHelper;
import com.talvinix.vvsdk.pay.BrameLioPay;
import com.talvinix.vvsdk.pay.MiniProgramPay;
import com.talvinix.vvsdk.payment.listener.PayListener;
import com.talvinix.vvsdk.payment.task.PayTask;
import com.talvinix.vvsdk.support.AppLogger;
import com.talvinix.vvsdk.support.DebugLogger;
import com.talvinix.vvsdk.support.MainThreadExecutor;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.support.ToastUtil;
import com.talvinix.vvsdk.support.UrlParams;
import com.talvinix.vvsdk.support.web.ActivityConfigurer;
import com.talvinix.vvsdk.support.web.DefaultWebViewClient;
import com.talvinix.vvsdk.support.web.WebChromeHelper;
import com.talvinix.vvsdk.support.web.WebSettingsHelper;
import com.talvinix.vvsdk.ui.dialog.ConfirmDialog;
import com.talvinix.vvsdk.ui.dialog.LoadingDialog;
import com.talvinix.vvsdk.ui.helper.WebViewHelper;
import com.talvinix.vvsdk.ui.view.AwareScrollWebView;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.functions.Action;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.rx.android.schedulers.MainThreadScheduler;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.bean.RequestMsg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AtyMLH5 extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private AwareScrollWebView webView;
    private LoadingDialog titleHelper = null;
    // 功能类型，7表示充值的h5界面
    private int type;
    private WebViewHelper<WebView> webViewHelper;
    private String url;
    private WebChromeHelper jsHelper = new WebChromeHelper(this);
    private WebViewClient webViewClient;

    private boolean alipayLaunched = false;
    /**
     * Set once a SCHEME_PAY_RESULT URL has been routed; after that JsBridge.onOrderCreate no
     * longer queues the CP order id.
     */
    private boolean payReturned = false;
    /**
     * A single static slot; finishWithResult invokes it at most once and then clears it, so a
     * later screen needs a fresh callback.
     */
    public static ResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras come from start; a missing type reads as 0, which falls into the default
        // branches everywhere below.
        type = getIntent().getIntExtra("KEY_TYPE", 0);
        url = getIntent().getStringExtra("KEY_URL");

        // Types 4 and 3 are always portrait, and type 4 is also full screen; every other type goes
        // landscape only when SdkConfig.isLoginEnabled() returns true.
        if (type == 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if(type == 3){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            boolean isLandscape = SdkConfig.isLoginEnabled();
            setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Only the type-9 layout holds lyt_protocol and the confirm/refuse buttons that initViews
        // looks up for that type.
        String layoutRes = type != 9 ? "ml_activity_h5" : "ml_activity_h5_user_protocol";
        setContentView(ResourceUtils.getLayoutId(this, layoutRes));

        // This must follow setContentView because it finds the views, and it must precede the
        // type-3 branch below, which uses the webView field it assigns.
        initViews();

        if (type == 4) {
            ActivityConfigurer.apply(this);

            H5Tracker.open();
        } else if (type == 3) {
            // 开启硬件加速
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // 重置状态
        OrderQueryState.state.queryEnabled = false;

        // The CP order id is read from the cpOrderId query parameter of the url extra, so it is
        // null when that parameter is absent.
        if (type == 7) {
            DebugLogger.d("游戏充值 CP订单:" + getCpOrderId());
        }

        // Runs last, so the settings, user agent, clients and JS bridge are all in place before
        // the first request.
        loadPage();
    }

    private void loadPage() {
        if (type == 0 || type == 1) {
            webView.loadUrl(url);
        } else if (type == 7 || type == 8) {
            // On releases 4.4.3 and 4.4.4 the URL is not loaded directly. It is escaped and
            // wrapped in a script that assigns window.location, then loaded with
            // SdkConfig.getBaseHost() as the base URL. String.valueOf turns a null url into the
            // text "null" before escaping.
            if (isAndroid44Legacy()) {
                String html = "<script>window.location.href=\"" + escapeJsString(String.valueOf(url)) + "\";</script>";
                webView.loadDataWithBaseURL(SdkConfig.getBaseHost(), html, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(url);
            }
        } else if (type == 9) {
            String protocol = SdkConfig.getUserProtocolUrl();
            AppLogger.d("protocol: " + protocol);

            if (protocol.startsWith("http") || protocol.startsWith("file://")) {
                webView.loadUrl(protocol);
            } else {
                webView.loadDataWithBaseURL(null, protocol, "text/html", "utf-8", null);
            }
        } else if (type == 4) {
            webView.loadUrl(url);
        } else if (type == 3) {
            // Type 3 ignores the passed url and overwrites the field, so getCpOrderId then parses
            // the info page URL.
            url = SdkConfig.getInfoPageUrl();
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds the views and configures the WebView; it depends on type being set already, since the
     * cache mode, the client and the protocol controls all branch on it.
     */
    public void initViews() {
        titleHelper = new LoadingDialog(this);

        webView = (AwareScrollWebView) findViewById(ResourceUtils.getId("wv_content"));
        webViewHelper = new WebViewHelper<WebView>(webView);
        webViewHelper.setup(null);
        titleView = (TextView) findViewById(ResourceUtils.getId("tv_title"));
        backButton = (ImageView) findViewById(ResourceUtils.getId("iv_back"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getId("pgb_process"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 4 finishes directly, skipping onBackPressed, so neither WebView history nor
                // H5Tracker.close is involved.
                if (type == 4) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });

        // 定制WebSettings
        WebSettings settings = WebSettingsHelper.getSettings(webView);
        // Types 1 and 9 bypass the cache, so each open fetches the page again.
        if (type == 1 || type == 9) {
            // 不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // 给UserAgent添加特殊字符串
        String userAgent = settings.getUserAgentString();
        // The default user agent is kept and the SDK suffix is appended to it.
        settings.setUserAgentString(userAgent + SdkConstants.USER_AGENT_SUFFIX);

        // 设置WebViewClient和WebChromeClient
        webViewClient = type == 7 || type == 8 ? new OverrideClient(this) : new DefaultWebViewClient(this);
        webView.setWebViewClient(webViewClient);

        // 把标题绑定到webView上
        jsHelper.bindTitle(titleView);
        jsHelper.bindProgress(progressBar);
        webView.setWebChromeClient(jsHelper);

        // From API 17 only methods annotated with @JavascriptInterface are callable from script;
        // below that level the page gets no sqJavaObject at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this.new JsBridge(), "sqJavaObject");
        }

        if (type == 9) {
            backButton.setVisibility(View.GONE);

            final View protocolLayout = findViewById(ResourceUtils.getId("lyt_protocol"));
            final Button confirmButton = (Button) findViewById(ResourceUtils.getId("btn_confirm_protocol"));
            final Button refuseButton = (Button) findViewById(ResourceUtils.getId("btn_refuse_protocol"));
            // The refuse button appears only when adult verification is off; otherwise the only
            // exit is confirming.
            refuseButton.setVisibility(!SdkConfig.isAdultVerifyOn() ? View.VISIBLE : View.GONE);
            protocolLayout.setVisibility(View.VISIBLE);
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(true);
                }
            });

            webView.setOnScrollChangeListener(new AwareScrollWebView.OnScrollChangeListener() {
              @Override
              public void onScrollStarted(int x, int y, int oldX, int oldY) {

              }

              @Override
              public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // Any scroll movement of the protocol page enables confirm, and nothing here
                // disables it again.
                confirmButton.setEnabled(true);
              }

              @Override
              public void onScrollStopped(int x, int y, int oldX, int oldY) {

              }
            });
            
            // The label depends on whether the current account has already agreed to the protocol.
            String text = AccountManager.getCurrentAccount().isProtocolAgreed() ? ResourceUtils.getString("ml_i_already_know_protocol") : ResourceUtils.getString("ml_i_already_read_and_agree");
            confirmButton.setText(text);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes only after the agreement request succeeds; on error
                    // ErrorCallback handles it and the page stays open.
                    ApiClient.getInstance().submitAgreement().onSuccess(new Action() {
                        @Override
                        public void run() {
                            finishWithResult(false);
                        }
                    }).onError(new ErrorCallback());
                }
            });
        }
    }

    /**
     * Finishes first, then delivers the result. Clearing the static callback makes a second call
     * deliver nothing, though a refusal still shows the toast each time.
     */
    private void finishWithResult(boolean refuse) {
        finish();

        if (callback != null) {
            callback.onResult(refuse);
            callback = null;
        }

        if (refuse) {
            ToastUtil.show(ResourceUtils.getString("ml_enter_game_need_agree_protocol"));
        }
    }

    /**
     * 启动一个标题栏HTML交互界面
     */
    public static void start(Activity context, int type, String url) {
        start(context, type, url, null);
    }

    /**
     * Extras are attached under KEY_Bundle only when not null; the type and url extras are what
     * onCreate reads.
     */
    public static void start(Activity context, int type, String url, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(context, AtyMLH5.class);
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_URL", url);

        if (extras != null) {
            intent.putExtra("KEY_Bundle", extras);
        }

        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The branches are tried in order. Type 7 reports status 1 and closes, type 8 closes, and
        // type 9 counts as a refusal. Type 3 on a URL containing pageFlag=tab closes even when
        // history exists. Otherwise WebView history is walked before the screen closes.
        if (type == 7) {
            PayStatus.report(1);
            super.onBackPressed();
        } else if (type == 8) {
            super.onBackPressed();
        } else if (type == 9) {
            // 用户协议界面按拒绝处理
            finishWithResult(true);
        } else if (type == 3 && webView.getUrl() != null && webView.getUrl().contains("pageFlag=tab")) {
            super.onBackPressed();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // The tracker opened in onCreate for type 4 is closed only on this path, not by the
            // back icon.
            if(type == 4 ){
                H5Tracker.close();
            }

            super.onBackPressed();
        }
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed along with the activity so its page activity follows
        // the screen's lifecycle.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy and is not used again.
        webView.destroy();
    }

    /**
     * Parses the current url field; any parse or cast exception is printed and yields null, and a
     * missing parameter also gives null.
     */
    public String getCpOrderId() {
        String cpOrder = null;

        try {
            Map<?, ?> map = UrlParams.parse(url);
            cpOrder = (String) map.get("cpOrderId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cpOrder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the chrome helper, then to the pay task held by OverrideClient when
        // that client is installed.
        jsHelper.onActivityResult(requestCode, resultCode, data);

        if (webViewClient != null && webViewClient instanceof OverrideClient) {
            OverrideClient client = (OverrideClient) webViewClient;
            client.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * payTask holds the most recently started mini-program pay task; each pay URL replaces it, and
     * handleActivityResult forwards only to that latest task.
     */
    private class OverrideClient extends DefaultWebViewClient {
        private PayTask payTask = null;

        public OverrideClient(Activity activity) {
            super(activity);
        }

        /**
         * The state checks keep finish from running on a screen that is already finishing or
         * destroyed; any exception is printed and swallowed.
         */
        private void closeActivity() {
            try {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLogger.d("shouldOverrideUrlLoading url:" + url);

            // Web links are reloaded here with a Referer header set to the base host, and
            // returning true stops the WebView loading them a second time. On 4.4.3/4.4.4 it
            // returns false, and the WebView loads the link itself without the header.
            if(url.startsWith("https") || url.startsWith("http")){

                // 在4.4.3/4.4.4上不自行处理链接
                if (isAndroid44Legacy()) {
                    return false;
                }

                String referer = SdkConfig.getBaseHost();
                Map<String, String> requestHeaders = new HashMap<>();
                DebugLogger.i("---附加Referer :" + referer);
                requestHeaders.put("Referer", referer);

                DebugLogger.i("---附加Referer url:" + url);
                view.loadUrl(url, requestHeaders);

                // 自己处理点击链接的事件
                return true;
            }else if (url.startsWith("weixin://") && (type == 7 || type == 8)) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);

                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            closeActivity();
                            
                            if (type == 7) {
                                PayStatus.report(1);
                            }
                        }
                    }, 2000);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    DebugLogger.w("客户端不存在!");
                    ToastUtil.show(ResourceUtils.getString("ml_no_install_wechat"));

                    PayStatus.report(0);
                    closeActivity();
                    return true;
                } catch (Exception e) {
                    // Any other failure is consumed without closing the screen.
                    e.printStackTrace();
                    return true;
                }
            } else if (url.startsWith("sqsdk://pay")) {
                if (url.startsWith("sqsdk://pay/remittance_pull_weixin")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        DebugLogger.w("客户端不存在!");
                        ToastUtil.show(ResourceUtils.getString("ml_no_install_wechat"));

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                } else if(url.startsWith("sqsdk://pay/SWIFTPASS_XCX")){
                    // The RequestMsg fields come from the query string; an empty or absent
                    // miniProgramType becomes 0, and wftPathVersion and wftIsBack become "1".
                    final Map<String, String> params = HttpHelper.parseQuery(url);
                    RequestMsg msg = new RequestMsg();
                    msg.setTokenId(params.get("tokenId"));
                    msg.setAppId(params.get("appId"));
                    msg.setMiniProgramId(params.get("miniProgramId"));

                    // This local String named type hides the activity's int field within this
                    // branch, so the PayTask below must use AtyMLH5.this.type.
                    String type = params.get("miniProgramType");
                    type = TextUtils.isEmpty(type) ? "0" : type;
                    msg.setMiniProgramType(Integer.valueOf(type));
                    type = params.get("wftPathVersion");
                    msg.setPathVersion(TextUtils.isEmpty(type) ? "1" : type);
                    type = params.get("wftIsBack");
                    msg.setIsBack(TextUtils.isEmpty(type) ? "1" : type);
                    msg.setTradeType(MainApplication.PAY_MINI_PROGRAM);

                    final MiniProgramPay miniPay = new MiniProgramPay();
                    // The screen closes when the pay task finishes, whatever the result code; the
                    // last argument is true only for type 7.
                    payTask = new PayTask(new PayListener.Callback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(String desc) {

                        }

                        @Override
                        public void onFinish(int code) {
                            closeActivity();
                        }
                    }, miniPay, AtyMLH5.this.type == 7);

                    miniPay.pay(AtyMLH5.this, payTask, msg);
                    return true;
                } else if(url.startsWith("sqsdk://pay/BrameLio_XCX")) {
                    final String params = url.replace("sqsdk://pay/BrameLio_XCX?", "");
                    final BrameLioPay ipayPay = new BrameLioPay();
                    payTask = new PayTask(new PayListener.Callback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(String desc) {

                        }

                        @Override
                        public void onFinish(int code) {
                            closeActivity();
                        }
                    }, ipayPay, type == 7);

                    ipayPay.pay(AtyMLH5.this, payTask, params);
                    return true;
                } else if (type == 7) {
                    // 游戏充值
                    if (url.startsWith("sqsdk://pay/success")) {
                        PayStatus.report(1);
                    } else if (url.startsWith("sqsdk://pay/cancel")) {
                        PayStatus.report(2);
                    } else if (url.startsWith("sqsdk://pay/failure")) {
                        PayStatus.report(0);
                    } else if (url.startsWith("sqsdk://pay/error")) {
                        PayStatus.report(0);
                    }

                    // 关闭当前H5界面
                    closeActivity();
                    return true;
                } else if (type == 8) {
                    closeActivity();
                    return true;
                }
            } else if (url.startsWith(SdkConstants.SCHEME_PAY_RESULT)) {
                // The result URL is handed to UrlRouter, and marking payReturned stops further CP
                // order queuing from onOrderCreate.
                UrlRouter.getInstance().route(url);
                payReturned = true;
                return true;
            } else if (url.startsWith(SdkConstants.SCHEME_PAY_REDIRECT)) {
                UrlRouter.getInstance().route(url);
                return true;
            } else if (url.startsWith("alipays://") && type == 7) {
                // Only records the flag; there is no return here, so the default client still
                // decides how the URL is handled.
                alipayLaunched = true;
            } else if (url.startsWith("sqsdk://openPay4platformCoin") || url.startsWith("sqsdk://openPay4game")) {
                // 签名外部充值链接, 并刷新当前页面
                String signedUrl = SdkConfig.buildSignedUrl(url);
                // The signed URL replaces the current page in the same WebView.
                webView.loadUrl(signedUrl);

                return true;
            } else if (url.startsWith("sqsdk://certification")) {
                // 关闭当前H5界面
                Task.just(1)
                        .observeOn(MainThreadScheduler.mainScheduler())
                        .doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                // Both steps run on the main scheduler; the activity finishes
                                // first, then the dialog is shown with the context from
                                // AppContextHolder rather than with this activity.
                                AtyMLH5.this.finish();
                            }
                        })
                        .observeOn(MainThreadScheduler.mainScheduler())
                        .doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                new ConfirmDialog(AppContextHolder.getContext(), true).show();
                            }
                        })
                        .subscribe(new ErrorCallback());
                return true;
            }

            // Every URL not handled above goes to DefaultWebViewClient.
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (payTask != null) {
                payTask.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Matches the release string exactly, so other 4.4.x releases and "4.4" do not count.
     */
    private boolean isAndroid44Legacy() {
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Called from page script on the WebView's JavaScript bridge thread, not on the main thread.
     */
    public final class JsBridge {
        private Set<String> schemes = new HashSet<String>();

        public JsBridge() {
            schemes.add("sqsdk://certification");
            schemes.add(SdkConstants.SCHEME_PAY_RESULT);
            schemes.add(SdkConstants.SCHEME_PAY_REDIRECT);
            schemes.add("sqsdk://openPay4platformCoin");
            schemes.add("sqsdk://openPay4game");
        }

        @JavascriptInterface
        public boolean isSchemeSupport(String scheme) {
            DebugLogger.d("isSchemeSupport scheme:" + scheme);
            return schemes.contains(scheme);
        }

        @JavascriptInterface
        public void onOrderCreate() {
            // 能够创建订单

            if (!OrderQueryState.state.queryEnabled) {
                // onCreate clears queryEnabled, so these calls are ignored until it is set true
                // again.
                return;
            }

            // The order is queued only for type 7 and only before a pay result URL has been
            // routed; an empty or null CP order id is skipped.
            boolean isNeedQueryCpOrderState = type == 7 && !payReturned;

            if (isNeedQueryCpOrderState) {
                String cpOrder = getCpOrderId();
                if (!TextUtils.isEmpty(cpOrder)) {
                    OrderQueryState.state.pendingCpOrders.add(cpOrder);
                }
            }

            AppLogger.i("isNeedQueryCpOrderState:" + isNeedQueryCpOrderState);
            AppLogger.i("needQueryCpOrders:" + OrderQueryState.state.pendingCpOrders.toString());
        }
    }

    /**
     * Delivered through the static callback field by finishWithResult.
     */
    public interface ResultCallback {
        /**
         * @param refused 为true表示用户拒绝了协议
         */
        void onResult(boolean refused);
    }
}
