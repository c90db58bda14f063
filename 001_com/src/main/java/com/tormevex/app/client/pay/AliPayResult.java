/*
 * Pulls resultStatus and result out of the map the Alipay SDK returns; a null map, or a missing
 * key, leaves the matching field null, and both fields are fixed once built.
 */
package com.tormevex.app.client.pay;

import java.util.Map;

/** Alipay's answer: resultStatus ("9000" is paid) and the signed result. */
public class AliPayResult {
    private final String resultStatus;
    private final String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
