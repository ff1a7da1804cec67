/*
 * Promoter text, avatar and nickname.
 */
package com.lannevel.box.entity;

public class Promoter {
    public String text;
    public String avatar_image;
    public String nick_name;
}
