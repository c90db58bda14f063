/*
 * Sends signed form POST requests to API hosts through one shared OkHttp client, either with a
 * callback (postAsync, then executeAsync) or as a Task (postObservable, then executeObservable).
 * Both build the request with buildRequest, which adds common params and a "sign" hash to the
 * caller's map and targets the first entry of a private copy of the host list. On failures such as
 * an unresolvable host or a non-200 reply, the head of that copy is dropped and the request is
 * sent again to the next host, while the shared HostManager.hosts may lose or reorder the failed
 * host. The remaining methods join, encode and parse parameter strings and check connectivity.
 */
package com.talvinix.vvsdk.http;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.talvinix.vvsdk.common.ErrorCodes;
import com.talvinix.vvsdk.core2.AppContextHolder;
import com.talvinix.vvsdk.exception.ApiException;
import com.talvinix.vvsdk.core.CrashReporter;
import com.talvinix.vvsdk.support.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.HashUtil;
import com.talvinix.vvsdk.util.LogUtil;
import com.talvinix.vvsdk.support.ToastUtil;
import com.tormevex.sdk.reactive.core.Emitter;
import com.tormevex.sdk.reactive.core.Result;
import com.tormevex.sdk.reactive.core.Task;
import com.tormevex.sdk.reactive.core.TaskSource;
import com.tormevex.sdk.reactive.core.functions.Consumer;
import com.tormevex.sdk.reactive.core.functions.Function;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Shared by every request from both paths; the only setting is a 5000 ms connect timeout, so
     * read and write timeouts keep OkHttp's defaults.
     */
    private static OkHttpClient client;

    static {
        client = new OkHttpClient.Builder().connectTimeout(5000L, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Builds "k=v&k=v" in key order (the map's own order if it is already a TreeMap, else natural
     * string order), keeping only keys listed in names; calling with no names keeps every key, and
     * a null array delegates to joinParamsSorted. Empty values and the "sign" key are always
     * skipped. Example: {b=2, a=1, c="", sign=x} with names ("a","c") gives "a=1", since c is
     * empty.
     */
    public static String joinParams(final Map<String, String> params, final String... names) {
        String p = "";
        if (names == null) {
            p = joinParamsSorted(params);
        } else {
            final List<String> arr = Arrays.asList(names);
            Map<String, String> paramsMap;
            if (params instanceof TreeMap) {
                paramsMap = params;
            } else {
                paramsMap = new TreeMap(params);
            }
            for (final String key : paramsMap.keySet()) {
                if (arr.size() <= 0 || arr.contains(key)) {
                    final String val = paramsMap.get(key);
                    // 空值不添加到签名中
                    if (TextUtils.isEmpty(val) || key.equals("sign")) {
                        continue;
                    }
                    p = new StringBuilder()
                            .append(p)
                            .append("&").append(key)
                            .append("=").append(val)
                            .toString();
                }
            }
            // Each pair is prefixed with "&", so the leading one is stripped; when nothing is kept
            // the result stays "".
            if (p.startsWith("&")) {
                p = p.substring(1);
            }
        }
        return p;
    }

    /**
     * Shows toasts on failure by default.
     */
    public static void postAsync(final String url, ArrayList<String> hostList, final Map<String, String> params, final ResultCallback callback) {
        postAsync(url, hostList, params, true, callback);
    }

    /**
     * With no active connection the callback gets an ApiResult with state -1 at once, on the
     * calling thread, and no request is made.
     */
    public static void postAsync(final String url, ArrayList<String> hostList, final Map<String, String> params, boolean isShowToast, final ResultCallback callback) {
        //检查网络状态
        if (!isNetworkAvailable()) {
            //提示无网络
            if (callback != null) {
                // Only the state is set here; the message stays unset, and the toast text comes
                // from ErrorCodes instead.
                ApiResult apiResult = new ApiResult();
                apiResult.setState(-1);
                callback.onResult(apiResult);
            }
            if (isShowToast) {
                ToastUtil.show(ErrorCodes.getMessage(-1));
            }
            return;
        }
        // 请求API
        try {
            // 复制一份List,防止出错后修改原来的host List
            executeAsync(url, params, isShowToast, callback, new ArrayList(hostList));
        } catch (Exception e) {
            // An exception thrown before the call is queued, for example an empty host list
            // reaching buildRequest, is only printed, and the callback is then never called.
            e.printStackTrace();
        }
    }

    /**
     * Shows toasts on failure by default.
     */
    public static Task<String> postObservable(final String url, List<String> hostList, final Map<String, String> params) {
        return postObservable(url, hostList, params, true);
    }

    /**
     * The host list is copied when the Task is created, so retries that shrink it leave the
     * caller's list alone; the connectivity check runs only when the Task is subscribed, and
     * throwing there fails it with code -1.
     */
    public static Task<String> postObservable(final String url, List<String> hostList, final Map<String, String> params, boolean isShowToast) {
        return executeObservable(url, params, isShowToast, new ArrayList(hostList)).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                //检查网络状态
                if (!isNetworkAvailable()) {
                    throw new ApiException(url, -1, ErrorCodes.getMessage(-1), null);
                }
            }
        });
    }

    /**
     * Emits one Request, executes it synchronously on the io scheduler, and accepts the reply only
     * when the HTTP code is 200 and the JSON field "state" equals 1; the emitted value is the raw
     * body string. Every failure ends in onErrorResumeNext, which either retries by recursing with
     * the same, already shortened hostList, or turns the error into an ApiException, toasts it if
     * asked, and fails the Task.
     */
    private static Task<String> executeObservable(final String url, final Map<String, String> params, boolean isShowToast, ArrayList<String> hostList) {
        return Task.create(new TaskSource<Request>() {
            @Override
            public void subscribe(Emitter<Request> emitter) throws Exception {
                emitter.onNext(buildRequest(url, params, hostList));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<Request, Response>() {
            @Override
            public Response apply(Request request) throws Exception {
                return client.newCall(request).execute();
            }
        }).flatMap(new Function<Response, Result<String>>() {
            @Override
            public Result<String> apply(Response response) throws Exception {
                int httpCode = response.code();
                DebugLog.d("http code: " + httpCode);
                if (httpCode != 200) {
                    // The response is closed before throwing because its body is never read on
                    // this path.
                    response.close();
                    throw new ApiException(url, httpCode);
                }
                String resultStr;
                ResponseBody responseBody = response.body();
                try {
                    resultStr = responseBody.string();
                } catch (Exception e) {
                    // A body that cannot be read becomes code -4.
                    throw new ApiException(url, -4, e.getMessage(), null);
                }
                try {
                    LogUtil.d("result: " + resultStr);
                    JSONObject jResult = new JSONObject(resultStr);
                    // getInt throws JSONException when the body is not JSON or "state" is missing
                    // or not numeric, which lands in the -2 branch below.
                    int state = jResult.getInt("state");
                    if (state != 1) {
                        throw new ApiException(url, state, jResult.optString("desc", null),
                                jResult.optString("message", null));
                    }
                } catch (JSONException e) {
                    CrashHandler.getInstance().handleException(e);
                    throw new ApiException(url, -2, ErrorCodes.getMessage(-2), null);
                }
                return Task.just(resultStr);
            }
        }).onErrorResumeNext(new Function<Throwable, Result<? extends String>>() {
            @Override
            public Result<? extends String> apply(Throwable e) throws Exception {
                // Host switching applies to unknown host, refused connection and timeout, and to
                // ApiExceptions carrying a non-null HTTP error code other than 200; other errors
                // go straight to the failure path.
                boolean switchHost = (e instanceof ApiException
                        && ((ApiException) e).getHttpErrorCode() != null
                        && ((ApiException) e).getHttpErrorCode() != 200)
                        || (e instanceof UnknownHostException)
                        || (e instanceof ConnectException)
                        || (e instanceof SocketTimeoutException);
                // A retry needs at least two hosts in the local copy. Example: with [A, B, C] and
                // a timeout on A, A is moved to the end of HostManager.hosts, the local copy
                // becomes [B, C], and the request is resent to B.
                if (switchHost && hostList.size() > 1) {
                    // Api请求失败,切换到备用域名重新请求
                    if (e instanceof UnknownHostException) {
                        // Locking on HostManager.class guards the shared list; the host is removed
                        // only while the shared list has more than one entry, so this step never
                        // empties it.
                        synchronized (HostManager.class) {
                            LogUtil.e("移除不能解析的域名 pre size:" + HostManager.hosts.size() + " host:" + hostList.get(0));
                            if (HostManager.hosts.size() > 1) {
                                HostManager.hosts.remove(hostList.get(0));
                            }
                            LogUtil.e("移除不能解析的域名 post size:" + HostManager.hosts.size() + " host:" + hostList.get(0));
                        }
                    } else if (e instanceof SocketTimeoutException) {
                        // 重置到尾部
                        final String host = hostList.get(0);
                        // Puts the timed-out host at the end of the shared list rather than
                        // dropping it.
                        HostManager.hosts.remove(host);
                        HostManager.hosts.add(host);
                        if (isShowToast) {
                            ToastUtil.show("网络请求超时,尝试重新连接,请稍候!");
                        }
                    }
                    // The URL built below is only logged; buildRequest rebuilds it from the new
                    // head of hostList. The same params map is reused and still holds the previous
                    // "sign", which joinParamsSorted skips when the signature is recomputed.
                    hostList.remove(0);
                    String newUrl = hostList.get(0) + url;
                    LogUtil.w("请求Api失败,切换到备用域名: " + newUrl);
                    return executeObservable(url, params, isShowToast, hostList);
                }

                LogUtil.d("Callback.onFailure " + e.getClass().getName() + " : " + e.getMessage());
                e.printStackTrace();
                // From here every error is an ApiException: timeouts become -5, and other non-API
                // errors become -4 with the exception class name appended to the message.
                if (e instanceof SocketTimeoutException) {
                    e = new ApiException(url, -5, ErrorCodes.getMessage(-5), null);
                } else if (!(e instanceof ApiException)) {
                    e = new ApiException(url, -4, ErrorCodes.getMessage(-4) + " " + e.getClass().getName(), null);
                }
                String toastMsg;
                if (e instanceof ApiException) {
                    toastMsg = ((ApiException) e).getTipMsg();
                } else {
                    toastMsg = e.getMessage();
                    e.printStackTrace();
                    CrashHandler.getInstance().handleException(e);
                }
                if (isShowToast) {
                    ToastUtil.show(toastMsg);
                }
                return Task.error(e);
            }
        });
    }


    /**
     * Queues the call on OkHttp's dispatcher, so every method of the anonymous Callback, and the
     * user callback with it, runs on an OkHttp background thread. A retry calls executeAsync again
     * with the same shortened hostList, so all attempts share one list.
     */
    private static void executeAsync(final String url, final Map<String, String> params, final boolean isShowToast, final ResultCallback callback, final ArrayList<String> hostList) {
        Request request = buildRequest(url, params, hostList);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("Callback.onFailure " + e.getClass().getName() + " : " + e.getMessage());
                e.printStackTrace();
                // A timeout gives -5 and other failures, such as a refused connection, keep -4;
                // neither is retried on another host.
                int errorCode = -4;
                if (e instanceof SocketTimeoutException) {
                    errorCode = -5;
                } else if (e instanceof UnknownHostException) {
                    // An unresolvable host is retried on the next one while the local copy has a
                    // backup; only on the last host does the shared list lose it (if it keeps
                    // another entry) and the code become -9.
                    if (hasBackupHost()) {
                        switchHost();
                        return;
                    }
                    synchronized (HostManager.class) {
                        if (HostManager.hosts.size() > 1) {
                            HostManager.hosts.remove(hostList.get(0));
                        }
                        errorCode = -9;
                    }
                }
                String toastMsg = ErrorCodes.getMessage(errorCode);
                if (isShowToast) {
                    ToastUtil.show(toastMsg);
                }
                reportFailure(new ApiException(url, errorCode, toastMsg, null));
                // A transport failure has no HTTP code, so null is passed and the ApiResult gets
                // no httpCode.
                deliverResult(null, errorCode, null, null);
            }

            // Needs a second entry because switchHost drops the head and then reads the new one.
            private boolean hasBackupHost() {
                return hostList.size() >= 2;
            }

            private void switchHost() {
                hostList.remove(0);
                String newUrl = hostList.get(0) + url;
                LogUtil.w("请求Api失败,切换到备用域名: " + newUrl);
                executeAsync(url, params, isShowToast, callback, hostList);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the HTTP code is checked, so a non-200 reply on the last
                // host still has its text logged below.
                int errorCode = 0;
                String errorMsg = null;
                int httpCode = response.code();
                DebugLog.d("http code: " + httpCode);
                ResponseBody responseBody = response.body();
                String resultStr = null;
                if (responseBody != null) {
                    resultStr = responseBody.string();
                }
                if (httpCode == 200) {
                    try {
                        JSONObject jResult = new JSONObject(resultStr);
                        // errorCode here is the server's "state", so 1 means success in
                        // deliverResult; the message prefers "message" and falls back to "desc"
                        // only when "message" is absent.
                        errorCode = jResult.getInt("state");
                        errorMsg = jResult.optString(
                                "message", jResult.optString("desc", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not JSON or lacks a numeric "state" becomes -2; it is
                        // reported but not retried, and no toast is shown.
                        errorCode = -2;
                        ApiException apiException = new ApiException(url, errorCode, ErrorCodes.getMessage(errorCode), null);
                        reportFailure(apiException);
                    }
                } else {
                    // Any non-200 code moves to the next host when one remains; on the last host
                    // the result is code -4 with the HTTP code attached to the ApiResult.
                    if (hasBackupHost()) {
                        switchHost();
                        return;
                    }
                    errorCode = -4;
                    String tipMsg = "http code: " + httpCode;
                    if (isShowToast) {
                        ToastUtil.show(tipMsg);
                    }
                    ApiException apiException = new ApiException(url, httpCode);
                    reportFailure(apiException);
                }
                LogUtil.d("result: " + resultStr);
                deliverResult(httpCode, errorCode, errorMsg, resultStr);
            }

            // Only errorCode 1 counts as success and passes the raw body string; anything else
            // builds an ApiResult with that code and message, plus the HTTP code when known and
            // not 200. Exceptions thrown by the callback are caught and sent to CrashHandler so
            // they do not escape into OkHttp's thread.
            private void deliverResult(Integer httpCode, int errorCode, String errorMsg, String result) {
                try {
                    boolean success = (errorCode == 1);
                    if (callback != null) {
                        if (success) {
                            callback.onResult(result);
                        } else {
                            ApiResult apiResult = new ApiResult();
                            if (httpCode != null && httpCode != 200) {
                                apiResult.setHttpCode(httpCode);
                            }
                            apiResult.setState(errorCode);
                            apiResult.setMessage(errorMsg);
                            callback.onResult(apiResult);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.d("callback回调中发生异常: " + e.getMessage());
                    CrashHandler.getInstance().handleException(e);
                }
            }

            private void reportFailure(ApiException apiException) {
                // Every failure goes to CrashReporter with no extra arguments.
                CrashReporter.report(apiException, null, null);
            }
        });
    }

    private static Request buildRequest(String url, Map<String, String> params, ArrayList<String> hostList) {
        // Mutates the caller's params map: common device params and a "sign" entry are added and
        // stay there after the call. If the map then holds {b=2, a=1}, the hashed text is
        // "a=1&b=2" followed by the secret.
        String httpUrl = hostList.get(0) + url;
        LogUtil.d("请求Api: " + url);

        FormBody body = null;
        if (params != null) {
            DeviceInfo.addCommonParams(params);
            String source = joinParamsSorted(params) + DeviceInfo.getSecret();
            String sign = HashUtil.hash(source);

            LogUtil.d("sign: " + sign);
            params.put("sign", sign);

            FormBody.Builder formBuilder = new FormBody.Builder();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String name = entry.getKey();
                String value = entry.getValue();
                LogUtil.d(name + "=" + value);
                // Empty values are left out of the form, as they are left out of the signed
                // string.
                if (!TextUtils.isEmpty(value)) {
                    formBuilder.add(name, value);
                }
            }
            body = formBuilder.build();
        }
        try {
            // The encoded params are built only when logging is on, and only for this log line.
            if (LogUtil.isEnabled()) {
                LogUtil.d("请求Url: " + httpUrl + encodeParams(params, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new Request.Builder().url(httpUrl).post(body).build();
    }

    /**
     * 排序
     */
    private static String joinParamsSorted(final Map<String, String> params) {
        // Joins non-empty entries as "k=v" with "&" in ascending key order (or the TreeMap's own
        // order), skipping "sign" so a stored signature never feeds a new one. Example: {c=3, a=1,
        // b="", sign=x} gives "a=1&c=3".
        String p = "";
        Map<String, String> paramsMap;
        if (params instanceof TreeMap) {
            paramsMap = params;
        } else {
            // 排序
            paramsMap = new TreeMap(params);
        }
        for (final String key : paramsMap.keySet()) {
            final String val = paramsMap.get(key);
            // 空值不添加到签名中
            if (TextUtils.isEmpty(val) || key.equals("sign")) {
                continue;
            }
            p = new StringBuilder()
                    .append(p)
                    .append("&").append(key)
                    .append("=").append(val)
                    .toString();
        }
        if (p.startsWith("&")) {
            p = p.substring(1);
        }
        return p;
    }

    public static String encodeParams(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // URL-encodes each key and value with the given charset (spaces become "+") and joins them
        // with "&" in the map's iteration order, skipping empty keys or values; an unsupported
        // charset name throws. Example: {q="a b"} gives "q=a+b".
        StringBuffer query = new StringBuffer();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if ((TextUtils.isEmpty(key)) || TextUtils.isEmpty(value))
                continue;
            String nameEncoded = null;
            String valueEncoded = null;
            nameEncoded = URLEncoder.encode(key, charset);
            valueEncoded = URLEncoder.encode(value, charset);
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(nameEncoded).append("=").append(valueEncoded);
        }

        return query.toString();
    }

    public static boolean isNetworkAvailable() {
        // True only when an active network exists and its state is CONNECTED; a network still
        // connecting counts as unavailable.
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = network.getState() == NetworkInfo.State.CONNECTED;
        }
        return bisConnFlag;
    }

    /**
     * key=val并且以&连接
     */
    public static Map<String, String> parseQuery(final String query) {
        // Only text after the first "?" is parsed, so input without "?" gives an empty map. Values
        // are not URL-decoded, a repeated key keeps its last value, and "a=1=2" keeps only "1".
        // Example: "x?a=1&b&c=" gives {a=1, b="", c=""}. Any exception returns what was collected
        // so far.
        Map<String, String> params = new HashMap<>();
        try {
            if (query == null || query.length() == 0) {
                return params;
            } else {
                String httpurl = query.trim();
                int pc = httpurl.indexOf("?");
                if (pc != -1) {
                    String objsArrays[] = httpurl.substring(pc + 1).split("[&]");
                    for (String nv : objsArrays) {
                        String nvp[] = nv.split("[=]");
                        if (nvp.length > 1) {
                            params.put(nvp[0], nvp[1]);
                        } else {
                            if (!"".equals(nvp[0])) {
                                params.put(nvp[0], "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return params;
        }
        return params;
    }

    /**
     * postAsync passes the raw body string to onResult(String) when "state" is 1, and the failures
     * it reports, including no network, as an ApiResult.
     */
    public interface ResultCallback {
        public void onResult(String result);

        public void onResult(ApiResult apiResult);

    }
}
