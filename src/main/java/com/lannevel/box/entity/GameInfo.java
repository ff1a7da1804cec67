/*
 * Fields describing one game entry, including download, icon, package and type data, extending
 * ExposureItem.
 */
package com.lannevel.box.entity;

import ad.bridge.ExposureItem;

public class GameInfo extends ExposureItem {
    /**
     * Kept separate from game_id below.
     */
    public String _id;

    public String apkUrl;
    public String iconUrl;
    public String iconUrl_1_1;
    public String appName;
    /**
     * 包名
     */
    public String packageName;

    /**
     * 游戏大类
     */
    public int game_type;

    /**
     * 是否需要网络
     */
    public boolean has_net;


    public String introductions; //游戏简介
    public String play_game_number;
    public String game_id; //游戏ID

}
