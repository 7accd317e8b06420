/*
 * Maps each server endpoint name to the ordered names of its parameters, grouped into four nested
 * classes, one for each area. Each group keeps a static HashMap that its static initializer fills
 * once, the first time the class is used. UserManager, GoodsManager, OrdersManager and
 * CommunityManager each assign one of these maps to the apiParams field they inherit from
 * ApiClient. An empty array means the endpoint takes no named parameters.
 */
package com.pelvitec.taoai.api;

import java.util.HashMap;

public class ApiConfig {
    /**
     * A public, non-final default, so a change anywhere affects every later reader.
     */
    public static int defaultStart = 0;
    /**
     * The default value for the "limit" parameter that several paging endpoints below list next to
     * "start".
     */
    public static int defaultLimit = 30;
    
    public static class UserApi {
        /**
         * The final keyword fixes only the reference, and the map itself can still be changed. A
         * HashMap keeps no key order, while each array keeps its parameter order.
         */
        public static final HashMap<String, String[]> endpoints;
        static {
            endpoints = new HashMap<String, String[]>();
            // Lookups use the exact key string, so each key, spelling included, must match what
            // callers pass. A put with a key that is already present replaces the earlier array.
            endpoints.put("user_register", new String[]{"userName", "password", "mobile", "code", "deviceID"});
            endpoints.put("user_login", new String[]{"account", "password", "deviceID"});
            endpoints.put("user_updateinfo", new String[]{"userID", "userName", "sex"});
            endpoints.put("user_logout", new String[] {});
            endpoints.put("user_get_look_log", new String[] {"userID", "start", "limit"});
            endpoints.put("user_update_look_owen", new String[]{"userID", "goodsID_list"});
            endpoints.put("user_delete_look_good", new String[]{"userID", "lookID"});
            endpoints.put("user_update_password", new String[]{"oldpassword", "newpassword", "userID"});
            endpoints.put("user_regist_send_mobile_verification", new String[]{"mobile"});
            endpoints.put("user_feedback", new String[]{"content", "userID"});
            endpoints.put("user_help", new String[]{});
            endpoints.put("user_get_region_list", new String[] {});
            endpoints.put("user_phone_find_passwd", new String[]{"mobile"});
            endpoints.put("user_forget_passwod_to_update_password_by_phone", new String[]{"mobile", "code", "newpassword"});
            endpoints.put("user_get_resetpw_code", new String[]{"mobile"});
            endpoints.put("user_get_app_version", new String[] {"sys_type"});
            endpoints.put("user_get_yoyo_num", new String[]{"userID"});
            endpoints.put("user_get_yoyo_luck", new String[]{"userID"});
            endpoints.put("user_get_yoyo_reward", new String[]{"userID", "rewardID"});
            endpoints.put("user_update_yoyo_owen", new String[]{"userID", "yoyo_list"});
            endpoints.put("user_get_bonus_list", new String[]{"userID"});
            endpoints.put("user_update_bonus_owen", new String[]{"userID", "bonus_list"});
            endpoints.put("user_get_system_notice", new String[] {"userID", "start", "limit"});
            endpoints.put("user_del_system_notice", new String[] {"userID", "noticeID"});
            endpoints.put("user_get_unread_notice_num", new String[] {"userID"});
            // Six parameters in this order: type, nickname, userimg, uid, sex, deviceID.
            endpoints.put("user_login_third", new String[] {"type", "nickname", "userimg", "uid", "sex", "deviceID"});
            endpoints.put("user_collect_goods", new String[] {"userID", "goodsID"});
            endpoints.put("user_get_collect_goods", new String[] {"userID", "start", "limit"});
            endpoints.put("user_del_collect_goods", new String[] {"userID", "goodsID"});
            endpoints.put("user_get_mobile_code", new String[] {"mobile", "userID"});
            endpoints.put("user_submit_mobile_code", new String[] {"code", "password", "mobile", "userID"});
            endpoints.put("user_get_address_list", new String[] {"userID"});
            // The longest user entry has eight parameters: userID and address_id come first, then
            // the consignee and the address fields.
            endpoints.put("user_edit_address", new String[] {"userID", "address_id", "consignee", "mobile", "province", "city", "district", "address"});
            endpoints.put("user_update_address", new String[] {"userID", "address_id"});
            endpoints.put("user_delete_address", new String[] {"userID", "address_id"});
            endpoints.put("user_add_client_id", new String[] {"clientID", "userID"});
        }
    }
    
