/*
 * One row of the GameLevel table, keyed by all three fields.
 */
package com.lannevel.box.entity;

public class GameLevel {
    public String gameid;

    public String userid;

    public String level;
}
