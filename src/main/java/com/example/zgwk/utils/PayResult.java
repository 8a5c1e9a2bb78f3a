/*
 * Splits the raw payment result on ';' and keeps the text inside the braces of resultStatus and
 * result; memo is not kept.
 */
package com.example.zgwk.utils;

/**
 * 解析支付宝返回的结果: resultStatus={..};memo={..};result={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        String[] items = rawResult.split(";");
        for (String item : items) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            }
            // The test includes '=' so that the "resultStatus" item does not also match here.
            if (item.startsWith("result=")) {
                result = getValue(item, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text from after "key={" up to the last '}' in the item, so "result={abc}"
        // gives "abc".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