    public static class GoodsApi {
        public static final HashMap<String, String[]> endpoints;
        static {
            // Filled when GoodsApi is first used, for example by the GoodsManager constructor.
            endpoints = new HashMap<String, String[]>();
            // Six parameters, ending with the "start" and "limit" paging pair.
            endpoints.put("goods_get_category_list", new String[]{"categoryType", "cate_type", "goodsType", "orderprice", "start", "limit"});
            endpoints.put("goods_get_filter_list", new String[]{});
            endpoints.put("goods_get_detail", new String[]{"goodsID", "userID"});
            endpoints.put("goods_add_comment", new String[]{"userID", "order_sn", "userName", "goodsID", "comment", "anonymous", "rand"});
            endpoints.put("goods_search", new String[]{"start", "limit", "keyword", "sort"});
            endpoints.put("goods_get_comments", new String[]{"goodsID", "userID", "start", "limit"});
            endpoints.put("goods_get_home_active", new String[] {});

            // Entries ending in "_second" are separate keys with their own arrays, and they need
            // not match the base entry. goods_get_detail_second has the same two parameters as
            // goods_get_detail.
            endpoints.put("goods_get_resemble", new String[]{"goodsID"});
            endpoints.put("goods_get_taoai_active", new String[] {});
            endpoints.put("goods_get_taoai_limitbug_active", new String[] {"activeID"});
            endpoints.put("goods_get_taoai_brand_active", new String[] {"activeID"});
            endpoints.put("goods_get_taoai_set_active", new String[] {"activeID"});
            endpoints.put("goods_get_taoai_dorm", new String[] {});
            endpoints.put("goods_get_taoai_dorm_active", new String[] {"activeID"});
            endpoints.put("goods_get_taoai_dorm_subject", new String[] {"activeID"});
            endpoints.put("goods_add_active_comment", new String[] {"userID", "activeID", "comment", "userName"});
            endpoints.put("goods_add_report", new String[] {"userID", "commentID"});
            endpoints.put("goods_get_active_comments", new String[] {"activeID", "start", "limit"});
            endpoints.put("goods_get_limitbug_active", new String[] {});
            endpoints.put("goods_get_home_active_list", new String[] {"activeID", "subActiveID", "goodsType", "orderprice", "start", "limit"});
            // goods_get_home_active_list has six parameters, but this "_second" key has none.
            endpoints.put("goods_get_home_active_list_second", new String[]{});
            endpoints.put("goods_get_filter_list_second", new String[]{});
            endpoints.put("goods_get_limitbug_active_second", new String[]{});
            endpoints.put("goods_get_detail_second", new String[]{"goodsID", "userID"});
            endpoints.put("goods_get_taoai_active_second", new String[]{});
            endpoints.put("goods_get_taoai_limitbug_active_second", new String[]{"activeID"});
            endpoints.put("goods_get_periodical_article_list", new String[]{});
            endpoints.put("goods_get_periodical_article_detail", new String[]{"articleID"});
            endpoints.put("goods_get_brand_special", new String[]{"brandID"});
        }
    }
    
