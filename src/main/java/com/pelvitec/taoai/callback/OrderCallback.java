package com.pelvitec.taoai.callback;

import com.pelvitec.taoai.model.Order;

public interface OrderCallback {
    void showOrderDetail(Order order);

    void payOrder(Order order);

    void confirmReceipt(Order order);

    void commentOrder(Order order);

    void deleteOrder(Order order);

    void cancelOrder(Order order);

}
