/*
 * Login outcome; a successful one carries the account that the SDK server answered with.
 */
package com.talvavia.rhsdk.entity;

/**
 * The account fields are set only for a successful login, by BaseT3Sdk.onLoginCallback from the
 * server's answer; on a failed login they stay null and only the state and message carry
 * information.
 */
public class LoginResult extends SdkResult<LoginResult> {
    private String uid;
    private String token;
    private String userName;
    private String nickName;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Each setter returns this, so the account setters chain after SdkResult's setters, which
     * already return LoginResult through the generic type.
     */
    public LoginResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public LoginResult setToken(String token) {
        this.token = token;
        return this;
    }

    public LoginResult setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public LoginResult setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public LoginResult setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    @Override
    public String toString() {
        // Appends the account fields to SdkResult's state and message; BaseT3Sdk logs this text on
        // every login callback.
        return super.toString() + " uid=" + uid + ", token=" + token + ", userName=" + userName
                + ", nickName=" + nickName + ", avatar=" + avatar;
    }
}
