/*
 * Holds a flag that evaluates to true by comparing two identical literals.
 */
package com.meldevo.config;

public class EnvironmentFlags {

	public static boolean production = "verizonProduction".equals("verizonProduction");
}
