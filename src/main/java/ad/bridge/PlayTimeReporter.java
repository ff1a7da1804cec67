/*
 * Singleton that notes the game being played and, on stop, posts the game id and duration as a
 * JSON body to the duration endpoint through the HTTP module, logging the reply or the error. Both
 * methods hold the instance lock. startReporting only records the id, and stopReporting clears it
 * after sending, whatever id it was passed.
 */
package ad.bridge;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.UrlConstants;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Reports how long a game was played (POST game/log). */
public class PlayTimeReporter {

    private static final String TAG = "PlayTimeReporter";
    private static final PlayTimeReporter INSTANCE = new PlayTimeReporter();
    private String currentGameId;

    public static PlayTimeReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void startReporting(String gameId) {
        currentGameId = gameId;
        LogUtil.logTagged(TAG, "start " + gameId);
    }

    public synchronized void stopReporting(String gameId, int duration) {
        JSONObject json = new JSONObject();
        try {
            // A null gameId makes put remove the key, so the body then carries only duration.
            json.put("game_id", gameId);
            // The duration is sent as given, with no unit conversion here.
            json.put("duration", duration);
        } catch (JSONException e) {
            LogUtil.logTagged(TAG, "json: " + e.getMessage());
        }
        // The body is sent with a JSON content type in UTF-8, built from json.toString().
        RetrofitHttpManager.post(UrlConstants.UPDATE_GAME_DURATION)
                .requestBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString()))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.logTagged(TAG, "reported: " + s);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtil.logTagged(TAG, "report failed: " + e.getMessage());
                    }
                });
        currentGameId = null;
    }
}
