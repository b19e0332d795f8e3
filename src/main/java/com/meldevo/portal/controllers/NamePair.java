/*
 * Mutable holder for two strings named first and second.
 */
package com.meldevo.portal.controllers;

class NamePair {
	public String first;
	public String second;

}
