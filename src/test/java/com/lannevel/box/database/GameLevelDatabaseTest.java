/*
 * Covers GameLevelDatabase twice: the DAO on an in-memory Room database, and uploadGameLevel on
 * the shared INSTANCE against the local server. The upload test logs in first and uses the
 * resulting user id for its rows. It then waits for that user's rows to disappear, which shows the
 * upload finished and deleted what it sent, while the row of the other user stays.
 */
package com.lannevel.box.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.bridge.GameLevelRepository;
import ad.bridge.UserManager;

import android.arch.persistence.room.Room;

import com.lannevel.box.entity.GameLevel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameLevelDatabaseTest {

    private static GameLevel level(String gameid, String userid, String level) {
        GameLevel l = new GameLevel();
        l.gameid = gameid;
        l.userid = userid;
        l.level = level;
        return l;
    }

    /**
     * Same bound as waitFor, 250 rounds of 20 ms or about 5 s, but the condition is checked before
     * each idle, so one already true returns without idling.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void daoStoresLoadsPerUserAndDeletesGivenRows() {
        GameLevelDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GameLevelDatabase.class)
                .allowMainThreadQueries().build();
        GameLevelRepository dao = db.getGameLevelDao();
        GameLevel sent = level("g1", "u1", "1");
        // Three u1 rows go in but u1 loads only two, so the two identical g1/u1/1 rows end up
        // stored once.
        dao.addLevels(sent, level("g1", "u1", "2"), level("g1", "u1", "1"), level("g2", "u2", "1"));
        assertEquals(2, dao.loadLevels("u1").size());
        assertEquals(0, dao.loadLevels("nobody").size());

        // Deleting the row equal to sent leaves only level 2 for u1 and the u2 row untouched.
        dao.deleteLevels(Collections.singletonList(sent));
        assertEquals("2", dao.loadLevels("u1").get(0).level);
        assertEquals(1, dao.loadLevels("u2").size());
        db.close();
    }

    @Test
    public void uploadPostsSignedLevelsAndDeletesThemOnCodeOne() throws Exception {
        HttpServer server = standin.AppServer.start(0, new File("stubs/standin/server-data.json"));
        System.setProperty("api.host.override", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // No result listener is passed; login is seen only through getUserId, which is empty
            // until it completes.
            UserManager.getInstance().login("wx-code", null);
            idleUntil(() -> !UserManager.getInstance().getUserId().isEmpty());
            final String uid = UserManager.getInstance().getUserId();
            final GameLevelRepository dao = GameLevelDatabase.INSTANCE.getGameLevelDao();
            // Rows for the logged-in user across games 1002 and 1001, plus one for "other" that
            // the upload must leave.
            dao.addLevels(level("1002", uid, "7"), level("1001", uid, "2"), level("1001", uid, "1"), level("1001", "other", "5"));

            GameLevelDatabase.INSTANCE.uploadGameLevel();
            idleUntil(() -> dao.loadLevels(uid).isEmpty());
            assertEquals(1, dao.loadLevels("other").size());
        } finally {
            // Runs even on failure so later tests do not send requests to this server.
            System.clearProperty("api.host.override");
            server.stop(0);
        }
    }
}
