package com.pelvitec.i.type;

/**
 * Ordinal values 0 and 1 shift if a constant is inserted before these.
 */
public enum ItemType {
    TYPE_GOODS,//服务
    TYPE_PIC,//图片
}
