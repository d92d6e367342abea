/*
 * Formats a float for display, e.g. 3.0f as "3" and 2.5f as "2.5".
 */
package com.spark.health.utils;

/**
 * 数字转文字, 整数不显示 ".0"
 */
public class FloatToStr {

    public static String toStr(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
