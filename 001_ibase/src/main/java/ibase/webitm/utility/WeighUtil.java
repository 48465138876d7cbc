/*
 * Reads a weight from a networked scale over a plain TCP socket and returns it as text.
 * getWeighData first calls initMachineParams, which reloads the machine table from an XML settings
 * file whenever that file's modification time changes. It then looks up the machine code to get
 * ip, port and data format, connects, and parses the incoming lines according to the format: GNT,
 * dprint-GNT or dprint-G. The machine map and last-change date are static, so all instances share
 * one table, while the result is held in the per-instance responseStr. Failures come back as text
 * starting with TELNET_MESSAGE rather than as exceptions.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.bean.MachineConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeighUtil {

	/**
	 * Result of the last getWeighData call on this instance; it is left unchanged when the machine
	 * code is null or empty, so a fresh instance then returns an empty string.
	 */
	String responseStr = "";

	/**
	 * Returns a new object on each call, so response text is never carried over between callers.
	 */
	public static WeighUtil getInstance(){
		return new WeighUtil();
	}

	public WeighUtil(){
		responseStr = "";
	}


	/**
	 * Returns the reading for machineCode or a TELNET_MESSAGE error text; a read timeout surfaces
	 * through the outer catch as error text.
	 */
	public String getWeighData(String machineCode) {


			BaseLogger.log("2", null, null, "XXXXXXXXXXXXXXXXXXXXXX[ WeighUtil ]XXXXXXXXXXXXXXXXXXXX");
			Socket clientSocket = null;
			BufferedWriter out = null;
			BufferedReader in = null;
			String errorStr = "";

	        try {
	        	initMachineParams();
	        	if(machineConns != null && machineCode != null && !machineCode.isEmpty()){

	        		MachineConnection connection = machineConns.get(machineCode);
	        		if(connection != null){
			        	String respSep = ",";
			        	int port = connection.getPort();
			        	  String telnetServer = connection.getIp();
				        String dataformat = connection.getDataFormat();

					    try {
							// The socket is a local that starts null, so each call opens a new
							// connection.
							if (clientSocket == null || clientSocket.isClosed() ) {
							    clientSocket = new Socket(telnetServer, port);
							    clientSocket.setKeepAlive(true);
							    // a scale that falls silent without closing ends the read with an error, not a hung request
							    clientSocket.setSoTimeout(10000);
							}
						}
					    catch (Exception ce) {
					    	// A failed connect leaves clientSocket null, so the read block is
					    	// skipped and this text is what gets returned.
					    	errorStr = "TELNET_MESSAGE : "+ce.getMessage();
					    	BaseLogger.log("3", null, null, "Message ::"+errorStr );
					    	responseStr = errorStr;
						}

					     //check the object & get the request string & send to client
					    if (clientSocket != null && !clientSocket.isClosed() ) {
						     out = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
						     in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
						     // Cleared so that an error text from an earlier call on this instance
						     // is not returned if the stream ends without a match.
						     responseStr = "";
						     // GNT collects lines until the stream ends or a blank line arrives,
						     // each followed by a comma: the lines "12.5 kg" and then "" give
						     // "12.5 kg,".
						     if(dataformat != null && dataformat.equalsIgnoreCase("GNT")){
							     // get the client response
							     String telnetResponse = in.readLine();
								 while(telnetResponse != null && telnetResponse.trim().length() > 0   )
								 {
									 responseStr = responseStr + telnetResponse+respSep;
									 BaseLogger.log("3", null, null, "responseStr["+responseStr+"]");
									 telnetResponse = in.readLine();

								}
						     }else if(dataformat != null && dataformat.equalsIgnoreCase("dprint-GNT")){
								 StringBuilder data = new StringBuilder();
								  Boolean  dprintStartFound = false;
								  Boolean  isDataFound = false;
								  String dprint ="";
								  int count = 0;
								 // A fixed exchange: two greeting lines, a login command, two more
								 // lines, then a printout request; each readLine consumes exactly
								 // one reply line, so the order must match the device.
								 String  telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 out.write("user admin \n");
								 out.flush();
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);

								 out.write("printout 1\n");
								 out.flush();
								 BaseLogger.log("3", null, null, "Ready: "+in.ready());
								 while((telnetResponse = in.readLine()) != null){
									 if(telnetResponse != null){
										 telnetResponse = telnetResponse.trim();

										 // A closing tag that shares a line with a value is
										 // stripped so the value can be counted; a line holding
										 // only the tag is kept and skipped below.
										 if(telnetResponse.contains("</dprint>") && telnetResponse.length() > "</dprint>".length()){
											 telnetResponse = telnetResponse.replaceAll("</dprint>","");
											 telnetResponse = telnetResponse.trim();
											 }

										if(telnetResponse.indexOf("<dprint>") != -1){
												dprintStartFound = true;
												dprint = telnetResponse;
	 										}
	                                     // Only value lines count: tag lines, the stream-count
	                                     // notice and a bare > prompt are not data.
	                                     if(telnetResponse.indexOf("<dprint>") == -1 && telnetResponse.indexOf("</dprint>")==-1 && telnetResponse.indexOf("number PRINTOUT streams") == -1 && !telnetResponse.trim().equalsIgnoreCase(">")){
													data.append(telnetResponse+respSep+" ");
													isDataFound = true;
													count ++;

											}
	                                     	// Without a start tag, three value lines make a
	                                     	// reading: "123.4 kg T", "123.4 kg N" and "123.4 kg"
	                                     	// build "123.4 kg T, 123.4 kg N, 123.4 kg, ", which is
	                                     	// cut at the last comma, stripped of '>' and wrapped
	                                     	// as "<dprint> 123.4 kg T, 123.4 kg N, 123.4 kg
	                                     	// </dprint>".
	                                     	if((dprintStartFound == false) && count == 3){
												int i = data.toString().lastIndexOf(respSep);
												responseStr = "<dprint> "+data.toString().substring(0, i).replaceAll(">","") + " </dprint>";
												BaseLogger.log("3", null, null, responseStr);
												count = 0;
												break;

											}else if((dprintStartFound) && count == 2){
												// When a start-tag line holds the first value, two
												// more lines finish the reading: "> <dprint> 123.4
												// kg T" plus "123.4 kg N" and "123.4 kg" give ">
												// <dprint> 123.4 kg T, 123.4 kg N, 123.4 kg
												// </dprint>", and everything before <dprint> is then
												// dropped.
												dprintStartFound = false;
												count = 0;
												int i = data.toString().lastIndexOf(respSep);
												String dataStr = dprint+", "+data.toString().substring(0, i)+" </dprint>";
												int j = dataStr.toString().indexOf("<dprint>");
												if(j != -1){
													dataStr = dataStr.substring(j);
												}
												data = new StringBuilder(dataStr);
												BaseLogger.log("3", null, null, "Expected format[<dprint> 123.4 kg T , 123.4 kg N , 123.4 kg </dprint>]" );
												BaseLogger.log("3", null, null, "Current data["+data.toString()+"]" );
												responseStr = data.toString();
												break;

											}

									 }
								}

							}else if(dataformat != null && dataformat.equalsIgnoreCase("dprint-G")){
								 // dprint-G uses the same login exchange, but a reading is a
								 // single value.
								 StringBuilder data = new StringBuilder();
								  Boolean  dprintStartFound = false;
								  Boolean  isDataFound = false;
								  String dprint ="";
								  int count = 0;
								 String  telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 out.write("user admin \n");
								 out.flush();
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);
								 telnetResponse = in.readLine();
								 BaseLogger.log("3", null, null, telnetResponse);

								 out.write("printout 1\n");
								 out.flush();
								 BaseLogger.log("3", null, null, "Ready: "+in.ready());
								 while((telnetResponse = in.readLine()) != null){
									 if(telnetResponse != null){
										 BaseLogger.log("3", null, null, "telnetResponse["+telnetResponse +"]");
											 telnetResponse = telnetResponse.trim();
												if(telnetResponse.contains("</dprint>") && telnetResponse.length() > "</dprint>".length()){
												 telnetResponse = telnetResponse.replaceAll("</dprint>","");
												 telnetResponse = telnetResponse.trim();
												 }
												// A start tag counts only when text follows it on
												// the line: for "<dprint>" the first '>' is the last
												// character, so it is not a start, while "<dprint>
												// 50.0 kg" is.
												if(telnetResponse.indexOf("<dprint>") != -1 && telnetResponse.indexOf(">")+1 != telnetResponse.trim().length()){
													dprintStartFound = true;
													dprint = telnetResponse;
		 										}
		                                     	if(telnetResponse.indexOf("<dprint>") == -1 && telnetResponse.indexOf("</dprint>")==-1 && telnetResponse.indexOf("number PRINTOUT streams") == -1 && !telnetResponse.trim().equalsIgnoreCase(">")){
														data.append(telnetResponse+" ");
														isDataFound = true;
														count ++;

												}
		                                     	// A lone value line with no start tag is wrapped at
		                                     	// once: "50.0 kg" becomes "<dprint> 50.0 kg
		                                     	// </dprint>".
		                                     	if((dprintStartFound == false) && count == 1){
													responseStr = "<dprint> "+data.toString().replaceAll(">","") + " </dprint>";
													BaseLogger.log("3", null, null, responseStr);
													count = 0;
													break;

												}else if(dprintStartFound && count == 0){
													// A start-tag line is never counted as data, so
													// count is still 0 and the reading completes on that
													// same line: "<dprint> 50.0 kg </dprint>" is first
													// stripped to "<dprint> 50.0 kg" and returned as
													// "<dprint> 50.0 kg </dprint>".
													dprintStartFound = false;
													String dataStr = dprint+" </dprint>";
													int j = dataStr.toString().indexOf("<dprint>");
													if(j != -1){
														dataStr = dataStr.substring(j);
													}
													data = new StringBuilder(dataStr);
													BaseLogger.log("3", null, null, data.toString() );
													responseStr = data.toString();
													break;

												}
										 }
									}

								 }
						     // If the stream ends before any pattern completes, responseStr stays
						     // empty.
						     out.close();

						     in.close();



					    	}
				        BaseLogger.log("3", null, null, "dataformat["+dataformat+"] responseStr["+responseStr+"]");

	        		}else{
	        			// Reached when the code has no entry in the loaded table, which includes
	        			// the case where the settings file could not be read.
	        			responseStr = "TELNET_MESSAGE : Either MachineConnections.xml not present or Machine code not configure in MachineConnections.xml !";
	        		}
	        	}

	        } catch (Exception e) {
	            // Timeouts, connection resets and other read errors end here and are returned as
	            // TELNET_MESSAGE text.
	            BaseLogger.log("0", null, null, "Exception :WeighUtil: doPost :==>" + e.getMessage());
	            responseStr = "TELNET_MESSAGE :"+e.getMessage();
	        }catch (Error er) {
	        	// Errors are only logged; the method still returns whatever responseStr held at
	        	// that point.
	        	BaseLogger.log("0", null, null, "Inside error");
	            er.printStackTrace();
	        }
	        finally{
	        	// The reader and socket are closed even after a failure; the writer is closed only
	        	// on the normal path.
	        	if(in !=null){
					try {
						in.close();
					} catch (IOException e) {
			            BaseLogger.log("0", null, null, e.getMessage() );
					}
	        	}
				if (clientSocket !=null && !clientSocket.isClosed() ) {
					try {
						clientSocket.close();
					} catch (IOException e) {
			            BaseLogger.log("0", null, null, e.getMessage() );

					}
				}
	        }
	        return responseStr;
		}

		/**
		 * Shared by every instance; getMachineParams adds to this same map, so codes loaded
		 * earlier stay until a later load overwrites them.
		 */
		private static Map<String, MachineConnection> machineConns = new HashMap<String, MachineConnection>();
		/**
		 * Modification time of the settings file at the last load; null until the first call.
		 */
		private static Date LAST_CHANGE_DATE = null;

		private void initMachineParams(){
			String pathname = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "machineConnection.xml";
			try{
				File fXmlFile = new File(pathname);
				if(fXmlFile != null){
					// A missing file gives a lastModified of 0, which still becomes a date; the
					// parse then fails inside getMachineParams and the table stays as it was.
					Date date = new Date(fXmlFile.lastModified());
					// The first call loads the file and records its time, so the equality check
					// that follows matches and the file is parsed once, not twice.
					if(LAST_CHANGE_DATE == null){
						LAST_CHANGE_DATE = date;
						machineConns = getMachineParams(fXmlFile);
					}
					// Any change of modification time, earlier or later, triggers a reload.
					if(!date.equals(LAST_CHANGE_DATE)){
						BaseLogger.log("3", null, null, "pathname["+pathname+"] LAST_MODIFIED_DATE["+LAST_CHANGE_DATE+"] readFile date["+date+"]");
						LAST_CHANGE_DATE = date;
						machineConns = getMachineParams(fXmlFile);
					}
				}
			} catch(Exception e) {
				BaseLogger.log("3", null, null, e.getMessage());
			}

		}

		/**
		 * Each machine element gives one entry: its code attribute is the key, and the first type,
		 * ip, protocol, port and dataformat children fill a MachineConnection. A missing child or
		 * a non-numeric port throws and stops the loop, though machines read before it remain. The
		 * static map itself is returned, so the caller's assignment keeps the same object.
		 */
		private Map<String, MachineConnection> getMachineParams(File fXmlFile){
			try {
				if(fXmlFile != null){
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(fXmlFile);

						// Merges adjacent text nodes so that getTextContent returns each value
						// whole.
						doc.getDocumentElement().normalize();

						BaseLogger.log("3", null, null, "Root element :" + doc.getDocumentElement().getNodeName());

						NodeList nList = doc.getElementsByTagName("machine");

						BaseLogger.log("3", null, null, "----------------------------");

						for (int temp = 0; temp < nList.getLength(); temp++) {

							Node nNode = nList.item(temp);

							BaseLogger.log("3", null, null, "\nCurrent Element :" + nNode.getNodeName());

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {

								Element eElement = (Element) nNode;
								MachineConnection connection = new MachineConnection();

								String mcCode = eElement.getAttribute("code");
								String type = eElement.getElementsByTagName("type").item(0).getTextContent();
								String ip = eElement.getElementsByTagName("ip").item(0).getTextContent();
								String protocol = eElement.getElementsByTagName("protocol").item(0).getTextContent();
								String port = eElement.getElementsByTagName("port").item(0).getTextContent();
								String dataFormat = eElement.getElementsByTagName("dataformat").item(0).getTextContent();
								connection.setType(type);
								connection.setProtocol(protocol);
								connection.setPort(Integer.parseInt(port));
								connection.setIp(ip);
								connection.setDataFormat(dataFormat);

								machineConns.put(mcCode,connection);

							}
						}
				}
			} catch(Exception e) {
				BaseLogger.log("0", null, null, "Exception in getMachineParams :: "+ e.getMessage());
			}
			return machineConns;
		}

}
