package com.tencent.wx;

/**
 * 微信常量定义
 */
public class WXConstants {
    // 微信开放平台申请到的app_id
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
