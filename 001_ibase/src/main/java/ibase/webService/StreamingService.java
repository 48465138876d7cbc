/*
 * Serves MP4 documents by id over HTTP, answering HEAD probes and byte-range GETs for media
 * players. Each request first reads the session user, then looks for the file under a "dump"
 * directory and falls back to the document handler if it is not there. Without a Range header the
 * whole file is copied channel to channel. With one, a seeked RandomAccessFile and a byte count go
 * to MediaStreamer and the response is a 206 carrying Content-Range. A null from the lookup
 * becomes a 404.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerEJB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/")
public class StreamingService 
{
	/**
	 * Default span of 2 MiB (2,097,152 bytes), used when a Range header gives no upper bound.
	 */
	private final int chunk_size = 1024 * 1024 * 2;

	/**
	 * Injected by JAX-RS; getUserInfo reads the session from it.
	 */
	@Context
	HttpServletRequest request;
		
	@HEAD
    @Path("/stream/{docId}")
    @Produces("video/mp4")
    public Response header(@PathParam("docId") String docId)
	{
		BaseLogger.log("3", null, null, "@HEAD request received");
        File file = getFile(docId, getUserInfo());
        if (file == null)
        {
        	return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Returns status 206 with the full file size and byte-range support but no body, so a
        // player can follow up with ranged GETs.
        return Response.ok().status(206)
							.header("Content-Length", file.length())
			   				.header("Accept-Ranges", "bytes")
        				    .build();
	}
	
    @GET
    @Path("/stream/{docId}")
    @Produces("video/mp4")
    public Response stream(@PathParam("docId") String docId,
							@HeaderParam("Range") String range) throws Exception 
    {		
    	File file = getFile(docId, getUserInfo());
    	if (file == null)
    	{
    		return Response.status(Response.Status.NOT_FOUND).build();
    	}
    	
    	return buildStream(file, range);
    }
 
    // inputs: e.g. "bytes=0-240566"
    private Response buildStream(final File asset, final String range) throws Exception 
    {
        // range not requested: stream the whole file
        if (range == null)
        {
        	BaseLogger.log("3", null, null, "Request does not contain a range parameter!");
        	StreamingOutput streamer = output -> {
 
                // transferTo sends the whole file from offset 0, and try-with-resources closes
                // both channels afterwards.
                try (FileChannel inputChannel = new FileInputStream(asset).getChannel()) 
                {
                    try (WritableByteChannel outputChannel = Channels.newChannel(output)) 
                    {
                        inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                    }
                } 
                catch (IOException io) 
                {
                	// A failed copy is only logged, not rethrown.
                	BaseLogger.log("3", null, null, io.getMessage());
                }

            };
 
            return Response.ok(streamer)
                    .status(Response.Status.OK)
                    .header("Content-Length", asset.length())
                    .build(); 
        }
 
		BaseLogger.log("3", null, null, "Requested Range: " + range);
		
		// "bytes=0-240566" yields ["0","240566"]; for "bytes=100-", String.split drops the
		// trailing empty piece, leaving one element.
		String[] ranges = range.split("=")[1].split("-");
        int from = Integer.parseInt(ranges[0]);
 
        // Chunk media if the range upper bound is unspecified
        int to = chunk_size + from;
        if (to >= asset.length()) 
        {
            to = (int) (asset.length() - 1);
        }
        
        // An explicit upper bound replaces the chunked value.
        if (ranges.length == 2) 
        {
            to = Integer.parseInt(ranges[1]);
        }
 
        String responseRange = String.format("bytes %d-%d/%d", from, to, asset.length());
        BaseLogger.log("3", null, null, "Response Content-Range: " + responseRange + "\n");
 
        // The file is positioned at from before MediaStreamer takes it; it is not closed here.
        final RandomAccessFile raf = new RandomAccessFile(asset, "r");
        raf.seek(from);
 
        // Range bounds are inclusive, so 0-240566 is 240,567 bytes.
        int len = to - from + 1;
        MediaStreamer mediaStreamer = new MediaStreamer(len, raf);
        
        return Response.ok(mediaStreamer)
        			   .status(206)
        			   .header("Accept-Ranges", "bytes")
        			   .header("Content-Range", responseRange)
        			   .header("Content-Length", mediaStreamer.getLenth())
        			   .header("Last-Modified", new Date(asset.lastModified()))
        			   .build();
    }
    
    private File getFile(String docId, UserInfoBean userInfo)
    {
    	String dirName = "";
    	String fileName = "";
    	File file = null;
    	
    	try
    	{
    		// "1" puts dump in the grandparent directory of the application context; "2" puts it
    		// under JBOSSHOME.
    		if(CommonConstants.J2EE_VERSION.equals("1"))
            {
            	dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile().getParent() + File.separator + "dump";
            }
            else if(CommonConstants.J2EE_VERSION.equals("2"))
            {
            	dirName = new File(CommonConstants.JBOSSHOME) + File.separator + "dump";
            	
            }
            
    		fileName = dirName + File.separator + docId + ".mp4";
    		
			BaseLogger.log("3", null, null, "StreamingService getFile ::"+fileName);
			
			file = new File(fileName);
			// If the id resolves outside dump or the file is absent, the document handler supplies
			// a path, using the user's transaction database.
			if(!isInsideDir(new File(dirName + File.separator), file) || !file.exists())
			{
				BaseLogger.log("3", null, null, "StreamingService file not exists ::"+fileName);
				DocumentHandlerEJB docHandler = new DocumentHandlerEJB();
				docHandler.setUserInfo(userInfo);
				fileName = docHandler.getDocumentFile(docId, userInfo.getTransDB());
				file = new File(fileName);
			}
    	}
    	catch(Exception e)
    	{
    		file = null;
    	}
    	
    	return file;
    }
    
    private boolean isInsideDir(File baseDir, File file) throws IOException
    {
    	// Canonical paths resolve ".." segments, so an id like "../x" lands outside. The added
    	// trailing separator stops a sibling directory such as "dumpOld" from matching by prefix.
    	String basePath = baseDir.getCanonicalPath();
    	String filePath = file.getCanonicalPath();
    	if(!basePath.endsWith(File.separator))
    	{
    		basePath = basePath + File.separator;
    	}
    	return filePath.startsWith(basePath);
    }
    
    private UserInfoBean getUserInfo()
    {
    	UserInfoBean userInfo = null;
    	
    	// getSession() creates a session if none exists, in which case userObj is null.
    	HttpSession session = request.getSession();
        Object userObj = session.getAttribute("USER_INFO");
        BaseLogger.log("3", null, null, " StreamingService getUserInfo  userObj >>["+userObj+"]");     
        if(userObj != null)
        {
        	try 
        	{
        		// The bean is rebuilt from the attribute's string form. If that throws, userInfo
        		// stays null.
        		userInfo = new UserInfoBean(userObj.toString());
			}
        	catch (BaseException e) 
			{
				e.printStackTrace();				
			}
        }
    	
    	return userInfo;
    }
}
