/*
 * Gives one shared ApiClient, created on the first getInstance call, whose apiParams are the
 * orders endpoint parameter lists from ApiConfig.
 */
package com.pelvitec.taoai.api;

import com.pelvitec.app.presenter.ApiClient;

public class OrdersManager extends ApiClient {
    public static OrdersManager instance;
    
    public static OrdersManager getInstance() {
        if(instance == null) {
            instance = new OrdersManager();
        }
        return instance;
    }
    
    public OrdersManager() {
        super();
        apiParams = ApiConfig.OrdersApi.endpoints;
    }
}
