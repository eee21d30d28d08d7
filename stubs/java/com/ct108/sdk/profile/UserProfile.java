// Stand-in for the CT108 sign-in SDK's user profile.
package com.ct108.sdk.profile;

public class UserProfile {
    private final int userId;

    public UserProfile(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
