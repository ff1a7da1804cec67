/*
 * Screen for editing a display name: the launching intent's "extra_source" picks nickname,
 * group-name or channel-name mode, and that mode sets the title, hint, character limit (15 or 20)
 * and pre-filled text. A text watcher keeps the count label in step with the input and cuts
 * anything past the limit. Tapping save sends the trimmed name as JSON to the modify endpoint, but
 * only in nickname mode. On a success code it stores the returned name in preferences and
 * UserManager, returns it to the caller and closes. bindListeners must run before setupForEditType
 * so that the pre-filled text already passes through the watcher.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.PreferenceUtils;
import ad.bridge.ToastUtils;
import ad.bridge.UserManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.PostRequest;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.ralmevo.center.R;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *修改昵称，频道名称，群名称
 */
public class UpdateNicknameActivity extends AppBoxBaseActivity implements View.OnClickListener {

    private ImageView clearButton;// 清除昵称按钮
    private EditText nicknameInput;// 昵称输入框
    private TextView saveButton;//保存昵称
    private TextView countText;//输入字数统计
    /**
     * Intent extra key for the current name that is shown pre-filled; it is read only in nickname
     * and group modes.
     */
    public static final String ORIGINAL_NAME = "original_name";
    private String originalName;//原来的名称
    /**
     * Values of the "extra_source" extra. Any other value, including the default -1, leaves the
     * screen with no title, hint or limit, and the watcher then does nothing.
     */
    public static final int UPDATE_NICK_NAME = 0;
    public static final int UPDATE_GROUP_NAME = 1;
    public static final int UPDATE_CHANNEL_NAME = 2;
    private int editType;//启动更新名称的类型


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        TextView title = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: the watcher is registered in bindListeners before setupForEditType calls
        // setText, so the pre-filled name is counted and cut like typed text.
        initViews();
        bindListeners();
        setupForEditType(title);

    }

    @Override
    public String getPageName() {
        return "";
    }

    protected void setupForEditType(TextView title) {
        // Assigned before any setText below, so the watcher fired by that setText already applies
        // this mode's limit.
        editType = getIntent().getIntExtra("extra_source", -1);
        switch (editType) {
            case UPDATE_NICK_NAME:
                title.setText("编辑昵称");
                nicknameInput.setHint("请输入昵称");
                // Placeholder label. The setText two lines down fires the watcher, which replaces
                // it with the real length, e.g. "6/15" for a six-character name, or "0/15" when no
                // name was passed.
                countText.setText("1/15");
                originalName = getIntent().getStringExtra(ORIGINAL_NAME);
                nicknameInput.setText(originalName);
                // A name longer than 15 has already been cut by the watcher, which also put the
                // cursor at 15, so this branch only handles names under 15.
                if (originalName != null && originalName.length() < 15) {
                    nicknameInput.setSelection(originalName.length());
                }
                break;
            case UPDATE_GROUP_NAME:
                title.setText("编辑群名");
                nicknameInput.setHint("请输入群名");
                countText.setText("2/20");
                originalName = getIntent().getStringExtra(ORIGINAL_NAME);
                nicknameInput.setText(originalName);
                if (originalName != null) {
                    // Uses the input's length rather than originalName's, because the watcher may
                    // have cut a longer name to 20, and a selection past that would be out of
                    // range.
                    nicknameInput.setSelection(nicknameInput.getText().length());
                }
                break;
            case UPDATE_CHANNEL_NAME:
                title.setText("更新频道名");
                nicknameInput.setHint("请输入频道名");
                // Channel mode gets no pre-filled text, so this label stays until the first edit.
                countText.setText("0/20");
                break;
        }
    }

    protected void initViews() {
        countText = findViewById(R.id.tv_count);
        nicknameInput = findViewById(R.id.et_nickname);
        clearButton = findViewById(R.id.vi_del_nick);
        saveButton = findViewById(R.id.tv_titlebar_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setTextColor(getResources().getColor(R.color.color_24AAF3));
    }

    protected void bindListeners() {
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nicknameInput.requestFocus();
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic setText calls in this class,
                // so the label always shows the current length against the mode's limit.
                switch (editType) {
                    case UPDATE_NICK_NAME:
                        countText.setText(s.toString().length() + "/" + "15");
                        if (s.length() > 15) {
                            // Setting the cut text re-enters this method. On that pass the length
                            // is exactly 15, so the label reads "15/15" and no further cut
                            // happens. E.g. pasting 18 characters keeps the first 15 and puts the
                            // cursor at the end.
                            nicknameInput.setText(s.toString().substring(0, 15));
                            nicknameInput.setSelection(15);
                        }
                        break;
                    case UPDATE_GROUP_NAME:
                    case UPDATE_CHANNEL_NAME:
                        countText.setText(s.toString().length() + "/" + "20");
                        if (s.length() > 20) {
                            nicknameInput.setText(s.toString().substring(0, 20));
                            nicknameInput.setSelection(20);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vi_del_nick:
                nicknameInput.setText("");
                break;
            case R.id.tv_titlebar_right:
                // Trimmed, so a name made only of spaces counts as empty and is rejected.
                final String nickname = nicknameInput.getText().toString().trim();
                // Only nickname mode sends anything; in group or channel mode the tap reaches the
                // break below without a request.
                if (editType == UPDATE_NICK_NAME) {
                    // Rejected input shows the trimmed length in the toast and leaves the screen
                    // open for another try.
                    if (TextUtils.isEmpty(nickname) || nickname.length() < 1 || nickname.length() > 15) {
                        ToastUtils.show(this, "昵称不能为空且长度为1-15个字符，当前长度为:" + nickname.length(), Toast.LENGTH_SHORT);
                        break;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("nick_name", nickname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The body is the object {"nick_name": name} posted as UTF-8 JSON.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                    PostRequest request = RetrofitHttpManager.post("https://api.example/user/modify").requestBody(body);
                    request.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            // The callback's response is cast to String, so the success payload
                            // must arrive as raw text for parsing.
                            parseUpdateResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            ToastUtils.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
                        }

                        public void parseUpdateResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // msg is read before code is checked, so a reply without a msg
                                // field throws and ends in the failure toast even when code is 1.
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                if (code == 1) {//修改成功
                                    JSONObject data = object.getJSONObject("data");
                                    // On success the data object must carry both yid, stored as a
                                    // cookie, and nick_name; if nick_name is missing, the cookie
                                    // is already set when the failure toast shows.
                                    CookieUtils.addCookie("yid",data.getString("yid"));
                                    String nickname = data.getString("nick_name");
                                    // The name the server returns, not the typed one, is what gets
                                    // saved locally, pushed to UserManager and handed back.
                                    PreferenceUtils.putString("file_user_account_data", "key_user_account_uname", nickname);
                                    UserManager.setNickName(nickname);
                                    UserManager.getInstance().notifyListeners(true,true,true);
                                    // The caller receives RESULT_OK with the new name under
                                    // "nickname".
                                    Intent intent = new Intent();
                                    intent.putExtra("nickname", nickname);
                                    setResult(RESULT_OK, intent);
                                    finish();

                                    ToastUtils.show(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
                            }

                        }
                    });
                }
                break;
        }
    }

    /**
     * 验证是否输入的是汉子
     */
    public boolean isChinese(String str) {
        // Each char is matched alone against the one-character class in reg, so the first char
        // outside it returns false at once. An empty string has no chars and returns true.
        String reg = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(reg);
        char[] chars = str.toCharArray();
        for (char aChar : chars) {
            Matcher matcher = pat.matcher(String.valueOf(aChar));
            if (!matcher.matches()) {
                return false;
            }
        }
        return true;
    }
}
