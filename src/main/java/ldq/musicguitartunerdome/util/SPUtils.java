/*
 * Wraps one SharedPreferences file per type number, and the runtime type of the value picks the
 * typed read or write. Writes go through a single Editor kept for the instance's life. A run of
 * put calls is saved only by commit, which updateUser and clear call themselves.
 */
package ldq.musicguitartunerdome.util;

import android.content.Context;
import android.content.SharedPreferences;

import ldq.musicguitartunerdome.bean.UserResult;

/**
 * SharedPreferences封装，每个编号一个文件：
 * 0 用户登录信息（调用处也传Context.MODE_PRIVATE，即0），1 应用缓存（广告、定位、首次启动），
 * 2 每日调音成功日期，5 隐私协议同意状态，6 网页的键值存储
 */
public class SPUtils {
    private static final String NAME = "music_sp_";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SPUtils(Context context, int type) {
        // Type 1 opens the file "music_sp_1". Any int is accepted, so two callers that pass the
        // same number share one file.
        sp = context.getSharedPreferences(NAME + type, Context.MODE_PRIVATE);
        // Every put reuses this one editor, so unsaved puts made earlier on this instance are
        // saved by the next commit.
        editor = sp.edit();
    }

    /**
     * 按默认值的类型读取，不存在时返回默认值
     */
    public Object get(String key, Object defaultObject) {
        // The default's type picks the getter, so it must match how the key was written. A Boolean
        // default on a key stored as an int makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else {
            // Any other default type, including Double or null, reads as a String. A null default
            // returns null when the key is absent.
            return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
    }

    /**
     * 按值的类型写入，需调用commit保存
     */
    public void put(String key, Object object) {
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Values of any other type are stored as their toString() text, so reading them back
            // needs a String default.
            editor.putString(key, object == null ? null : object.toString());
        }
    }

    public boolean commit() {
        return editor.commit();
    }

    /**
     * 清空整个文件并立即保存
     */
    public void clear() {
        // At commit time SharedPreferences applies a clear before the editor's puts, whatever
        // order they were called in. Puts still pending on this editor therefore survive the
        // clear.
        editor.clear();
        editor.commit();
    }

    /**
     * 保存服务器返回的用户信息。flag 1：登录、注册等返回了新的token，一并保存；
     * flag 2：刷新用户资料，保留原有token
     */
    public void updateUser(UserResult result, int flag) {
        UserResult.DataBean data = result.getData();
        // With no data block nothing is written and no commit is made.
        if (data == null) {
            return;
        }
        // Any flag other than 1 leaves the stored token as it is.
        if (flag == 1) {
            put("token", data.getToken());
        }
        put("id", data.getId());
        put("nick_name", data.getNick_name());
        put("phone", data.getPhone());
        put("image", data.getImage());
        put("gender", data.getGender());
        put("age", data.getAge());
        put("qinage", data.getQinage());
        put("city", data.getCity());
        put("address", data.getAddress());
        put("from_code", data.getFrom_code());
        put("open_id", data.getOpen_id());
        put("gold", data.getGold());
        put("integral", data.getIntegral());
        put("level", data.getLevel());
        put("max", data.getMax());
        put("min", data.getMin());
        put("vip_state", data.getVip_state());
        put("vip_time", data.getVip_time());
        put("sign", data.isSign());
        put("url", data.getUrl());
        // One commit saves every field put above, rather than one write per field.
        commit();
    }
}
