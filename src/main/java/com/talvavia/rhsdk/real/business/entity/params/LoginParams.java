/*
 * Parameters of the login request: the channel's account, sent with the app and channel ids.
 */
package com.talvavia.rhsdk.real.business.entity.params;

import com.talvavia.rhsdk.real.business.annotation.ParamKey;

/**
 * appId and channelId are not set here: ServerApi.login sets them on this object from the config
 * just before sending.
 */
public class LoginParams extends RequestParams {
    @ParamKey(name = "uid")
    private String uid;
    @ParamKey(name = "ext")
    private String ext;
    /**
     * Field and key names differ: userName is sent as "username" and nickName as "nickname".
     */
    @ParamKey(name = "username")
    private String userName;
    @ParamKey(name = "pf")
    private String pf;
    @ParamKey(name = "nickname")
    private String nickName;
    @ParamKey(name = "avatar")
    private String avatar;

    /**
     * Each setter passes the value through the inherited trim before storing it, and returns this
     * so calls chain.
     */
    public LoginParams setUid(String uid) {
        this.uid = trim(uid);
        return this;
    }

    public LoginParams setExt(String ext) {
        this.ext = trim(ext);
        return this;
    }

    public LoginParams setUserName(String userName) {
        this.userName = trim(userName);
        return this;
    }

    public LoginParams setPf(String pf) {
        this.pf = trim(pf);
        return this;
    }

    public LoginParams setNickName(String nickName) {
        this.nickName = trim(nickName);
        return this;
    }

    public LoginParams setAvatar(String avatar) {
        this.avatar = trim(avatar);
        return this;
    }
}
