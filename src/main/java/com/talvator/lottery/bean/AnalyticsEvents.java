/*
 * Holds the fixed string keys that the rest of the program passes around to name tracked events,
 * one public static final String per event, with no methods or instance state. Each field is a
 * compile-time constant, so the Java compiler copies its value into every class that reads it, and
 * editing a value here only reaches those classes once they are recompiled too. Keys are matched
 * as exact strings, case and underscores included. Two constants whose names look alike therefore
 * still report separately whenever their values differ.
 */
package com.talvator.lottery.bean;

/**
 * Declares no constructor, so Java supplies a public no-argument one. Every field is static, so
 * callers read keys through the class name and an instance would carry nothing.
 */
public class AnalyticsEvents {

    /**
     * Most values are the field name in lower case, so a key found in collected data can be traced
     * back by upper-casing it; the fields whose value departs from that pattern are noted where
     * they appear.
     */
    public static final String VIEW_TO_BE_DAREN = "view_to_be_daren";
    public static final String JIN_RU_GE_REN_JIE_MIAN = "jin_ru_ge_ren_jie_mian";
    public static final String LA_QU_CHANG_TIAO_LI_SHI = "la_qu_chang_tiao_li_shi";
    public static final String LA_QU_LI_SHI_YUN_GUI = "la_qu_li_shi_yun_gui";
    public static final String VIEW_DID_LOAD_RECHARGE = "view_did_load_recharge";
    public static final String VIEW_EARN_EGG = "view_earn_egg";
    public static final String VIEW_USER_INFO = "view_user_info";
    public static final String VIEW_MESSAGE = "view_message";
    public static final String PAYED_SUCCESS = "payed_success";
    public static final String CLICK_SETTING = "click_setting";
    public static final String DIAN_JI_HUA_GUI = "dian_ji_hua_gui";
    public static final String DIAN_JI_YUN_GUI = "dian_ji_yun_gui";
    public static final String CLICK_WODECHENGJI = "click_wodechengji";
    public static final String DIAN_JI_JI_TANG = "dian_ji_ji_tang";
    public static final String DIAN_JI_TOU_TIAO = "dian_ji_tou_tiao";
    public static final String CLICK_WODESHOUCANG = "click_wodeshoucang";
    public static final String DIAN_JI_CAIYOUQUAN_QI_HAO = "dian_ji_caiyouquan_qi_hao";
    public static final String CLICK_WODEJIDAN = "click_wodejidan";
    /**
     * CLICK_HUAGUI and HUAGUI_CLICK hold the same words in opposite order, and DIAN_JI_HUA_GUI
     * above splits them differently again. Each is its own key, so picking the wrong one files an
     * event under another name instead of failing.
     */
    public static final String CLICK_HUAGUI = "click_huagui";
    public static final String HUAGUI_CLICK = "huagui_click";
    public static final String CLICK_CHAKANMINGXI = "click_chakanmingxi";
    public static final String CLICK_WANGQI = "click_wangqi";
    public static final String DIAN_JI_YU_CE = "dian_ji_yu_ce";
    public static final String CLICK_YUEBANG = "click_yuebang";
    public static final String DIAN_JI_CAI_YOU_SOU_SUO = "dian_ji_cai_you_sou_suo";
    /**
     * The text caiyouquan also appears inside DIAN_JI_CAIYOUQUAN_QI_HAO,
     * JIN_RU_CAIYOUQUAN_PING_LUN and CAIYOUQUAN_SEARCH at different positions. A substring search
     * for it finds those and this key, but not DIAN_JI_CAI_YOU_SOU_SUO, whose value splits the
     * syllables with underscores.
     */
    public static final String CLICK_CAIYOUQUAN = "click_caiyouquan";
    public static final String DIAN_JI_MENG_MI_JIE_TU = "dian_ji_meng_mi_jie_tu";
    public static final String CLICK_WODEDENGJI = "click_wodedengji";
    /**
     * Differs from VIEW_USER_INFO above only by the action_ prefix. An exact match on
     * view_user_info finds only the earlier key, while a substring search finds both.
     */
    public static final String ACTION_VIEW_USER_INFO = "action_view_user_info";
    public static final String VIEW_MY_LEVEL = "view_my_level";
    public static final String VIEW_DASHANGJINE = "view_dashangjine";
    public static final String DIAN_JI_XIAO_MI_SHU = "dian_ji_xiao_mi_shu";
    public static final String ACTION_CIRCLE_SEARCH = "action_circle_search";
    public static final String VIEW_CIRCLE_SEARCH = "view_circle_search";
    /**
     * Values starting with circle_, here and in CIRCLE_DELETE_MSG_CLICK,
     * CIRCLE_DELETE_AND_BLACK_MSG_CLICK and CIRCLE_YUCE_CLICK, all end in _click.
     * ACTION_CIRCLE_SEARCH and VIEW_CIRCLE_SEARCH put circle in the middle instead, so a prefix
     * match on circle_ leaves them out.
     */
    public static final String CIRCLE_TOUTIAO_CLICK = "circle_toutiao_click";
    public static final String CIRCLE_CAIYOU_CLICK = "circle_caiyou_click";
    public static final String CIRCLE_LAOMUJI_CLICK = "circle_laomuji_click";
    public static final String CIRCLE_REFRESH_CLICK = "circle_refresh_click";
    public static final String VIEW_CIRCLE_ACTION = "view_circle_action";
    public static final String VIEW_ACTIVITY = "view_activity";
    public static final String CIRCLE_DELETE_MSG_CLICK = "circle_delete_msg_click";
    public static final String CIRCLE_DELETE_AND_BLACK_MSG_CLICK = "circle_delete_and_black_msg_click";
    /**
     * BLACKLIST_CLICK further down is a separate key from ADD_BLACKLIST and
     * APPLY_REMOVE_BLACKLIST; none of the three values is a prefix of another.
     */
    public static final String ADD_BLACKLIST = "add_blacklist";
    public static final String APPLY_REMOVE_BLACKLIST = "apply_remove_blacklist";
    public static final String VIEW_ACTIVITY_ITEM = "view_activity_item";
    /**
     * JIN_RU_ZHU_CE_DI_YI_BU through ZHU_CE_SHI_BAI share no value with REGISTER_STEP_1 through
     * REGISTER_STEP_FINISH at the end of the class, so an event sent with one set never matches a
     * filter on the other.
     */
    public static final String JIN_RU_ZHU_CE_DI_YI_BU = "jin_ru_zhu_ce_di_yi_bu";
    public static final String JIN_RU_ZHU_CE_DI_ER_BU = "jin_ru_zhu_ce_di_er_bu";
    public static final String JIN_RU_ZHU_CE_DI_SAN_BU = "jin_ru_zhu_ce_di_san_bu";
    public static final String ZHU_CE_CHENG_GONG = "zhu_ce_cheng_gong";
    public static final String ZHU_CE_SHI_BAI = "zhu_ce_shi_bai";
    public static final String JIN_RU_CHENG_WEI_VIP = "jin_ru_cheng_wei_vip";
    public static final String CHENG_WEI_VIP_SUCCESS = "cheng_wei_vip_success";
    public static final String JIN_RU_CAIYOUQUAN_PING_LUN = "jin_ru_caiyouquan_ping_lun";
    public static final String CLICK_MENGMI = "click_mengmi";
    public static final String DIAN_JI_KAI_JIANG_ZHI_BO = "dian_ji_kai_jiang_zhi_bo";
    public static final String CLICK_WODEFENSI = "click_wodefensi";
    public static final String CLICK_ZHOUBANG = "click_zhoubang";
    public static final String DIAN_JI_CAI_YOU = "dian_ji_cai_you";
    /**
     * CLICK_MENGMI, this key and DIAN_JI_MENG_MI_JIE_TU are three separate values. Because
     * click_mengmi is a prefix of click_mengmijietu, a prefix filter on the shorter key also
     * counts this one.
     */
    public static final String CLICK_MENGMIJIETU = "click_mengmijietu";
    public static final String CLICK_ZHOUYUEBANG = "click_zhouyuebang";
    public static final String CLICK_ZHOUYIMENGZHAO = "click_zhouyimengzhao";
    /**
     * Uses the same syllables as CLICK_ZHOUYIMENGZHAO on the line above, but with underscores
     * between them and the dian_ji_ prefix, so the two never compare equal.
     */
    public static final String DIAN_JI_ZHOU_YI_MENG_ZHAO = "dian_ji_zhou_yi_meng_zhao";
    public static final String CLICK_LIANXIWOMEN = "click_lianxiwomen";
    public static final String VIEW_BUY_DAREN = "view_buy_daren";
    public static final String DAREN_VIEW = "daren_view";
    public static final String BUY_DAREN_FINISH = "buy_daren_finish";
    public static final String CLICK_CHECK_VERSION = "click_check_version";
    public static final String YUNGUI_TO_BE_VIP = "yungui_to_be_vip";
    public static final String VIEW_BE_VIP_FROM_TYPE = "view_be_vip_from_type";
    public static final String BUY_VIP_FINISH = "buy_vip_finish";
    public static final String TONGJI_TO_BE_VIP = "tongji_to_be_vip";
    public static final String VIEW_DID_LOAD_TJ_ZH_ITEM_HISOTRY = "view_did_load_tj_zh_item_hisotry";
    public static final String DIAN_JI_ZU_HE_TONG_JI_XIANG_QING = "dian_ji_zu_he_tong_ji_xiang_qing";
    public static final String VIEW_YUNGUI = "view_yungui";
    public static final String VIEW_YUNGUI_DETAIL = "view_yungui_detail";
    public static final String CHANGTIAOTJ_CLICK = "changtiaotj_click";
    public static final String DIAN_JI_GUI_LEI_XIANG_XI_LIE_BIAO = "dian_ji_gui_lei_xiang_xi_lie_biao";
    public static final String VIEW_DID_LOAD_TJ_ITEM_HISOTRY = "view_did_load_tj_item_hisotry";
    public static final String DIAN_JI_JING_XI_TONG_JI_XIANG_QING = "dian_ji_jing_xi_tong_ji_xiang_qing";
    public static final String ACTION_BE_VIP_FROM_TJ = "action_be_vip_from_tj";
    public static final String VIEW_BE_VIP = "view_be_vip";
    /**
     * This is the only value in upper case, and it also drops the _ALT of its name. Matching is
     * case-sensitive, so "VIEW_CHANGTIAO" and a lower-case form of it would count as two keys.
     */
    public static final String VIEW_CHANGTIAO_ALT = "VIEW_CHANGTIAO";
    /**
     * For this and the other _ALT fields (CLICK_DAREN_ALT, ENTER_DASHI_LIST_NOTIFY_ALT,
     * CLICK_TADEFATIE_ALT, CLICK_TADEPINGLUN_ALT and VIEW_CHANGTIAO_TJ_LENGRE_ALT), the value is
     * the name lower-cased with _ALT removed. For example, CLICK_DASHI_ALT sends click_dashi.
     */
    public static final String CLICK_DASHI_ALT = "click_dashi";
    public static final String CLICK_DAREN_ALT = "click_daren";
    public static final String ENTER_DASHI_LIST_NOTIFY_ALT = "enter_dashi_list_notify";
    public static final String CLICK_GUANYU = "click_guanyu";
    public static final String ACTION_BE_VIP_FROM_TJ_JINGXI = "action_be_vip_from_tj_jingxi";
    public static final String CLICK_TADEFATIE_ALT = "click_tadefatie";
    public static final String CLICK_TADEPINGLUN_ALT = "click_tadepinglun";
    public static final String CLICK_DUIHUAN = "click_duihuan";
    public static final String KNOW_HOW_TO_EARN_EGG_CLICK = "know_how_to_earn_egg_click";
    public static final String KNOW_ABOUT_INVITECODE_CLICK = "know_about_invitecode_click";
    public static final String ENTER_INVITE_CODE_FINISH = "enter_invite_code_finish";
    public static final String DIAN_JI_JIN_RU_MING_REN_BANG_XIANG_QING = "dian_ji_jin_ru_ming_ren_bang_xiang_qing";
    public static final String DAREN_FRAG_CLICK = "daren_frag_click";
    public static final String DIAN_JI_ZHI_NENG_GUI_YOU_QUAN_XIAN = "dian_ji_zhi_neng_gui_you_quan_xian";
    /**
     * Name and value diverge in two places: the EVENT_ prefix is dropped and DESCRIPTION becomes
     * detail. A search for the value string will not find this field by its name.
     */
    public static final String EVENT_ENTER_DASHI_DESCRIPTION = "enter_dashi_detail";
    public static final String DIAN_JI_ZHI_NENG_GUI_WU_QUAN_XIAN = "dian_ji_zhi_neng_gui_wu_quan_xian";
    public static final String DIAN_JI_ZHI_NENG_GUI_GONG_NENG_YE_MIAN = "dian_ji_zhi_neng_gui_gong_neng_ye_mian";
    public static final String ENTER_DASHI_TYPE_LIST = "enter_dashi_type_list";
    public static final String DIAN_JI_MING_REN_BANG = "dian_ji_ming_ren_bang";
    public static final String VIEW_POST = "view_post";
    public static final String ACTION_REL = "action_rel";
    public static final String ACTION_POST_SUBMIT = "action_post_submit";
    public static final String POST_FINISH = "post_finish";
    public static final String SUOSHUI_CALC = "suoshui_calc";
    public static final String SHARE_FRIENDS = "share_friends";
    public static final String RECHARGE_FINISH = "recharge_finish";
    public static final String YUNGUI_CLICK = "yungui_click";
    public static final String GONGGAO_CLICK = "gonggao_click";
    public static final String CHANGTIAOTJ_CHANGE_MODE = "changtiaotj_change_mode";
    public static final String VIEW_MESSAGE_DETAIL = "view_message_detail";
    public static final String CHANGTIAO_ITEM_CLICK = "changtiao_item_click";
    public static final String CHANGTIAO_TJ_QISHU = "changtiao_tj_qishu";
    public static final String CHANGTIAO_TJ_ZUHE_QISHU = "changtiao_tj_zuhe_qishu";
    public static final String DAREN_COMMENT_VIEW = "daren_comment_view";
    public static final String CHANGTIAO_TJ_ITEM_CLICK = "changtiao_tj_item_click";
    public static final String DIAN_JI_CHANG_TIAO_CHANGTIAO_NAME = "dian_ji_chang_tiao_changtiao_name";
    public static final String DIAN_JI_CHANG_TIAO_QI_HAO_ZHAN_SHI = "dian_ji_chang_tiao_qi_hao_zhan_shi";
    public static final String DIAN_JI_CHANG_TIAO_GUI_LEI_ZHAN_SHI = "dian_ji_chang_tiao_gui_lei_zhan_shi";
    public static final String DIAN_JI_ZU_HE_TONG_JI_BIAO_QIAN = "dian_ji_zu_he_tong_ji_biao_qian";
    public static final String DIAN_JI_CHANG_TIAO_VIEW_DID_LOAD = "dian_ji_chang_tiao_view_did_load";
    public static final String DIAN_JI_TONG_GAO = "dian_ji_tong_gao";
    public static final String DIAN_JI_JIANG_BIAO = "dian_ji_jiang_biao";
    public static final String JIANG_BIAO_SHOU_SUO = "jiang_biao_shou_suo";
    public static final String DIAN_JI_LENG_RE_FENXI_BIAO_JIAN = "dian_ji_leng_re_fenxi_biao_jian";
    public static final String TONG_JI_JING_XI_TONG_JI = "tong_ji_jing_xi_tong_ji";
    public static final String TONG_JI_ZU_HE_TONG_JI = "tong_ji_zu_he_tong_ji";
    public static final String QUE_DING_SHOU_SUO_JING_XI_TONG_JI = "que_ding_shou_suo_jing_xi_tong_ji";
    public static final String DIAN_JI_JING_XI_TONG_JI_BIAO_QIAN = "dian_ji_jing_xi_tong_ji_biao_qian";
    public static final String VIEW_CHANGTIAO_TJ_LENGRE_ALT = "view_changtiao_tj_lengre";
    public static final String VIEW_VIP_CHANGTIAO = "view_vip_changtiao";
    public static final String VIEW_VIP_CHANGTIAO_ITEM = "view_vip_changtiao_item";
    public static final String VIEW_NOTIFY = "view_notify";
    public static final String VIEW_ZHINENGGUI = "view_zhinenggui";
    public static final String VIEW_ZHINENGGUI_RESULT = "view_zhinenggui_result";
    public static final String ZHINENGGUI_SEARCH = "zhinenggui_search";
    public static final String CHANGTIAO_CLICK = "changtiao_click";
    public static final String HUAGUI_SETTING_CLICK = "huagui_setting_click";
    /**
     * Forms another click_/dian_ji_ pair with DIAN_JI_WO_DE_GUAN_ZHU, as CLICK_WODEFENSI does with
     * DIAN_JI_WO_DE_FEN_SI. In each pair the values differ in prefix and underscores, so each
     * reports on its own.
     */
    public static final String CLICK_WODEGUANZHU = "click_wodeguanzhu";
    public static final String DIAN_JI_WO_DE_GUAN_ZHU = "dian_ji_wo_de_guan_zhu";
    public static final String DIAN_JI_WO_DE_FEN_SI = "dian_ji_wo_de_fen_si";

