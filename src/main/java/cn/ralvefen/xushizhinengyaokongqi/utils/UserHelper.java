/*
 * Holder of the logged-in user's data, kept in one UserInfo object and mirrored to default
 * preferences as a JSON string. The single instance is created when the class loads, and its
 * constructor restores the stored record or starts an empty one. Writes change the object and then
 * persist it; token and phone also go under their own keys. Most getters return "" instead of
 * null, and when a field is null they first reload the whole record from storage.
 */
package cn.ralvefen.xushizhinengyaokongqi.utils;

import android.support.annotation.NonNull;

import cn.ralvefen.commonlibrary.utils.PrefUtil;
import cn.ralvefen.xushizhinengyaokongqi.main.bean.LoginBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UserHelper {

    private static final String USER_INFO = "user_info";

    private static UserHelper instance = new UserHelper();
    /**
     * serializeNulls writes null fields as explicit JSON nulls, so reading them back sets those
     * fields to null instead of keeping field defaults.
     */
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private UserInfo mUserInfo;

    private static final String TOKEN = "token";
    private static final String PHONE = "phone";

    private UserHelper() {
        loadUserInfoFromFile();
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
    }

    public static UserHelper get() {
        return instance;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(LoginBean loginBean) {
        // Only id, phone and token change, and none of them change when the bean holds no data;
        // the whole record is saved either way.
        mUserInfo.updateFrom(loginBean);
        saveUserInfoToFile();
    }

    private void saveUserInfoToFile() {
        String json = mGson.toJson(mUserInfo);
        PrefUtil.getDefault().putString(USER_INFO, json).apply();
    }

    private void loadUserInfoFromFile() {
        // With nothing stored the default is "", which Gson parses to null, so the current record
        // is kept; malformed JSON is caught below with the same result.
        String dataStr = PrefUtil.getDefault().getString(USER_INFO, "");
        try {
            UserInfo data = mGson.fromJson(dataStr, UserInfo.class);
            if (data != null) {
                mUserInfo = data;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用户登出
     */
    public void logout() {
        // Only token and id are cleared, the token under its own key too; phone, nickname and
        // other fields remain stored.
        mUserInfo.reset();
        saveUserInfoToFile();
        saveString(TOKEN, null);

    }

    /**
     * A reload replaces mUserInfo with a new object built from the stored JSON. Values kept only
     * in memory or under their own keys, such as a token set by saveToken, then give way to what
     * the stored record holds.
     */
    private void checkEmptyAndLoad(Object object) {
        if (object == null) {
            loadUserInfoFromFile();
        }
    }

    private void checkEmptyAndLoad(int object) {
        if (object == 0) {
            loadUserInfoFromFile();
        }
    }

    private void checkEmptyAndLoad(float object) {
        if (object == 0) {
            loadUserInfoFromFile();
        }
    }

    @NonNull
    private static String returnNotNull(String ori) {
        if (ori == null) {
            return "";
        } else {
            return ori;
        }
    }

    public String getId() {
        checkEmptyAndLoad(mUserInfo.id);
        return returnNotNull(mUserInfo.id);

    }

    public String getNickname() {
        checkEmptyAndLoad(mUserInfo.nickname);
        return returnNotNull(mUserInfo.nickname);
    }

    public String getUserCover() {
        checkEmptyAndLoad(mUserInfo.userCover);
        return returnNotNull(mUserInfo.userCover);
    }


    /**
     * @param token 保存token
     */
    public void saveToken(String token) {
        // The field gets "" for null while the TOKEN key gets the raw value; the JSON record is
        // not rewritten here.
        mUserInfo.token = returnNotNull(token);
        saveString(TOKEN, token);
    }


    /**
     * @return 得到token
     */
    public String getToken() {
        // Only a null field falls back to the TOKEN key, and the result is cached in the field; an
        // empty string is returned as it is.
        if (mUserInfo.token == null) {
            mUserInfo.token = getString(TOKEN, "");
        }
        return mUserInfo.token;
    }

    /**
     * @param phone 保存用户手机号
     */
    public void savePhone(String phone) {
        mUserInfo.phone = returnNotNull(phone);
        saveString(PHONE, phone);
    }

    /**
     * @return 得到用户手机号
     */
    public String getPhone() {
        // Same lazy fallback as getToken, reading the PHONE key when the field is null.
        if (mUserInfo.phone == null) {
            mUserInfo.phone = getString(PHONE, "");
        }
        return mUserInfo.phone;
    }

    /**
     * 摇一摇时间设置
     */
    public void saveShakeTime(String time) {
        // A null time is stored as "", so a later getShakeTime() returns "" instead of the default
        // "15".
        mUserInfo.shakeTime = returnNotNull(time);
        saveUserInfoToFile();
    }

    public String getShakeTime() {
        checkEmptyAndLoad(mUserInfo.shakeTime);
        return returnNotNull(mUserInfo.shakeTime);
    }

    public String getTestPassword() {
        checkEmptyAndLoad(mUserInfo.testPassword);
        return returnNotNull(mUserInfo.testPassword);
    }

    public String getTestMobile() {
        checkEmptyAndLoad(mUserInfo.testMobile);
        return returnNotNull(mUserInfo.testMobile);
    }

    public void saveTestMobilePassword(String mobile, String password) {
        // Values are stored as given, nulls included; the getters turn them into "" after trying a
        // reload.
        mUserInfo.testMobile = mobile;
        mUserInfo.testPassword = password;
        saveUserInfoToFile();
    }

    /**
     * ---------------------------存储操作-----------------------------
     */
    private void saveInt(String key, int value) {
        PrefUtil.getDefault().saveInt(key, value);
    }

    private int getInt(String key, int defaultValue) {
        return PrefUtil.getDefault().getInt(key, defaultValue);
    }

    private void saveLong(String key, long value) {
        PrefUtil.getDefault().saveLong(key, value);
    }

    private long getLong(String key, long defaultValue) {
        return PrefUtil.getDefault().getLong(key, defaultValue);
    }

    private void saveFloat(String key, float value) {
        PrefUtil.getDefault().saveFloat(key, value);
    }

    private float getFloat(String key, float defaultValue) {
        return PrefUtil.getDefault().getFloat(key, defaultValue);
    }

    private void saveString(String key, String value) {
        PrefUtil.getDefault().saveString(key, value);
    }

    private String getString(String key, String defaultValue) {
        return PrefUtil.getDefault().getString(key, defaultValue);
    }

    private void saveBoolean(String key, boolean value) {
        PrefUtil.getDefault().saveBoolean(key, value);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return PrefUtil.getDefault().getBoolean(key, defaultValue);
    }




//------------------------------- Bean --------------------------------

    public static class UserInfo {
        private String id;//用户id
        private String phone;//用户手机号
        private String token;//用户登录口令
        private String nickname;//名称
        private String userCover;//头像
        /**
         * Default for records created here; a record loaded from storage uses its stored value.
         */
        private String shakeTime = "15";//摇一摇时间时间
        private String testMobile;
        private String testPassword;


        public void updateFrom(LoginBean data) {
            if (data.data == null) {
                return;
            }
            this.id = data.data.id;
            this.phone = data.data.phone;
            this.token = data.data.token;
        }

        public void reset() {
            token = null;
            id = null;
        }

    }

}
