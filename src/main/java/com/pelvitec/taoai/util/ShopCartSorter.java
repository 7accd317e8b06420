/*
 * Orders cart items by buy type ascending, so a list sorted with ShopCartBuyTypeComparator groups
 * items of the same type.
 */
package com.pelvitec.taoai.util;

import com.pelvitec.taoai.model.ItemShopCart;

import java.util.Comparator;

public class ShopCartSorter {

	@SuppressWarnings("rawtypes")
	public static class ShopCartBuyTypeComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByBuyType((ItemShopCart) lhs, (ItemShopCart) rhs);
		}

		public int compareByBuyType(ItemShopCart lhs, ItemShopCart rhs) {
			// Negative when lhs has the lower buy type, so type 1 against 2 gives -1.
			return lhs.getBuyType() - rhs.getBuyType();
		}
	}
}
