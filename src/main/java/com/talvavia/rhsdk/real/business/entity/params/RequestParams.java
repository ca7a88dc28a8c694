/*
 * Builds the parameter map for every request by reflection: each field marked @ParamKey on the
 * runtime class and on its direct superclass becomes a map entry. toMap() then adds a timestamp in
 * seconds and a signature computed over the entries collected so far. urlParams() and
 * urlParamsBytes() turn that map into a key=value&... body. Every call to toMap(), toString(),
 * getSign() or urlParams() rebuilds the map, so each one carries a new timestamp and signature.
 */
package com.talvavia.rhsdk.real.business.entity.params;

import com.talvavia.rhsdk.real.RealShBSDK;
import com.talvavia.rhsdk.real.business.annotation.ParamKey;
import com.talvavia.rhsdk.real.crypto.SignAlgorithm;
import com.talvavia.rhsdk.real.crypto.SignHelper;
import com.talvavia.rhsdk.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 所有的请求参数与uri基于这个Params生成
 */
public abstract class RequestParams {
    /**
     * 游戏id
     */
    @ParamKey(name = "game_id")
    private String appId;


    /**
     * 渠道id
     */
    @ParamKey(name = "channel_id")
    private String channelId;


    /**
     * Charset name used both to URL-encode values in urlParams and to turn the finished string
     * into bytes in urlParamsBytes.
     */
    private final String UTF_8 = "utf-8";

    /**
     * url参数是否需要编码
     */
    private boolean encode = false;


    /**
     * 反射获取所有带注解的参数，映射成map
     *
     * @param map       参数map
     * @param allFields 属性集合
     */
    private void getAllFields(Map<String, Object> map, Field[] allFields) {
        // toMap passes null when the runtime class has no superclass, and then nothing is added.
        if (null == allFields) return;
        for (Field field : allFields) {
            field.setAccessible(true);
            ParamKey key = field.getAnnotation(ParamKey.class);
            // Fields without @ParamKey are skipped, so only annotated fields reach the request.
            if (null == key) continue;
            String paramKey = key.name();
            // A blank annotation name falls back to the Java field name. If a key appears twice,
            // the later put wins, and toMap scans the superclass second.
            if (null == paramKey || paramKey.trim().isEmpty()) {
                paramKey = field.getName();
            }
            // If reading the field fails, the value stays an empty string. A null field is stored
            // as null and is later rendered as an empty string.
            Object paramValue = "";
            try {
                paramValue = field.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            map.put(paramKey, paramValue);
        }
    }

    /**
     * 获取应用id
     *
     * @return 应用id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取渠道id
     *
     * @return 渠道id
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 获取签名
     *
     * @return 数据签名串
     */
    protected String getSign() {
        // Signs the result of toMap() without the sign entry that toMap added, which gives the
        // sign that map carries.
        Map<String, Object> params = toMap();
        params.remove("sign");
        return getSign(params);
    }

    /**
     * 对参数map进行签名：按key排序拼接后追加appKey
     *
     * @param params 参数map
     * @return 参数签名串
     */
    protected String getSign(Map<String, Object> params) {
        StringBuilder signBuilder = new StringBuilder();
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        // Keys are sorted in natural String order, so the signed text does not depend on HashMap
        // iteration order.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        for (String key : keys) {
            if (signBuilder.length() > 0) {
                signBuilder.append("&");
            }
            // Example: {game_id=3, channel_id=7} becomes "channel_id=7&game_id=3". A null value
            // becomes "channel_id=".
            signBuilder.append(key).append("=").append((null == params.get(key)) ? "" : params.get(key).toString());
        }
        // The configured app key is appended straight after the last value, with no separator.
        signBuilder.append(RealShBSDK.getInstance().getConfig().getAppKey());
        return new SignHelper(new SignAlgorithm()).sign(signBuilder.toString());
    }

    /**
     * 参数是否要编码
     *
     * @return 是否需要编码
     */
    public boolean isEncode() {
        return encode;
    }

    public void setAppId(String appId) {
        // Null becomes an empty string and surrounding spaces are removed before the value is
        // stored.
        this.appId = trim(appId);
    }

    public void setChannelId(String channelId) {
        this.channelId = trim(channelId);
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    /**
     * 将请求参数映射成hashmap
     *
     * @return 请求参数map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Only the runtime class and its direct superclass are scanned. For a direct subclass that
        // superclass is RequestParams itself, which brings in game_id and channel_id. Fields
        // further up the hierarchy are not collected.
        Field[] allFields = getClass().getDeclaredFields();
        getAllFields(map, allFields);
        Class<?> superClass = getClass().getSuperclass();
        allFields = (null == superClass) ? null : superClass.getDeclaredFields();
        getAllFields(map, allFields);
        // Integer division gives seconds, so 12345678 ms becomes 12345.
        map.put("timestamp", System.currentTimeMillis() / 1000);
        // The signature is computed before "sign" is put, so it covers every other entry but not
        // itself.
        String sign = getSign(map);
        map.put("sign", sign);
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }

    protected String trim(String str) {
        return null == str ? "" : str.trim();
    }

    /**
     * 拼接请求参数串
     * 返回格式为 XX1=YYY1&XX2=YYY2
     *
     * @param encode 是不是需要转码
     * @return 转码后的参数串
     */
    public String urlParams(boolean encode) {
        Map<String, Object> map = toMap();
        if (map.size() == 0) return "";
        int size = map.size();
        StringBuilder params = new StringBuilder();
        int i = 0;
        LogHelper.e("urlParams", "======================================");
        // Entries come out in HashMap order, not in the sorted order used for signing.
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            String value = (item.getValue() == null) ? "" : item.getValue().toString();
            LogHelper.e("urlParams", item.getKey() + " " + value);
            // Only values are URL-encoded, never keys. If encoding throws, the raw value is kept.
            // The argument alone decides whether to encode; the encode field is not read here.
            if (encode) {
                try {
                    value = URLEncoder.encode(value, UTF_8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A one-entry map returns "key=value" without a trailing separator.
            if (size == 1) return item.getKey() + "=" + value;
            // Every entry except the last gets a trailing "&": {a=1, b=2} gives "a=1&b=2".
            if (i == (size - 1)) {
                params.append(item.getKey() + "=" + value);
            } else {
                params.append(item.getKey() + "=" + value + "&");
            }
            i++;
        }
        LogHelper.e("urlParams", "======================================");
        LogHelper.e("urlParams", params.toString());
        return params.toString();
    }

    /**
     * 请求参数串的字节形式
     * 返回格式为 XX1=YYY1&XX2=YYY2
     *
     * @param encode 是否转码
     * @return 请求body的bytes
     */
    public byte[] urlParamsBytes(boolean encode) {
        byte[] bytes = null;
        try {
            // Returns null if the charset is unsupported, because the exception is only printed.
            bytes = urlParams(encode).getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
