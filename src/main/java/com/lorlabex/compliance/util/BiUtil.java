/*
 * Builds analytics events as JSON and hands them to the callback registered on the compliance
 * singleton. Each event has the shape {type: "bi", data: {...}}. The data holds the common system
 * fields plus a position, an action and a click_area, and paymentAgeClick also adds info. When no
 * callback is registered, nothing is built or sent. The two positions are age confirmation and
 * out-of-range payment, each with a show and a click variant.
 */
package com.lorlabex.compliance.util;

import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.interfaces.OnComplianceCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class BiUtil {
    public static final String NULL = "null";

    /**
     * Lazy singleton using double-checked locking. The field is volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile BiUtil biUtil;

    public static BiUtil get() {
        if (biUtil == null) {
            synchronized (BiUtil.class) {
                if (biUtil == null) {
                    biUtil = new BiUtil();
                }
            }
        }
        return biUtil;
    }

    /**
     * 弹窗 年龄确认 展示埋点
     */
    public void showPaymentAge() {
        // The callback is read once into a local, so the null check and the call use the same
        // reference.
        OnComplianceCallback callback = KGPolicyCompliance.getInstance().mCallback;
        if (callback != null) {
            // Fresh common data is built on every call, so no two events share a mutable
            // JSONObject.
            JSONObject data = getCommonData();
            JsonUtil.put(data, "position", "payment_age_confirm");
            JsonUtil.put(data, "action", "show");
            JsonUtil.put(data, "click_area", "auto");

            // The one-pair put starts a new outer object that wraps the data under the "data" key.
            JSONObject json = JsonUtil.put("type", "bi");
            JsonUtil.put(json, "data", data);
            callback.onComplianceCallback(json);
        }
    }

    /**
     * 年龄确认 输入页面 点击埋点
     *
     * @param birthday  info
     * @param clickArea click_area
     */
    public void paymentAgeClick(String birthday, String clickArea) {
        OnComplianceCallback callback = KGPolicyCompliance.getInstance().mCallback;
        if (callback != null) {
            JSONObject data = getCommonData();
            JsonUtil.put(data, "position", "payment_age_confirm");
            JsonUtil.put(data, "action", "click");
            // The caller's birthday string is sent as "info", and the caller chooses the
            // click_area value.
            JsonUtil.put(data, "info", birthday);
            JsonUtil.put(data, "click_area", clickArea);

            JSONObject json = JsonUtil.put("type", "bi");
            JsonUtil.put(json, "data", data);
            callback.onComplianceCallback(json);
        }
    }

    /**
     * 弹窗 超出消费限额 埋点
     */
    public void showPaymentLimit() {
        OnComplianceCallback callback = KGPolicyCompliance.getInstance().mCallback;
        if (callback != null) {
            JSONObject data = getCommonData();
            JsonUtil.put(data, "position", "payment_out_of_range");
            JsonUtil.put(data, "action", "show");
            JsonUtil.put(data, "click_area", "auto");

            JSONObject json = JsonUtil.put("type", "bi");
            JsonUtil.put(json, "data", data);
            callback.onComplianceCallback(json);
        }
    }

    /**
     * 超出消费限额 弹窗点击关闭后埋点
     */
    public void closePaymentLimit() {
        OnComplianceCallback callback = KGPolicyCompliance.getInstance().mCallback;
        if (callback != null) {
            JSONObject data = getCommonData();
            JsonUtil.put(data, "position", "payment_out_of_range");
            JsonUtil.put(data, "action", "click");
            JsonUtil.put(data, "click_area", "close");

            JSONObject json = JsonUtil.put("type", "bi");
            JsonUtil.put(json, "data", data);
            callback.onComplianceCallback(json);
        }
    }

    private JSONObject getCommonData() {
        JSONObject data = JsonUtil.put("sys_name", "payment_sys");
        JsonUtil.put(data, "track_key", "");
        JsonUtil.put(data, "datafrom", "sdk");
        return data;
    }
}