    public static class OrdersApi {
        public static final HashMap<String, String[]> endpoints;
        static {
            // Filled when OrdersApi is first used, for example by the OrdersManager constructor.
            endpoints = new HashMap<String, String[]>();
            endpoints.put("orders_add_car", new String[]{"userID", "goodsID", "num", "type", "productID", "goods_attr"});
            endpoints.put("orders_update_car_ower", new String[]{"userID", "car_list"});
            endpoints.put("orders_get_car_list", new String[]{"userID", "start", "limit", "type"});
            endpoints.put("orders_delete_car", new String[]{"userID", "carID"});

            endpoints.put("orders_get_car_statu_list", new String[]{"cart_list"});
            endpoints.put("orders_get_payment_list", new String[]{});
            // A fifteen-parameter list, running from userID through the address fields to the
            // payment, goods and amount values. The two "_second" confirmation keys below carry
            // the same list.
            endpoints.put("orders_user_comfirm", new String[]{"userID", "consignee", "mobile", "province", "city", "district", "address", "pay_id", "pay_name", "goods_list", "bonus", "shipping", "message", "goods_amount", "order_amount"});
            endpoints.put("orders_user_get_list", new String[] {"userID", "order_type"});
            endpoints.put("orders_user_update_order", new String[] {"userID", "order_list"});
            endpoints.put("orders_user_delete_order", new String[] {"userID", "order_sn", "type"});
            endpoints.put("orders_warn_send", new String[] {"userID", "order_sn"});
            endpoints.put("orders_nologin_get_order_list", new String[] {"order_list"});

            // The same as orders_add_car with rewardID added as a seventh parameter.
            endpoints.put("orders_add_car_second", new String[]{"userID", "goodsID", "num", "type", "productID", "goods_attr", "rewardID"});
            endpoints.put("orders_get_car_list_second", new String[]{"userID", "start", "limit", "type"});
            endpoints.put("orders_get_car_statu_list_second", new String[]{"cart_list"});
            endpoints.put("orders_user_comfirm_second", new String[]{"userID", "consignee", "mobile", "province", "city", "district", "address", "pay_id", "pay_name", "goods_list", "bonus", "shipping", "message", "goods_amount", "order_amount"});
            endpoints.put("orders_user_comfirm_second_second", new String[]{"userID", "consignee", "mobile", "province", "city", "district", "address", "pay_id", "pay_name", "goods_list", "bonus", "shipping", "message", "goods_amount", "order_amount"});
            endpoints.put("orders_get_payment_list_second", new String[]{});
            // Three parameters, in this order: order_sn, pay_code, sign.
            endpoints.put("orders_update_pay_statu_second", new String[]{"order_sn", "pay_code", "sign"});
            endpoints.put("orders_get_pay_code_second", new String[]{"order_sn"});
        }
    }
    
    public static class CommunityApi {
        public static final HashMap<String, String[]> endpoints;
        static {
            // Holds thirteen community endpoints, filled on first use of CommunityApi.
            endpoints = new HashMap<String, String[]>();
            endpoints.put("community_channel_list", new String[] {});
            endpoints.put("community_classify_list", new String[] {"themeID", "start", "limit"});
            endpoints.put("community_post_detail", new String[] {"postID"});
            // Five parameters: postID, commentType, userID, then the start and limit paging pair.
            endpoints.put("community_comment_list", new String[] {"postID", "commentType", "userID", "start", "limit"});
            endpoints.put("community_reply_list", new String[] {"commentID", "userID", "start", "limit"});
            endpoints.put("community_add_report", new String[] {"reportID", "reportType", "reportCat", "userID"});
            endpoints.put("community_post_delete", new String[] {"deleteID", "deleteType", "userID"});
            endpoints.put("community_notice_list", new String[] {"userID", "lastTime", "start", "limit"});
            endpoints.put("community_notice_reply_list", new String[] {"postID", "commentID", "userID", "start", "limit"});
            // Six parameters, in this order: type, postID, content, userID, replyUserID,
            // commentID.
            endpoints.put("community_add_comment", new String[] {"type", "postID", "content", "userID", "replyUserID", "commentID"});
            endpoints.put("community_add_praise", new String[] {"commentID", "userID"});
            endpoints.put("community_delete_praise", new String[] {"commentID", "userID"});
            endpoints.put("community_notice_delete", new String[] {"replyID", "userID"});
        }
    }
}
