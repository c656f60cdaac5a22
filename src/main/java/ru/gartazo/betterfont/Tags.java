/*
 * Holds the build version string reported by the mod annotation.
 */
package ru.gartazo.betterfont;

public class Tags {
    public static final String VERSION = "bbb45cb-main+bbb45cbfc1-dirty";

    private Tags() {}
}
