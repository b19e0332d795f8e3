package com.meldevo.android.verizon.ims.api.controllers;

//<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//<bs:callInfo xmlns:bs="http://schemas.broadsoft.com/sca" entityTag="..."
//		version="1757" endpointType="Primary">
//	<bs:appearance type="line">
//		<bs:callTag>line1-call3</bs:callTag>
//		<bs:index>1</bs:index>
//		<bs:state>Active</bs:state>
//		<bs:uri>...</bs:uri>
//	</bs:appearance>
//</bs:callInfo>


public class BroadworksLine
{
	/**
	 * All fields hold the raw text; lineIndex is not parsed to a number.
	 */
	public String lineIndex;
	public String state;
	public String uri;
	/**
	 * Read from a callTag element, for example "line1-call3".
	 */
	public String callId;
}
