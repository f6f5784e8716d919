// Stand-in for the captcha SDK (not served here): the settings of a captcha. useDefaultFallback is
// kept but the stand-in has no fallback.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {

    public enum LangType {
        LANG_EN, LANG_DE, LANG_FR, LANG_ES, LANG_IT, LANG_TR, LANG_ID, LANG_RU, LANG_VI, LANG_KO,
        LANG_JA, LANG_TH, LANG_ZH_CN, LANG_ZH_TW, LANG_PT, LANG_PL, LANG_AR
    }

    final Context context;
    final String captchaId;
    final LangType languageType;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final boolean useDefaultFallback;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder b, Context context) {
        this.context = context;
        captchaId = b.captchaId;
        languageType = b.languageType;
        hideCloseButton = b.hideCloseButton;
        touchOutsideDisappear = b.touchOutsideDisappear;
        useDefaultFallback = b.useDefaultFallback;
        listener = b.listener;
    }

    public static class Builder {
        private String captchaId;
        private LangType languageType = LangType.LANG_EN;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private boolean useDefaultFallback = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType languageType) {
            this.languageType = languageType;
            return this;
        }

        public Builder hideCloseButton(boolean hideCloseButton) {
            this.hideCloseButton = hideCloseButton;
            return this;
        }

        public Builder touchOutsideDisappear(boolean touchOutsideDisappear) {
            this.touchOutsideDisappear = touchOutsideDisappear;
            return this;
        }

        public Builder useDefaultFallback(boolean useDefaultFallback) {
            this.useDefaultFallback = useDefaultFallback;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
