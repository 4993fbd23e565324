/* Stand-in for the Fyber SDK's start-up (Fyber can't be reached here): it keeps the started session. */
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static Fyber started;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    /**
     * Only records this object for getStarted; unlike the SDK, nothing is initialised or
     * contacted.
     */
    public void start() {
        started = this;
    }

    public static Fyber getStarted() {
        return started;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
