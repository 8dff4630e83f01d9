/*
 * Stand-in for the XG push service's client API (com.tencent.android.tpush) as this app calls it;
 * the push service is not rebuilt here. Registration answers on the main thread with a device
 * token derived from the app's package name and the account.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class XGPushManager {

    /** errCode of a registration without an account. */
    private static final int ERROR_NO_ACCOUNT = -1;

    private XGPushManager() {
    }

    /**
     * Registers the device for pushes to {@code account}; onSuccess gets the device token (hex MD5
     * of "package:account"), flag 0.
     */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        final String packageName = context.getPackageName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.isEmpty()) {
                    callback.onFail(null, ERROR_NO_ACCOUNT, "account is empty");
                    return;
                }
                callback.onSuccess(deviceToken(packageName + ":" + account), 0);
            }
        });
    }

    private static String deviceToken(String key) {
        try {
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
