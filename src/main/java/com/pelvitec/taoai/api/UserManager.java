/*
 * Gives one shared ApiClient, created on the first getInstance call, whose apiParams are the user
 * endpoint parameter lists from ApiConfig.
 */
package com.pelvitec.taoai.api;

import com.pelvitec.app.presenter.ApiClient;

public class UserManager extends ApiClient {
    public static UserManager instance;
    
    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }
        return instance;
    }
    
    public UserManager() {
        super();
        apiParams = ApiConfig.UserApi.endpoints;
    }
}
