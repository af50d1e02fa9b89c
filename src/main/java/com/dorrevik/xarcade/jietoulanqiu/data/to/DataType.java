/*
 * Marks an entry as one of two kinds: Dir or Item.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

public enum DataType {
    Dir,
    Item
}
