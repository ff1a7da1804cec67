/*
 * Detail result holding a promoter, a game and its video list.
 */
package com.lannevel.box.entity;

import java.util.ArrayList;

public class GameDetailResult {
    public Promoter promoter;
    public GameInfo game;
    public ArrayList<GameVideo> videos;
}
