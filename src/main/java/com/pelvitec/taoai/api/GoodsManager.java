/*
 * Gives one shared ApiClient, created on the first getInstance call, whose apiParams are the goods
 * endpoint parameter lists from ApiConfig.
 */
package com.pelvitec.taoai.api;

import com.pelvitec.app.presenter.ApiClient;

public class GoodsManager extends ApiClient {
    public static GoodsManager instance;
    
    public static GoodsManager getInstance() {
        if(instance == null) {
            instance = new GoodsManager();
        }
        return instance;
    }
    
    public GoodsManager() {
        super();
        apiParams = ApiConfig.GoodsApi.endpoints;
    }
}
