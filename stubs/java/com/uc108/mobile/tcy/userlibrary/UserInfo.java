// Stand-in for the CT108 user library's saved account; setPassword stores the change.
package com.uc108.mobile.tcy.userlibrary;

import java.util.ArrayList;

public class UserInfo {
    private final String name;
    private String password;

    UserInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        ArrayList<UserInfo> list = UserApi.getUserInfos();
        if (list != null) {
            for (UserInfo info : list) {
                if (info.name.equals(name)) {
                    info.password = password;
                }
            }
            UserApi.save(list);
        }
    }
}
