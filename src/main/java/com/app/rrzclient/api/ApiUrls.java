/*
 * Builds the addresses the client requests, as static strings. buildApiBase and buildWebBase
 * choose a server root according to BULID_FOR, and each endpoint field appends a fixed path to one
 * of those roots. apiBase roots the service calls, webBase roots the HTML pages, and assetBaseUrl
 * points at the app's bundled asset folder instead. All values are computed once, in declaration
 * order, when the class is initialised.
 */
package com.app.rrzclient.api;

public class ApiUrls {

    /**
     * Build target codes; only their distinctness matters, since each selects one branch in the
     * two builder methods.
     */
    private static final int BULID_FOR_LOCAL = 1;
    private static final int BULID_FOR_DEVELOP = 3;
    private static final int BULID_FOR_PRODUCT = 2;
    /**
     * Changing this constant switches every URL at once; a value that matches none of the three
     * codes falls to the default branch, which behaves like the production one.
     */
    private static final int BULID_FOR = BULID_FOR_PRODUCT;

    /**
     * Must stay above the URL fields: static fields initialise in textual order, and a field that
     * concatenated apiBase before this line would see null and produce a string starting with
     * "null".
     */
    public static final String apiBase = buildApiBase();

    /**
     * Not final, but every page URL below copies its value during class initialisation, so a later
     * assignment to webBase changes none of them.
     */
    public static String webBase = buildWebBase();

    /**
     * Page addresses end in "?" so callers can append query parameters directly.
     */
    public static final String
            publishedDebtDetailUrl = webBase + "published_debt_detail.html?",
            confirmRewardDebtUrl = webBase + "confirm_reward_debt.html?",

            rewardContractsDetailUrl = webBase + "reward_contracts_detail.html?",

            confirmEntrustDebtUrl = webBase + "confirm_entrust_debt.html?";
    /**
     * Paths are appended to the root with no separator of their own, so each root carries its
     * trailing separator ("api:" in all three builds for apiBase). Some fields in this list, such
     * as publicPublishedHomeUrl, are rooted at webBase instead.
     */
    public static String visitorLoginUrl = apiBase + "system_user_visitor_login",
            userLoginUrl = apiBase + "system_user_login",
            autoLoginUrl = apiBase + "system_user_auto_login",
            userRegisterUrl = apiBase + "system_user_register",
            userIntegrationUrl = apiBase + "system_user_integration",
            verifyCodeUrl = apiBase + "system_verify_code",
            userAttestUrl = apiBase + "system_user_attest",
            checkIntegrationUrl = apiBase + "system_check_integration",
            resetPasswordUrl = apiBase + "system_reset_password",

            customDebtRewardPublishUrl = apiBase + "custom_debt_reward_publish",
            rewardDebtListUrl = apiBase + "reward_debt_list",
            rewardDebtRecordListUrl = apiBase + "reward_debt_record_list",
            rewardDebtRecordAcceptUrl = apiBase + "reward_debt_record_accept",
            rewardDebtRecordInfoUrl = apiBase + "reward_debt_record_info",
            feedbackUrl = apiBase + "system_feedback",

    /**
     * web端页面
     */
    publicPublishedHomeUrl = webBase + "public_published_home.html?",

    /**
     * 获取用户环信信息
     */
    huanxinDetailUrl = apiBase + "user_huanxin_detail",
            customDebtEntrustPublishUrl = apiBase + "custom_debt_entrust_publish",
            customDebtTransferPublishUrl = apiBase + "custom_debt_transfer_publish",

    /**
     * 提供线索
     */
    provideRewardClueUrl = apiBase + "provide_reward_clue";

    /**
     * 加载本地页面url
     */
    public static String assetBaseUrl = "file:///android_asset/";
    /**
     * 追付相关
     */
    public static String zhuipayAccountUrl = apiBase+"custom_zhuipay_account",
                         zhuipaySendUrl = apiBase+"custom_zhuipay_send",
                         zhuipayBillUrl = apiBase+"custom_zhuipay_bill",
                         zhuipayBankAddUrl = apiBase+"custom_zhuipay_bank_add",
                         zhuipayBankRemoveUrl = apiBase+"custom_zhuipay_bank_remove",
                         zhuipayBankAccountUrl = apiBase+"custom_zhuipay_bank_account",
                         zhuipayFrozenBillUrl = apiBase+"custom_zhuipay_frozen_bill",
                         zhuipayPasswordResetUrl = apiBase+"custom_zhuipay_password_reset",
                         zhuipayPasswordSetUrl = apiBase+"custom_zhuipay_password_set",
                         zhuipayCashEntryUrl = apiBase+"custom_zhuipay_cash_entry",
                         zhuipayCashUrl = apiBase+"custom_zhuipay_cash",
                         zhuipayRrzBankInfoUrl = apiBase+"custom_zhuipay_rrz_bank_info",
                        zhuipayDefaultBankAccountUrl = apiBase+"custom_zhuipay_default_bank_account";


