/*
 * Holds one user id for the whole process. AccountApiImpl writes it after a login, and
 * CtStatistics reads it for each log entry.
 */
package com.uc108.mobile.ctdatacenter.data;

/**
 * The signed-in user's id (0 while nobody is signed in).
 */
public class UserDataCenter {
    private static final UserDataCenter instance = new UserDataCenter();
    private int userID;

    public static UserDataCenter getInstance() {
        return instance;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
