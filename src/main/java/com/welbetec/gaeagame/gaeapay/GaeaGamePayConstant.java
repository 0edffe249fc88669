package com.welbetec.gaeagame.gaeapay;

/**
 * Pay settings shared by the pay classes.
 */
public class GaeaGamePayConstant {

    /** Bit mask of the enabled pay channels (1 google, 2 mycard, 4 dgd, 8 onestore, 16 bluepay); set by GaeaGamePay.init. */
    public static int PAY_CHANNEL;
}
