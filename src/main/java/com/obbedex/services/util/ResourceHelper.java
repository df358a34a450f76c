package com.obbedex.services.util;

import android.content.Context;

/**
 * Looks up resource ids by name at run time with getIdentifier, using the package of the context
 * given to init. Each nested class resolves all of its fields once, when that class is first
 * touched. So init must run before the first access to any of them, or that class keeps 0 for
 * every field for the rest of the process. A later init does not refresh values already resolved.
 */
public class ResourceHelper {
    /**
     * This holds the application context rather than the context passed in, so no activity is kept
     * alive by this static field.
     */
    private static Context appContext = null;
    private static String packageName = null;
    /**
     * Only serves as the flag that init has run. No instance members use it.
     */
    private static ResourceHelper instance = null;

    /**
     * With a null context, both fields stay null but init still marks itself done. Every lookup
     * then returns 0, and later init calls do not retry until release.
     */
    private ResourceHelper(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
    }

    /**
     * Only the first call takes effect. Later calls, even with another context, are ignored until
     * release.
     */
    public static void init(Context context) {
        synchronized (ResourceHelper.class) {
            if (instance == null) {
                instance = new ResourceHelper(context);
            }
        }
    }

    /**
     * This clears the context and allows init again. Nested classes already initialised keep their
     * ids. Classes first touched after this, before a new init, get 0 for every field.
     */
    public static void release() {
        synchronized (ResourceHelper.class) {
            instance = null;
            appContext = null;
            packageName = null;
        }
    }

