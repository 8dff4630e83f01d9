/*
 * Stand-in for the XG push service's client API (com.tencent.android.tpush) as this app calls it;
 * the push service is not rebuilt here. The answer to a push operation.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
