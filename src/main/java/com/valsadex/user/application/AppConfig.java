/*
 * Holds the server host and the API URLs built from it, all fixed when the class loads, plus one
 * page URL that is assembled on each call.
 */
package com.valsadex.user.application;

/**
 * 接口与页面地址
 */
public class AppConfig {

    public static final String HOST = "https://www.partsmall.example";

    /** 微信开放平台AppID */
    public static final String WX_APP_ID = "wx5a2c0e8b7d3f9a41";

    public static final String API_DeleteCollisionSearch = HOST + "/api/CollisionPart/deleteCollisionSearch";
    public static final String API_DeleteEPCSearch = HOST + "/api/EPCSearch/deleteEPCSearch";
    public static final String API_AddShareOrder = HOST + "/api/shareOrder/addShareOrder";
    public static final String API_ShareGenerateResult = HOST + "/api/shareOrder/generateResult";

    /** 询价单报价下单页 */
    public static String WEB_SubmitPricingOrder(String orderId, String replyIds) {
        // Both values are appended as given, with no URL encoding, so they must already be valid
        // in a query string.
        return HOST + "/appshop/SubmitPricingOrder.aspx?orderId=" + orderId + "&replyIds=" + replyIds;
    }
}