    /**
     * Returns 0 when the name is not found, and also when lookup throws, for example before init.
     * 0 is never a valid resource id, so a miss only shows up later where the id is used. Because
     * the exception is caught, a nested class's static initialisation never fails here.
     */
    private static final int getResourceId(String name, String defType) {
        try {
            // The name must match the declared resource exactly, with no type prefix. The field
            // name and the looked-up string differ in places, so only the string counts.
            return appContext.getResources().getIdentifier(name, defType,
                    packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Animation ids. This class and all its fields are resolved on first access, by the rule in
     * the class comment.
     */
    public static final class AnimRes {
        public static int rotateAnim = getResourceId("mumu_sdk_rotate", "anim");

        public static int slideInLeftAnim = getResourceId("mumu_sdk_slide_in_left", "anim");

        public static int slideInRightAnim = getResourceId("mumu_sdk_slide_in_right", "anim");

        public static int slideOutLeftAnim = getResourceId("mumu_sdk_slide_out_left", "anim");

        public static int slideOutRightAnim = getResourceId("mumu_sdk_slide_out_right", "anim");
    }

    /**
     * Color ids, resolved together on first access to this class. A missing color yields 0 here,
     * not an exception.
     */
    public static final class ColorRes {
        public static int couponDisableText = getResourceId("mumu_sdk_coupon_disable_text", "color");

        public static int couponNoneText = getResourceId("mumu_sdk_coupon_none_text", "color");

        public static int globalBillStatus = getResourceId("mumu_sdk_global_bill_status", "color");

        public static int globalBlack = getResourceId("mumu_sdk_global_black", "color");

        public static int globalBlack50 = getResourceId("mumu_sdk_global_black_50", "color");

        public static int globalBlack88 = getResourceId("mumu_sdk_global_black_88", "color");

        public static int globalBlue = getResourceId("mumu_sdk_global_blue", "color");

        public static int globalBrand = getResourceId("mumu_sdk_global_brand", "color");

        public static int globalBrand1 = getResourceId("mumu_sdk_global_brand_1", "color");

        public static int globalBrand4 = getResourceId("mumu_sdk_global_brand_4", "color");

        public static int globalBrandLight = getResourceId("mumu_sdk_global_brand_light", "color");

        public static int globalBrandLight50 = getResourceId("mumu_sdk_global_brand_light_50", "color");

        public static int globalDisEnable = getResourceId("mumu_sdk_global_dis_enable", "color");

        public static int globalGolden = getResourceId("mumu_sdk_global_golden", "color");

        public static int globalGray = getResourceId("mumu_sdk_global_gray", "color");

        public static int globalGray20 = getResourceId("mumu_sdk_global_gray_20", "color");

        public static int globalRed = getResourceId("mumu_sdk_global_red", "color");

        public static int globalScarlet = getResourceId("mumu_sdk_global_scarlet", "color");

        public static int globalTextDim = getResourceId("mumu_sdk_global_text_dim", "color");

        public static int globalTextDim2 = getResourceId("mumu_sdk_global_text_dim_2", "color");

        public static int globalTips = getResourceId("mumu_sdk_global_tips", "color");

        public static int globalWhite = getResourceId("mumu_sdk_global_white", "color");

        public static int globalWhite10 = getResourceId("mumu_sdk_global_white_10", "color");

        public static int globalWhite30 = getResourceId("mumu_sdk_global_white_30", "color");

        public static int globalWhite5 = getResourceId("mumu_sdk_global_white_5", "color");

        public static int globalWhite50 = getResourceId("mumu_sdk_global_white_50", "color");

        public static int loginButtonFont = getResourceId("mumu_sdk_login_button_font", "color");

        public static int optionGray = getResourceId("mumu_sdk_option_gray", "color");

        public static int paySubTitle = getResourceId("mumu_sdk_pay_sub_title", "color");

        public static int subtitle = getResourceId("mumu_sdk_subtitle", "color");

        public static int upgradeTextColorBlue = getResourceId("mumu_sdk_upgrade_text_color_blue", "color");

        public static int upgradeTextColorRed = getResourceId("mumu_sdk_upgrade_text_color_red", "color");
    }

    /**
     * Dimension ids, resolved together on first access to this class. The numbers in names such as
     * dp15 are part of the resource name. They are not used to compute anything here.
     */
    public static final class DimenRes {
        public static int alertWidth = getResourceId("mumu_sdk_alert_width", "dimen");

        public static int couponItemHeight = getResourceId("mumu_sdk_coupon_item_height", "dimen");

        public static int couponSelectedPageListMarginBottomDisUsableNoEmpty = getResourceId("mumu_sdk_coupon_selected_page_list_margin_bottom_dis_usable_no_empty", "dimen");

        public static int couponSelectedPageListMarginBottomNoEmpty = getResourceId("mumu_sdk_coupon_selected_page_list_margin_bottom_no_empty", "dimen");

        public static int couponSelectedPageListMarginRight = getResourceId("mumu_sdk_coupon_selected_page_list_margin_right", "dimen");

        public static int couponSelectedPageListMarginTop = getResourceId("mumu_sdk_coupon_selected_page_list_margin_top", "dimen");

        public static int dp15 = getResourceId("mumu_sdk_dp_15", "dimen");

        public static int dp2 = getResourceId("mumu_sdk_dp_2", "dimen");

        public static int dp21 = getResourceId("mumu_sdk_dp_21", "dimen");

        public static int dp5 = getResourceId("mumu_sdk_dp_5", "dimen");

        public static int dp50 = getResourceId("mumu_sdk_dp_50", "dimen");

        public static int exitDialogHeight = getResourceId("mumu_sdk_exit_dialog_height", "dimen");

        public static int exitDialogWidth = getResourceId("mumu_sdk_exit_dialog_width", "dimen");

        public static int floatBtSize = getResourceId("mumu_sdk_float_bt_size", "dimen");

        public static int floatBtSizeSimulator = getResourceId("mumu_sdk_float_bt_size_simulator", "dimen");

        public static int floatingHideDialogHeight = getResourceId("mumu_sdk_floating_hide_dialog_height", "dimen");

        public static int goodsInfoFrameWidth = getResourceId("mumu_sdk_goods_info_frame_width", "dimen");

        public static int goodsInfoFrameWidthNew = getResourceId("mumu_sdk_goods_info_frame_width_new", "dimen");

        public static int goodsInfoFrameWidthNewNew = getResourceId("mumu_sdk_goods_info_frame_width_new_new", "dimen");

        public static int inputBindStatusPaddingHorizontalLarge = getResourceId("mumu_sdk_input_bind_status_padding_horizontal_large", "dimen");

        public static int inputBindStatusPaddingHorizontalSmall = getResourceId("mumu_sdk_input_bind_status_padding_horizontal_small", "dimen");

        public static int inputBindStatusPaddingVerticalLarge = getResourceId("mumu_sdk_input_bind_status_padding_vertical_large", "dimen");

        public static int inputBindStatusPaddingVerticalSmall = getResourceId("mumu_sdk_input_bind_status_padding_vertical_small", "dimen");

        public static int inputButtonMarginLarge = getResourceId("mumu_sdk_input_button_margin_large", "dimen");

        public static int inputButtonMarginSmall = getResourceId("mumu_sdk_input_button_margin_small", "dimen");

        public static int inputEdittextHeightLarge = getResourceId("mumu_sdk_input_edittext_height_large", "dimen");

        public static int inputEdittextHeightSmall = getResourceId("mumu_sdk_input_edittext_height_small", "dimen");

        public static int inputEdittextRightButtonWidthLarge = getResourceId("mumu_sdk_input_edittext_right_button_width_large", "dimen");

        public static int inputEdittextRightButtonWidthSmall = getResourceId("mumu_sdk_input_edittext_right_button_width_small", "dimen");

        public static int inputEdittextSpacingLarge = getResourceId("mumu_sdk_input_edittext_spacing_large", "dimen");

        public static int inputEdittextSpacingSmall = getResourceId("mumu_sdk_input_edittext_spacing_small", "dimen");

        public static int inputEdittextTextMarginLarge = getResourceId("mumu_sdk_input_edittext_text_margin_large", "dimen");

        public static int inputEdittextTextMarginSmall = getResourceId("mumu_sdk_input_edittext_text_margin_small", "dimen");

        public static int inputEdittextTextSizeLarge = getResourceId("mumu_sdk_input_edittext_text_size_large", "dimen");

        public static int inputEdittextTextSizeSmall = getResourceId("mumu_sdk_input_edittext_text_size_small", "dimen");

        public static int inputPaddingRightWithCaptcha = getResourceId("mumu_sdk_input_padding_right_with_captcha", "dimen");

        public static int inputSmsBtnWidthLarge = getResourceId("mumu_sdk_input_sms_btn_width_large", "dimen");

        public static int inputSmsBtnWidthSmall = getResourceId("mumu_sdk_input_sms_btn_width_small", "dimen");

        public static int itemMarginSmall = getResourceId("mumu_sdk_item_margin_small", "dimen");

        public static int loginDialogHeight = getResourceId("mumu_sdk_login_dialog_height", "dimen");

        public static int loginDialogHeightNew = getResourceId("mumu_sdk_login_dialog_height_new", "dimen");

        public static int loginDialogInputDropdownHeight = getResourceId("mumu_sdk_login_dialog_input_dropdown_height", "dimen");

        public static int loginDialogInputHeight = getResourceId("mumu_sdk_login_dialog_input_height", "dimen");

        public static int loginDialogWidth = getResourceId("mumu_sdk_login_dialog_width", "dimen");

        public static int loginDialogWidthNew = getResourceId("mumu_sdk_login_dialog_width_new", "dimen");

        public static int loginWechatRefreshSize = getResourceId("mumu_sdk_login_wechat_refresh_size", "dimen");

        public static int payDiaologHeight = getResourceId("mumu_sdk_pay_diaolog_height", "dimen");

        public static int payQrCodeSize = getResourceId("mumu_sdk_pay_qr_code_size", "dimen");

        public static int platformCoinPayMethodActivityLabelH = getResourceId("mumu_sdk_platform_coin_pay_method_activity_label_h", "dimen");

        public static int platformCoinPayMethodActivityLabelHNew = getResourceId("mumu_sdk_platform_coin_pay_method_activity_label_h_new", "dimen");

        public static int platformCoinPayMethodActivityLabelW = getResourceId("mumu_sdk_platform_coin_pay_method_activity_label_w", "dimen");

        public static int spacingLarge = getResourceId("mumu_sdk_spacing_large", "dimen");

        public static int spacingNormal = getResourceId("mumu_sdk_spacing_normal", "dimen");

        public static int spacingSlightlyNormal = getResourceId("mumu_sdk_spacing_slightly_normal", "dimen");

        public static int spacingSmall = getResourceId("mumu_sdk_spacing_small", "dimen");

        public static int spacingSmaller = getResourceId("mumu_sdk_spacing_smaller", "dimen");

        public static int spacingTinier = getResourceId("mumu_sdk_spacing_tinier", "dimen");

        public static int spacingTiniest = getResourceId("mumu_sdk_spacing_tiniest", "dimen");

        public static int spacingTiny = getResourceId("mumu_sdk_spacing_tiny", "dimen");

        public static int subtitleMarginBottomLarge = getResourceId("mumu_sdk_subtitle_margin_bottom_large", "dimen");

        public static int subtitleMarginBottomSmall = getResourceId("mumu_sdk_subtitle_margin_bottom_small", "dimen");

        public static int subtitleTextLarge = getResourceId("mumu_sdk_subtitle_text_large", "dimen");

        public static int subtitleTextSmall = getResourceId("mumu_sdk_subtitle_text_small", "dimen");

        public static int titleBackTextLarge = getResourceId("mumu_sdk_title_back_text_large", "dimen");

        public static int titleBackTextSmall = getResourceId("mumu_sdk_title_back_text_small", "dimen");

        public static int titleBackTextToIconLarge = getResourceId("mumu_sdk_title_back_text_to_icon_large", "dimen");

        public static int titleBackTextToIconSmall = getResourceId("mumu_sdk_title_back_text_to_icon_small", "dimen");

        public static int titleBarHeight = getResourceId("mumu_sdk_title_bar_height", "dimen");

        public static int titleBarHeightSmall = getResourceId("mumu_sdk_title_bar_height_small", "dimen");

        public static int titleBarHeightSmallNew = getResourceId("mumu_sdk_title_bar_height_small_new", "dimen");

        public static int ucDialogGrowthBarMarginTop = getResourceId("mumu_sdk_uc_dialog_growth_bar_margin_top", "dimen");

        public static int ucDialogHeight = getResourceId("mumu_sdk_uc_dialog_height", "dimen");

        public static int ucDialogHeightNew = getResourceId("mumu_sdk_uc_dialog_height_new", "dimen");

        public static int ucDialogWidth = getResourceId("mumu_sdk_uc_dialog_width", "dimen");

        public static int ucDialogWidthNew = getResourceId("mumu_sdk_uc_dialog_width_new", "dimen");

        public static int ucItemIconSize = getResourceId("mumu_sdk_uc_item_icon_size", "dimen");

        public static int ucMessageRedot = getResourceId("mumu_sdk_uc_message_redot", "dimen");

        public static int ucMessageRedotMargin = getResourceId("mumu_sdk_uc_message_redot_margin", "dimen");

        public static int ucPrivacyDialogHeight = getResourceId("mumu_sdk_uc_privacy_dialog_height", "dimen");

        public static int ucPrivacyDialogWidth = getResourceId("mumu_sdk_uc_privacy_dialog_width", "dimen");
    }

    /**
     * Drawable ids. The same name may also exist as an id or layout, because the type argument
     * keeps the lookups apart.
     */
    public static final class DrawableRes {
        public static int closeIcon = getResourceId("mumu_sdk_close", "drawable");

        public static int couponItemLeftDisableBg = getResourceId("mumu_sdk_coupon_item_left_disable_bg", "drawable");

        public static int couponItemLeftEnableBg = getResourceId("mumu_sdk_coupon_item_left_enable_bg", "drawable");

        public static int couponNoneBg = getResourceId("mumu_sdk_coupon_none_bg", "drawable");

        public static int couponNoneSelectBg = getResourceId("mumu_sdk_coupon_none_select_bg", "drawable");

        public static int couponOutdated = getResourceId("mumu_sdk_coupon_outdated", "drawable");

        public static int couponSelect = getResourceId("mumu_sdk_coupon_select", "drawable");

        public static int couponUnselect = getResourceId("mumu_sdk_coupon_unselect", "drawable");

        public static int defaultQuitAdImg = getResourceId("mumu_sdk_default_quit_ad_img", "drawable");

        public static int floatButtonForMumuHide = getResourceId("mumu_sdk_float_button_for_mumu_hide", "drawable");

        public static int floatButtonForMumuHideNew = getResourceId("mumu_sdk_float_button_for_mumu_hide_new", "drawable");

        public static int floatButtonForMumuHideRight = getResourceId("mumu_sdk_float_button_for_mumu_hide_right", "drawable");

        public static int floatButtonForMumuHideRightNew = getResourceId("mumu_sdk_float_button_for_mumu_hide_right_new", "drawable");

        public static int floatBt = getResourceId("mumu_sdk_floatbt", "drawable");

        public static int floatBtForMumu = getResourceId("mumu_sdk_floatbt_for_mumu", "drawable");

        public static int floatBtForMumuHideNew = getResourceId("mumu_sdk_floatbt_for_mumu_hide_new", "drawable");

        public static int floatBtForMumuNormalNew = getResourceId("mumu_sdk_floatbt_for_mumu_normal_new", "drawable");

        public static int floatingGuide1 = getResourceId("mumu_sdk_floating_guide_1", "drawable");

        public static int floatingGuide2 = getResourceId("mumu_sdk_floating_guide_2", "drawable");

        public static int floatingGuide3 = getResourceId("mumu_sdk_floating_guide_3", "drawable");

        public static int floatingHideBg = getResourceId("mumu_sdk_floating_hide_bg", "drawable");

        public static int gift = getResourceId("mumu_sdk_gift", "drawable");

        public static int giftItemLessBg = getResourceId("mumu_sdk_gift_item_less_bg", "drawable");

        public static int giftItemMore = getResourceId("mumu_sdk_gift_item_more", "drawable");

        public static int giftItemMoreBg = getResourceId("mumu_sdk_gift_item_more_bg", "drawable");

        public static int goodsInfoFrame = getResourceId("mumu_sdk_goods_info_frame", "drawable");

        public static int h5Close = getResourceId("mumu_sdk_h5_close", "drawable");

        public static int h5Loading = getResourceId("mumu_sdk_h5_loading", "drawable");

        public static int iconFloatingHide = getResourceId("mumu_sdk_icon_floating_hide", "drawable");

        public static int iconFloatingHideHovered = getResourceId("mumu_sdk_icon_floating_hide_hovered", "drawable");

        public static int iconPay = getResourceId("mumu_sdk_icon_pay", "drawable");

        public static int iconPayAlipayNew = getResourceId("mumu_sdk_icon_pay_alipay_new", "drawable");

        public static int iconPayFailed = getResourceId("mumu_sdk_icon_pay_failed", "drawable");

        public static int iconPayNoSelected = getResourceId("mumu_sdk_icon_pay_no_selected", "drawable");

        public static int iconPaySelectedBg = getResourceId("mumu_sdk_icon_pay_selected_bg", "drawable");

        public static int iconPaySuccess = getResourceId("mumu_sdk_icon_pay_success", "drawable");

        public static int iconPayWeixinNew = getResourceId("mumu_sdk_icon_pay_weixin_new", "drawable");

        public static int iconQuit = getResourceId("mumu_sdk_icon_quit", "drawable");

        public static int logo = getResourceId("mumu_sdk_logo", "drawable");

        public static int menu = getResourceId("mumu_sdk_menu", "drawable");

        public static int messageIndicatorNext = getResourceId("mumu_sdk_message_indicator_next", "drawable");

        public static int messageIndicatorPre = getResourceId("mumu_sdk_message_indicator_pre", "drawable");

        public static int mobileCoupon = getResourceId("mumu_sdk_mobile_coupon", "drawable");

        public static int mobileCouponInvalid = getResourceId("mumu_sdk_mobile_coupon_invalid", "drawable");

        public static int msg = getResourceId("mumu_sdk_msg", "drawable");

        public static int tipIconCoupon = getResourceId("mumu_sdk_tip_icon_coupon", "drawable");

        public static int tipIconGift = getResourceId("mumu_sdk_tip_icon_gift", "drawable");

        public static int tipIconNotify = getResourceId("mumu_sdk_tip_icon_notify", "drawable");

        public static int to = getResourceId("mumu_sdk_to", "drawable");

        public static int walletTab = getResourceId("mumu_sdk_wallet_tab", "drawable");

        public static int wechatLoginFailed = getResourceId("mumu_sdk_wechat_login_failed", "drawable");

        public static int wechatLoginSuccess = getResourceId("mumu_sdk_wechat_login_success", "drawable");

        public static int wechatLoginWarn = getResourceId("mumu_sdk_wechat_login_warn", "drawable");

        public static int wechatQrcodeRefresh = getResourceId("mumu_sdk_wechat_qrcode_refresh", "drawable");
    }

    /**
     * View ids used with findViewById. A miss leaves the field 0, so findViewById returns null,
     * and the failure appears at the first call on that view.
     */
    public static final class IdRes {
        /**
         * The same name is also looked up as a layout. The "id" type picks the view id, not the
         * layout.
         */
        public static int activityFullWebId = getResourceId("mumu_sdk_activity_full_web", "id");

        public static int activityFullWebLoadingId = getResourceId("mumu_sdk_activity_full_web_loading", "id");

        public static int activityWebId = getResourceId("mumu_sdk_activity_web", "id");

        public static int activityWebLoadingId = getResourceId("mumu_sdk_activity_web_loading", "id");

        public static int addAccountBtnId = getResourceId("mumu_sdk_add_account_btn", "id");

        public static int alertCancelId = getResourceId("mumu_sdk_alert_cancel", "id");

        public static int alertConfirmId = getResourceId("mumu_sdk_alert_confirm", "id");

        public static int alertTextId = getResourceId("mumu_sdk_alert_text", "id");

        public static int backAndTitleId = getResourceId("mumu_sdk_back_and_title", "id");

        public static int backAndTitleNewId = getResourceId("mumu_sdk_back_and_title_new", "id");

        public static int backBtnId = getResourceId("mumu_sdk_back_btn", "id");

        public static int backBtnNewId = getResourceId("mumu_sdk_back_btn_new", "id");

        public static int ballCenterId = getResourceId("mumu_sdk_ball_center", "id");

        public static int ballLeftId = getResourceId("mumu_sdk_ball_left", "id");

        public static int ballLockId = getResourceId("mumu_sdk_ball_lock", "id");

        public static int ballNewId = getResourceId("mumu_sdk_ball_new", "id");

        public static int ballRightId = getResourceId("mumu_sdk_ball_right", "id");

        public static int ballTipsArrowId = getResourceId("mumu_sdk_ball_tips_arrow", "id");

        public static int ballTipsContainerId = getResourceId("mumu_sdk_ball_tips_container", "id");

        public static int ballTipsViewLeftId = getResourceId("mumu_sdk_ball_tips_view_left", "id");

        public static int ballTipsViewRightId = getResourceId("mumu_sdk_ball_tips_view_right", "id");

        public static int ballViewContainerId = getResourceId("mumu_sdk_ball_view_container", "id");

        public static int ballViewTipsCloseId = getResourceId("mumu_sdk_ball_view_tips_close", "id");

        public static int ballViewTipsContentTextId = getResourceId("mumu_sdk_ball_view_tips_content_text", "id");

        public static int billDetailContainerId = getResourceId("mumu_sdk_bill_detail_container", "id");

        public static int billEmptyContentId = getResourceId("mumu_sdk_bill_empty_content", "id");

        public static int billItemNameId = getResourceId("mumu_sdk_bill_item_name", "id");

        public static int billItemNormalCoinNumId = getResourceId("mumu_sdk_bill_item_normal_coin_num", "id");

        public static int billItemPayMethodNameId = getResourceId("mumu_sdk_bill_item_pay_method_name", "id");

        public static int billItemSdkCoinNumId = getResourceId("mumu_sdk_bill_item_sdk_coin_num", "id");

        public static int billItemStatusId = getResourceId("mumu_sdk_bill_item_status", "id");

        public static int billItemTimeId = getResourceId("mumu_sdk_bill_item_time", "id");

        public static int billListViewId = getResourceId("mumu_sdk_bill_list_view", "id");

        public static int billLoadFailContainerId = getResourceId("mumu_sdk_bill_load_fail_container", "id");

        public static int billLoadingId = getResourceId("mumu_sdk_bill_loading", "id");

        public static int billOtherTabId = getResourceId("mumu_sdk_bill_other_tab", "id");

        public static int billReloadBtnId = getResourceId("mumu_sdk_bill_reload_btn", "id");

        public static int billSdkCoinTabId = getResourceId("mumu_sdk_bill_sdk_coin_tab", "id");

        public static int cancelId = getResourceId("mumu_sdk_cancel", "id");

        public static int chagePwsBtnId = getResourceId("mumu_sdk_chage_pws_btn", "id");

        public static int chargeSdkCoinDesId = getResourceId("mumu_sdk_charge_sdk_coin_des", "id");

        public static int closeBtnId = getResourceId("mumu_sdk_close_btn", "id");

        public static int coinBalanceId = getResourceId("mumu_sdk_coin_balance", "id");

        public static int coinChoiceActivityIvId = getResourceId("mumu_sdk_coin_choice_activity_iv", "id");

        public static int coinChoiceCoinsId = getResourceId("mumu_sdk_coin_choice_coins", "id");

        public static int coinChoiceCustomId = getResourceId("mumu_sdk_coin_choice_custom", "id");

        public static int coinChoiceNormalId = getResourceId("mumu_sdk_coin_choice_normal", "id");

        public static int coinChoicePriceId = getResourceId("mumu_sdk_coin_choice_price", "id");

        public static int coinChoicesId = getResourceId("mumu_sdk_coin_choices", "id");

        public static int coinContainerId = getResourceId("mumu_sdk_coin_container", "id");

        public static int coinPayPageCode1Id = getResourceId("mumu_sdk_coin_pay_page_code1", "id");

        public static int coinPayPageCode2Id = getResourceId("mumu_sdk_coin_pay_page_code2", "id");

        public static int coinPayPageCode3Id = getResourceId("mumu_sdk_coin_pay_page_code3", "id");

        public static int coinPayPageCode4Id = getResourceId("mumu_sdk_coin_pay_page_code4", "id");

        public static int coinPayPageCode5Id = getResourceId("mumu_sdk_coin_pay_page_code5", "id");

        public static int coinPayPageCode6Id = getResourceId("mumu_sdk_coin_pay_page_code6", "id");

        public static int coinSetPswGuideContentId = getResourceId("mumu_sdk_coin_set_psw_guide_content", "id");

        public static int coinSuccessTipsId = getResourceId("mumu_sdk_coin_success_tips", "id");

        public static int commitSdkPayPwsFailTipsId = getResourceId("mumu_sdk_commit_sdk_pay_pws_fail_tips", "id");

        public static int confirmId = getResourceId("mumu_sdk_confirm", "id");

        public static int consumeNoticeId = getResourceId("mumu_sdk_consume_notice", "id");

        public static int copyViewId = getResourceId("mumu_sdk_copy_view", "id");

        public static int couponCanDisUsedId = getResourceId("mumu_sdk_coupon_can_dis_used", "id");

        public static int couponCanUsedId = getResourceId("mumu_sdk_coupon_can_used", "id");

        public static int couponContainerId = getResourceId("mumu_sdk_coupon_container", "id");

        public static int couponItemNoneId = getResourceId("mumu_sdk_coupon_item_none", "id");

        public static int couponSelectedBackId = getResourceId("mumu_sdk_coupon_selected_back", "id");

        public static int couponSelectedTabId = getResourceId("mumu_sdk_coupon_selected_tab", "id");

        public static int couponSetBtnId = getResourceId("mumu_sdk_coupon_set_btn", "id");

        public static int currentMobileId = getResourceId("mumu_sdk_current_mobile", "id");

        public static int customPayPlatformCoinCountId = getResourceId("mumu_sdk_custom_pay_platform_coin_count", "id");

        public static int customPayPlatformCoinResultId = getResourceId("mumu_sdk_custom_pay_platform_coin_result", "id");

        public static int dialogCloseId = getResourceId("mumu_sdk_dialog_close", "id");

        public static int dialogConfirmId = getResourceId("mumu_sdk_dialog_confirm", "id");

        public static int dialogWebviewId = getResourceId("mumu_sdk_dialog_webview", "id");

        public static int dialogWebviewLoadingId = getResourceId("mumu_sdk_dialog_webview_loading", "id");

        public static int displayCoinId = getResourceId("mumu_sdk_display_coin", "id");

        public static int displayCouponId = getResourceId("mumu_sdk_display_coupon", "id");

        public static int displayLoadingId = getResourceId("mumu_sdk_display_loading", "id");

        public static int divider2Id = getResourceId("mumu_sdk_divider_2", "id");

        public static int dropDownLoginAccountListId = getResourceId("mumu_sdk_drop_down_login_account_list", "id");

        public static int edittextLayout1Id = getResourceId("mumu_sdk_edittext_layout_1", "id");

        public static int edittextLayout2Id = getResourceId("mumu_sdk_edittext_layout_2", "id");

        public static int edittextLayout3Id = getResourceId("mumu_sdk_edittext_layout_3", "id");

        public static int emptyPayMethodsViewId = getResourceId("mumu_sdk_empty_pay_methods_view", "id");

        public static int exitCancelId = getResourceId("mumu_sdk_exit_cancel", "id");

        public static int exitConfirmId = getResourceId("mumu_sdk_exit_confirm", "id");

        public static int exitImgId = getResourceId("mumu_sdk_exit_img", "id");

        public static int feedbackTitleBarViewId = getResourceId("mumu_sdk_feedback_title_bar_view", "id");

        public static int floatingCancelBtnId = getResourceId("mumu_sdk_floating_cancel_btn", "id");

        public static int floatingCheckBoxId = getResourceId("mumu_sdk_floating_check_box", "id");

        public static int floatingCheckBoxViewId = getResourceId("mumu_sdk_floating_check_box_view", "id");

        public static int floatingGifViewId = getResourceId("mumu_sdk_floating_gif_view", "id");

        public static int floatingHideBtnId = getResourceId("mumu_sdk_floating_hide_btn", "id");

        public static int floatingHideIconId = getResourceId("mumu_sdk_floating_hide_icon", "id");

        public static int floatingHideTitleId = getResourceId("mumu_sdk_floating_hide_title", "id");

        public static int footerNextId = getResourceId("mumu_sdk_footer_next", "id");

        public static int footerNextTipsId = getResourceId("mumu_sdk_footer_next_tips", "id");

        public static int fragmentContainerId = getResourceId("mumu_sdk_fragment_container", "id");

        public static int fullRefreshBtnId = getResourceId("mumu_sdk_full_refresh_btn", "id");

        public static int fullRefreshContainerId = getResourceId("mumu_sdk_full_refresh_container", "id");

        public static int giftItemCodeId = getResourceId("mumu_sdk_gift_item_code", "id");

        public static int giftItemContentId = getResourceId("mumu_sdk_gift_item_content", "id");

        public static int giftItemCopyId = getResourceId("mumu_sdk_gift_item_copy", "id");

        public static int giftItemDataId = getResourceId("mumu_sdk_gift_item_data", "id");

        public static int giftItemInstructionsId = getResourceId("mumu_sdk_gift_item_instructions", "id");

        public static int giftItemLayoutId = getResourceId("mumu_sdk_gift_item_layout", "id");

        public static int giftItemMoreId = getResourceId("mumu_sdk_gift_item_more", "id");

        public static int giftItemOutdatedId = getResourceId("mumu_sdk_gift_item_outdated", "id");

        public static int giftItemTitleId = getResourceId("mumu_sdk_gift_item_title", "id");

        public static int giftListId = getResourceId("mumu_sdk_gift_list", "id");

        public static int giftLoadingId = getResourceId("mumu_sdk_gift_loading", "id");

        public static int giftPlaceHolderId = getResourceId("mumu_sdk_gift_place_holder", "id");

        public static int giftReloadBtnId = getResourceId("mumu_sdk_gift_reload_btn", "id");

        public static int giftReloadLayoutId = getResourceId("mumu_sdk_gift_reload_layout", "id");

        public static int goodsInfoContainerId = getResourceId("mumu_sdk_goods_info_container", "id");

        /**
         * The same name exists as a drawable. Here the "id" type picks the view id.
         */
        public static int h5CloseId = getResourceId("mumu_sdk_h5_close", "id");

        public static int h5LoadingId = getResourceId("mumu_sdk_h5_loading", "id");

        public static int h5TitleBarId = getResourceId("mumu_sdk_h5_title_bar", "id");

        public static int helpInfoId = getResourceId("mumu_sdk_help_info", "id");

        public static int iconId = getResourceId("mumu_sdk_icon", "id");

        public static int iconAndTitleId = getResourceId("mumu_sdk_icon_and_title", "id");

        public static int inputButtonId = getResourceId("mumu_sdk_input_button", "id");

        public static int inputButton1Id = getResourceId("mumu_sdk_input_button_1", "id");

        public static int inputButton2Id = getResourceId("mumu_sdk_input_button_2", "id");

        public static int inputButtonLayoutId = getResourceId("mumu_sdk_input_button_layout", "id");

        public static int inputEdittextId = getResourceId("mumu_sdk_input_edittext", "id");

        public static int inputEdittextCleanId = getResourceId("mumu_sdk_input_edittext_clean", "id");

        public static int inputEdittextEyeId = getResourceId("mumu_sdk_input_edittext_eye", "id");

        public static int inputSmsBtnId = getResourceId("mumu_sdk_input_sms_btn", "id");

        public static int layoutBackId = getResourceId("mumu_sdk_layout_back", "id");

        public static int loadingId = getResourceId("mumu_sdk_loading", "id");

        public static int loginAccountId = getResourceId("mumu_sdk_login_account", "id");

        public static int loginAccountDeleteId = getResourceId("mumu_sdk_login_account_delete", "id");

        public static int loginAccountTextId = getResourceId("mumu_sdk_login_account_text", "id");

        public static int loginButtonId = getResourceId("mumu_sdk_login_button", "id");

        public static int loginCaptchaId = getResourceId("mumu_sdk_login_captcha", "id");

        public static int loginCaptchaButtonId = getResourceId("mumu_sdk_login_captcha_button", "id");

        public static int loginFooterId = getResourceId("mumu_sdk_login_footer", "id");

        public static int loginHasHistoryAccountLoginContainerId = getResourceId("mumu_sdk_login_has_history_account_login_container", "id");

        public static int loginInputAccountCleanId = getResourceId("mumu_sdk_login_input_account_clean", "id");

        public static int loginInputCaptchaCleanId = getResourceId("mumu_sdk_login_input_captcha_clean", "id");

        public static int loginInputPasswordCleanId = getResourceId("mumu_sdk_login_input_password_clean", "id");

        public static int loginInputShowPwdId = getResourceId("mumu_sdk_login_input_show_pwd", "id");

        public static int loginNewAccountLoginContainerId = getResourceId("mumu_sdk_login_new_account_login_container", "id");

        public static int loginPasswordId = getResourceId("mumu_sdk_login_password", "id");

        public static int loginPasswordLayoutId = getResourceId("mumu_sdk_login_password_layout", "id");

        public static int loginPasswordSettingButtonId = getResourceId("mumu_sdk_login_password_setting_button", "id");

        public static int loginProtocolViewId = getResourceId("mumu_sdk_login_protocol_view", "id");

        public static int loginWarnId = getResourceId("mumu_sdk_login_warn", "id");

        public static int logoId = getResourceId("mumu_sdk_logo", "id");

        public static int logoAndTitleId = getResourceId("mumu_sdk_logo_and_title", "id");

        public static int menuIconId = getResourceId("mumu_sdk_menu_icon", "id");

        public static int menuTipId = getResourceId("mumu_sdk_menu_tip", "id");

        public static int messageIndicatorNextId = getResourceId("mumu_sdk_message_indicator_next", "id");

        public static int messageIndicatorNumberId = getResourceId("mumu_sdk_message_indicator_number", "id");

        public static int messageIndicatorPreId = getResourceId("mumu_sdk_message_indicator_pre", "id");

        public static int modifyPasswordButtonId = getResourceId("mumu_sdk_modify_password_button", "id");

        public static int modifyPasswordButtonBarViewId = getResourceId("mumu_sdk_modify_password_button_bar_view", "id");

        public static int msgIconId = getResourceId("mumu_sdk_msg_icon", "id");

        public static int nothingContainerId = getResourceId("mumu_sdk_nothing_container", "id");

        public static int payCouponId = getResourceId("mumu_sdk_pay_coupon", "id");

        public static int payCouponArrowId = getResourceId("mumu_sdk_pay_coupon_arrow", "id");

        public static int payCouponNotifyId = getResourceId("mumu_sdk_pay_coupon_notify", "id");

        public static int payIdId = getResourceId("mumu_sdk_pay_id", "id");

        public static int payItemNameId = getResourceId("mumu_sdk_pay_item_name", "id");

        public static int payMethodsContainerId = getResourceId("mumu_sdk_pay_methods_container", "id");

        public static int payMethodsIconId = getResourceId("mumu_sdk_pay_methods_icon", "id");

        public static int payMethodsLabelId = getResourceId("mumu_sdk_pay_methods_label", "id");

        public static int payMethodsNameId = getResourceId("mumu_sdk_pay_methods_name", "id");

        public static int payMethodsSelectedBgId = getResourceId("mumu_sdk_pay_methods_selected_bg", "id");

        public static int payModeContainerId = getResourceId("mumu_sdk_pay_mode_container", "id");

        public static int payModeCouponRadioId = getResourceId("mumu_sdk_pay_mode_coupon_radio", "id");

        public static int payModeNothingRadioId = getResourceId("mumu_sdk_pay_mode_nothing_radio", "id");

        public static int payModeSdkCoinRadioId = getResourceId("mumu_sdk_pay_mode_sdk_coin_radio", "id");

        public static int payNicknameId = getResourceId("mumu_sdk_pay_nickname", "id");

        public static int payPriceId = getResourceId("mumu_sdk_pay_price", "id");

        public static int payQrcodeId = getResourceId("mumu_sdk_pay_qrcode", "id");

        public static int payQrcodeLoadErrorLayoutId = getResourceId("mumu_sdk_pay_qrcode_load_error_layout", "id");

        public static int payQrcodeLoadedLayoutId = getResourceId("mumu_sdk_pay_qrcode_loaded_layout", "id");

        public static int payQrcodeLoadingLayoutId = getResourceId("mumu_sdk_pay_qrcode_loading_layout", "id");

        public static int payQrcodeMsgId = getResourceId("mumu_sdk_pay_qrcode_msg", "id");

        public static int payRealPayId = getResourceId("mumu_sdk_pay_real_pay", "id");

        public static int payResultContentId = getResourceId("mumu_sdk_pay_result_content", "id");

        public static int payResultIconId = getResourceId("mumu_sdk_pay_result_icon", "id");

        public static int payResultMsgId = getResourceId("mumu_sdk_pay_result_msg", "id");

        public static int payResultTitleId = getResourceId("mumu_sdk_pay_result_title", "id");

        public static int payReturnGameId = getResourceId("mumu_sdk_pay_return_game", "id");

        public static int payStyleNameId = getResourceId("mumu_sdk_pay_style_name", "id");

        public static int paySubTitleId = getResourceId("mumu_sdk_pay_sub_title", "id");

        public static int progressBarViewId = getResourceId("mumu_sdk_progress_bar_view", "id");

        public static int protocolCheckBoxId = getResourceId("mumu_sdk_protocol_check_box", "id");

        public static int protocolContentId = getResourceId("mumu_sdk_protocol_content", "id");

        public static int pswSetBtnId = getResourceId("mumu_sdk_psw_set_btn", "id");

        public static int quickLoginFooterId = getResourceId("mumu_sdk_quick_login_footer", "id");

        public static int refreshBtnId = getResourceId("mumu_sdk_refresh_btn", "id");

        public static int refreshContainerId = getResourceId("mumu_sdk_refresh_container", "id");

        public static int retryViewId = getResourceId("mumu_sdk_retry_view", "id");

        public static int rootViewId = getResourceId("mumu_sdk_root_view", "id");

        public static int serviceViewId = getResourceId("mumu_sdk_service_view", "id");

        public static int shareLoginListId = getResourceId("mumu_sdk_share_login_list", "id");

        public static int shouldGoodsNameId = getResourceId("mumu_sdk_should_goods_name", "id");

        public static int shouldPayValueId = getResourceId("mumu_sdk_should_pay_value", "id");

        public static int signIngId = getResourceId("mumu_sdk_sign_ing", "id");

        public static int signJumpToShareLoginPageId = getResourceId("mumu_sdk_sign_jump_to_share_login_page", "id");

        public static int signJumpToSignUpPageId = getResourceId("mumu_sdk_sign_jump_to_sign_up_page", "id");

        public static int signOptionId = getResourceId("mumu_sdk_sign_option", "id");

        public static int signOption2Id = getResourceId("mumu_sdk_sign_option_2", "id");

        public static int subtitleId = getResourceId("mumu_sdk_subtitle", "id");

        public static int subtitle1Id = getResourceId("mumu_sdk_subtitle_1", "id");

        public static int subtitle2Id = getResourceId("mumu_sdk_subtitle_2", "id");

        public static int subtitle3Id = getResourceId("mumu_sdk_subtitle_3", "id");

        public static int subtitleGroupId = getResourceId("mumu_sdk_subtitle_group", "id");

        public static int subtitleHintId = getResourceId("mumu_sdk_subtitle_hint", "id");

        public static int tipIconId = getResourceId("mumu_sdk_tip_icon", "id");

        public static int tipsId = getResourceId("mumu_sdk_tips", "id");

        public static int titleId = getResourceId("mumu_sdk_title", "id");

        public static int titleAfterBackId = getResourceId("mumu_sdk_title_after_back", "id");

        public static int titleAfterBackNewId = getResourceId("mumu_sdk_title_after_back_new", "id");

        public static int titleAfterIconId = getResourceId("mumu_sdk_title_after_icon", "id");

        public static int titleAfterLogoId = getResourceId("mumu_sdk_title_after_logo", "id");

        public static int titleBarSubTitleId = getResourceId("mumu_sdk_title_bar_sub_title", "id");

        public static int titleBarViewId = getResourceId("mumu_sdk_title_bar_view", "id");

        public static int toastTextId = getResourceId("mumu_sdk_toast_text", "id");

        public static int totalPriceId = getResourceId("mumu_sdk_total_price", "id");

        public static int totalSdkCoinDeductId = getResourceId("mumu_sdk_total_sdk_coin_deduct", "id");

        public static int totalSdkCoinDesId = getResourceId("mumu_sdk_total_sdk_coin_des", "id");

        public static int twoEdittextStubId = getResourceId("mumu_sdk_two_edittext_stub", "id");

        public static int ucChangePhoneCaptchaId = getResourceId("mumu_sdk_uc_change_phone_captcha", "id");

        public static int ucChangePhoneCaptchaBtId = getResourceId("mumu_sdk_uc_change_phone_captcha_bt", "id");

        public static int ucChangePhoneCaptchaCleanId = getResourceId("mumu_sdk_uc_change_phone_captcha_clean", "id");

        public static int ucChangePhoneChangeId = getResourceId("mumu_sdk_uc_change_phone_change", "id");

        public static int ucChangePhoneChangeBarViewId = getResourceId("mumu_sdk_uc_change_phone_change_bar_view", "id");

        public static int ucChangePhoneNewCaptchaId = getResourceId("mumu_sdk_uc_change_phone_new_captcha", "id");

        public static int ucChangePhoneNewCaptchaBtId = getResourceId("mumu_sdk_uc_change_phone_new_captcha_bt", "id");

        public static int ucChangePhoneNewCaptchaCleanId = getResourceId("mumu_sdk_uc_change_phone_new_captcha_clean", "id");

        public static int ucChangePhoneNewNumberId = getResourceId("mumu_sdk_uc_change_phone_new_number", "id");

        public static int ucChangePhoneNewNumberCleanId = getResourceId("mumu_sdk_uc_change_phone_new_number_clean", "id");

        public static int ucChangePhoneNextBarViewId = getResourceId("mumu_sdk_uc_change_phone_next_bar_view", "id");

        public static int ucChangePhoneTipsId = getResourceId("mumu_sdk_uc_change_phone_tips", "id");

        public static int ucCodeModifyPwFooterId = getResourceId("mumu_sdk_uc_code_modify_pw_footer", "id");

        public static int ucCoinLoadingId = getResourceId("mumu_sdk_uc_coin_loading", "id");

        public static int ucCoinNoticeId = getResourceId("mumu_sdk_uc_coin_notice", "id");

        public static int ucCouponExchangeBtnId = getResourceId("mumu_sdk_uc_coupon_exchange_btn", "id");

        public static int ucCouponExchangeCodeId = getResourceId("mumu_sdk_uc_coupon_exchange_code", "id");

        public static int ucCouponExchangeViewId = getResourceId("mumu_sdk_uc_coupon_exchange_view", "id");

        public static int ucCouponItemInfoId = getResourceId("mumu_sdk_uc_coupon_item_info", "id");

        public static int ucCouponItemLeftId = getResourceId("mumu_sdk_uc_coupon_item_left", "id");

        public static int ucCouponItemMinChargeId = getResourceId("mumu_sdk_uc_coupon_item_min_charge", "id");

        public static int ucCouponItemMobileOnlyId = getResourceId("mumu_sdk_uc_coupon_item_mobile_only", "id");

        public static int ucCouponItemStatusId = getResourceId("mumu_sdk_uc_coupon_item_status", "id");

        public static int ucCouponItemTitleId = getResourceId("mumu_sdk_uc_coupon_item_title", "id");

        public static int ucCouponItemUsableChannelId = getResourceId("mumu_sdk_uc_coupon_item_usable_channel", "id");

        public static int ucCouponItemUsableGameId = getResourceId("mumu_sdk_uc_coupon_item_usable_game", "id");

        public static int ucCouponItemValidId = getResourceId("mumu_sdk_uc_coupon_item_valid", "id");

        public static int ucCouponItemValueId = getResourceId("mumu_sdk_uc_coupon_item_value", "id");

        public static int ucCouponListId = getResourceId("mumu_sdk_uc_coupon_list", "id");

        public static int ucCouponLoadingId = getResourceId("mumu_sdk_uc_coupon_loading", "id");

        public static int ucCouponNoticeId = getResourceId("mumu_sdk_uc_coupon_notice", "id");

        public static int ucCouponPlaceHolderId = getResourceId("mumu_sdk_uc_coupon_place_holder", "id");

        public static int ucCouponSelectListId = getResourceId("mumu_sdk_uc_coupon_select_list", "id");

        public static int ucCouponSelectLoadingId = getResourceId("mumu_sdk_uc_coupon_select_loading", "id");

        public static int ucCouponSelectPlaceHolderId = getResourceId("mumu_sdk_uc_coupon_select_place_holder", "id");

        public static int ucFeedbackCommitId = getResourceId("mumu_sdk_uc_feedback_commit", "id");

        public static int ucFeedbackContactId = getResourceId("mumu_sdk_uc_feedback_contact", "id");

        public static int ucFeedbackTextId = getResourceId("mumu_sdk_uc_feedback_text", "id");

        public static int ucGridId = getResourceId("mumu_sdk_uc_grid", "id");

        public static int ucGrowthBarId = getResourceId("mumu_sdk_uc_growth_bar", "id");

        public static int ucGrowthTextId = getResourceId("mumu_sdk_uc_growth_text", "id");

        public static int ucItemCountId = getResourceId("mumu_sdk_uc_item_count", "id");

        public static int ucItemIconId = getResourceId("mumu_sdk_uc_item_icon", "id");

        public static int ucItemLabelId = getResourceId("mumu_sdk_uc_item_label", "id");

        public static int ucItemTitleId = getResourceId("mumu_sdk_uc_item_title", "id");

        public static int ucItemUnreadId = getResourceId("mumu_sdk_uc_item_unread", "id");

        public static int ucLevelId = getResourceId("mumu_sdk_uc_level", "id");

        public static int ucMessageDatId = getResourceId("mumu_sdk_uc_message_dat", "id");

        public static int ucMessageEmptyLayoutId = getResourceId("mumu_sdk_uc_message_empty_layout", "id");

        public static int ucMessageLayoutId = getResourceId("mumu_sdk_uc_message_layout", "id");

        public static int ucMessageListId = getResourceId("mumu_sdk_uc_message_list", "id");

        public static int ucMessageProgressId = getResourceId("mumu_sdk_uc_message_progress", "id");

        public static int ucMessageRefreshId = getResourceId("mumu_sdk_uc_message_refresh", "id");

        public static int ucMessageRefreshLayoutId = getResourceId("mumu_sdk_uc_message_refresh_layout", "id");

        public static int ucMessageTitleId = getResourceId("mumu_sdk_uc_message_title", "id");

        public static int ucMessageTypeId = getResourceId("mumu_sdk_uc_message_type", "id");

        public static int ucModifyPwCaptchaId = getResourceId("mumu_sdk_uc_modify_pw_captcha", "id");

        public static int ucModifyPwCaptchaBtId = getResourceId("mumu_sdk_uc_modify_pw_captcha_bt", "id");

        public static int ucModifyPwCaptchaCleanId = getResourceId("mumu_sdk_uc_modify_pw_captcha_clean", "id");

        public static int ucModifyPwNewId = getResourceId("mumu_sdk_uc_modify_pw_new", "id");

        public static int ucModifyPwNewCleanId = getResourceId("mumu_sdk_uc_modify_pw_new_clean", "id");

        public static int ucModifyPwNewShowPwdId = getResourceId("mumu_sdk_uc_modify_pw_new_show_pwd", "id");

        public static int ucModifyPwOldId = getResourceId("mumu_sdk_uc_modify_pw_old", "id");

        public static int ucModifyPwOldCleanId = getResourceId("mumu_sdk_uc_modify_pw_old_clean", "id");

        public static int ucNicknameId = getResourceId("mumu_sdk_uc_nickname", "id");

        public static int ucPasswordSettingId = getResourceId("mumu_sdk_uc_password_setting", "id");

        public static int ucPasswordSettingBarViewId = getResourceId("mumu_sdk_uc_password_setting_bar_view", "id");

        public static int ucPasswordSettingButtonId = getResourceId("mumu_sdk_uc_password_setting_button", "id");

        public static int ucPasswordSettingCleanId = getResourceId("mumu_sdk_uc_password_setting_clean", "id");

        public static int ucPasswordSettingShowPwdId = getResourceId("mumu_sdk_uc_password_setting_show_pwd", "id");

        public static int ucPhoneId = getResourceId("mumu_sdk_uc_phone", "id");

        public static int ucPwModifyPwFooterId = getResourceId("mumu_sdk_uc_pw_modify_pw_footer", "id");

        public static int ucVerifyPhoneTipsId = getResourceId("mumu_sdk_uc_verify_phone_tips", "id");

        public static int ucVipEntryId = getResourceId("mumu_sdk_uc_vip_entry", "id");

        public static int ucWebviewId = getResourceId("mumu_sdk_uc_webview", "id");

        public static int ucWebviewRefreshId = getResourceId("mumu_sdk_uc_webview_refresh", "id");

        public static int ucWebviewRefreshLayoutId = getResourceId("mumu_sdk_uc_webview_refresh_layout", "id");

        public static int unreadMsgId = getResourceId("mumu_sdk_unread_msg", "id");

        public static int upgradeBoardDoneId = getResourceId("mumu_sdk_upgrade_board_done", "id");

        public static int upgradeBoardOperateId = getResourceId("mumu_sdk_upgrade_board_operate", "id");

        public static int upgradeDescriptionId = getResourceId("mumu_sdk_upgrade_description", "id");

        public static int upgradeDoneInstallId = getResourceId("mumu_sdk_upgrade_done_install", "id");

        public static int upgradeDoneRetryId = getResourceId("mumu_sdk_upgrade_done_retry", "id");

        public static int upgradeLayoutDisplayId = getResourceId("mumu_sdk_upgrade_layout_display", "id");

        public static int upgradeLayoutOperateId = getResourceId("mumu_sdk_upgrade_layout_operate", "id");

        public static int upgradeLoadingId = getResourceId("mumu_sdk_upgrade_loading", "id");

        public static int upgradeOperatePauseId = getResourceId("mumu_sdk_upgrade_operate_pause", "id");

        public static int upgradeOperateResumeId = getResourceId("mumu_sdk_upgrade_operate_resume", "id");

        public static int upgradeOperateRetryId = getResourceId("mumu_sdk_upgrade_operate_retry", "id");

        public static int upgradeProgressBarId = getResourceId("mumu_sdk_upgrade_progress_bar", "id");

        public static int upgradeProgressTipsId = getResourceId("mumu_sdk_upgrade_progress_tips", "id");

        public static int upgradeQuitId = getResourceId("mumu_sdk_upgrade_quit", "id");

        public static int upgradeStartId = getResourceId("mumu_sdk_upgrade_start", "id");

        public static int upgradeTipsId = getResourceId("mumu_sdk_upgrade_tips", "id");

        public static int upgradeTitleId = getResourceId("mumu_sdk_upgrade_title", "id");

        public static int upgradeViewId = getResourceId("mumu_sdk_upgrade_view", "id");

        public static int userIdId = getResourceId("mumu_sdk_user_id", "id");

        public static int walletRateId = getResourceId("mumu_sdk_wallet_rate", "id");

        public static int walletTabId = getResourceId("mumu_sdk_wallet_tab", "id");

        public static int walletTabCoinId = getResourceId("mumu_sdk_wallet_tab_coin", "id");

        public static int walletTabCoinRedDotId = getResourceId("mumu_sdk_wallet_tab_coin_red_dot", "id");

        public static int walletTabCouponId = getResourceId("mumu_sdk_wallet_tab_coupon", "id");

        public static int walletTabCouponRedDotId = getResourceId("mumu_sdk_wallet_tab_coupon_red_dot", "id");

        public static int warnViewId = getResourceId("mumu_sdk_warn_view", "id");

        public static int warningBtnId = getResourceId("mumu_sdk_warning_btn", "id");

        public static int warningContentId = getResourceId("mumu_sdk_warning_content", "id");

        public static int webverifyWebviewId = getResourceId("mumu_sdk_webverify_webview", "id");

        public static int wechatLoadingLayoutId = getResourceId("mumu_sdk_wechat_loading_layout", "id");

        public static int wechatLoginTipId = getResourceId("mumu_sdk_wechat_login_tip", "id");

        public static int wechatQrcodeViewId = getResourceId("mumu_sdk_wechat_qrcode_view", "id");

        public static int wechatRefreshViewId = getResourceId("mumu_sdk_wechat_refresh_view", "id");

        public static int wechatResultViewId = getResourceId("mumu_sdk_wechat_result_view", "id");
    }

    /**
     * Layout ids for inflation. A missing layout leaves 0, which fails when inflated rather than
     * here.
     */
    public static final class LayoutRes {
        public static int activityFullWebLayout = getResourceId("mumu_sdk_activity_full_web", "layout");

        public static int activityLaunchLayout = getResourceId("mumu_sdk_activity_launch", "layout");

        public static int activityPayDummyLayout = getResourceId("mumu_sdk_activity_pay_dummy", "layout");

        public static int activityWebLayout = getResourceId("mumu_sdk_activity_web", "layout");

        public static int alertLayout = getResourceId("mumu_sdk_alert", "layout");

        public static int ballLayout = getResourceId("mumu_sdk_ball_layout", "layout");

        public static int ballTipsLayoutLeft = getResourceId("mumu_sdk_ball_tips_layout_left", "layout");

        public static int ballTipsLayoutRight = getResourceId("mumu_sdk_ball_tips_layout_right", "layout");

        public static int billItemViewLayout = getResourceId("mumu_sdk_bill_item_view", "layout");

        public static int childDefendWarningLayout = getResourceId("mumu_sdk_child_defend_warning_layout", "layout");

        public static int childDefendWarningToastLayout = getResourceId("mumu_sdk_child_defend_warning_toast", "layout");

        public static int coinChoiceItemLayout = getResourceId("mumu_sdk_coin_choice_item", "layout");

        public static int confirmQuitLayout = getResourceId("mumu_sdk_confirm_quit", "layout");

        public static int couponItemExchangeLayout = getResourceId("mumu_sdk_coupon_item_exchange", "layout");

        public static int couponItemNoneLayout = getResourceId("mumu_sdk_coupon_item_none", "layout");

        public static int couponItemNormalLayout = getResourceId("mumu_sdk_coupon_item_normal", "layout");

        public static int couponSelectLayout = getResourceId("mumu_sdk_coupon_select", "layout");

        public static int customServiceFooterLayout = getResourceId("mumu_sdk_custom_service_footer", "layout");

        public static int customServiceProgressBarLayout = getResourceId("mumu_sdk_custom_service_progress_bar", "layout");

        public static int dialogWebviewLayout = getResourceId("mumu_sdk_dialog_webview", "layout");

        public static int feedbackLayout = getResourceId("mumu_sdk_feedback", "layout");

        public static int floatingGuideLayout = getResourceId("mumu_sdk_floating_guide", "layout");

        public static int floatingHideLayout = getResourceId("mumu_sdk_floating_hide", "layout");

        public static int fragmentBillLayout = getResourceId("mumu_sdk_fragment_bill", "layout");

        public static int fragmentCommitPayPwdLayout = getResourceId("mumu_sdk_fragment_commit_pay_pwd", "layout");

        public static int fragmentCustomPayPlatformCoinLayout = getResourceId("mumu_sdk_fragment_custom_pay_platform_coin", "layout");

        public static int fragmentGoodsInfoNewSdkCoinLayout = getResourceId("mumu_sdk_fragment_goods_info_new_sdk_coin", "layout");

        public static int fragmentGoodsInfoPayMethodViewLayout = getResourceId("mumu_sdk_fragment_goods_info_pay_method_view", "layout");

        public static int fragmentH5Layout = getResourceId("mumu_sdk_fragment_h5", "layout");

        public static int fragmentPayResultLayout = getResourceId("mumu_sdk_fragment_pay_result", "layout");

        public static int fragmentRechargeSdkCoinSuccessPageLayout = getResourceId("mumu_sdk_fragment_recharge_sdk_coin_success_page", "layout");

        public static int fragmentRechargeSuccessPageLayout = getResourceId("mumu_sdk_fragment_recharge_success_page", "layout");

        public static int fragmentScanPayLayout = getResourceId("mumu_sdk_fragment_scan_pay", "layout");

        public static int fragmentSetPayPwdLayout = getResourceId("mumu_sdk_fragment_set_pay_pwd", "layout");

        public static int fragmentSetPswGuidePageLayout = getResourceId("mumu_sdk_fragment_set_psw_guide_page", "layout");

        public static int fragmentVerifyPayPswFailPageLayout = getResourceId("mumu_sdk_fragment_verify_pay_psw_fail_page", "layout");

        public static int fragmentWechatLoginLayout = getResourceId("mumu_sdk_fragment_wechat_login", "layout");

        public static int giftItemLayout = getResourceId("mumu_sdk_gift_item", "layout");

        public static int giftLayout = getResourceId("mumu_sdk_gift_layout", "layout");

        public static int inputLayout = getResourceId("mumu_sdk_input", "layout");

        public static int inputButtonLayout = getResourceId("mumu_sdk_input_button", "layout");

        public static int inputEdittextLayout = getResourceId("mumu_sdk_input_edittext", "layout");

        public static int listFootViewLayout = getResourceId("mumu_sdk_list_foot_view", "layout");

        public static int loginLayout = getResourceId("mumu_sdk_login", "layout");

        public static int loginDropdownItemLayout = getResourceId("mumu_sdk_login_dropdown_item", "layout");

        public static int loginDropdownLayout = getResourceId("mumu_sdk_login_dropdown_layout", "layout");

        public static int loginPasswordSettingLayout = getResourceId("mumu_sdk_login_password_setting", "layout");

        public static int newCouponItemNormalLayout = getResourceId("mumu_sdk_new_coupon_item_normal", "layout");

        public static int newTitleBarViewLayout = getResourceId("mumu_sdk_new_title_bar_view", "layout");

        public static int payQrcodeLoadingLayout = getResourceId("mumu_sdk_pay_qrcode_loading", "layout");

        public static int privacyCancelDialogLayout = getResourceId("mumu_sdk_privacy_cancel_dialog", "layout");

        public static int privacyDialogPageLayout = getResourceId("mumu_sdk_privacy_dialog_page", "layout");

        public static int progressDialogLayout = getResourceId("mumu_sdk_progress_dialog", "layout");

        public static int protocolCheckBoxLayout = getResourceId("mumu_sdk_protocol_check_box", "layout");

        public static int quickLoginLayout = getResourceId("mumu_sdk_quick_login", "layout");

        public static int quitLayout = getResourceId("mumu_sdk_quit", "layout");

        public static int setPswdWithMobileAndSmsLayout = getResourceId("mumu_sdk_set_pswd_with_mobile_and_sms", "layout");

        public static int shareLoginLayout = getResourceId("mumu_sdk_share_login", "layout");

        public static int shareLoginItemLayout = getResourceId("mumu_sdk_share_login_item", "layout");

        public static int signInUpLayout = getResourceId("mumu_sdk_sign_in_up", "layout");

        public static int signUpQuicklyLayout = getResourceId("mumu_sdk_sign_up_quickly", "layout");

        public static int splashViewLayout = getResourceId("mumu_sdk_splash_view", "layout");

        public static int titleBarViewLayout = getResourceId("mumu_sdk_title_bar_view", "layout");

        public static int toastLayout = getResourceId("mumu_sdk_toast", "layout");

        public static int twoEdittextLayout = getResourceId("mumu_sdk_two_edittext", "layout");

        public static int ucAccountManageLayout = getResourceId("mumu_sdk_uc_account_manage", "layout");

        public static int ucAccountMobileLayout = getResourceId("mumu_sdk_uc_account_mobile", "layout");

        public static int ucChangePhone1Layout = getResourceId("mumu_sdk_uc_change_phone_1", "layout");

        public static int ucChangePhone2Layout = getResourceId("mumu_sdk_uc_change_phone_2", "layout");

        public static int ucCodeModifyPasswordLayout = getResourceId("mumu_sdk_uc_code_modify_password", "layout");

        public static int ucMenuLayout = getResourceId("mumu_sdk_uc_menu", "layout");

        public static int ucMenuItemLayout = getResourceId("mumu_sdk_uc_menu_item", "layout");

        public static int ucMessageLayout = getResourceId("mumu_sdk_uc_message", "layout");

        public static int ucMessageItemLayout = getResourceId("mumu_sdk_uc_message_item", "layout");

        public static int ucPasswordSettingLayout = getResourceId("mumu_sdk_uc_password_setting", "layout");

        public static int ucPwModifyPasswordLayout = getResourceId("mumu_sdk_uc_pw_modify_password", "layout");

        public static int ucSwitchAccountLayout = getResourceId("mumu_sdk_uc_switch_account", "layout");

        public static int ucWebLinkLayout = getResourceId("mumu_sdk_uc_web_link", "layout");

        public static int upgradeLayoutLayout = getResourceId("mumu_sdk_upgrade_layout", "layout");

        public static int upgradeViewLayout = getResourceId("mumu_sdk_upgrade_view", "layout");

        public static int userCenterLayout = getResourceId("mumu_sdk_user_center", "layout");

        public static int userCenterItemLayout = getResourceId("mumu_sdk_user_center_item", "layout");

        public static int userIdLayout = getResourceId("mumu_sdk_user_id", "layout");

        public static int walletDisplayLayout = getResourceId("mumu_sdk_wallet_display", "layout");
    }

    /**
     * String ids. Apart from appName, all names carry the mumu_sdk_ prefix.
     */
    public static final class StringRes {
        /**
         * This has no mumu_sdk_ prefix, so it resolves the app_name string of the package given to
         * init.
         */
        public static int appName = getResourceId("app_name", "string");

        public static int alertConfirm = getResourceId("mumu_sdk_alert_confirm", "string");

        public static int alertVerify = getResourceId("mumu_sdk_alert_verify", "string");

        public static int backToSignInPage = getResourceId("mumu_sdk_back_to_sign_in_page", "string");

        public static int ballViewTipsContentTextLock = getResourceId("mumu_sdk_ball_view_tips_content_text_lock", "string");

        public static int ballViewTipsContentTextUnlock = getResourceId("mumu_sdk_ball_view_tips_content_text_unlock", "string");

        public static int ballViewTipsToastLock = getResourceId("mumu_sdk_ball_view_tips_toast_lock", "string");

        public static int ballViewTipsToastUnlock = getResourceId("mumu_sdk_ball_view_tips_toast_unlock", "string");

        public static int billPageGoodsPriceFormat = getResourceId("mumu_sdk_bill_page_goods_price_format", "string");

        public static int billPageRechargePriceFormat = getResourceId("mumu_sdk_bill_page_recharge_price_format", "string");

        public static int billPageRechargePriceFormatOther = getResourceId("mumu_sdk_bill_page_recharge_price_format_other", "string");

        public static int bindWechatTip = getResourceId("mumu_sdk_bind_wechat_tip", "string");

        public static int coinChargeContentDiscounts = getResourceId("mumu_sdk_coin_charge_content_discounts", "string");

        public static int coinEnough = getResourceId("mumu_sdk_coin_enough", "string");

        public static int coinNoCoin = getResourceId("mumu_sdk_coin_no_coin", "string");

        public static int coinNoEnough = getResourceId("mumu_sdk_coin_no_enough", "string");

        public static int coinUnit = getResourceId("mumu_sdk_coin_unit", "string");

        /**
         * The looked-up name is spelled differently from the field name. It must stay as it is to
         * match the declared string.
         */
        public static int commitPayPwsFailTips = getResourceId("mumu_sdk_commit_pay_pws_fial_tips", "string");

        public static int copyUserId = getResourceId("mumu_sdk_copy_user_id", "string");

        public static int copyUserIdSuccess = getResourceId("mumu_sdk_copy_user_id_success", "string");

        public static int coupon = getResourceId("mumu_sdk_coupon", "string");

        public static int couponDeductValueDes = getResourceId("mumu_sdk_coupon_deduct_value_des", "string");

        public static int couponParValue = getResourceId("mumu_sdk_coupon_par_value", "string");

        public static int couponSuccessExchange = getResourceId("mumu_sdk_coupon_success_exchange", "string");

        public static int couponValidTime = getResourceId("mumu_sdk_coupon_valid_time", "string");

        public static int exitCancel = getResourceId("mumu_sdk_exit_cancel", "string");

        public static int exitConfirm = getResourceId("mumu_sdk_exit_confirm", "string");

        public static int exitGame = getResourceId("mumu_sdk_exit_game", "string");

        public static int exitLogin = getResourceId("mumu_sdk_exit_login", "string");

        public static int floatingHideTitle = getResourceId("mumu_sdk_floating_hide_title", "string");

        public static int forgetPassword = getResourceId("mumu_sdk_forget_password", "string");

        public static int giftCode = getResourceId("mumu_sdk_gift_code", "string");

        public static int giftCopied = getResourceId("mumu_sdk_gift_copied", "string");

        public static int giftTitle = getResourceId("mumu_sdk_gift_title", "string");

        public static int giftValidTime = getResourceId("mumu_sdk_gift_valid_time", "string");

        public static int handleFinish = getResourceId("mumu_sdk_handle_finish", "string");

        public static int handleSuccess = getResourceId("mumu_sdk_handle_success", "string");

        public static int identifyYourself = getResourceId("mumu_sdk_identify_yourself", "string");

        public static int inputMobileOrId = getResourceId("mumu_sdk_input_mobile_or_id", "string");

        public static int inputPswd = getResourceId("mumu_sdk_input_pswd", "string");

        public static int inputPswdToIdentify = getResourceId("mumu_sdk_input_pswd_to_identify", "string");

        public static int loading = getResourceId("mumu_sdk_loading", "string");

        public static int loginAccountHint = getResourceId("mumu_sdk_login_account_hint", "string");

        public static int loginBindPhoneAndPswTips = getResourceId("mumu_sdk_login_bind_phone_and_psw_tips", "string");

        public static int loginBindPswTipsAfterBindPhone = getResourceId("mumu_sdk_login_bind_psw_tips_after_bind_phone", "string");

        public static int loginBindSuccess = getResourceId("mumu_sdk_login_bind_success", "string");

        public static int loginBindWithhold = getResourceId("mumu_sdk_login_bind_withhold", "string");

        public static int loginBindWithholdPswTips = getResourceId("mumu_sdk_login_bind_withhold_psw_tips", "string");

        public static int loginBindWithholdTips = getResourceId("mumu_sdk_login_bind_withhold_tips", "string");

        public static int loginButton = getResourceId("mumu_sdk_login_button", "string");

        public static int loginButtonCaptcha = getResourceId("mumu_sdk_login_button_captcha", "string");

        public static int loginButtonCaptchaAgain = getResourceId("mumu_sdk_login_button_captcha_again", "string");

        public static int loginCancel = getResourceId("mumu_sdk_login_cancel", "string");

        public static int loginCaptchaHint = getResourceId("mumu_sdk_login_captcha_hint", "string");

        public static int loginDialogNew = getResourceId("mumu_sdk_login_dialog_new", "string");

        public static int loginDialogPassword = getResourceId("mumu_sdk_login_dialog_password", "string");

        public static int loginDialogQuick = getResourceId("mumu_sdk_login_dialog_quick", "string");

        public static int loginErrorAccountNull = getResourceId("mumu_sdk_login_error_account_null", "string");

        public static int loginErrorCaptchaNull = getResourceId("mumu_sdk_login_error_captcha_null", "string");

        /**
         * The looked-up name differs in spelling from the field name. Only the string must match
         * the declared resource.
         */
        public static int loginErrorConnectServerFailed = getResourceId("mumu_sdk_login_error_connect_server_fialed", "string");

        public static int loginErrorPasswordAgainNull = getResourceId("mumu_sdk_login_error_password_again_null", "string");

        public static int loginErrorPasswordNull = getResourceId("mumu_sdk_login_error_password_null", "string");

        public static int loginInputOldPayPw = getResourceId("mumu_sdk_login_input_old_pay_pw", "string");

        public static int loginInputPayPw = getResourceId("mumu_sdk_login_input_pay_pw", "string");

        public static int loginInputPayPwAgain = getResourceId("mumu_sdk_login_input_pay_pw_again", "string");

        public static int loginInputPw = getResourceId("mumu_sdk_login_input_pw", "string");

        public static int loginInputPwAgain = getResourceId("mumu_sdk_login_input_pw_again", "string");

        public static int loginLoading = getResourceId("mumu_sdk_login_loading", "string");

        public static int loginNewTitle = getResourceId("mumu_sdk_login_new_title", "string");

        public static int loginPasswordHint = getResourceId("mumu_sdk_login_password_hint", "string");

        public static int loginPasswordSettingButton = getResourceId("mumu_sdk_login_password_setting_button", "string");

        public static int loginProtocolContent1 = getResourceId("mumu_sdk_login_protocol_content1", "string");

        public static int loginProtocolContent2 = getResourceId("mumu_sdk_login_protocol_content2", "string");

        public static int loginProtocolToast = getResourceId("mumu_sdk_login_protocol_toast", "string");

        public static int loginPwdSet = getResourceId("mumu_sdk_login_pwd_set", "string");

        public static int loginSetPasswordClose = getResourceId("mumu_sdk_login_set_password_close", "string");

        public static int loginTitle = getResourceId("mumu_sdk_login_title", "string");

        public static int loginWechatTip = getResourceId("mumu_sdk_login_wechat_tip", "string");

        public static int newCoinBalanceValue = getResourceId("mumu_sdk_new_coin_balance_value", "string");

        public static int newCoinDeductValue = getResourceId("mumu_sdk_new_coin_deduct_value", "string");

        public static int newCouponDeductValue = getResourceId("mumu_sdk_new_coupon_deduct_value", "string");

        public static int newCouponDeductValueInt = getResourceId("mumu_sdk_new_coupon_deduct_value_int", "string");

        public static int newCouponDiscountValue = getResourceId("mumu_sdk_new_coupon_discount_value", "string");

        public static int newCouponParValue = getResourceId("mumu_sdk_new_coupon_par_value", "string");

        public static int oneKeyLogin = getResourceId("mumu_sdk_one_key_login", "string");

        public static int payAlipay = getResourceId("mumu_sdk_pay_alipay", "string");

        public static int payAlipayQrcode = getResourceId("mumu_sdk_pay_alipay_qrcode", "string");

        public static int payCoupon = getResourceId("mumu_sdk_pay_coupon", "string");

        public static int payFailure = getResourceId("mumu_sdk_pay_failure", "string");

        public static int payItemName = getResourceId("mumu_sdk_pay_item_name", "string");

        public static int payPageBtnContent = getResourceId("mumu_sdk_pay_page_btn_content", "string");

        public static int payPrice = getResourceId("mumu_sdk_pay_price", "string");

        public static int payPriceFinal = getResourceId("mumu_sdk_pay_price_final", "string");

        public static int payPriceFormat = getResourceId("mumu_sdk_pay_price_format", "string");

        public static int payPriceFormatNew = getResourceId("mumu_sdk_pay_price_format_new", "string");

        public static int payPriceOrigin = getResourceId("mumu_sdk_pay_price_origin", "string");

        public static int payPwdSet = getResourceId("mumu_sdk_pay_pwd_set", "string");

        public static int payQrcodeLoading = getResourceId("mumu_sdk_pay_qrcode_loading", "string");

        public static int payResultTitle = getResourceId("mumu_sdk_pay_result_title", "string");

        public static int payScanOpenApp = getResourceId("mumu_sdk_pay_scan_open_app", "string");

        public static int payStopConfirm = getResourceId("mumu_sdk_pay_stop_confirm", "string");

        public static int payStopConfirmCancel = getResourceId("mumu_sdk_pay_stop_confirm_cancel", "string");

        public static int payStopConfirmOk = getResourceId("mumu_sdk_pay_stop_confirm_ok", "string");

        public static int paySuccess = getResourceId("mumu_sdk_pay_success", "string");

        public static int payUnknown = getResourceId("mumu_sdk_pay_unknown", "string");

        public static int payWeixin = getResourceId("mumu_sdk_pay_weixin", "string");

        public static int payWeixinQrcode = getResourceId("mumu_sdk_pay_weixin_qrcode", "string");

        public static int refresh = getResourceId("mumu_sdk_refresh", "string");

        public static int resendCountdown = getResourceId("mumu_sdk_resend_countdown", "string");

        public static int sdkBillPageNoBillNormalCoin = getResourceId("mumu_sdk_sdk_bill_page_no_bill_normal_coin", "string");

        public static int sdkBillPageNoBillSdkCoin = getResourceId("mumu_sdk_sdk_bill_page_no_bill_sdk_coin", "string");

        public static int sdkCoinCommitSdkPayPswTips = getResourceId("mumu_sdk_sdk_coin_commit_sdk_pay_psw_tips", "string");

        public static int sdkCoinCustomRechargeZeroTips = getResourceId("mumu_sdk_sdk_coin_custom_recharge_zero_tips", "string");

        public static int sdkCoinPaying = getResourceId("mumu_sdk_sdk_coin_paying", "string");

        public static int sdkPayPwsVerifyFailContent = getResourceId("mumu_sdk_sdk_pay_pws_verify_fail_content", "string");

        public static int setEmptyPayPasswordSuccess = getResourceId("mumu_sdk_set_empty_pay_password_success", "string");

        public static int shareLoginBtnTitle = getResourceId("mumu_sdk_share_login_btn_title", "string");

        public static int shareLoginEmpty = getResourceId("mumu_sdk_share_login_empty", "string");

        public static int shareLoginFailTips = getResourceId("mumu_sdk_share_login_fail_tips", "string");

        public static int shareLoginIng = getResourceId("mumu_sdk_share_login_ing", "string");

        public static int signInOrSignUp = getResourceId("mumu_sdk_sign_in_or_sign_up", "string");

        public static int signInWithPassword = getResourceId("mumu_sdk_sign_in_with_password", "string");

        public static int signInWithPhone = getResourceId("mumu_sdk_sign_in_with_phone", "string");

        public static int signInWithWechat = getResourceId("mumu_sdk_sign_in_with_wechat", "string");

        public static int signUpQuickly = getResourceId("mumu_sdk_sign_up_quickly", "string");

        public static int signUpSuccess = getResourceId("mumu_sdk_sign_up_success", "string");

        public static int signUpToGenerateId = getResourceId("mumu_sdk_sign_up_to_generate_id", "string");

        public static int unbindWechatAlert = getResourceId("mumu_sdk_unbind_wechat_alert", "string");

        public static int unbindWechatWithoutPswWarn = getResourceId("mumu_sdk_unbind_wechat_without_psw_warn", "string");

        public static int unknownError = getResourceId("mumu_sdk_unknown_error", "string");

        public static int upgradeClearTips = getResourceId("mumu_sdk_upgrade_clear_tips", "string");

        public static int upgradeConnectionTimeout = getResourceId("mumu_sdk_upgrade_connection_timeout", "string");

        public static int upgradeDownloadError = getResourceId("mumu_sdk_upgrade_download_error", "string");

        public static int upgradeDownloadSuccess = getResourceId("mumu_sdk_upgrade_download_success", "string");

        public static int upgradeErrCheckError = getResourceId("mumu_sdk_upgrade_err_check_error", "string");

        public static int upgradeErrNetError = getResourceId("mumu_sdk_upgrade_err_net_error", "string");

        public static int upgradeErrNoSpace = getResourceId("mumu_sdk_upgrade_err_no_space", "string");

        public static int upgradeErrUnknowError = getResourceId("mumu_sdk_upgrade_err_unknow_error", "string");

        public static int upgradeErrUserCancel = getResourceId("mumu_sdk_upgrade_err_user_cancel", "string");

        public static int upgradeErrUserPause = getResourceId("mumu_sdk_upgrade_err_user_pause", "string");

        public static int upgradeProgress = getResourceId("mumu_sdk_upgrade_progress", "string");

        public static int upgradeProgressDefault = getResourceId("mumu_sdk_upgrade_progress_default", "string");

        public static int upgradeQuit = getResourceId("mumu_sdk_upgrade_quit", "string");

        public static int upgradeStart = getResourceId("mumu_sdk_upgrade_start", "string");

        public static int upgradeTipsDownloadErr = getResourceId("mumu_sdk_upgrade_tips_download_err", "string");

        public static int upgradeTipsDownloadSuccess = getResourceId("mumu_sdk_upgrade_tips_download_success", "string");

        public static int upgradeTipsSize = getResourceId("mumu_sdk_upgrade_tips_size", "string");

        public static int userCenterAccountMobile = getResourceId("mumu_sdk_user_center_account_mobile", "string");

        public static int userCenterAccountWechat = getResourceId("mumu_sdk_user_center_account_wechat", "string");

        public static int userCenterAfterIdentifyBindPhoneHint = getResourceId("mumu_sdk_user_center_after_identify_bind_phone_hint", "string");

        public static int userCenterAfterIdentifyChangePhoneHint = getResourceId("mumu_sdk_user_center_after_identify_change_phone_hint", "string");

        public static int userCenterBind = getResourceId("mumu_sdk_user_center_bind", "string");

        public static int userCenterBindAccountAndSetPassword = getResourceId("mumu_sdk_user_center_bind_account_and_set_password", "string");

        public static int userCenterBindAccountTip = getResourceId("mumu_sdk_user_center_bind_account_tip", "string");

        public static int userCenterBindMobileForAccountSafety = getResourceId("mumu_sdk_user_center_bind_mobile_for_account_safety", "string");

        public static int userCenterChangeBind = getResourceId("mumu_sdk_user_center_change_bind", "string");

        public static int userCenterChangeBindPhone = getResourceId("mumu_sdk_user_center_change_bind_phone", "string");

        public static int userCenterChangePhone = getResourceId("mumu_sdk_user_center_change_phone", "string");

        public static int userCenterChangePhoneChange = getResourceId("mumu_sdk_user_center_change_phone_change", "string");

        public static int userCenterChangePhoneChangeSuccess = getResourceId("mumu_sdk_user_center_change_phone_change_success", "string");

        public static int userCenterChangePhoneNewHint = getResourceId("mumu_sdk_user_center_change_phone_new_hint", "string");

        public static int userCenterChangePw = getResourceId("mumu_sdk_user_center_change_pw", "string");

        public static int userCenterCouponPleaseSelect = getResourceId("mumu_sdk_user_center_coupon_please_select", "string");

        public static int userCenterFeedbackCommit = getResourceId("mumu_sdk_user_center_feedback_commit", "string");

        public static int userCenterFeedbackCommitting = getResourceId("mumu_sdk_user_center_feedback_committing", "string");

        public static int userCenterFeedbackDes = getResourceId("mumu_sdk_user_center_feedback_des", "string");

        public static int userCenterFeedbackDesHint = getResourceId("mumu_sdk_user_center_feedback_des_hint", "string");

        public static int userCenterFeedbackSuccess = getResourceId("mumu_sdk_user_center_feedback_success", "string");

        public static int userCenterFeedbackTitle = getResourceId("mumu_sdk_user_center_feedback_title", "string");

        public static int userCenterForgetPassword = getResourceId("mumu_sdk_user_center_forget_password", "string");

        public static int userCenterForgetPasswordHint = getResourceId("mumu_sdk_user_center_forget_password_hint", "string");

        public static int userCenterGoToChangePhone = getResourceId("mumu_sdk_user_center_go_to_change_phone", "string");

        public static int userCenterGrowth = getResourceId("mumu_sdk_user_center_growth", "string");

        public static int userCenterId = getResourceId("mumu_sdk_user_center_id", "string");

        public static int userCenterIdGoodsInfoId = getResourceId("mumu_sdk_user_center_id_goods_info_id", "string");

        public static int userCenterIdGoodsInfoPage = getResourceId("mumu_sdk_user_center_id_goods_info_page", "string");

        public static int userCenterIdentifyBindPhoneHint = getResourceId("mumu_sdk_user_center_identify_bind_phone_hint", "string");

        public static int userCenterIdentifyBindWechatHint = getResourceId("mumu_sdk_user_center_identify_bind_wechat_hint", "string");

        public static int userCenterIdentifyUpdatePswHint = getResourceId("mumu_sdk_user_center_identify_update_psw_hint", "string");

        public static int userCenterInconsistentPasswordInput = getResourceId("mumu_sdk_user_center_inconsistent_password_input", "string");

        public static int userCenterInputBindPhone = getResourceId("mumu_sdk_user_center_input_bind_phone", "string");

        public static int userCenterInputBindPhoneHint = getResourceId("mumu_sdk_user_center_input_bind_phone_hint", "string");

        public static int userCenterInputPhone = getResourceId("mumu_sdk_user_center_input_phone", "string");

        public static int userCenterMessageSys = getResourceId("mumu_sdk_user_center_message_sys", "string");

        public static int userCenterMessageTitle = getResourceId("mumu_sdk_user_center_message_title", "string");

        public static int userCenterMessageUser = getResourceId("mumu_sdk_user_center_message_user", "string");

        public static int userCenterModifyPassword = getResourceId("mumu_sdk_user_center_modify_password", "string");

        public static int userCenterModifyPayPassword = getResourceId("mumu_sdk_user_center_modify_pay_password", "string");

        public static int userCenterModifyPwTitle = getResourceId("mumu_sdk_user_center_modify_pw_title", "string");

        public static int userCenterNext = getResourceId("mumu_sdk_user_center_next", "string");

        public static int userCenterNotBind = getResourceId("mumu_sdk_user_center_not_bind", "string");

        public static int userCenterNotBindMobileYet = getResourceId("mumu_sdk_user_center_not_bind_mobile_yet", "string");

        public static int userCenterPwModify = getResourceId("mumu_sdk_user_center_pw_modify", "string");

        public static int userCenterPwModifyByCode = getResourceId("mumu_sdk_user_center_pw_modify_by_code", "string");

        public static int userCenterPwModifyByPw = getResourceId("mumu_sdk_user_center_pw_modify_by_pw", "string");

        public static int userCenterPwModifySuccess = getResourceId("mumu_sdk_user_center_pw_modify_success", "string");

        public static int userCenterPwModifyVerifyPhone = getResourceId("mumu_sdk_user_center_pw_modify_verify_phone", "string");

        public static int userCenterPwNewHint = getResourceId("mumu_sdk_user_center_pw_new_hint", "string");

        public static int userCenterPwNewHintAgain = getResourceId("mumu_sdk_user_center_pw_new_hint_again", "string");

        public static int userCenterPwOriginalHint = getResourceId("mumu_sdk_user_center_pw_original_hint", "string");

        public static int userCenterSetPwSuccess = getResourceId("mumu_sdk_user_center_set_pw_success", "string");

        public static int userCenterSetPwTitle = getResourceId("mumu_sdk_user_center_set_pw_title", "string");

        public static int userCenterSetting = getResourceId("mumu_sdk_user_center_setting", "string");

        public static int userCenterSwitch = getResourceId("mumu_sdk_user_center_switch", "string");

        public static int userCenterSwitchAccount = getResourceId("mumu_sdk_user_center_switch_account", "string");

        public static int userCenterSwitchAccountAlready = getResourceId("mumu_sdk_user_center_switch_account_already", "string");

        public static int userCenterTitle = getResourceId("mumu_sdk_user_center_title", "string");

        public static int userCenterWalletTitle = getResourceId("mumu_sdk_user_center_wallet_title", "string");

        public static int userCenterWebviewLoadFailTips = getResourceId("mumu_sdk_user_center_webview_load_fail_tips", "string");

        public static int userCenterWechatTitle = getResourceId("mumu_sdk_user_center_wechat_title", "string");

        public static int userCenterWechatUnbindIng = getResourceId("mumu_sdk_user_center_wechat_unbind_ing", "string");

        public static int userCenterWechatVerify = getResourceId("mumu_sdk_user_center_wechat_verify", "string");

        public static int userIdIs = getResourceId("mumu_sdk_user_id_is", "string");

        public static int verifyWechatTip = getResourceId("mumu_sdk_verify_wechat_tip", "string");

        public static int walletBill = getResourceId("mumu_sdk_wallet_bill", "string");

        public static int webviewVerifyCancel = getResourceId("mumu_sdk_webview_verify_cancel", "string");

        public static int webviewVerifyCancelConfirm = getResourceId("mumu_sdk_webview_verify_cancel_confirm", "string");

        public static int webviewVerifyDataFormatError = getResourceId("mumu_sdk_webview_verify_data_format_error", "string");

        public static int webviewVerifyNeedUpgrade = getResourceId("mumu_sdk_webview_verify_need_upgrade", "string");

        public static int webviewVerifyUpgrade = getResourceId("mumu_sdk_webview_verify_upgrade", "string");

        public static int wechatRefresh = getResourceId("mumu_sdk_wechat_refresh", "string");

        public static int wechatSkipBindMobileWarn = getResourceId("mumu_sdk_wechat_skip_bind_mobile_warn", "string");
    }

    /**
     * Style ids. These names use the style's declared name, not the mumu_sdk_ prefix used
     * elsewhere.
     */
    public static final class StyleRes {
        public static int confirmDialogStyle = getResourceId("MuMuSdkConfirmDialog", "style");

        public static int themeCenterDisplayStyle = getResourceId("MuMuSdkDialogThemeCenterDisplay", "style");

        public static int guideDialogStyle = getResourceId("MuMuSdkGuideDialog", "style");

        public static int progressDialogStyle = getResourceId("MuMuSdkProgressDiaog", "style");

        /**
         * This name includes the parent style before the dot, exactly as declared.
         */
        public static int progressDialogNoBackgroundDimStyle = getResourceId("MuMuSdkProgressDiaog.noBackgroundDim", "style");

        public static int splashDialogStyle = getResourceId("MuMuSdkSplashDialog", "style");

        public static int webDialogStyle = getResourceId("MuMuSdkWebDialog", "style");
    }
}
