/*
 * String constants used as keys, mostly for values carried in Intent extras, plus a byte limit and
 * three mutable static names; the class has no logic.
 */
package com.tencent.hall;

public class CommonKey {
    //游戏启动接口参数
    public static final String KEY_INTENT_HALL_GAME_ID ="GAME_ID_IN_HALL";
    public static final String KEY_RESBASE = "KEY_RESBASE"; //游戏底包地址
    public static final String KEY_GAME_VERSION = "KEY_GAMEVERSION"; //游戏底包对应的版本号
    public static final String KEY_FEED_URL = "KEY_FEEDURL"; //游戏框架版本更新接口地址
    public static final String KEY_ACCESSTYPE ="KEY_ACCESSTYPE"; //游戏接入方的大厅渠道号，上报使用。
    public static final String KEY_INTENT_REPORT_HALLCHANNEL = "KEY_INTENT_REPORT_HALLCHANNEL"; //拉黑名单使用渠道号
    public static final String KEY_INTENT_REPORT_STATCHANNEL = "KEY_REPORT_STATCHANNEL"; //用于统计接入方的渠道号
    public static final String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";//是否从大厅调起
    //大厅传递给游戏帐号信息，均使用key，value的方式存放在Intent中
    public static final String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT"; //帐号信息
    public static final String KEY_CUR_PWD = "KEY_CUR_PWD"; //密码流
    public static final String KEY_INTENT_MSF_D3_ST = "d3_st"; // d3st流
    public static final String KEY_INTENT_MSF_D3A_ST = "d3a_st"; // d3ast流
    public static final String KEY_INTENT_MSF_ENCRYPT_AUTH = "encrypt_auth";
    public static final String KEY_INTENT_MSF_ENCRYPT_D3_AUTH = "encrypt_d3_auth";
    public static final String KEY_INTENT_MSF_A8 = "a8"; // a8流
    public static final String KEY_INTENT_MSF_D3_SvcType = "d3_SvcType";		  // 账号类型
    public static final String KEY_INTENT_MSF_SID = "sid"; // sid
    public static final String KEY_INTENT_MSF_D3_GTKEY_ST = "d3_gtkey_st";
    public static final String KEY_INTENT_MSF_D3A_GTKEY_ST = "d3a_gtkey_st";

    public static final String KEY_A2_A2key = "a2_a2key"; //给传给加入游戏中的a2,key

    public static final String KEY_INTENT_FORGATHER_LAUNCH_KEY = "HALL_PARTY_INFO";// 聚合页传给大厅打开第三方应用的启动信息解密流
    public static final String KEY_INTENT_FORGATHER_Hoster_MARK="KEY_INTENT_FORGATHER_IS_HOST_KEY"; //聚合页传过来的房主标记。
    /**
     * A byte constant, so any count compared against it stays in 0 to 127.
     */
    public static final byte UIN_PWD_LIST_MAX = 3; //最多能保存3个密码流
    /**
     * These three are static but not final, so any code can reassign them at runtime, unlike the
     * final keys above.
     */
    public static String RMS_UinPwd="QQGame_UinPwd_v1";
    public static String RMS_ServerList = "QQRMS_ServerList";
    public static String RMS_ServerList_Own = "QQRMS_ServerList_Own";

}