    /**
     * These eight keys share the action_be_vip_from_ prefix with ACTION_BE_VIP_FROM_TJ and
     * ACTION_BE_VIP_FROM_TJ_JINGXI declared earlier. A prefix match therefore counts ten keys in
     * all, and any new key added with the same prefix joins that count.
     */
    public static final String ACTION_BE_VIP_FROM_COMMENT_BLACK_LIST = "action_be_vip_from_comment_black_list";
    public static final String ACTION_BE_VIP_FROM_VIEW_USER_BLACK_LIST = "action_be_vip_from_view_user_black_list";
    public static final String ACTION_BE_VIP_FROM_VIEW_CHANGTIAO_VIP = "action_be_vip_from_view_changtiao_vip";
    public static final String ACTION_BE_VIP_FROM_YUNGUI = "action_be_vip_from_yungui";
    public static final String ACTION_BE_VIP_FROM_TJ_ZUHE = "action_be_vip_from_tj_zuhe";
    public static final String ACTION_BE_VIP_FROM_CHANGTIAO = "action_be_vip_from_changtiao";
    public static final String ACTION_BE_VIP_FROM_ZHINENGGUI = "action_be_vip_from_zhinenggui";
    public static final String ACTION_BE_VIP_FROM_CHANGTIAO_LEIBIE = "action_be_vip_from_changtiao_leibie";

