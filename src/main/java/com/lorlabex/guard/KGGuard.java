/*
 * Connects the host to device fingerprinting, the SmAntiFraud device id and event tracking, and a
 * captcha dialog, and reports their results as JSONObjects to one OnGuardCallback. initWithConfig
 * stores that callback and starts fingerprinting, so it must run before any result can be
 * delivered. sendMessageToSdk then dispatches JSON commands by their method name. Each result
 * carries a code (0 for success, otherwise one of the ERROR_ constants), a message, a type naming
 * its source, and data or validate when there is a value. The single instance, and with it the
 * stored callback, is shared through Instance().
 */
package com.lorlabex.guard;

import com.fun.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

public final class KGGuard {

    /**
     * Set only by initWithConfig and replaced on each call, so results reach whichever callback
     * was stored last.
     */
    private OnGuardCallback mCallback;
    private static KGGuard INSTANCE = null;
    public static final String _TAG = "[sdk-log-guard]";

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * racing past the first null check still build only one.
     */
    public static KGGuard Instance() {
        if (INSTANCE == null) {
            synchronized (KGGuard.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KGGuard();
                }
            }
        }
        return INSTANCE;
    }

    public void initWithConfig(String config, OnGuardCallback callback) {
        KGLog.i(_TAG, "[KGGuard|initWithConfig]==> config: ", config);
        mCallback = callback;

        // The current activity is handed to FunSdk before fingerprinting starts.
        FunSdk.setActivity(KGTools.getActivity());

        // Each of the three callbacks builds its own result object. A device id is reported with
        // type fp_deviceId, and a device token with sm_device_id, the same type getSmDeviceId
        // uses. An error is reported as fp_deviceId with ERROR_UNKNOWN and the error text as the
        // message.
        FPDeviceFinger.initDeviceFinger(config, new DeviceFingerCallback() {
            @Override public void onDeviceId(String s) {
                JSONObject jo = new JSONObject();
                JsonUtil.put(jo, "code", 0);
                JsonUtil.put(jo, "message", "ok");
                JsonUtil.put(jo, "data", s);
                JsonUtil.put(jo, "type", "fp_deviceId");
                mCallback.onCallback(jo);
            }

            @Override public void onDeviceToken(String s) {
                JSONObject jo = new JSONObject();
                JsonUtil.put(jo, "code", 0);
                JsonUtil.put(jo, "message", "ok");
                JsonUtil.put(jo, "data", s);
                JsonUtil.put(jo, "type", "sm_device_id");
                mCallback.onCallback(jo);
            }

            @Override public void onError(String s) {
                KGLog.d(_TAG, "FPDeviceFinger onError:" + s);
                JSONObject jo = new JSONObject();
                JsonUtil.put(jo, "code", ERROR_UNKNOWN);
                JsonUtil.put(jo, "message", s);
                JsonUtil.put(jo, "type", "fp_deviceId");
                mCallback.onCallback(jo);
            }
        });
    }

    public void sendMessageToSdk(String message) {
        // Expects an object such as {"method":"displayCaptcha","parameters":{...}}. A missing
        // method, or missing parameters for displayCaptcha, throws a JSONException that the outer
        // catch only logs. Unknown methods are ignored.
        final JSONObject jo = JsonUtil.buildJSONObject(message);

        try {
            String method = jo.getString("method");
            if ("displayCaptcha".equals(method)) {
                JSONObject data = jo.getJSONObject("parameters");
                // Missing parameters fall back to an empty captcha id, a hidden close button and
                // English.
                final String captchaId = data.optString("captchaId", "");
                final boolean isHideCloseBtn = data.optBoolean("isHideCloseButton", true);
                final CaptchaConfiguration.LangType langType = getLangTypeFromGameLang(data.optString("lang", "en"));
                // The dialog is built and shown on the UI thread, while the parsing above runs on
                // the caller's thread.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override public void run() {
                        showVerificationCode(captchaId, isHideCloseBtn, langType);
                    }
                });
            } else if ("getSmDeviceId".equals(method)) {
                // Anything thrown while starting the request, errors as well as exceptions, is
                // reported with ERROR_SM_GET_VALUE, so the caller still gets an sm_device_id
                // answer.
                try {
                    SmAntiFraud.getDeviceId(new SmAntiFraud.IDeviceIdCallback() {
                        @Override public void onResult(String deviceID) {
                            JSONObject jo = new JSONObject();
                            JsonUtil.put(jo, "code", 0);
                            JsonUtil.put(jo, "message", "ok");
                            JsonUtil.put(jo, "data", deviceID);
                            JsonUtil.put(jo, "type", "sm_device_id");
                            mCallback.onCallback(jo);
                        }
                    });
                } catch (Throwable t) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|getSmDeviceId]==> getSmDeviceId failed", t);

                    JSONObject jo1 = new JSONObject();
                    JsonUtil.put(jo1, "code", ERROR_SM_GET_VALUE);
                    JsonUtil.put(jo1, "message", t.getMessage());
                    JsonUtil.put(jo1, "type", "sm_device_id");
                    mCallback.onCallback(jo1);
                }

            } else if ("smTrack".equals(method)) {
                // Tracking sends no result to the callback; a failure is only logged.
                try {
                    JSONObject data = jo.getJSONObject("parameters");
                    SmAntiFraud.track(data.optString("eventId"), data.optString("viewId"), null);
                } catch (Throwable t) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|smTrack]==> smTrack failed", t);
                }
            }
        } catch (Exception e) {
            KGLog.e(_TAG, "[KGGuard|sendMessageToSdk]==> parse message failed", e);
        }
    }

    /**
     * 显示网易易盾验证码
     *
     * @param captchaId          验证码id
     * @param isHideCloseButton  是否隐藏关闭按钮
     * @param languageType       语言
     */
    public void showVerificationCode(String captchaId, boolean isHideCloseButton, CaptchaConfiguration.LangType languageType) {
        // Closing by tapping outside is disabled, as is the library's default fallback, and the
        // configuration is built against the current activity. init followed by validate then
        // shows the challenge.
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(captchaId)//验证码id
                .languageType(languageType)//验证码语言设置
                .hideCloseButton(isHideCloseButton)//设置是否隐藏关闭按钮
                .touchOutsideDisappear(false)
                .useDefaultFallback(false)
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        KGLog.i_F(_TAG, "[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}", result, validate, msg);
                        if (mCallback == null) {
                            return;
                        }
                        // The result text is compared without regard to case, so True or TRUE also
                        // count as success. Only success passes the validate token on.
                        if ("true".equals(result.toLowerCase())) {
                            JSONObject jo = new JSONObject();
                            JsonUtil.put(jo, "code", 0);
                            JsonUtil.put(jo, "message", msg);
                            JsonUtil.put(jo, "validate", validate);
                            JsonUtil.put(jo, "type", "verification_success");
                            mCallback.onCallback(jo);
                        } else {
                            JSONObject jo = new JSONObject();
                            JsonUtil.put(jo, "code", ERROR_VALIDATE);
                            JsonUtil.put(jo, "message", msg);
                            JsonUtil.put(jo, "type", "verification_error");
                            mCallback.onCallback(jo);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        KGLog.e_F(_TAG, "[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", code, msg);
                        if (mCallback != null) {
                            // Library codes are mapped onto this class's ERROR_ constants, and any
                            // code not listed stays ERROR_UNKNOWN. For example, library code 1004
                            // becomes ERROR_INIT_FAILED (1001), and 502 or 503 both become
                            // ERROR_TIMEOUT.
                            int errorCode = ERROR_UNKNOWN;
                            switch (code) {
                                case 503:
                                case 502:
                                    errorCode = ERROR_TIMEOUT;
                                    break;
                                case 501:
                                    errorCode = ERROR_REQUEST_GET;
                                    break;
                                case 1004:
                                    errorCode = ERROR_INIT_FAILED;
                                    break;
                                case 2001:
                                    errorCode = ERROR_NO_NETWORK;
                                    break;
                            }
                            JSONObject jo = new JSONObject();
                            JsonUtil.put(jo, "code", errorCode);
                            JsonUtil.put(jo, "message", msg);
                            JsonUtil.put(jo, "type", "verification_error");
                            mCallback.onCallback(jo);
                        }
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // Closing the dialog is only logged; the callback is not told.
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }
                })
                .build(KGTools.getActivity());
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Matches the lang string exactly and case-sensitively, so zh-CN and zh-TW must keep that
     * spelling. Any other value, including en or zh-cn, falls back to English.
     */
    private CaptchaConfiguration.LangType getLangTypeFromGameLang(String lang) {
        switch (lang) {
            case "de":
                return CaptchaConfiguration.LangType.LANG_DE;
            case "fr":
                return CaptchaConfiguration.LangType.LANG_FR;
            case "es":
                return CaptchaConfiguration.LangType.LANG_ES;
            case "it":
                return CaptchaConfiguration.LangType.LANG_IT;
            case "tr":
                return CaptchaConfiguration.LangType.LANG_TR;
            case "id":
                return CaptchaConfiguration.LangType.LANG_ID;
            case "ru":
                return CaptchaConfiguration.LangType.LANG_RU;
            case "vi":
                return CaptchaConfiguration.LangType.LANG_VI;
            case "ko":
                return CaptchaConfiguration.LangType.LANG_KO;
            case "ja":
                return CaptchaConfiguration.LangType.LANG_JA;
            case "th":
                return CaptchaConfiguration.LangType.LANG_TH;
            case "zh-CN":
                return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "zh-TW":
                return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "pt":
                return CaptchaConfiguration.LangType.LANG_PT;
            case "pl":
                return CaptchaConfiguration.LangType.LANG_PL;
            case "ar":
                return CaptchaConfiguration.LangType.LANG_AR;
            default:
                return CaptchaConfiguration.LangType.LANG_EN;
        }
    }

    /* --- error --- */
    /** 未知错误 */
    public static final int ERROR_UNKNOWN = 1000;
    /** 验证码初始化失败 */
    public static final int ERROR_INIT_FAILED = 1001;
    /** 验证码超时 */
    public static final int ERROR_TIMEOUT = 1002;
    /** 网络不好 */
    public static final int ERROR_NO_NETWORK = 1003;
    /** 网络请求数据失败 */
    public static final int ERROR_REQUEST_GET = 1004;
    /** 验证没有通过 */
    public static final int ERROR_VALIDATE = 1005;
    /** SM-SDK:无法获取有效值 */
    public static final int ERROR_SM_GET_VALUE = 1006;


}
