/*
 * Gathers every TestResults of the current run in one process-wide list, turns them into a JSON
 * report and posts it over HTTP. Callers add results with addNewTestResults, look them up with
 * getTestResultsByUUID and clear them with resetResults between runs. getJsonTestResults walks the
 * list and picks a section name from each entry's type id. It copies that entry's map values as
 * formatted strings and adds the run id, probe number, test name, location, connection type and
 * cell id from TestCase and ClientSession. postData sends the compact form of that report as one
 * form field.
 */
package com.meldevo.oblafen.test.proberesult;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oblafen.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Results {

	public static Results instance = new Results();
	private String testName = "";
	
	public static Results getInstance()
	{
		return Results.instance;
	}
	
	private ArrayList allTestResults;
	
	private Results()
	{
		allTestResults = new ArrayList();
	}
	
	/**
	 * Clears the same list instance that getAllTestResults hands out.
	 */
	public void resetResults()
	{
		allTestResults.clear();
		Log.log("Results: resetResults: "+"Clear all testResults from Results singleton");
	}
	
	/**
	 * Returns the live list, so changes made through it affect the next report.
	 */
	public ArrayList getAllTestResults()
	{
		return allTestResults;
	}
	
	public void addNewTestResults(TestResults testResults)
	{
		allTestResults.add(testResults);
	}

	/**
	 * Linear search that returns the first entry whose UUID matches, or null; the == check also
	 * lets a null argument match an entry whose UUID is null.
	 */
	public TestResults getTestResultsByUUID(UUID testresultsUUID) {
		TestResults tmp = null;
		for(Iterator i=allTestResults.iterator(); i.hasNext();)
		{
			tmp = (TestResults) i.next();
			// Compares UUIDs by value, so an equal UUID matches even if it is another instance.
			if(tmp.getTestResultsUUID()==testresultsUUID || (tmp.getTestResultsUUID()!=null && tmp.getTestResultsUUID().equals(testresultsUUID)))
			{
				return tmp;
			}
		}
		return null;
	}
	
	public void setTestName(String testName)
	{
		this.testName = testName;
	}
	
	public String getTestName()
	{
		return this.testName;
	}
	
	/**
	 * Returns two strings, the compact JSON at index 0 and a readable form at index 1; if anything
	 * throws while building, both are empty strings.
	 */
	public String[] getJsonTestResults(){
		String[] jsonTestReportSet= new String[2];
		JSONObject json = new JSONObject();
		// The "#" pattern prints whole numbers, so 2.6 becomes "3", while "0.000" keeps three
		// decimals, so 1.23456 becomes "1.235".
		DecimalFormat df = new DecimalFormat("#");
		DecimalFormat df2 = new DecimalFormat("0.000");
		try {
			// The probe number is the username part of the local user URI.
			String probeNumber = new Uri(ClientSession.getInstance().getLocalUserUri()).getUsername();
			json.put("testId", TestCase.getInstance().getTestUUID().toString());
			json.put("probeNumber", probeNumber);
			json.put("probeVersion", "1.0");
			json.put("product", "rcs_operator");
			json.put("testCase", testName);
			
			JSONArray testReport = new JSONArray();//testReport[]
			// Entries whose type id matches none of the six branches are left out of testReport.
			for (TestResults test: (ArrayList<TestResults>) allTestResults){
				if(test.getTestResultsId()==TestResults.SEND_MESSAGE){					
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						if(testInfo_item.getKey().equals("messagePerSecond"))//this info must be with 3 digits after the comma.
							//ie ##.###
							testInfo.put(testInfo_item.getKey(), df2.format(testInfo_item.getValue()).toString());
						else
							testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					testReport.put(new JSONObject().put("testName", "SendMessage").put("data", testInfo));// item testReport[]
				}
				else if(test.getTestResultsId()==TestResults.SEND_FILE){
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						
						if(testInfo_item.getKey().equals("filePerSecond"))//this info must be with 3 digits after the comma.
							//ie ##.###
							testInfo.put(testInfo_item.getKey(), df2.format(testInfo_item.getValue()).toString());
						else
							testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					// The file name is read from SendFileResults rather than from the map, so it
					// is added after the loop over map entries.
					testInfo.put("fileName",((SendFileResults)test).getFileName() );
					testReport.put(new JSONObject().put("testName", "SendFile").put("data", testInfo));
				}
				else if(test.getTestResultsId()==TestResults.CALL){
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					testReport.put(new JSONObject().put("testName", "Call").put("data", testInfo));
				}
				else if(test.getTestResultsId()==TestResults.VIDEOCALL){
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					testReport.put(new JSONObject().put("testName", "VideoCall").put("data", testInfo));
				}
				else if(test.getTestResultsId()==TestResults.REGISTER){
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					testReport.put(new JSONObject().put("testName", "Register").put("data", testInfo));
				}
				else if(test.getTestResultsId()==TestResults.IMAP_SYNC){
					JSONObject testInfo = new JSONObject();
					for(Map.Entry<String, Double> testInfo_item : (Set<Map.Entry<String, Double>>) test.getTestResultsHashMap().entrySet()){
						testInfo.put(testInfo_item.getKey(), df.format(testInfo_item.getValue()).toString());
					}
					testInfo.put("errorCodes", ((ImapSyncResults)test).getErrorCodes());
					testReport.put(new JSONObject().put("testName", "ImapSync").put("data", testInfo));
				}
			}
			
			json.put("testResults", testReport);
			
			// Location is a one-element array whose latitude and longitude are written as strings,
			// not numbers.
			if (TestCase.getInstance().getTestCaseLocation()!= null)
			{
				JSONArray location = new JSONArray();
				location.put(new JSONObject()
									.put("latitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLatitude()))
									.put("longitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLongitude()))
										);
				json.put("location", location);
			}
			if(TestCase.getInstance().getTestCaseConnectionType()!= null)
				json.put("connectionType", TestCase.getInstance().getTestCaseConnectionType());
			if(TestCase.getInstance().getTestCaseCellId() != null && !"-1".equals(TestCase.getInstance().getTestCaseCellId()))
				json.put("cell id", TestCase.getInstance().getTestCaseCellId());
		
			// toString(2) indents by two spaces; if it throws, formatJson supplies a line-broken
			// fallback for index 1.
			try{
				jsonTestReportSet[0]=json.toString();
				jsonTestReportSet[1]=json.toString(2);
			}catch(JSONException e){
				Log.log("Results: getJsonTestResults: "+"formated json error");
				e.printStackTrace();
				
				jsonTestReportSet[0]=json.toString();
				jsonTestReportSet[1]=formatJson(json.toString());
			}
				
			
		} catch (Exception e) {
			Log.log("Results: getJsonTestResults: "+"error during json build");
			e.printStackTrace();
			jsonTestReportSet[0]="";
			jsonTestReportSet[1]="";
		}
		return jsonTestReportSet;
	}
	
	/**
	 * Puts a line break before each comma-separated piece and drops the commas, so {"a":1,"b":2}
	 * becomes a leading newline, then {"a":1, then "b":2}; commas inside string values split the
	 * text too.
	 */
	public String formatJson(String noFormJson){
		String formatJsonStr="";		
		String[] strTab = noFormJson.split(",");
		for (String subStr : strTab) {
			formatJsonStr=formatJsonStr+"\n"+subStr;
		}
		return formatJsonStr;		
	}
	
	/**
	 * Builds the report and posts it form-encoded, with an r field of post/Probe and a probe field
	 * holding the compact JSON, and does not read the response. A failed build posts an empty
	 * probe field, and any exception is only logged.
	 */
	public void postData()
	{
		Log.log("Results: postData: "+"posting data initiation");
		//post all test result to server
		try{ 
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost("http://probe-results.example/index.php");
		    String testResultsJson = getJsonTestResults()[0];
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("r", "post/Probe"));
	        nameValuePairs.add(new BasicNameValuePair("probe", testResultsJson));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
		     // Execute HTTP Post Request
		    httpclient.execute(httppost);
		    Log.log("Results: postData: "+"posting data DONE");
		}
		catch(Exception e)
		{
			Log.log("Results: postData: "+"posting data ERROR");
			e.printStackTrace();
		}
	}
}
