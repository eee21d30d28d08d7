// Stand-in for the CT108 sign-in SDK's profile store: the user of the last successful login.
package com.ct108.sdk.profile;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    // nobody logged in yet: user id 0
    private UserProfile userProfile = new UserProfile(0);

    public static ProfileManager getInstance() {
        return instance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
