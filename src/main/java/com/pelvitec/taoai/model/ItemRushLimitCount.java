/*
 * Adds nothing to BaseRush; its type stays whatever the parent constructor sets.
 */
package com.pelvitec.taoai.model;

public class ItemRushLimitCount extends BaseRush {

	private static final long serialVersionUID = -6313312565991255996L;

}
