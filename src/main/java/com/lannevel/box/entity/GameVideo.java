/*
 * Video entry linked to a game by game_id.
 */
package com.lannevel.box.entity;

public class GameVideo {
    public String _id;

    public String video_url;
    public String cover_image;
    public String game_name; //游戏名称
    public String game_id; //游戏ID
    public String title; //视频描述描述

}
