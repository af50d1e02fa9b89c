/*
 * Holds one advertisement's fields; the constructor tags it with Clz.AdvTO in the inherited clz
 * field.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

public class AdvTO extends ResTO {
    public long id;
    public String title;
    public String desc;
    public String icon;
    public String link;
    public int type;
    public String endDate;
    
    public AdvTO(){
        clz = Clz.AdvTO;
    }
}
