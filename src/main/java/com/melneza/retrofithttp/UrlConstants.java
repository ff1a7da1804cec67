/*
 * Central list of server endpoints. Most are LITE_MALL_HOST followed by a path, so changing that
 * constant moves all of them together.
 */
package com.melneza.retrofithttp;

public class UrlConstants {
    /**
     * Neither this test host nor CONF_HOST feeds any endpoint below; using them requires editing
     * the concatenations.
     */
    public static final String LITE_MALL_HOST_TEST = "http://staging.other-server.example:84/";
    public static final String LITE_MALL_HOST = "https://app-server.example/";
    public static final String CONF_HOST = "http://settings.other-server.example";

    /**
     * Written out in full rather than built from LITE_MALL_HOST, so it will not follow a change to
     * that host constant.
     */
    public static final String GET_GAME_LIST = "https://app-server.example/game/index";
    public static final String GAME_DETAIL = LITE_MALL_HOST + "game/detail";
    public static final String UPDATE_GAME_DURATION =LITE_MALL_HOST + "game/log";
    public static final String GAME_RANK = LITE_MALL_HOST + "game/rank";
    public static final String USER_LOGOUT = LITE_MALL_HOST + "user/logout";
    public static final String GET_USER_INFO = LITE_MALL_HOST + "user/info";
    public static final String USER_LOGIN = LITE_MALL_HOST + "user/login";
    public static final String USER_INFO_MODIFY = LITE_MALL_HOST + "user/modify";
    public static final String LEVEL_REWARD = LITE_MALL_HOST + "game/level_award";
    public static final String GAME_LEVEL_REWARD_REISSUE = LITE_MALL_HOST + "game/level_award_list";
    public static final String BIND_PLAYER = LITE_MALL_HOST + "user/invite_code";
    public static final String BLACK_BOX = LITE_MALL_HOST + "user/black_box";

}
