/*
 * Serves the /DocumentHandlerService REST endpoints for document attachments. The three GET
 * methods pass their query parameters and the TOKEN_ID header to a new
 * DocumentHandlerServiceUtility and return its result with status 200. The multipart POST first
 * lays the form fields over fixed defaults and writes the uploaded file part into a dump directory
 * under the server home. Only after that does it call the utility with the file name and the
 * collected fields. Requests share nothing except the constant dump path, since each call builds
 * its own utility.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.DocumentHandlerServiceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

@Path("/DocumentHandlerService")
public class DocumentHandlerService extends RestAPIService{
	
	/**
	 * Ends with a slash so that joining it to a bare file name, as the upload does, gives a path
	 * inside the folder. The folder is created on the first upload if it is missing.
	 */
	private static final String DUMP_DIR = CommonConstants.JBOSSHOME + File.separator + "dump/";
	/**
	 * Returns the utility's byte array as the entity under a JSON media type, so the bytes go out
	 * as the utility produced them.
	 */
	@GET
	@Path("/getAttachConfigData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAttachConfigData(@QueryParam("OBJ_NAME") String objName,
										@QueryParam("REF_SER") String refser,
										@QueryParam("REF_ID") String refId,
										@QueryParam("CHECK_OBJ_NAME") String checkObjName,
										@Context HttpServletRequest request,
										@HeaderParam("TOKEN_ID") String tokenIDfromHeader) throws BaseException, Exception
	{
		BaseLogger.log("3", null, null,"getAttachConfigData Service Called");
		byte[] response;
		DocumentHandlerServiceUtility parUtility = new DocumentHandlerServiceUtility();
		response = parUtility.getAttachConfigData(objName,refser,refId,checkObjName,request, tokenIDfromHeader);
		BaseLogger.log("3", null, null,"response value  :" +response);
		return Response.status(200).entity(response).build();
	}
	
	@GET
	@Path("/getFileConfigurationData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFileConfigurationData(@QueryParam("OBJ_NAME") String objName,
										     @Context HttpServletRequest request,
										     @HeaderParam("TOKEN_ID") String tokenIDfromHeader) throws BaseException, Exception
	{
		BaseLogger.log("3", null, null,"getAttachConfigData Service Called");
		String response;
		DocumentHandlerServiceUtility parUtility = new DocumentHandlerServiceUtility();
		response = parUtility.getFileConfigurationData(objName,request, tokenIDfromHeader);
		BaseLogger.log("3", null, null,"response value  :" +response);
		return Response.status(200).entity(response).build();
	}
	
	/**
	 * A request that is not multipart gets 400 before anything is parsed. Any Exception from
	 * parsing, writing or the utility becomes a 500 with a fixed text.
	 */
	@POST
	@Path("/uploadDocument")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadDocument(@Context HttpServletRequest request,@Context ServletContext servletContext,@HeaderParam("TOKEN_ID") String tokenIDfromHeader) {
		try{
			BaseLogger.log("3", null, null,"uploadDocument Service Called");
		if (!ServletFileUpload.isMultipartContent(request)) {
			return Response.status(Response.Status.BAD_REQUEST).entity("Form must have enctype=multipart/form-data.")
					.build();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items the factory does not hold in memory are buffered in the container's temporary
			// directory, not in the dump folder.
			factory.setRepository((File) servletContext.getAttribute(ServletContext.TEMPDIR));
			ServletFileUpload upload = new ServletFileUpload(factory);

			List<FileItem> items = upload.parseRequest(request);
			
			// Initialize the processing flag and form data parameters
	        String captureImage = "false";
	        String imgExist = "true";
	        String refSer = "COPLST";
	        String refId = "TRD";
	        String objName = "content_library";
	        String documentType = "Others";
	        String fileType = "";
	        String docLinkOpt = "DOC_CONTENT";
	        String fileMetadata = "";
	        String docMetaData = "";
	        String refDescr = "";
	        String expDate = "";
	        String cacheOpt = "0";
	        InputStream fileContent = null;
	        String fileName = null;
			
			// Process the uploaded items
	        for (FileItem item : items) {
	            if (item.isFormField()) {
	                // Process form fields (non-file fields)
	                String fieldName = item.getFieldName();
	                String fieldValue = item.getString();
	                
	                // Store form field values dynamically
	                if ("CAPTURE_IMAGE".equals(fieldName)) {
	                    captureImage = fieldValue;
	                } else if ("IMG_EXIST".equals(fieldName)) {
	                    imgExist = fieldValue;
	                } else if ("FILE_NAME".equals(fieldName)) {
	                    fileName = fieldValue;
	                } else if ("REF_SER".equals(fieldName)) {
	                    refSer = fieldValue;
	                } else if ("REF_ID".equals(fieldName)) {
	                    refId = fieldValue;
	                } else if ("OBJ_NAME".equals(fieldName)) {
	                    objName = fieldValue;
	                } else if ("DOCUMENT_TYPE".equals(fieldName)) {
	                    documentType = fieldValue;
	                } else if ("FILE_TYPE".equals(fieldName)) {
	                    fileType = fieldValue;
	                } else if ("DOC_LINK_OPT".equals(fieldName)) {
	                    docLinkOpt = fieldValue;
	                } else if ("FILE_METADATA".equals(fieldName)) {
	                    fileMetadata = fieldValue;
	                } else if ("DOC_META_DATA".equals(fieldName)) {
	                    docMetaData = fieldValue;
	                } else if ("REF_DESCR".equals(fieldName)) {
	                    refDescr = fieldValue;
	                } else if ("EXP_DATE".equals(fieldName)) {
	                    expDate = fieldValue;
	                } else if ("CACHE_OPT".equals(fieldName)) {
	                    cacheOpt = fieldValue;
	                }
	            } else {
	                // Process file upload
	                fileName = new File(item.getName()).getName();
	                fileContent = item.getInputStream();
	            }
	        }
	        
			// Ensure the dump directory exists
	        File uploadDir = new File(DUMP_DIR);
	        if (!uploadDir.exists()) {
	            uploadDir.mkdirs();
	        }
	        
	        //Save the uploaded file to the dump folder
	        if (fileContent != null && fileName != null) {
	            File file = new File(DUMP_DIR + fileName);
	            // The canonical check refuses names that resolve outside the dump folder: a
	            // FILE_NAME field of ../x.txt resolves to the folder's parent and gets 400 before
	            // anything is written. The separator is appended so that a sibling folder such as
	            // dump2 does not pass the prefix test.
	            String dumpDirPath = uploadDir.getCanonicalPath() + File.separator;
	            if (!file.getCanonicalPath().startsWith(dumpDirPath)) {
	                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid file name.").build();
	            }
	            try (FileOutputStream out = new FileOutputStream(file)) {
	                byte[] bytes = new byte[1024];
	                int read;
	                // Copies in 1024-byte chunks and writes only the count each read reports, so a
	                // 2500-byte upload is written as 1024, 1024 and 452 bytes.
	                while ((read = fileContent.read(bytes)) != -1) {
	                    out.write(bytes, 0, read);
	                }
	            }
	        }
	        
	     // Call the existing business logic method with the collected data
	        DocumentHandlerServiceUtility parUtility = new DocumentHandlerServiceUtility();
	        String response = parUtility.uploadDocument(captureImage, imgExist, fileName, refSer, refId, objName,
	                documentType, fileType, docLinkOpt, fileMetadata, docMetaData, refDescr, expDate, cacheOpt, request, tokenIDfromHeader);
			BaseLogger.log("3", null, null,"response value  :" +response);
			return Response.status(200).entity(response).build();
		} catch (Exception e) {
			e.printStackTrace();
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("File upload failed").build();
		}
		}catch(Throwable throwable){
		  throw throwable;
		}
	}
	
	/**
	 * REF_COL defaults to an empty string when absent. The utility takes its arguments in a
	 * different order from this method's parameters, with the token third and REF_SER last, so any
	 * signature change must keep these positions in line.
	 */
	@GET
	@Path("/getDocumentData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDocumentData(@QueryParam("OBJ_NAME") String objName,
		    						@QueryParam("REF_ID") String refId,
		    						@QueryParam("REF_SER") String refSer,
		    						@QueryParam("REF_COL") @DefaultValue("") String refCol,
		    						@Context HttpServletRequest request,
		    						@HeaderParam("TOKEN_ID") String tokenIDfromHeader) throws BaseException, Exception
    {
		BaseLogger.log("3", null, null,"getDocumentData Service Called");
		String response;
		DocumentHandlerServiceUtility parUtility = new DocumentHandlerServiceUtility();
		response = parUtility.getDocumentData(objName,refId,tokenIDfromHeader,refCol,refSer);
		BaseLogger.log("3", null, null,"getDocumentData response value  :" +response);
		return Response.status(200).entity(response).build();
	}

}