    /**
     * 首页相关
     */
    public static String recommendDebtUrl = apiBase+"recommend_debt",
                        homeUrl = apiBase+"home",
                        searchDebtUrl = apiBase+"search_debt",
                        nearDebtListUrl = apiBase+"near_debt_list",
                        orderDebtUrl = apiBase+"order_debt",
                        publicOrderDebtListUrl = apiBase+"public_order_debt_list",
                        appointDebtListUrl = apiBase+"appoint_debt_list",
                        userDetailUrl = apiBase+"user_detail",
                        userUpdateUrl = apiBase+"user_update",
                        updatePasswordUrl = apiBase+"system_update_password",
                        favoriteListUrl = apiBase+"system_favorite_list",
                        addFavoriteUrl = apiBase+"system_add_favorite",
                        removeFavoriteUrl = apiBase+"system_remove_favorite",
                        appointDebtStatusUrl = apiBase+"appoint_debt_status",
                        redGetUrl = apiBase+"system_red_get";




    /**
     * 其他公用接口
     */
    public static final String commonPropertyUrl = apiBase + "system_common_property",
            ossTokenUrl = apiBase + "system_oss_token",
            attestUrl = apiBase + "system_user_attest",
            publicPublishDebtListUrl = apiBase + "public_publish_debt_list",
            consultPlatformUrl = apiBase + "system_user_consult_platform",
            searchLawyerUserUrl =  apiBase+"search_lawyer_user",
            recommendLawyerListUrl = apiBase+"recommend_lawyer_list",

            /**
             * 案件相关接口
             */
            cancelDebtUrl = apiBase + "cancel_debt",
            finishDebtUrl = apiBase + "finish_debt",
            debtEvaluationUrl = apiBase + "debt_evaluation",
            reportDebterInfoUrl = apiBase + "report_debter_info",
                /**
                 * 委托相关（发包方）
                 */
            confirmEntrustDebtPaymentUrl = apiBase + "confirm_entrust_debt_payment",
            requireBondUrl = apiBase + "require_bond",
            addDebtBondUrl = apiBase + "add_debt_bond",
            addDebtComissionUrl = apiBase + "add_debt_comission",
            confirmEntrustDebtReceivablesUrl = apiBase + "confirm_entrust_debt_receivables",

                /**
                 * 委托相关（接包方）
                 */
            orderEntrustRecordListUrl = apiBase + "order_entrust_record_list",    //委托债权记录列表
            confirmOrderEntrustDebtUrl = apiBase + "confirm_order_entrust_debt",  //接单人确认委托债权

                /**
                 * 悬赏相关(发包方）
                 */
            rewardRecordListUrl = apiBase + "reward_debt_record_list",   //发包方-线索记录列表
            confirmClueReceivablesUrl = apiBase + "confirm_clue_receivables",   //确认提供线索

                /**
                 * 悬赏相关(接包方）
                 */
            orderTransferDebtUrl = apiBase + "order_transfer_debt",                      //接包方-接包
            provideRewardClueContentUrl = apiBase + "provide_reward_clue_content",       //接包方-提供线索内容
            orderTransferRecordListUrl = apiBase + "order_transfer_record_list",      //流转案件记录列表
            /**
             * 转让相关(接包方）
             */
            editRewardClueUrl = apiBase + "edit_reward_clue",                     //完善悬赏线索
            addDeclarePaymentUrl = apiBase + "add_declare_payment",               //申请处理尾款
            declarePaymentListUrl = apiBase + "declare_payment_list",             //尾款申报列表
            cancelOrderDebtUrl = apiBase + "cancel_order_debt",                   //取消接单
            confirmCluePaymentUrl = apiBase + "confirm_clue_payment",             //接包方确认提供线索（债权转让人）
            confirmClueAmountUrl = apiBase + "confirm_clue_amount",               //接包方确认提供线索（接地债权人）
    inviteRewardDebtRecordUrl = apiBase + "invite_reward_debt_record";                 //邀请提供悬赏线索

    /**
     * Returns the service root for the selected build; every branch overwrites the starting value,
     * so that value only mirrors the production default.
     */
    private static String buildApiBase() {
        String url = "https://mobile.caseapp.example/api:";
        switch (BULID_FOR) {
            case BULID_FOR_PRODUCT:
            default:
                // For the production build, a JVM system property named "apiBase" can replace the
                // root; when the property is unset, the built-in address is used.
                url = System.getProperty("apiBase", "https://mobile.caseapp.example/api:");
                break;
            // The develop and local builds use fixed roots and ignore any system property.
            case BULID_FOR_DEVELOP:
                url = "http://mtest.caseapp.example:8886/api:";
                break;
            case BULID_FOR_LOCAL:
                url = "http://192.168.1.105:8080/mobile/api:";
                break;
        }
        return url;
    }

    /**
     * Has the same branch layout as buildApiBase, but yields the web page root and reads the
     * "webBase" property.
     */
    private static String buildWebBase() {
        String url = "https://www.caseapp.example/app/";
        switch (BULID_FOR) {
            case BULID_FOR_PRODUCT:
            default:
                // When the "webBase" system property is set, it replaces the production page root;
                // otherwise the built-in address is returned.
                url = System.getProperty("webBase", "https://www.caseapp.example/app/");
                break;
            case BULID_FOR_DEVELOP:
                // Like the develop service root, this page root uses plain http on a non-default
                // port, fixed at build time.
                url = "http://wtest.caseapp.example:8886/app/";
                break;
            case BULID_FOR_LOCAL:
                url = "http://192.168.1.105:8080/web/app/";
                break;
        }
        return url;
    }

}
