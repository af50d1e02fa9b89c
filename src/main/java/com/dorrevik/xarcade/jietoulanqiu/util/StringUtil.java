/*
 * Formats a byte count as a two-decimal size string in K, M or G, using 1024-based units.
 */
package com.dorrevik.xarcade.jietoulanqiu.util;

import java.text.NumberFormat;

/**
 * 对String处理的工具类
 */
public class StringUtil {
    public static String getFileSizeString(Long filesize) {
        if (filesize==null) {
            filesize = 0L;
        }
        StringBuilder sb = new StringBuilder();
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        // The thresholds are 1000 units, not 1024, so values just under a unit move up: 1,030,000
        // bytes is above 1,024,000 and shows as 0.98M. Null counts as 0 and gives 0.00K, and
        // digits follow the default locale.
        if (filesize > 1000 * 1024 * 1024) {
            sb.append(formater.format(filesize / (1024f * 1024f * 1024f))).append("G");
        } else if (filesize > 1000 * 1024) {
            sb.append(formater.format(filesize / (1024f * 1024f))).append("M");
        } else {
            sb.append(formater.format(filesize / (1024f))).append("K");
        }
        return sb.toString();
    }
}
