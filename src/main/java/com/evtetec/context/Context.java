package com.evtetec.context;

import com.evtetec.module.Pages;
import com.evtetec.module.StorageAttachment;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

/**
 * 上下文接口
 */
public interface Context extends PublicContext {
    
    /**
     * 设置请求域属性
     * 
     * @param attrKey
     *            String 请求域属性名
     * @param object
     *            Object 请求域属性值
     */
    public void setRequestAttribute(String attrKey, Object object);
    
    /**
     * 依据请求域属性名，获得请求域属性值
     * 
     * @param attrKey
     *            String 请求域属性名
     * @return Object 请求域属性值
     */
    public Object getRequestAttribute(String attrKey);
    
    /**
     * 依据请求域属性名，删除请求域属性
     * 
     * @param key
     *            请求域属性名
     */
    public void removeRequestAttribute(String key);
    
    // ------ 会话域
    /**
     * 设置会话域属性
     * 
     * @param attrKey
     *            String 会话域属性名
     * @param object
     *            Object 会话域属性值
     */
    public void setSessionAttribute(String attrKey, Object object);
    
    /**
     * 依据会话域属性名，获得会话域域属性值
     * 
     * @param attrKey
     *            String 会话域属性名
     * @return Object 会话域属性值
     */
    public Object getSessionAttribute(String attrKey);
    
    /**
     * 依据会话域属性名，删除会话域属性
     * 
     * @param attrKey
     *            会话域属性名
     */
    public void removeSessionAttribute(String attrKey);
    
    // ------ 响应信息
    /**
     * 设置响应内容
     * 
     * @param responseContentString
     *            String 内容
     */
    public void setResponseContent(String responseContentString);
    
    /**
     * 设置响应内容
     * 
     * @param responseContentBytes
     *            byte[] 内容
     */
    public void setResponseContent(byte[] responseContentBytes);
    
    /**
     * 设置响应内容
     * 
     * @param responseContentFile
     *            File 内容
     */
    public void setResponseContent(File responseContentFile);
    
    /**
     * 设置响应内容
     * 
     * @param responseContentFile
     *            File 内容
     * @param isDeleteFile
     *            boolean 是否删除文件内容 <code>true</code>: 删除；<code>false</code>: 不删除
     */
    public void setResponseContent(File responseContentFile, boolean isDeleteFile);
    
    /**
     * 设置响应内容
     * 
     * @param responseContentInputStream
     *            InputStream 内容
     */
    public void setResponseContent(InputStream responseContentInputStream);
    
    /**
     * 添加响应头信息
     * 
     * @param key
     *            String 键
     * @param value
     *            String 值
     */
    public void addHeader(String key, String value);
    
    /**
     * 删除头信息
     * 
     * @param key
     *            String 键
     */
    public void removeHeader(String key);
    
    /**
     * 根据键获得报文头属性值
     * 
     * @param key
     *            String 键
     * @return String 值
     */
    public String getHeader(String key);
    
    // ------ 经过三个容器转换后的参数
    /**
     * 获得表单请求参数
     * 
     * @param parameterKey
     *            String 表单请求参数key，表单字段名称(name属性值)
     * @return String 表单请求参数value，表单字段提交的值
     */
    public String getParameter(String parameterKey);
    
    /**
     * 获得表单请求参数集合
     * 
     * @param parameterKey
     *            String 表单请求参数key，表单字段名称(name属性值)，字段类型：例
     *            &lt;select&gt;&lt;/select&gt;等多值类型
     * @return String[] 表单请求参数value，表单字段提交的值
     */
    public String[] getParameterValues(String parameterKey);
    
    /**
     * 根据映射字段取得文件
     * 
     * @param fieldName
     *            String 表单字段名称
     * @return File
     */
    public File getFile(String fieldName);
    
    /**
     * 根据映射字段取得文件对象集合
     * 
     * @param fieldName
     *            String 表单字段名称
     * @return File[]
     */
    public File[] getFiles(String fieldName);
    
    /**
     * 根据映射字段取得上传文档对象
     * 
     * @param fieldName
     *            String 表单字段名称
     * @return StorageAttachment
     */
    public StorageAttachment getAttachment(String fieldName);
    
