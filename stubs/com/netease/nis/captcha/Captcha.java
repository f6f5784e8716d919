// Stand-in for the captcha SDK (not served here): validate() shows a plain dialog that asks to type
// a shown code. A match answers onValidate("true", token), a mismatch onValidate("false"); the
// close button answers onClose; a configuration without a captchaId answers onError(1004).
package com.netease.nis.captcha;

import android.app.AlertDialog;
import android.widget.EditText;

import java.security.SecureRandom;
import java.util.UUID;

public class Captcha {

    public enum CloseType {
        USER_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();
    private static final SecureRandom RANDOM = new SecureRandom();
    private CaptchaConfiguration config;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration config) {
        this.config = config;
        return this;
    }

    public void validate() {
        CaptchaListener listener = config.listener;
        if (config.captchaId == null || config.captchaId.isEmpty()) {
            listener.onError(1004, "captchaId is empty");
            return;
        }
        // Unlike the NetEase captcha, which shows its own challenge, this stub asks for a random
        // code from 1000 to 9999 typed into a plain dialog.
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        EditText input = new EditText(config.context);
        AlertDialog.Builder builder = new AlertDialog.Builder(config.context)
                .setTitle("Captcha " + config.languageType)
                .setMessage("Type the code: " + code)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    boolean right = code.equals(input.getText().toString().trim());
                    listener.onValidate(String.valueOf(right), right ? UUID.randomUUID().toString() : "",
                            right ? "passed" : "wrong code");
                });
        if (!config.hideCloseButton) {
            builder.setNegativeButton("Close", (dialog, which) -> listener.onClose(CloseType.USER_CLOSE));
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(config.touchOutsideDisappear);
        dialog.show();
        listener.onReady();
    }
}
