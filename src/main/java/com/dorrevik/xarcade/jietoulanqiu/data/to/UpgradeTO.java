/*
 * Describes an available upgrade: download and comment urls, description, version number and force
 * flag.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

public class UpgradeTO extends ResTO {
    public Clz clz = Clz.UpgradeTO;
    public String url;
    public String cntUrl;
    public String desc;// 此版本的描述
    public int newVersion;// 新版本号 唯一标识
    public int isForceUpgrade;// 是否强制更新
}
