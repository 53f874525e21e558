/*
 * Saves the files of a multipart request under the configured store path with generated names, and
 * collects the plain form fields by name. setRequest must be called first. upload() reads the
 * upload settings, lets parseRequest split the request into file items and field values (written
 * into the shared parameter map), then writes each file whose lower-cased extension is allowed. A
 * disallowed extension or any exception deletes the files already written, empties the parameter
 * map and makes upload() return null. getParameterMap and getAttachments expose what the last
 * upload() call built.
 */
package com.evtetec.file.fileupload;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.file.FileNameGenerator;
import com.evtetec.module.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

public class FileUpload4ApacheCommonsImpl implements FileUpload 
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(FileUpload4ApacheCommonsImpl.class);
    
    private static final String DOT = ".";
    private static final int ZERO = 0;
    
    /**
     * Set through setRequest; both upload() and parseRequest read it, so it must be set before
     * upload() is called.
     */
    private HttpServletRequest request;
    /**
     * Maps each field name to its values: parseRequest fills it with Lists, and upload() then
     * swaps each List for a String array.
     */
    private Map mapParameters;
    /**
     * Rebuilt by upload() once parsing succeeds, with one Attachment added for each file written,
     * in request order.
     */
    private List lstAttachments;
    
	/* (non-Javadoc)
	 * @see com.evtetec.file.fileupload.FileUpload#setRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void setRequest(HttpServletRequest request){
		this.request = request;
	}
	
	/* (non-Javadoc)
	 * @see com.evtetec.file.fileupload.FileUpload#getParameterMap()
	 */
	@Override
	public Map getParameterMap(){
		return this.mapParameters;
	}
	
	/* (non-Javadoc)
	 * @see com.evtetec.file.fileupload.FileUpload#getAttachments()
	 */
	@Override
	public List getAttachments(){
		return this.lstAttachments;
	}
	
	/* (non-Javadoc)
	 * @see com.evtetec.file.fileupload.FileUpload#upload()
	 */
	@Override
	public List upload() throws Exception {
		//fall back to GBK when the request declares no encoding
        String requestCharacterEncoding = request.getCharacterEncoding();
        if (requestCharacterEncoding == null) {
            requestCharacterEncoding = "GBK";
            if (logger.isDebugEnabled()) {
                logger.debug("restore default request CharacterEncoding: " + requestCharacterEncoding);
            }
        }
        ConfigurationInfo confiInfo = ConfigurationInfoFactory.getConfigurationInfo();
		UploadFileInfo uploadFileInfo = confiInfo.getUploadFileInfo();
		
		String storePath = uploadFileInfo.getStorePath();
        uploadFileInfo.getSaveType();
        //允许的扩展名(Key)
        Map allowableExtsMap = uploadFileInfo.getAllowableExtensionsMap();
        long allowableMaxSize = uploadFileInfo.getAllowableMaxSize();
        long bufferSize = uploadFileInfo.getBufferSize();
        String strFileNameGenerator = uploadFileInfo.getFileNameGenerator();
        //创建"文件命名生成器"实例
        FileNameGenerator fileNameGen = (FileNameGenerator)Class.forName(strFileNameGenerator).newInstance();
        
        List lstSavedFile = null;
        // Must exist before parseRequest runs, because parseRequest adds the form fields to it.
        mapParameters = new HashMap();
        boolean isSuccessedForSavedFile = true;
		try
		{
			//解析出上传的文件列表(或其他表单项)
	        List fileItems = parseRequest(allowableMaxSize, bufferSize);
	        lstSavedFile = new ArrayList(fileItems.size());
	        lstAttachments = new ArrayList(fileItems.size());
	        Attachment attachment;
	        
			int len = fileItems.size();
			FileItem fileItem;
			
			String sourcePath; 
			for (int i = 0; i < len; i++) 
			{
				fileItem = (FileItem) fileItems.get(i);
				
				sourcePath = fileItem.getName();
				if(sourcePath.length() == 0){
					continue;
				}
				
				// Keeps only the last path segment of the client-supplied name (split by the
				// server's separator), which is then used for the extension check.
				File uploadedFile = new File(sourcePath);
				String fileName = uploadedFile.getName();
				
				//提取扩展名          
                String fileType  = getFileExtension(fileName).toLowerCase();
                
                // Keys are lower-case extensions without the dot; a name with no dot gives "",
                // which passes only if "" is a key. One rejected file stops the loop and rolls
                // back every file written before it.
                if (!allowableExtsMap.containsKey(fileType)) {
                	isSuccessedForSavedFile = false;
                    logger.error("不允许上传的文件类型: " + fileItem.getFieldName() + " : " + fileName + " : " + fileType);
                    break;
                }
                
                //生成文件名
                String generatedFilename = fileNameGen.generateFileName("atta");
                StringBuffer sbFileName = new StringBuffer();
                sbFileName.append(generatedFilename);
                
                //拼凑文件名
                if (null != fileType && fileType.length() > 0) 
                {
                    // A name like "notes." yields an empty extension, so the stored file gets the
                    // generated name with no dot.
                    sbFileName.append(DOT).append(fileType);
                }
				
                //存储上传文件
                String storeFileName = sbFileName.toString();
                // The stored name never uses the client's file name, only the generated name plus
                // the extension.
                File storeFile = new File(storePath, storeFileName);
                fileItem.write(storeFile);
                // Recorded right after the write so that a later failure can delete it.
                lstSavedFile.add(storeFile);
                
                attachment = new Attachment();
                attachment.setAttachname("");
                lstAttachments.add(attachment);
			}
		}
		catch (Exception ex)
		{
			isSuccessedForSavedFile = false;
			logger.error("文件上传时发生异常: " + ex.getMessage(), ex);
			ex.printStackTrace();
		}
		
		// On rollback the method returns null and no field values are handed out either.
		if(isSuccessedForSavedFile == false){
			//清空Parameters
			mapParameters.clear();
			//删除已上传的文件
			if(lstSavedFile != null){
				int len = lstSavedFile.size();
				for(int i=0; i<len; i++){
					File file = (File)lstSavedFile.get(i);
					file.delete();
				}
				lstSavedFile.clear();
				lstSavedFile = null;
			}
		}
		
		// Replacing the value of a key already in the map leaves its key set unchanged, so the
		// iterator stays valid while each List becomes a String array in place; a field "tag" sent
		// twice as "a" and "b" ends as {"a","b"}.
		if(mapParameters.size() > ZERO){
			Iterator it = mapParameters.keySet().iterator();
			while(it.hasNext()){
				String name = (String)it.next();
				List lst = (List)mapParameters.get(name);
				String values[] = (String[])lst.toArray(new String[lst.size()]);
				mapParameters.put(name, values);
			}
		}
        return lstSavedFile;
	}
	
	/**
	 * 分析上传请求
	 * @param allowableMaxSize
	 * @param bufferSize
	 * @return
	 * @throws Exception
	 */
	private List parseRequest(long allowableMaxSize, long bufferSize) throws Exception 
	{
		List lstUploadFile = new ArrayList(5);
		FileItem fileItem;
		
		try
		{
			//fall back to GBK when the request declares no encoding
	        String requestCharacterEncoding = request.getCharacterEncoding();
	        if (requestCharacterEncoding == null) {
	            requestCharacterEncoding = "GBK";
	            if (logger.isDebugEnabled()) {
	                logger.debug("restore default request CharacterEncoding: " + requestCharacterEncoding);
	            }
	        }
	        
	    	DiskFileItemFactory factory = new DiskFileItemFactory();
	    	
	    	//buffersize: 进行大文件操作的缓冲区大小问题 
	        factory.setSizeThreshold((int)(bufferSize % 65536L));
	        
	        ServletFileUpload upload = new ServletFileUpload(factory);
	        
	        //upload the maximum size : 指定上传单个或多个Items的外延大小
	        upload.setSizeMax(allowableMaxSize);
	        
	        List items = upload.parseRequest(request);
	        
	        int itemNum = items.size();
	        String name, value;
	        List lst;
	        String sourcePath;
	        if (itemNum > 0) 
	        {
	        	for (int i=0; i<itemNum; i++) 
	        	{
	        		fileItem = (FileItem)items.get(i);
	            	if (fileItem.isFormField()) //isFormField(): 是否普通文本属性值, FileField的类型isFormField()为false
                    { 
	            		name = fileItem.getFieldName();
	                    // Decoded with the request's encoding or GBK, so non-ASCII field values
	                    // depend on that choice.
	                    value = fileItem.getString(requestCharacterEncoding);
	                    // A field name that repeats collects its values in arrival order.
	                    if(mapParameters.containsKey(name)){
	                    	lst = (List)mapParameters.get(name);
	                    	lst.add(value);
	                    }
	                    else{
	                    	lst = new ArrayList(5);
	                    	lst.add(value);
	                    	mapParameters.put(name, lst);
	                    }
                    }
	            	
	            	if (!fileItem.isFormField()) 
	            	{
                        sourcePath = fileItem.getName();
                        
		                // A file input left empty arrives with a blank name and is dropped here.
		                if (sourcePath == null || sourcePath.trim().length() == 0)
		                {
		                	continue;
			            }
		                
		                lstUploadFile.add(fileItem);
	            	}
	        	}
			}
		}
		catch(FileUploadException ex)
		{
			logger.error("文件上传时解析请求异常", ex);
			ex.printStackTrace();
			// Rethrown after logging so that upload() runs its rollback.
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error("文件上传时发生异常: " + ex.getMessage(), ex);
			ex.printStackTrace();
			throw ex;
		}
		
		return lstUploadFile;
	}
	
    /**
     * 功能：取出文件扩展名
     * 最后一个'.'之后的字符串称为扩展名，例如mypage.htm的扩展名是htm
     * @param fileName
     * @return String
     */
    private String getFileExtension(String fileName)
    {
        // Splits at the last dot: "report.tar.gz" gives "gz", "README" gives "", and ".profile"
        // gives "profile".
        int idx = fileName.lastIndexOf(DOT);
        if(idx < 0)//未找到
        {
            return "";//无扩展名
        }
        else
        {
            return fileName.substring(idx + 1);
        }
    }
}
