/*
 * Declares six order actions, each receiving the affected Order, for an implementing class to
 * carry out.
 */
package com.pelvitec.taoai.callback;

import com.pelvitec.taoai.model.Order;

public interface OrderCallback {
    void remindDispatch(Order order);

    void payOrder(Order order);

    void checkPhysicalDistribution(Order order);

    void commentOrder(Order order);

    void deleteOrder(Order order);

    void cancelOrder(Order order);

}
