/*
 * Carries a server reply as a msg string and a code string.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

public class SimpleReplyTO extends ResTO {
    public String msg;
    public String code;
    public Clz clz = Clz.SimpleReplyTO;
}
