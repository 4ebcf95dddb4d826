/*
 * Holds one process-wide login flag in a single instance that is created on the first getInstance
 * call and shared by every caller.
 */
package com.peldadex.mtbp.retail.client.common.util;

public class AppContext {

    private AppContext() {
    }

    private static AppContext instance = null;

    public static AppContext getInstance() {
        if (null == instance) {
            instance = new AppContext();
        }
        return instance;
    }

    private boolean login = false;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

}
