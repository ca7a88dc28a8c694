/*
 * Holds the data of a successful login response; each field is filled from the JSON key named in
 * its @ResultKey annotation. Setters return this, so values can be chained. thisObj() hands
 * BaseResult the instance typed as LoginResult0.
 */
package com.talvavia.rhsdk.real.business.entity.result;

import com.talvavia.rhsdk.real.business.annotation.ResultKey;

/**
 * 用于登录接口成功之后返回的结果，JSON数据映射
 */
public class LoginResult0 extends BaseResult<LoginResult0> {

    @ResultKey(name = "avatar")
    private String avatar;
    @ResultKey(name = "ext")
    private String ext;
    @ResultKey(name = "nickname")
    private String nickName;
    @ResultKey(name = "sign")
    private String sign;
    /**
     * Stored as a long and stays 0 until it is set.
     */
    @ResultKey(name = "timestamp")
    private long timestamp;
    @ResultKey(name = "token")
    private String token;
    @ResultKey(name = "uid")
    private String uid;
    @ResultKey(name = "username")
    private String userName;
    /**
     * 是否实名
     */
    @ResultKey(name = "attestation")
    private boolean attestation = false;

    /**
     * 是否成年
     */
    @ResultKey(name = "adult")
    private boolean adult = false;

    public String getAvatar() {
        return avatar;
    }

    public String getExt() {
        return ext;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isAttestation() {
        return attestation;
    }

    /**
     * Every setter returns this, so calls chain, for example new
     * LoginResult0().setUid(u).setToken(t).setAdult(true).
     */
    public LoginResult0 setAdult(boolean adult) {
        this.adult = adult;
        return this;
    }

    public LoginResult0 setAttestation(boolean attestation) {
        this.attestation = attestation;
        return this;
    }

    public LoginResult0 setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public LoginResult0 setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public LoginResult0 setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public LoginResult0 setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public LoginResult0 setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public LoginResult0 setToken(String token) {
        this.token = token;
        return this;
    }

    public LoginResult0 setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public LoginResult0 setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Returns this instance, which satisfies BaseResult's type parameter so inherited methods can
     * yield a LoginResult0.
     */
    @Override
    protected LoginResult0 thisObj() {
        return this;
    }
}
