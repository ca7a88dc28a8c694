/*
 * An answer of the SDK server: {"code": 0, "msg": "...", "data": {...}}. Code 0 is success. parse
 * fills each @ResultKey field of the subclass (String, long or boolean) from the data object; a
 * key that the data lacks leaves its field as it was.
 */
package com.talvavia.rhsdk.real.business.entity.result;

import com.talvavia.rhsdk.real.business.annotation.ResultKey;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResult<T extends BaseResult<T>> {
    public static final int CODE_SUCCESS = 0;

    private int code = -1;
    private String msg = "";

    protected abstract T thisObj();

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public T setCode(int code) {
        this.code = code;
        return thisObj();
    }

    public T setMsg(String msg) {
        this.msg = msg;
        return thisObj();
    }

    public T parse(String answer) throws JSONException {
        JSONObject json = new JSONObject(answer);
        code = json.getInt("code");
        msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        if (data == null) return thisObj();
        for (Field field : getClass().getDeclaredFields()) {
            ResultKey key = field.getAnnotation(ResultKey.class);
            if (key == null || !data.has(key.name())) continue;
            field.setAccessible(true);
            try {
                Class<?> type = field.getType();
                if (type == long.class) field.setLong(this, data.getLong(key.name()));
                else if (type == boolean.class) field.setBoolean(this, data.getBoolean(key.name()));
                else field.set(this, data.getString(key.name()));
            } catch (IllegalAccessException e) {
                throw new JSONException(field.getName() + ": " + e);
            }
        }
        return thisObj();
    }
}
