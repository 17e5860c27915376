/*
 * Declares an empty public class with no fields or methods.
 */
package com.vg.vmd7;

public class Whts {}
