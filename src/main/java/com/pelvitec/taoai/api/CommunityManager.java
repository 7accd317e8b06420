/*
 * Gives one shared ApiClient, created on the first getInstance call, whose apiParams are the
 * community endpoint parameter lists from ApiConfig.
 */
package com.pelvitec.taoai.api;

import com.pelvitec.app.presenter.ApiClient;

public class CommunityManager extends ApiClient {
    public static CommunityManager instance;
    
    public static CommunityManager getInstance() {
        if(instance == null) {
            instance = new CommunityManager();
        }
        return instance;
    }
    
    public CommunityManager() {
        super();
        apiParams = ApiConfig.CommunityApi.endpoints;
    }
}
