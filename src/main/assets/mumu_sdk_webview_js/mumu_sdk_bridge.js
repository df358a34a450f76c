(function () {
    if (window.mumuSdk) {
        return;
    }
    var text = function (value) {
        if (value === undefined || value === null) {
            return '';
        }
        return typeof value === 'object' ? JSON.stringify(value) : String(value);
    };
    var call = function (method, arg1, arg2) {
        alert(JSON.stringify({method: method, arg1: text(arg1), arg2: text(arg2)}));
    };
    var sdk = {config: sdk_config_template, call: call};
    ['onPayFinished', 'onPayRedirect', 'onMobileChanged', 'onUrsMobileLogin', 'onMobileBindRelatedAccount',
        'onVerifyRelatedMobile', 'jumpToMobileChangePage', 'changeNavigationTitle', 'closeWindow', 'toast', 'alert',
        'setBackButton', 'openLinkInNativeBrowser', 'onQRCodeLogin', 'onUserLogin', 'onTokenRefresh', 'onVerify',
        'onUserLogout', 'onCopy', 'onError', 'userCenter', 'jumpLink', 'noMoreDisplay'].forEach(function (name) {
        sdk[name] = function (arg1, arg2) {
            call(name, arg1, arg2);
        };
    });
    window.mumuSdk = sdk;
    document.dispatchEvent(new Event('mumuSdkReady'));
})();
