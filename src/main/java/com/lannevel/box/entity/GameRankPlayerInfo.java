/*
 * Player entry in a game ranking.
 */
package com.lannevel.box.entity;

public class GameRankPlayerInfo {

    public String avatar_image;  //用户头像
    public String nick_name; //用户名称
    public int level; //用户等级
    public String unit;
}
