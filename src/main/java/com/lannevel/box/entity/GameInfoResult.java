/*
 * One page of games, split into mine and all, with a has_next flag.
 */
package com.lannevel.box.entity;

import java.util.ArrayList;

public class GameInfoResult {
    public boolean has_next;

    public ArrayList<GameInfo> mine;

    public ArrayList<GameInfo> all;
}
