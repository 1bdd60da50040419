/*
 * String identifiers for the two device kinds, "aim" and "chisel".
 */
package com.zendetec.aim.data;

public class ZendetecDevice {
    public static final String AIM = "aim";
    public static final String CHISEL = "chisel";
}
