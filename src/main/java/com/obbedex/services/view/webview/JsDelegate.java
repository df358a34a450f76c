package com.obbedex.services.view.webview;

/**
 * Methods the page calls through the bridge: WebViewDelegateImpl looks them up by name, so the
 * names must match the bridge script. Each gets the two message arguments.
 */
public interface JsDelegate {
    /**
     * Every method shares the String... signature, so one lookup by name fits each. Renaming a
     * method breaks the page calls that use the old name.
     */
    void onPayFinished(String... args);

    void onPayRedirect(String... args);

    void onMobileChanged(String... args);

    void onUrsMobileLogin(String... args);

    void onMobileBindRelatedAccount(String... args);

    void onVerifyRelatedMobile(String... args);

    void jumpToMobileChangePage(String... args);

    void changeNavigationTitle(String... args);

    void closeWindow(String... args);

    void toast(String... args);

    void alert(String... args);

    void setBackButton(String... args);

    void openLinkInNativeBrowser(String... args);

    void onQRCodeLogin(String... args);

    void onUserLogin(String... args);

    void onTokenRefresh(String... args);

    void onVerify(String... args);

    void onUserLogout(String... args);

    void onCopy(String... args);

    void onError(String... args);

    void userCenter(String... args);

    void jumpLink(String... args);

    void noMoreDisplay(String... args);
}
