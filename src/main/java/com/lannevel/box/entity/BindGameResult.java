/*
 * Result holding a promoter and a game.
 */
package com.lannevel.box.entity;

public class BindGameResult {
    public Promoter promoter;
    public GameInfo game;
}
