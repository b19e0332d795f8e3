/*
 * Turns a probe XML file into a ProbeRunner tree. The root TestCase tag becomes the runner, and
 * each test tag is handed to its matching attribute parser. Loop tags group the tests between
 * their start and end tags into a nested runner. The single XmlPullParser field is shared by parse
 * and createNode, so createNode reads the tag the parse loop currently stands on. Parsed tests
 * collect in a pending list that is flushed, as clones, into the test case or the open loop as
 * tags arrive. Each test tag also registers a fresh results object, keyed by the test's UUID, in
 * the Results singleton.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.ImapSyncResults;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProbeParser {

	/**
	 * Set anew at the start of each parse call and read by createNode, so overlapping parse calls
	 * on one instance would share one cursor.
	 */
	private XmlPullParser xmlPullParser;
	

	/**
	 * Returns the built runner, or null when the root tag is not TestCase or any step of browsing
	 * throws. Setup failures such as a missing file propagate unchecked to the caller instead,
	 * since they are outside the try below.
	 */
	public ProbeRunner parse(String xmlName) {		
		Log.log("ProbeParser: parse: xmlName: " + xmlName);
			
		// initialisation
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			xmlPullParser = pullParserFactory.newPullParser();
						
			InputStream inputStream = new FileInputStream(xmlName);
			xmlPullParser.setInput(new InputStreamReader(inputStream));
		} catch (XmlPullParserException e2) {
			throw sneakyThrow(e2);
		} catch (FileNotFoundException e2) {
			throw sneakyThrow(e2);
		}	
		
		ProbeRunner testCase = null;
		// Non-null only between a Loop start tag and its matching end tag; it decides whether
		// pending tests end up in the loop or directly in the test case.
		ProbeRunner loop = null;
		// Holds the tests parsed since the last flush, in document order.
		ArrayList<Test> currentNodeNodes = new ArrayList<Test>();	
		
		// create the different nodes
		TestCaseParser testCaseNode = new TestCaseParser();
		LoopParser loopNode = new LoopParser();
		SendFileParser sendFileNode = new SendFileParser();
		SendMessageParser sendMessageNode = new SendMessageParser();
		RegisterParser registerNode = new RegisterParser();
		ImapSyncParser imapSyncNode = new ImapSyncParser();
		CallParser callNode = new CallParser();
		VideoCallParser videoCallNode = new VideoCallParser();
		ParseErrorTracker tracker = ParseErrorTracker.getInstance();
		
		// Browse the file
		int eventType;
		String nodeName;
		try {
			eventType = xmlPullParser.getEventType();	
			// Moves from the document start to the first tag, which must be the TestCase root.
			xmlPullParser.next();	
			
			nodeName = xmlPullParser.getName();
			if (nodeName == null || !nodeName.equalsIgnoreCase("TestCase")) {
				return null;
			}
			
			// create the test case node
			testCase = (ProbeRunner) testCaseNode.parse(createNode());	
			tracker.add("0");
			Log.log("ProbeParser: parse: TestCase node created ");
			
			// parse the remaining of the file
			eventType = xmlPullParser.next();
			
			// Text events and end tags other than Loop fall through untouched, since only start
			// tags and the Loop end tag are acted on.
			while(eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = xmlPullParser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {
					if (nodeName != null) {	
						if (nodeName.equalsIgnoreCase("Loop")) {
							// add the tests to the test case that are before any loop tag
							if (!currentNodeNodes.isEmpty()) {
								// Tests before a Loop belong to the test case itself, so they are
								// flushed before the loop starts collecting. Example: SendMessage,
								// Loop, Call, /Loop gives the test case [SendMessage, loop[Call]].
								testCase.addAllRunnable(cloneList(currentNodeNodes));
								currentNodeNodes.clear();
								Log.log("ProbeParser: parse: TestCase node filled with test");
							}	
							
							// parse the loop node
							loop = (ProbeRunner) loopNode.parse(createNode());	
							tracker.add("1");
							Log.log("ProbeParser: parse: Loop node created ");
						} else if (nodeName.equalsIgnoreCase("SendMessage")) {
							// A child parser can return null, for example for a SendMessage
							// without recipients; getTestUUID then throws and the outer catch
							// turns the whole parse into a null result.
							Test testToAdd = sendMessageNode.parse(createNode());	
							currentNodeNodes.add(testToAdd);	
							tracker.add("2");
							Log.log("ProbeParser: parse: SendMessage node created ");
							Results.getInstance().addNewTestResults(new SendMessageResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: SendMessage results created ");
						} else if (nodeName.equalsIgnoreCase("SendFile")) {
							Test testToAdd = sendFileNode.parse(createNode());
							currentNodeNodes.add(testToAdd);
							tracker.add("3");
							Log.log("ProbeParser: parse: SendFile node created ");
							Results.getInstance().addNewTestResults(new SendFileResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: SendFile results created ");
						} else if (nodeName.equalsIgnoreCase("ImapSync")) {
							Test testToAdd = imapSyncNode.parse(createNode());
							currentNodeNodes.add(testToAdd);
							tracker.add("6");
							Log.log("ProbeParser: parse: ImapSync node created ");
							Results.getInstance().addNewTestResults(new ImapSyncResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: ImapSync results created ");
						} else if (nodeName.equalsIgnoreCase("Call")) {
							Test testToAdd = callNode.parse(createNode());
							currentNodeNodes.add(testToAdd);
							tracker.add("5");
							Log.log("ProbeParser: parse: Call node created ");
							Results.getInstance().addNewTestResults(new CallResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: Call results created ");
						} else if (nodeName.equalsIgnoreCase("VideoCall")) {
							Test testToAdd = videoCallNode.parse(createNode());
							currentNodeNodes.add(testToAdd);
							tracker.add("7");
							Log.log("ProbeParser: parse: VideoCall node created ");
							Results.getInstance().addNewTestResults(new VideoCallResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: VideoCall results created ");
						} else if (nodeName.equalsIgnoreCase("Register")) {
							Test testToAdd = registerNode.parse(createNode());
							currentNodeNodes.add(testToAdd);
							tracker.add("4");
							Log.log("ProbeParser: parse: Register node created ");
							Results.getInstance().addNewTestResults(new RegisterResults(testToAdd.getTestUUID()));
							Log.log("ProbeParser: parse: Register results created ");
						} else {
							// Any unrecognised start tag, including a nested TestCase, aborts
							// browsing through the catch below.
							throw new Exception();
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (nodeName != null && nodeName.equalsIgnoreCase("Loop")) {
						// add the tests to the loop tag node
						if (loop != null) {
							// Clones are stored so the pending list can be cleared and reused for
							// the tests that follow the loop.
							loop.addAllRunnable(cloneList(currentNodeNodes));
							testCase.addRunnable(loop);
							currentNodeNodes.clear();
							loop = null;
							Log.log("ProbeParser: parse: TestCase node filled with loop");
						}						
					}
				}
				
				eventType = xmlPullParser.next();
			}
			
			// At the end of the document, a Loop left open receives the remaining tests; otherwise
			// they go straight to the test case. The list itself is passed here, not clones, as it
			// is no longer reused.
			if (loop != null) {
				// add all remaining tests to last loop
				loop.addAllRunnable(currentNodeNodes);
				testCase.addRunnable(loop);
				Log.log("ProbeParser: parse: TestCase node filled with loop");
			} else {
				// add remaining tests to TestCase
				testCase.addAllRunnable(currentNodeNodes);
				Log.log("ProbeParser: parse: TestCase node filled with tests");
			}
						
		} catch (Exception e) {
			Log.log("ProbeParser: parse: error during parsing this file: " + xmlName);
			e.printStackTrace();
			// Reset so that a partly built runner is never returned after a failure.
			testCase = null;
		}
		return testCase;
	}

	/**
	 * Copies the attributes of the current start tag into a map keyed by name; a tag without
	 * attributes gives an empty map. With namespace awareness on, each key is the attribute's
	 * local name.
	 */
	private Node createNode() {
		HashMap<String, String> tagAttributes = new HashMap<String, String>();		
		for(int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
			tagAttributes.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));			
		}	
		
		return new Node(tagAttributes);
		
	}

	/**
	 * Builds a new list in the same order holding each test's clone, so clearing or refilling the
	 * source list does not touch the stored copies.
	 */
	private ArrayList<Test> cloneList(ArrayList<Test> list) {
        ArrayList<Test> clone = new ArrayList<Test>(list.size());
        
        Iterator<Test> it = list.iterator();
        while (it.hasNext()) {
        	Test test = it.next();
            clone.add((Test) test.clone());
        }
        
        return clone;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception object propagates unchanged.
		// The RuntimeException return type only lets callers write throw, so the compiler treats
		// that branch as ending.
		throw (T) thrown;
	}

}
