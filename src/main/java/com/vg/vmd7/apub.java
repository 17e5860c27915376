/*
 * Shares two static 14 by 1000 string tables and the int trec.
 */
package com.vg.vmd7;

public class apub {

    public static String[][] ar = new String[14][1000];
    public static String[][] ar2 = new String[14][1000];
    public static int trec = 3;

}