    /**
     * 根据映射字段取得上传文档对象
     * 
     * @param fieldName
     *            String 表单字段名称
     * @return StorageAttachment[]
     */
    public StorageAttachment[] getAttachments(String fieldName);
    
    // ------ ①域，②表单->③实体对象关联
    /**
     * 获得数据实体对象
     * 
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @return Object 数据实体对象
     */
    public Object getDataObject(Class dataObjectClass);
    
    /**
     * 获得数据实体对象集
     * 
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @return Object[] 数据实体对象集
     */
    public Object[] getDataObjects(Class dataObjectClass);
    
    /**
     * 获得数据实体对象
     * 
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @param prefixFieldName
     *            String 表单字段前缀
     * @return Object 数据实体对象
     */
    public Object getDataObject(Class dataObjectClass, String prefixFieldName);
    
    /**
     * 获得数据实体对象集
     * 
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @param prefixFieldName
     *            String 表单字段前缀
     * @return Object[] 数据实体对象集
     */
    public Object[] getDataObjects(Class dataObjectClass, String prefixFieldName);
    
    // ------ get/set方法(针对用户私有信息)
    /**
     * 取得登陆用户的userID
     * 
     * @return String 登陆用户的userID
     */
    public String getUserId();
    
    /**
     * 取得登陆用户的用户名称
     * 
     * @return String 登陆用户的用户名称
     */
    public String getUserName();
    
    /**
     * 取得登陆用户的用户登陆名称
     * 
     * @return String 登陆用户的登陆名称
     */
    public String getLoginName();
    
    /**
     * 取得登陆用户的所在部门的部门id
     * 
     * @return String 登陆用户的所在部门的部门id
     */
    public String getDeptId();
    
    /**
     * 取得登陆用户的所在部门的部门name
     * 
     * @return String 登陆用户的所在部门的部门名称
     */
    public String getDeptName();
    
    /**
     * 取得租户code
     * 
     * @return
     */
    public String getTenantCode();
    
    /**
     * 会话中登陆用户的部门状态为"DEPT"时返回<code>true</code>, 否则返回<code>false</code>.
     * 
     * @return boolean
     */
    public boolean isDeptStatus();
    
    // ------ get/set方法(针对表单信息)；获得系统维护的参数（页号，页大小，总记录） get默认domain
    
    /**
     * 根据当前请求参数中的页号(pageNo),页大小(pageSize)初始化Pages对象
     * 
     * @return Pages 分页对象
     */
    public Pages getPages();
    
    /**
     * 根据总记录获得分页对象
     * 
     * @param totalRecordNumber
     *            int 总记录
     * @return Pages 分页对象
     */
    public Pages getPages(int totalRecordNumber);
    
    /**
     * 根据总记录, 每页记录数取得分页对象
     * 
     * @param totalRecordNumber
     *            int 总记录
     * @param iPageSize
     *            int 每页记录数
     * @return Pages
     */
    public Pages getPages(int totalRecordNumber, int iPageSize);
    
    /**
     * 获得记录开始位置(默认: 属性域中的“HZ_PAGE_OBJECT”属性值)
     * 
     * @return int
     */
    public int getStartRecordNum();
    
    /**
     * 获得记录开始位置
     * 
     * @param pagesAttributeKey
     *            String 取得Pages对象的属性域中的主键
     * @return int
     */
    public int getStartRecordNum(String pagesAttributeKey);
    
    /**
     * 获得项目路径(服务器路径)
     * 
     * @return String
     */
    public String getProjectPath();
    
    /**
     * 获得项目URL
     * 
     * @return String
     */
    public String getProjectURL();
    
    /**
     * 取得消息
     * 
     * @return String
     */
    public String getMessage();
    
    /**
     * 需要定制Content-Type（响应正文类型）的时候设置
     * 
     * @param contentType
     *            String
     */
    public void setContentType(String contentType);
    
    /**
     * 取得表单请求参数key信息
     * 
     * @return Iterator
     */
    public Iterator getParameterNames();
    
    /**
     * 取得上传文件key信息
     * 
     * @return Iterator
     */
    public Iterator getFileNames();
    
    /**
     * 获得项目WebContext路径
     * 
     * @return
     */
    public String getContextPath();
    
}
