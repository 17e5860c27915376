/*
 * Holds shared program state as public static fields that any class can read or overwrite, plus a
 * string table with one bilingual label. No field is final, so each initial value lasts only until
 * something assigns a new one.
 */
package com.vg.vmd7;

public class ec2 {
    /**
     * Three rows of 22 slots that start as null; ecp fills only column 1 of rows 1 and 2.
     */
    public static String[][] eca = new String[3][22];

    /**
     * 21 equals the highest column index of eca, which runs from 0 to 21.
     */
    public static int trec = 21;
    public static int fstcro = 0;
    public static int opnc = 0;
    public static int op2 = 99;
    public static int fstin = 0;
    public static int ii = 0;
    public static int can_ii     = 0;
    public static int can_opnc   = 1;
    public static int can_op2    = 99;
    public static int can_sz     = 14;
    public static int cc_fst     = 0;
    public static int cc_opnc    = 1;
    public static int cc_op2     = 99;
    public static int cc_sz      = 14;
    public static int te_opnc    = 1;
    public static int te_op2     = 99;
    public static int te_sz      = 14;
    public static String dtfz    = "14";
    public static String dtfz2   = "14";
    public static String noti    = "0";
    public static int szinc      = 5;
    public static String op1s    = "";
    public static String op2s    = "";
    public static int cc0_flag1  = 0;
    public static int tbi1       = 0;
    public static int am0        = 0;
    public static String genm    = "0";
    public static int g152       = 0;
    public static int gei        = 0;
    public static int pei        = 0;
    public static String g72s    = "0";
    public static String[] pbmm  = new String[4];
    public static String usid    = "test";
    public static String usps    = "0";
    public static String vvv     = "V90122";
    public static String xxx     = "V90122";
    public static String logtxt  = "";
    public static int logi       = 0;
    public static int okcnt      = 0;
    public static int errcnt     = 0;


    /**
     * Puts the English label in row 1 and its Chinese counterpart in row 2 of the same column,
     * pairing the two languages by column. Repeat calls overwrite the same two slots, and the
     * returned string never changes.
     */
    public static String ecp() {
        eca[1][1] = "Analgesics, Antipyretics & Anti-Inflammatory Agents";
        eca[2][1] = "止痛、解熱、抗發炎類藥品";
        return "he";
    }

    public static void pshoar() {
    }
}
