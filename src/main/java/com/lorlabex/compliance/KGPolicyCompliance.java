/*
 * Gates in-game purchases by an age-based monthly spending limit. initWithConfig parses a JSON
 * config into a fresh KGConfig, then asks ApiManager.getAuthInfo for the player's age level,
 * monthly limit and days left. Only a successful reply sets isInit. Until then startPay refuses
 * every payment; after it, startPay allows the payment, shows a limit tip, or opens the auth form.
 * All of this state lives in one eagerly created instance.
 */
package com.lorlabex.compliance;

import android.text.TextUtils;

import com.lorlabex.compliance.interfaces.OnComplianceCallback;
import com.lorlabex.compliance.net.ApiManager;
import com.lorlabex.compliance.user.UserInfo;
import com.lorlabex.compliance.util.StringUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class KGPolicyCompliance {

    public static final String TAG = "sdk-log-KGPolicyCompliance";
    /**
     * Created when the class loads, so getInstance needs no locking and returns the same object on
     * every call.
     */
    private static volatile KGPolicyCompliance instance = new KGPolicyCompliance();
    public KGConfig mConfig;
    public OnComplianceCallback mCallback;
    public ActionController mController;
    /**
     * True only after a reply with code 0 and a "ret" object; it is reset to false by each
     * initWithConfig call and by every failure path.
     */
    public boolean isInit;

    public static KGPolicyCompliance getInstance() {
        return instance;
    }

    public void initWithConfig(String jsonStr, OnComplianceCallback callback) {
        mCallback = callback;
        // Each call replaces the config and clears isInit, so a re-init discards earlier auth data
        // until its own reply arrives.
        mConfig = new KGConfig();
        isInit = false;
        try {
            JSONObject baseJson = JsonUtil.buildJSONObject(jsonStr);
            mConfig.baseUrl = baseJson.optString("baseUrl");

            // An empty or "null" baseUrl stops here: no auth request is sent, userInfo stays null
            // and isInit false.
            if (TextUtils.isEmpty(mConfig.baseUrl) || "null".equalsIgnoreCase(mConfig.baseUrl)) {
                return;
            }
            // getJSONObject throws when "userInfo" is absent; the outer catch then leaves userInfo
            // null and isInit false.
            JSONObject userJson = baseJson.getJSONObject("userInfo");
            mConfig.userInfo = new UserInfo();

            mConfig.userInfo.gameId = userJson.optString("gameId");
            mConfig.userInfo.fpid = userJson.optString("fpid");
            mConfig.userInfo.lang = userJson.optString("lang");
            try {
                // Read as a string, so both "12.5" and 12.5 parse; text that cannot be parsed
                // falls back to 0.
                mConfig.userInfo.historyPay =
                        Double.parseDouble(userJson.optString("historyPay", "0"));
            } catch (Throwable e) {
                mConfig.userInfo.historyPay = 0d;
                KGLog.w("[sdk-log]", "[KGPolicyCompliance|parseData]==> parseJson failed: " + e.getMessage());
            }
            mConfig.userInfo.gameUid = userJson.optString("gameUid");

            // The controller survives re-inits and is created only once.
            if (mController == null) {
                mController = new ActionController();
            }
            // Asynchronous: isInit turns true only in these callbacks, so startPay may run before
            // it is known.
            ApiManager.getAuthInfo(new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    JSONObject retJson = response.toJSONObject();
                    int code = retJson.optInt("code");
                    if (code == 0) {
                        JSONObject ret = retJson.optJSONObject("ret");
                        if (ret != null) {
                            isInit = true;
                            // Defaults: a missing limit of 0 means any positive sum from an
                            // authenticated minor exceeds it, and a missing age_level of -1 makes
                            // isAuth false, so startPay opens the auth form.
                            mConfig.userInfo.monthPayLimit = ret.optDouble("month_pay_limit", 0);
                            mConfig.userInfo.ageLevel = ret.optInt("age_level", -1);
                            mConfig.userInfo.leftDays = ret.optInt("next_month_day", 30);
                            mConfig.userInfo.isAuth = mConfig.userInfo.ageLevel != -1;
                        } else {
                            isInit = false;
                        }
                    } else {
                        isInit = false;
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    isInit = false;
                    KGLog.w("[sdk-log]", "[KGPolicyCompliance|authInfoCallback]==> callback failed: " + response.toString());
                }
            });

        } catch (Exception e) {
            isInit = false;
            KGLog.w("[sdk-log]", "[KGPolicyCompliance|initWithConfig]==> init failed ", e);
        }
    }

    /**
     * check pay
     */
    public boolean startPay(String price, String historyPay) {
        // Before a successful auth reply, payments are refused without showing any view.
        if (!isInit) {
            return false;
        }

        if (mConfig.userInfo.isAuth) {
            // Levels 3 and above skip the limit check entirely.
            if (mConfig.userInfo.ageLevel < 3) {
                // Price and history pay are summed; e.g. "30" + "20" = 50 exceeds a limit of 40, so
                // the tip shows. Non-numeric input throws.
                double payRMB = Double.parseDouble(price) + Double.parseDouble(historyPay);
                if (payRMB > mConfig.userInfo.monthPayLimit) {
                    // The content text is formatted with leftDays, taken from next_month_day, and
                    // rendered as HTML.
                    mController.showTipView(UIUtil.getString(KGTools.getActivity(), "kg_pay_privacy_limit_title"),
                            StringUtil.getHtml(StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_pay_privacy_limit_content"),mConfig.userInfo.leftDays)));
                    return false;
                }
            }
            // Adults and minors within their limit both pass.
            return true;
        } else {
            showAuthView();
            return false;
        }
    }

    /**
     * 支付成功
     *
     * @param price 支付金额
     */
    public void paySuccess(String price) {
        // Updates only the stored total; startPay sums its own historyPay argument, not this
        // field. A non-numeric price throws here.
        mConfig.userInfo.historyPay += Double.parseDouble(price);
    }

    /**
     * 显示认证界面
     */
    private void showAuthView() {
        // Reached only from startPay after isInit is true, by which point initWithConfig has
        // created mController.
        mController.showAuthView();
    }

    public void clearAllView() {
        // Closes the windows grouped under this class's full name.
        KGWindowManager.closeWindowsByGroup(KGPolicyCompliance.class.getName());
    }

    /**
     * 获取配置文件
     */
    public KGConfig getConfig() {
        return mConfig;
    }

    public OnComplianceCallback getCallback() {
        return mCallback;
    }
}
