// Stand-in for the captcha SDK (not served here): the listener of a captcha.
package com.netease.nis.captcha;

public interface CaptchaListener {

    void onReady();

    /**
     * result is "true" for a right answer, with the validate token; "false" otherwise.
     */
    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
