/*
 * Keeps a local Room table of game-level rows and uploads them to a level award endpoint.
 * uploadGameLevel reads the current user's rows through the DAO, groups the levels by game id, and
 * posts them with an MD5 signature. When the server answers with code 1, it deletes exactly the
 * rows it sent. INSTANCE is the one shared database that both the upload and its response handler
 * go through.
 */
package com.lannevel.box.database;

import ad.bridge.GameLevelRepository;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import android.arch.persistence.room.Room;
import ad.bridge.StringUtils;
import ad.bridge.UserManager;

import android.arch.persistence.room.RoomDatabase;

import com.melneza.baseutils.MD5Util;
import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.entity.GameLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameLevelDatabase extends RoomDatabase {

    public abstract GameLevelRepository getGameLevelDao();

    /**
     * Built once when the class loads, so BaseApplication's host context must already be available
     * at that point.
     */
    public static final GameLevelDatabase INSTANCE;

    static{
        // allowMainThreadQueries lets the DAO calls below run on whatever thread calls
        // uploadGameLevel, including the UI thread.
        INSTANCE = Room.databaseBuilder(BaseApplication.getHostContext(), GameLevelDatabase.class, "GameLevel.db")
                .allowMainThreadQueries().build();
    }

    public void uploadGameLevel() {
        // The Runnable is invoked with run() directly rather than handed to a thread, so the load,
        // grouping and request setup all happen synchronously on the caller's thread.
        new Runnable() {
            @Override
            public void run() {
                final List<GameLevel> list = GameLevelDatabase.this.getGameLevelDao().loadLevels(UserManager.getInstance().getUserId());
                // No rows, or a null result, means nothing is sent and no request is made.
                if (list == null) {
                    return;
                }

                if (list.size() == 0) {
                    return;
                }

                // A TreeMap keeps the game ids sorted, so the signature string has the same order
                // on every call. For example, rows (g2,1), (g1,3), (g1,5) give g1 -> ["3","5"] and
                // g2 -> ["1"].
                final TreeMap<String, List<String>> tm = new TreeMap<>();
                for (GameLevel l : list) {
                    if (!tm.containsKey(l.gameid)) {
                        List<String> levels = new ArrayList<>();
                        tm.put(l.gameid, levels);
                    }

                    tm.get(l.gameid).add("" + l.level);
                }

                StringBuilder sb = new StringBuilder();
                Iterator<String> it = tm.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The separator goes in only once something has been appended, so the example
                    // gives g1=["3","5"]&g2=["1"].
                    if (StringUtils.isNotEmpty(sb.toString())) {
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(GsonUtils.toJson(tm.get(key)));
                }

                // A fixed suffix is appended after all pairs and is part of what gets hashed.
                sb.append("SIGN_SALT_PLACEHOLDER");

                JSONObject json = new JSONObject();
                try {
                    // The body's data field is the same grouped map serialized as a JSON object.
                    // If building it fails, the exception is only printed and the partly filled
                    // object is still sent.
                    String data = GsonUtils.toJson(tm);
                    json.put("data",new JSONObject(data));
                    json.put("sign", MD5Util.md5(sb.toString()));
                }catch(Exception e){
                    e.printStackTrace();
                }

                final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
                RetrofitHttpManager.post("http://levels.example/game/level_award_list")
                        .requestBody(requestBody)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onSuccess(String data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            // Errors are ignored, so the rows stay in the table and a later call
                            // sends them again.
                            @Override
                            public void onError(ApiException ex) {

                            }

                            public void handleResponse(String data) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.optInt("code") == 1) {
                                        // Only the rows loaded before the request are deleted.
                                        // Rows inserted while it was in flight remain for the next
                                        // upload.
                                        GameLevelDatabase.this.getGameLevelDao().deleteLevels(list);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }.run();
    }
}
