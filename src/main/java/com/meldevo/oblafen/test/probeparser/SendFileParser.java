/*
 * Builds a SendFileRunnable from a SendFile tag. It can first write a zero-filled file of a
 * requested size and send that file instead. parse validates attribute names and values, calls
 * generateBinaryFile when generate is set, then checks that the final path exists before splitting
 * the recipients. A missing filepath or recipients yields a null runnable rather than an
 * exception; every other failure is rethrown unchecked.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class SendFileParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
				
		// initialisation

		int numberOfRepetitions = 1;
		long interval = 100;
		String filePath = null;
		String uri = null;
		boolean parallel = true;
		long generate = 0;

		// retrieve attributes
		try {
			Iterator<Map.Entry<String, String>> attrs = node.attributes.entrySet().iterator();
			while (attrs.hasNext()) {
				Map.Entry<String, String> attr = attrs.next();
				// Any attribute outside these six names fails the whole tag.
				if (!(attr.getKey().equals("repeat") || attr.getKey().equals("interval") || attr.getKey().equals("filepath") || attr.getKey().equals("recipients") || 
						attr.getKey().equals("parallel") || attr.getKey().equals("generate"))) {
					throw new Exception();
				}
			}
			
			// get filepath attribute
			filePath = (String) node.attributes.get("filepath");

			// get uri attribute
			uri = (String) node.attributes.get("recipients");

			// get repeat attribute
			String tmp = (String) node.attributes.get("repeat");
			if (tmp != null) {
				numberOfRepetitions = Integer.parseInt(tmp);
				if (numberOfRepetitions < -1) {
					throw new Exception();
				}
			}

			// get interval attribute
			tmp = (String) node.attributes.get("interval");
			if (tmp != null) {
				interval = Long.parseLong(tmp);
				if (interval < 0) {
					throw new Exception();
				}
			}

			// get parallel attribute
			tmp = (String) node.attributes.get("parallel");
			if (tmp != null) {
				// parseBoolean gives true only for true in any letter case; any other text, such
				// as yes, turns parallel off.
				parallel = Boolean.parseBoolean(tmp);
			}
			
			// get generate attribute
			tmp = (String) node.attributes.get("generate");
			// An empty generate attribute counts as absent. When set, filepath names a directory
			// to generate into, and it is replaced by the generated file's path.
			if (tmp != null && !"".equals(tmp)) {
				generate = Long.parseLong(tmp);				
				
				if(generate < 0 || filePath == null || "".equals(filePath)) {
					throw new Exception ();
				}
				else {
					filePath = generateBinaryFile(generate, filePath);
				}
			}

		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		
		SendFileRunnable runnable = null;
		
		// Both values are needed; without either, null is returned and only a log line marks it.
		if (filePath == null || uri == null) {
			Log.log("SendFileParser: parse: error");
		} else {
			if (!(new File(filePath).exists())) {
				throw sneakyThrow(new Exception());
			}
			// Recipients are split on commas without trimming, so "a, b" gives "a" and " b".
			String[] tmp = uri.split(",");
			
			Log.log("SendFileParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: "+ interval + " filepath: " + filePath + " uri: " + uri + " parallel: " + Boolean.toString(parallel));
			runnable = new SendFileRunnable(tmp, filePath, numberOfRepetitions, interval, parallel);
		}

		return runnable;
	}
	
	/**
	 * Creates filePath as a directory with its parents, writes generateKB * 1024 bytes into a file
	 * named after the size with a .gen extension inside it, and returns that file's path. Example:
	 * 4 and out/gen give out/gen/4KB.gen of 4096 bytes.
	 */
	public String generateBinaryFile(long generateKB, String filePath) {
		Log.log("SendFileParser: generateBinaryFile: start");
	
		
		// Any dot in the path is rejected, including relative forms such as ./gen.
		if (filePath.contains(".")) {
			Log.log("SendFileParser: generateBinaryFile: Error, file path contains a comma");
			throw sneakyThrow(new Exception ());
		}
		
		FileOutputStream out = null;
		int sizeByte = (int) (generateKB * 1024);
		
		// New Java arrays are zero-filled, so the file content is all zero bytes, built fully in
		// memory before writing.
		byte[] binaryData = new byte[sizeByte];
		
		File dir = new File(filePath);
		
		dir.mkdirs();
		File file = new File( dir.getPath() + File.separator + generateKB + "KB" + ".gen");
		
		try {
			// createNewFile returns false when the file already exists; the stream below then
			// overwrites it.
			file.createNewFile();
		} catch (IOException e2) {
			throw sneakyThrow(e2);
		}
		
		Log.log("SendFileParser: generateBinaryFile: generateKB: " + generateKB  + " filePath: " + file.getPath() );

		if (!file.exists()) {
			Log.log("SendFileParser: generateBinaryFile: file does not exist");
			throw sneakyThrow(new Exception());
		}
		
		try {
			out = new FileOutputStream(file);
			out.write(binaryData);
			
			out.close();
			
		}catch (Exception e1){
			Log.log ("SendFileParser: generateBinaryFile: error while writing generated file");
			
			// The partial file is removed, and a generic exception replaces the original cause.
			file.delete();
			
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					throw sneakyThrow(e);
				}
			}
			
			throw sneakyThrow(new Exception());
		}
		
		Log.log("SendFileParser: generateBinaryFile: filePath = " + file.getPath() + " fileSize: " + file.length() / 1024);
		return file.getPath();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
