/*
 * Unpacks a zip archive into a destination folder and then writes a JSON catalogue of the
 * index.html pages it extracted. All the work runs from the constructor. When the source exists,
 * unZipFiles streams each entry to disk, keeping directory and file entries only when their
 * canonical path lies under the destination. It also collects the canonical paths of files ending
 * in index.html and passes them to createHTMLFilesList. That method parses each page with Jsoup,
 * records its qualifying links, writes the JSON into the destination folder and leaves a link
 * count for getFilesCount.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExtractZipFiles{

	String _srcFile;
	String _destFile;
	
	/**
	 * Extraction happens inside construction; if the source path does not exist only a log line is
	 * written and the count stays 0.
	 */
	public ExtractZipFiles(String srcFile,String destFile)
	{
		_srcFile = srcFile;
		_destFile = destFile;
		
		File file = new File(srcFile);
		if(file.exists())
		{
			unZipFiles(srcFile,destFile);
		}else
			BaseLogger.log("1", null,null,"zip file not exists.. for extraction..."+srcFile);
	}
	
	private void unZipFiles(String srcFile,String destFile)
	{
		// Each file entry gets its own read buffer of 1024*1024*10 = 10,485,760 bytes, and the
		// output stream is given the same size.
		int BUFFER_SIZE = 1024*1024*10;
		
		try {
			BaseLogger.log("3", null,null,"srcFile2 : "+srcFile+" & destFile2 : "+destFile);
			File inputZipFile = new File(srcFile);
	        
			ArrayList<String> fileNameList = new ArrayList<String>();
			String zipFileName = inputZipFile.getName();
			ZipFile zipFile = new ZipFile(inputZipFile, ZipFile.OPEN_READ);
			String destCanonicalPath = new File(destFile).getCanonicalPath();
			
		    ZipEntry ze = null;
		    Enumeration zipFileEntries = zipFile.entries();
	 
		    // process each entry in zip file
		    while (zipFileEntries.hasMoreElements())
		       {
		       ze = (ZipEntry)zipFileEntries.nextElement();
		       
		       if (ze.isDirectory())
		       {
		           File dirFile = new File(destFile+File.separator+ze.getName());
		           // The separator is appended before the prefix test so that a sibling such as
		           // /data/out2 does not pass for /data/out. An entry like "../x" that resolves to
		           // /data/x is logged and skipped.
		           if(dirFile.getCanonicalPath().startsWith(destCanonicalPath+File.separator))
		           {
		               _dirChecker(ze.getName());
		           }
		           else
		           {
		               BaseLogger.log("1", null,null,"skipping zip entry outside destination : "+ze.getName());
		           }
		           continue;
		       }
		       
		       BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(ze));
		 
		       byte [] bufferData = new byte[BUFFER_SIZE];
		       String fileName = ze.getName();
		       File newFile = new File(destFile+File.separator+fileName);
		       // entries resolving outside the destination folder are not written
		       if(!newFile.getCanonicalPath().startsWith(destCanonicalPath+File.separator))
		       {
		    	   bis.close();
		    	   BaseLogger.log("1", null,null,"skipping zip entry outside destination : "+fileName);
		    	   continue;
		       }
		       // Parent folders are created here because a file entry can be read before any
		       // directory entry for its folder.
		       File parent = new File(newFile.getParent());
		       parent.mkdirs();
		        
		       FileOutputStream fout = new FileOutputStream(newFile);
		       BufferedOutputStream bufferOutStream = new BufferedOutputStream(fout,BUFFER_SIZE);
		 
		       int size = 0;
		       // Copies until read returns -1; size can be smaller than the buffer, so only that
		       // many bytes are written each pass.
		       while((size = bis.read(bufferData, 0, BUFFER_SIZE)) != -1)
		       {
		    	   bufferOutStream.write(bufferData, 0, size);
		       }
		         
		       bufferOutStream.flush();
		       bufferOutStream.close();
		       bis.close();
		 
		       // The match is by suffix, so "docs/myindex.html" is collected as well as
		       // "docs/index.html".
		       if(fileName.endsWith("index.html"))
		       {
	        	   fileNameList.add(newFile.getCanonicalPath());
		       }
		}
		
		
    	   zipFile.close();
    	   BaseLogger.log("3", null,null,"finished extracting!");
    	   BaseLogger.log("3", null,null,"zipFileName["+zipFileName+"] fileNameList["+fileNameList.size()+"]");

    	   // Runs only after every entry is written and the archive is closed; an IOException
    	   // anywhere above is printed and skips this step.
    	   createHTMLFilesList(zipFileName,destFile,fileNameList);
    	   
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Receives the raw entry name and rebuilds the path under _destFile. A non-directory file
	 * already at that path is deleted so that mkdirs can create the folder there.
	 */
	private void _dirChecker(String dirName) 
	{
		BaseLogger.log("2", null,null,"inside _dirChecker.. "+dirName+" & destFile : "+_destFile);
		// A separator is inserted here, as for file entries; the caller checks the entry against
		// the canonical destination.
		File f =  new File(_destFile +File.separator+dirName);
		if(f.isDirectory() == false)
		{
		    if(f.exists()) 
		    {
		    	f.delete();
		    	BaseLogger.log("3", null,null,"file deleted...");
		    }
		    
		    f.mkdirs();
		}
	}

	/**
	 * Overwritten for each index page, so after the loop it holds the number of qualifying links
	 * in the last page processed, or 0 if there were none.
	 */
	int htmlFilesCount = 0;
	 private void createHTMLFilesList(String outputFileName,String destFile,ArrayList<String> fileNameList)
	    {
	    	
	  	     try {
	  	    	JSONArray fileArray = new JSONArray();

	  	    	   for (String fileName : fileNameList) {
	  	    		 BaseLogger.log("3", null,null,"Inside createHTMLFilesList "+fileName);
	  	    		 JSONObject fileObject = new JSONObject();
	  	    		 File htmlFile=new File(fileName);
	  				File htmlParentFile = htmlFile.getParentFile();
	  	    		 // parentPath keeps native separators for file access, while locationURL is
	  	    		 // turned into a web path below.
	  	    		 String parentPath = htmlFile.getParent();
	  	    		 String locationURL = htmlFile.getParent();

	  	    		String deviceLocalURL = "/base/cache/downloads/files/"+htmlParentFile.getName();

	  	    		 if(locationURL.indexOf("\\") > 0)
	  	    			locationURL = locationURL.replace("\\", "/");
	  	    		 
	  	    		 // Keeps the path from "/extractedFiles" onward and prefixes "/ibase". For
	  	    		 // example, C:\app\extractedFiles\pkg becomes C:/app/extractedFiles/pkg and
	  	    		 // then /ibase/extractedFiles/pkg.
	  	    		 locationURL = "/ibase"+locationURL.substring(locationURL.indexOf("/extractedFiles"));
		    		 
	  	    		 Document doc = Jsoup.parse(htmlFile, "UTF-8");

	  	    		BaseLogger.log("3", null,null,"\n\n"+fileName);

	  	    		Elements anchorTags = doc.getElementsByTag("a"); 

	  	    		JSONArray anchorTagArray = new JSONArray();
	  	    		for (Element anchorTag : anchorTags){

	  	    			String hrefLink = anchorTag.attr("href");

	  	    			String anchorText = anchorTag.text();
		  	    		
	  	    			// Links whose href is "#", that start with "http:", or whose text is blank
	  	    			// are left out of the pages array.
	  	    			if(!"#".equalsIgnoreCase(hrefLink) && !hrefLink.startsWith("http:") && anchorText.trim().length() > 0)
	  	    			{
		  	    			BaseLogger.log("3", null,null,"anchorText["+anchorText+"] href ["+hrefLink+"]");
		  	    			
			    			JSONObject anchorTagObject = new JSONObject();
		  	    			// The link is resolved inside the parent folder of the index page.
		  	    			File hrefLinkFile=new File(parentPath+File.separator+hrefLink);
		  	    			
		  	    			// totalLinks is set only when the linked page exists under the index
		  	    			// page's folder; it counts every a tag in that page, whatever its
		  	    			// href.
		  	    			if(hrefLinkFile != null && hrefLinkFile.exists())
		  	    			{
		  	    				Document hrefLinkDoc = Jsoup.parse(hrefLinkFile, "UTF-8");
		
		  	    				BaseLogger.log("3", null,null,"\n\n"+fileName);
		
		  	    				Elements hrefLinkTags = hrefLinkDoc.getElementsByTag("a"); 

		  	    				BaseLogger.log("3", null,null,"hrefLinkTags Size["+hrefLinkTags.size()+"]");
		  	    				anchorTagObject.put("totalLinks", hrefLinkTags.size());
		  	    			}
	  	    			
		  	    			anchorTagObject.put("linkText", anchorText);
		  	    			anchorTagObject.put("fileUrl", locationURL+"/"+hrefLink);
		  	    			anchorTagObject.put("fileName", hrefLink);
		  	    			
		  	    			anchorTagArray.put(anchorTagObject);
	  	    			}
	  	    		}
	  	    		 
	  	    		fileObject.put("filename", htmlFile.getName());
	  	    		fileObject.put("title", doc.title());
	  	    		fileObject.put("locationURL",locationURL);
	  	    		fileObject.put("localURL",deviceLocalURL);
	  	    		fileObject.put("pages",anchorTagArray);
 
	  	 	     	fileArray.put(fileObject);
	  	 	     	
	  	 	    	htmlFilesCount = anchorTagArray.length();
	  	    	   }
	  	    	   
	  	    	   // Every "zip" in the archive name is replaced, so "manual.zip" produces
	  	    	   // manual.json, written directly in the destination folder.
	  	    	   outputFileName = outputFileName.replaceAll("zip", "json");
	  	    	   File jsonFile = new File(destFile+File.separator+outputFileName);
	  	    	   FileUtils.writeStringToFile(jsonFile,fileArray.toString());
	  	    	   
	  	    	   BaseLogger.log("3", null,null,"finished HTMLFilesList creation!"+fileArray.toString());
	  	    	   
	  	    	} catch (IOException e) {
	  	    		e.printStackTrace();
	  	    	} catch (JSONException e) {
					e.printStackTrace();
				}
	  	    }

	  public int getFilesCount()
	  {
		  return htmlFilesCount;
	  }
	
}
