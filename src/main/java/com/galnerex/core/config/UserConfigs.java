package com.galnerex.core.config;

/**
 * The signed-in user. VIP is a purchase state: false until the purchase is confirmed.
 */
public class UserConfigs {

    private static final UserConfigs INSTANCE = new UserConfigs();

    private boolean vip;

    private String userId;

    private UserConfigs() {
    }

    public static UserConfigs getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
