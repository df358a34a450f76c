/*
 * Stand-in, not product code: the QQ wallet SDK's factory. There is no mobile QQ here: execApi calls
 * the app back through the request's callbackScheme as QQ would, and handleIntent there hands back a
 * PayResponse with retCode -1 (the user cancelled), unless a test's own call to setPaid(true) makes
 * it answer retCode 0 (paid).
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static volatile boolean paid;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                // True for "pay" even with no mobile QQ present, while the real check depends on
                // the installed QQ.
                return "pay".equals(apiName);
            }

            @Override
            public boolean execApi(PayApi api) {
                Uri uri = Uri.parse(api.callbackScheme + "://pay?retCode=" + (paid ? 0 : -1));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri uri = intent == null ? null : intent.getData();
                if (uri == null || uri.getQueryParameter("retCode") == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = Integer.parseInt(uri.getQueryParameter("retCode"));
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
