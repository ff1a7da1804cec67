/*
 * Process-wide singleton that holds the signed-in user's account state and runs the login and
 * user-info requests. On first getInstance the yid, nick name, user id and avatar are read from
 * the "file_user_account_data" preferences; each successful response rewrites them there and in
 * memory, and the yid is mirrored into an HTTP cookie. Most account fields are static, so all code
 * shares one copy, and isLoggedIn looks only at yid. Listeners are added, removed and notified
 * through posts to the main thread, so these changes reach them in the order they were posted.
 */
package ad.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.box.BaseApplication;
import com.melneza.baseutils.GlobalConfig;
import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.BaseHttpCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.PostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "aig";
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile UserManager instance;
    public static int timeoutMillis = 30000;
    public static int longTimeoutMillis = 5 * 60 * 1000;
    private String sessionKey = "";
    public String deviceToken = "";

    private static boolean isReady = true;
    /**
     * Sentinel before the constructor runs; the constructor stores "yid_read_failed" when no saved
     * value exists. isLoggedIn treats these two, "yid_logout" and the empty string as logged out.
     */
    private static String yid = "yid_not_init";
    /**
     * Static, so setToken writes the one shared value even though it goes through this.
     */
    private static String token = "";
    private static String nickName = "";
    private static String userId = "";
    private static String phoneNumber = "";

    private static double balance = 0.0;

    private static String inviteCode = "";
    public long cacheDuration = 100000;
    private String cookie = "";

    private String avatarUrl = "";
    public String location;
    private static String address = "";
    private static String region = "";
    private static String city = "";
    public String travelState = "-1";
    public static boolean isTravel = false;
    public String errorMessage = "";
    public boolean autoLogin = true;
    public boolean isOnline = true;
    public boolean hasLoaded = false;
    private boolean isNewUser = false;
    private Context context = null;
    private boolean hasInviteCode;
    public boolean isVip = false;
    public boolean isBound = false;
    public boolean needRefresh = false;
    private String userInfo;//用户信息
    private String gender;//性别
    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    private static final byte[] LOCK = new byte[0];
    private static boolean isEnabled = true;
    /**
     * Built on the main looper, so work posted from any thread runs on the main thread in posting
     * order.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public interface LoginResultListener {
        void onLoginSuccess(String message,String answerDesc,String answerUrl);

        void onLoginFailed(int code, String message);
    }
    private LoginResultListener loginListener;
    private AtomicBoolean loginRunning = new AtomicBoolean(false);
    /**
     * Runs once, inside getInstance; the static fields it loads overwrite anything written before
     * that call, e.g. a setNickName made first is replaced by the saved name.
     */
    private UserManager() {
        context = BaseApplication.getHostContext();
        yid = PreferenceUtils.getString("file_user_account_data", "key_user_account_yid", "yid_read_failed");
        nickName = PreferenceUtils.getString("file_user_account_data", "key_user_account_uname", "");
        userId = PreferenceUtils.getString("file_user_account_data", "key_user_account_uid", "");
        avatarUrl = PreferenceUtils.getString("file_user_account_data", "key_user_account_avatar", "");
        CookieUtils.addCookie("yid", yid);
    }

    public String getSessionKey(){
        return sessionKey;
    }

    /**
     * The unlocked first check skips synchronization once the instance exists; the second check
     * inside the lock stops two racing threads from both building one.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Removes only the saved copies; in-memory fields and isLoggedIn stay as they are, and a fresh
     * process then reads yid as "yid_read_failed".
     */
    public void clearAccountCache(){
        PreferenceUtils.remove("file_user_account_data", "key_user_account_yid");
        PreferenceUtils.remove("file_user_account_data", "key_user_account_uname");
        PreferenceUtils.remove("file_user_account_data", "key_user_account_uid");
        PreferenceUtils.remove("file_user_account_data", "key_user_account_avatar");
    }



    /**
     * Posts device id, version name and code as JSON. The listener is also stored in
     * loginListener, which onError reads, while the success path calls the listener argument
     * directly, so a later setLoginListener changes only how errors are reported.
     */
    public void login(String code, LoginResultListener listener) {
        loginListener = listener;
        String loginUrl = "https://api.example/user/login";
        JSONObject jsonObject = new JSONObject();
        // A failed put is printed and the request is still sent with whatever keys were already
        // added.
        try {
            jsonObject.put("device_id", GlobalConfig.getInstance().getDeviceId());
            jsonObject.put("version_name", GlobalConfig.getInstance().getVersionName());
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody loginBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest postRequest = RetrofitHttpManager.post(loginUrl).requestBody(loginBody);
        postRequest.execute(new BaseHttpCallBack() {
            @Override
            public void onSuccess(Object string) {
                handleLoginResponse((String) string);
            }

            @Override
            public void onError(ApiException e) {
                if (loginListener != null) {
                    loginListener.onLoginFailed(-1, e.getMessage());
                }
            }
            // Every response that parses reaches markLoaded at the end, so hasLoaded turns true
            // after success or failure; a transport error in onError leaves it unchanged.
            public void handleLoginResponse(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    // Only code 1 counts as success; any other code goes to onLoginFailed with the
                    // server's msg. A missing code or msg throws JSONException, which is printed,
                    // and no listener callback runs.
                    if (resultCode == 1) {
                        // getString throws on a missing field and leaves earlier writes in place;
                        // e.g. with no avatar_image, yid, nick name and user id are already saved,
                        // but neither success nor failure is reported.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String yid = dataObject.getString("yid");
                        CookieUtils.addCookie("yid", yid);
                        UserManager.yid = yid;
                        UserManager.nickName = dataObject.getString("nick_name");
                        UserManager.userId = dataObject.getString("user_id");
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_yid", yid);
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_uname", UserManager.nickName);
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_uid", UserManager.userId);
                        // optBoolean yields false when has_invite_code is absent.
                        hasInviteCode = dataObject.optBoolean("has_invite_code");
                        setHasInviteCode(hasInviteCode);
                        UserManager.this.avatarUrl = dataObject.getString("avatar_image");
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_avatar", UserManager.this.avatarUrl);
                        UserManager.this.onSessionReady();
                        // The success callback runs before fetchUserInfo starts, and it sees the
                        // new yid, name and user id already set.
                        if (listener != null) {
                            String answerDesc = dataObject.optString("answer_desc", "");
                            String answerUrl = dataObject.optString("answer_url", "");
                            listener.onLoginSuccess(message,answerDesc,answerUrl);
                        }
                        // The info request refreshes the same fields again; its reply can arrive
                        // after the posted notification below has run.
                        fetchUserInfo();
                        markLoaded();
                        notifyListeners(true, false, true);
                    } else {
                        if (listener != null) {
                            listener.onLoginFailed(resultCode, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                markLoaded();
            }
        });
    }
    /**
     * Requests the current user's info and rewrites the same saved and static fields as login.
     * Transport errors are ignored, while a reply with any code other than 1 logs the user out.
     */
    public void fetchUserInfo() {
        String userInfoUrl = "https://api.example/user/info";
        RetrofitHttpManager.get(userInfoUrl).execute(new BaseHttpCallBack() {
            @Override
            public void onSuccess(Object string) {
                handleUserInfoResponse((String) string);
            }
            @Override
            public void onError(ApiException e) {
            }

            public void handleUserInfoResponse(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    if (resultCode == 1) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String yid = dataObject.getString("yid");
                        CookieUtils.addCookie("yid", yid);
                        UserManager.yid = yid;
                        UserManager.nickName = dataObject.getString("nick_name");
                        UserManager.userId = dataObject.getString("user_id");
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_yid", yid);
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_uname", UserManager.nickName);
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_uid", UserManager.userId);
                        // Reapplies the current hasInviteCode; this response's flag is not read.
                        setHasInviteCode(hasInviteCode);
                        UserManager.this.avatarUrl = dataObject.getString("avatar_image");
                        PreferenceUtils.putString("file_user_account_data", "key_user_account_avatar", UserManager.this.avatarUrl);
                        UserManager.this.onSessionReady();
                        notifyListeners(true, false, true);
                    } else {
                        // Clears the in-memory session and the saved account keys, then notifies
                        // listeners of a login change.
                        logout(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * True only when yid is none of the three sentinel strings and passes StringUtils.isNotEmpty;
     * e.g. after logout yid is "", so this returns false.
     */
    public boolean isLoggedIn() {
        boolean flag = false;
        if (!TextUtils.equals("yid_not_init", yid)
                && !TextUtils.equals("yid_read_failed", yid)
                && !TextUtils.equals("yid_logout", yid)){
            flag = StringUtils.isNotEmpty(yid);
        }
        return flag;
    }

    public String getNickName() {
        return nickName;
    }

    public static void setNickName(String nickName) {
        UserManager.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns "true" or "false" from the static isTravel flag.
     */
    public String getTravelMode() {
        return isTravel + "";
    }

    private String loginMessage;

    public interface LoginStateListener {
        void onLoginChanged();

        void onInfoUpdated();
    }
    /**
     * Touched only inside synchronized blocks in main-thread posts.
     */
    private final List<LoginStateListener> listeners = new ArrayList<>();

    private void markLoaded() {
        hasLoaded = true;
    }

    /**
     * Resets session fields in memory and the token. setYid writes an empty yid cookie before
     * removeCookie deletes it, and the saved keys are removed only when removeCache is true.
     * Listeners then get a login-changed notification.
     */
    private void clearSession(boolean removeCache, int errorCode, int syncState) {
        setYid("");
        nickName = "";
        userId = "";
        balance = 0;
        lastSyncTime = 0;
        avatarUrl = "";
        inviteCode = "";
        region = "";
        address = "";
        city = "";
        isReady = true;
        location = "";
        errorMessage = "";
        hasInviteCode = false;

        setToken("");
        CookieUtils.removeCookie("yid");

        if (removeCache) {
            clearAccountCache();
        }
        notifyListeners(true, false, true);
    }

    /**
     * syncToServer only decides whether the saved account keys are removed; no request is sent
     * here.
     */
    public void logout(boolean syncToServer) {

        clearSession(syncToServer, -1, -1);
    }

    public String getCity() {
        return city;
    }

    public String getYid() {
        LogUtil.logTagged(TAG, "getYID");
        return yid;
    }

    /**
     * Updates the static yid and the yid cookie together, so HTTP calls after this carry the new
     * value.
     */
    public void setYid(String yid) {
        UserManager.yid = yid;
        CookieUtils.addCookie("yid", yid);
        LogUtil.logTagged(TAG, "setYID");
    }

    private long lastSyncTime = 0;
    private long loadStartTime = 0;
    private long loadEndTime = 0;
    private long retryCount = 0;

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getUserInfo() {
        LogUtil.logTagged("updateUserInfo--4", userInfo);
        return userInfo;
    }

    public void setHasInviteCode(boolean hasInviteCode) {
        this.hasInviteCode = hasInviteCode;
    }

    /**
     * Posted to the main thread, so the listener joins after work already queued there; a
     * notification posted before this add never reaches it. Null is ignored.
     */
    public void addListener(final UserManager.LoginStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (listeners) {
                        listeners.add(listener);
                    }
                }
            }
        });
    }

    /**
     * Removal is posted like adding, so it runs after an earlier addListener of the same
     * listener and never while notifyListeners iterates the list.
     */
    public void removeListener(final UserManager.LoginStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    listeners.remove(listener);
                }
            }
        });
    }

    /**
     * Callbacks always run on the main thread. loginChanged triggers onLoginChanged and
     * infoUpdated triggers onInfoUpdated. pcChange is not read. A listener added from inside a
     * callback is posted, so the loop's list is not changed mid-iteration.
     */
    public void notifyListeners(final boolean loginChanged, final boolean infoUpdated, final boolean pcChange) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (final Iterator<UserManager.LoginStateListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                        final UserManager.LoginStateListener listener = iterator.next();
                        if (listener != null) {
                            if (loginChanged) {
                                listener.onLoginChanged();
                            }
                            if (infoUpdated) {
                                listener.onInfoUpdated();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the listener that an in-flight login's onError reports to.
     */
    public void setLoginListener(LoginResultListener listener) {
        this.loginListener = listener;
    }

    private void onSessionReady() {
    }

}
