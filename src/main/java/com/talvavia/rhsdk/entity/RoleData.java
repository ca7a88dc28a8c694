/*
 * The player's role as the game reports it; AligameSdk2.setRoleInfo uploads part of it.
 */
package com.talvavia.rhsdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A mutable holder the game fills through setters; nothing checks the values, so any range or
 * combination is stored as given.
 */
public class RoleData {
    public enum UploadSceneType {CREATE, ENTER, UPDATE, EXIT}

    public enum Gender {MALE, FEMALE, NONE}

    private long roleId;
    private String roleName;
    /**
     * A short holds levels up to 32767; an int level above that, cast to short by the caller,
     * wraps to a negative number.
     */
    private short roleLevel;
    private int zoneId;
    private String zoneName;
    private int balance;
    private short vip;
    private String partyName;
    private int partyId;
    private int power;
    /**
     * Until setUploadSceneType is called, a role reads as CREATE.
     */
    private UploadSceneType uploadSceneType = UploadSceneType.CREATE;
    /**
     * A byte holds ages from -128 to 127 and is 0 until set.
     */
    private byte age;
    /**
     * Until setGender is called, a role reads as NONE.
     */
    private Gender gender = Gender.NONE;
    /**
     * Each RoleData has its own map, filled only through addExtraData.
     */
    private final Map<String, String> extraData = new HashMap<>();

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public short getRoleLevel() {
        return roleLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    /**
     * Returns null for a key that was never added.
     */
    public String getExtraData(String key) {
        return extraData.get(key);
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(short roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setVip(short vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setUploadSceneType(UploadSceneType uploadSceneType) {
        this.uploadSceneType = uploadSceneType;
    }

    public void setAge(byte age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Adding a key that is already present replaces its earlier value.
     */
    public void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    @Override
    public String toString() {
        // Prints every field, including those without getters, and the extra data map.
        return "RoleData{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", zoneId=" + zoneId + ", zoneName=" + zoneName + ", balance=" + balance
                + ", vip=" + vip + ", partyName=" + partyName + ", partyId=" + partyId
                + ", power=" + power + ", uploadSceneType=" + uploadSceneType + ", age=" + age
                + ", gender=" + gender + ", extraData=" + extraData + "}";
    }
}
