/*
 * Tags that name which ResTO subclass an object belongs to.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

public enum Clz {
    SimpleReplyTO, 
    UpgradeTO, 
    AdvTO, 
    GameTO
}