    public static final String CLICK_SUOSHUI = "click_suoshui";
    /**
     * Keys beginning with view_did_load_ are this one, VIEW_DID_LOAD_PAY two lines down,
     * VIEW_DID_LOAD_RECHARGE and the two ITEM_HISOTRY keys above. That prefix sets them apart from
     * plain view_ keys such as VIEW_RECHARGE.
     */
    public static final String VIEW_DID_LOAD_VIP = "view_did_load_vip";
    public static final String VIEW_DASHANG_PAY = "view_dashang_pay";
    public static final String VIEW_DID_LOAD_PAY = "view_did_load_pay";
    public static final String VIEW_DASHANGJINE_PAY = "view_dashangjine_pay";
    /**
     * Pairs with CHANGTIAO_TJ_ZUHE_TYPE, as CHANGTIAO_TJ_QISHU pairs with CHANGTIAO_TJ_ZUHE_QISHU
     * earlier. In each pair the second value only inserts zuhe_, so a filter on the prefix
     * changtiao_tj_ matches both members and many other keys as well.
     */
    public static final String CHANGTIAO_TJ_TYPE = "changtiao_tj_type";
    public static final String CHANGTIAO_TJ_ZUHE_TYPE = "changtiao_tj_zuhe_type";
    public static final String CHANGTIAO_TJ_JINGXI_ZUHE = "changtiao_tj_jingxi_zuhe";
    public static final String CHANGTIAO_QIHAO_GUILEI = "changtiao_qihao_guilei";
    public static final String VIEW_CIRCLE = "view_circle";
    public static final String DIAN_JI_SOU_SUO = "dian_ji_sou_suo";
    public static final String VIEW_CHANGTIAO_TJ_JINGXI = "view_changtiao_tj_jingxi";
    public static final String DIAN_JI_HUO_DONG_GUANG_CHANG = "dian_ji_huo_dong_guang_chang";
    public static final String VIEW_CHANGTIAO_TJ_ZUHE = "view_changtiao_tj_zuhe";
    public static final String JIANGBIAO_CLICK = "jiangbiao_click";
    public static final String VIEW_RECHARGE = "view_recharge";
    public static final String CHANGTIAO_WENZI_CLICK = "changtiao_wenzi_click";
    public static final String VIP_CHANGTIAO_TO_BE_VIP = "vip_changtiao_to_be_vip";
    public static final String CHANGTIAO_WENZI_HISTORY_CLICK = "changtiao_wenzi_history_click";
    public static final String ZHIBO_LIST_CLICK = "zhibo_list_click";
    public static final String ZHIBOLIST_ITEM_CLICK = "zhibolist_item_click";
    public static final String CIRCLE_YUCE_CLICK = "circle_yuce_click";
    /**
     * The eight professor_reward_ keys are spread through the following lines, mixed with
     * unrelated keys. Declaration order has no effect on constant values, so regrouping the fields
     * changes nothing callers see.
     */
    public static final String PROFESSOR_REWARD_CLICK = "professor_reward_click";
    public static final String PROFESSOR_REWARD_EDIT_AMOUNT = "professor_reward_edit_amount";
    public static final String PROFESSOR_REWARD_PAY_CLICK = "professor_reward_pay_click";
    public static final String DIAN_JI_JIANG_BIAO_CHA_KAN_QIAN_HOU = "dian_ji_jiang_biao_cha_kan_qian_hou";
    public static final String PROFESSOR_REWARD_PAY_WX_CLICK = "professor_reward_pay_wx_click";
    public static final String BLACKLIST_CLICK = "blacklist_click";
    public static final String DIAN_JI_ZHU_JIANG_BI_BEI = "dian_ji_zhu_jiang_bi_bei";
    public static final String PROFESSOR_REWARD_PAY_ALIPAY_CLICK = "professor_reward_pay_alipay_click";
    public static final String MY_ASSET_CLICK = "my_asset_click";
    public static final String DIAN_JI_TONG_JI = "dian_ji_tong_ji";
    public static final String PROFESSOR_REWARD_PAY_UPCAP_CLICK = "professor_reward_pay_upcap_click";
    public static final String PROFESSOR_REWARD_PAY_FINISH = "professor_reward_pay_finish";
    public static final String CAIYOUQUAN_SEARCH = "caiyouquan_search";
    public static final String PROFESSOR_REWARD_PAY_SUCCESS = "professor_reward_pay_success";
    /**
     * These four share the register_step_ prefix followed by a number or finish, so one prefix
     * filter counts them all.
     */
    public static final String REGISTER_STEP_1 = "register_step_1";
    public static final String REGISTER_STEP_2 = "register_step_2";
    public static final String REGISTER_STEP_3 = "register_step_3";
    public static final String REGISTER_STEP_FINISH = "register_step_finish";
    public static final String DIAN_JI_XUAN_MA = "dian_ji_xuan_ma";

}
