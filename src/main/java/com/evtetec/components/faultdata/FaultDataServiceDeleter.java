/*
 * Removes the entry for one URL from a user's XML fault-data file and records the outcome in the
 * inherited result code and data fields instead of returning it. The URL passes through
 * encryptData before it is compared with each data element's url attribute, so a lookup succeeds
 * only if the saver stored that same encoded form. A missing file counts as OK, no match as NONE,
 * and each error path sets ERROR with a message in data.
 */
package com.evtetec.components.faultdata;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/** 故障数据删除操作的服务类。
 * 注意：线程不安全。
 */
class FaultDataServiceDeleter extends AbstractFaultDataService
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(FaultDataServiceDeleter.class);

	public FaultDataServiceDeleter()
	{
	}

	public void execute(File userFile, String url)
	{
		if (null == userFile)
		{
			String msg = "用户文件对象为null。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg);
			return;
		}
		if (null == url || url.trim().length() == 0)
		{
			String msg = "URL地址为null或空。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg);
			return;
		}
		
		// A file that does not exist has nothing to delete, so this is reported as OK with empty
		// data, not as NONE.
		if (!userFile.exists())
		{
			this.setData("");
			this.setResultCode(FaultDataService.RESULT_CODE_OK);
			return;
		}
		
		try
		{
			// SAXReader实例，使用SAX解析XML文档构造Document对象的解析器对象
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止XML外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(userFile); // SAXReader读取XML文档内容构造Document
			Element root = doc.getRootElement();
			List eDatas = root.elements("data");
			// A root with no data children is also treated as a successful delete.
			if (null == eDatas || eDatas.isEmpty())
			{
				this.setResultCode(FaultDataService.RESULT_CODE_OK);
				this.setData("");
				return;
			}
			
			// The parameter is reassigned here, so the later error log shows the encoded URL
			// rather than the caller's.
			url = encryptData(url);
			
			Element eData = null;
			Iterator it = eDatas.iterator();
			while (it.hasNext())
			{
				Element e = (Element) it.next();
				// Only the first element whose url matches is removed; any later element with the
				// same url stays in the file.
				if (e.attributeValue("url").equals(url))
				{
					eData = e;
					break;
				}
			}
			
			if (null == eData)
			{
				this.setResultCode(FaultDataService.RESULT_CODE_NONE);
				this.setData("");
				return;
			}
			
			// 如果userFile中有多条数据
			if (eDatas.size() > 1)
			{
				boolean isOk = root.remove(eData);
				if (isOk)
				{
					String xml = doc.asXML();
					// 创建输出流
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(userFile));
					// 创建字符输出流
					Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
					// 将XML的内容写到磁盘上XML文件
					try
					{
						writer.write(xml);
					}
					finally
					{
						// Closing the writer also flushes and closes the buffered file stream
						// beneath it.
						writer.close();
					}
					
					this.setResultCode(FaultDataService.RESULT_CODE_OK);
					this.setData("");
					return;
				}
				else	// 如果删除数据失败
				{
					String msg = "删除数据失败。";
					setResultCode(FaultDataService.RESULT_CODE_ERROR);
					setData(msg);
					LOGGER.error(msg + "url: " + url);
					return;
				}
			}
			else	// 如果userFile中只有一条数据，那么userFile将被删除
			{
				// If the only entry is the one that matched, removing it would leave no data, so
				// the whole file is deleted instead.
				boolean isOk = userFile.delete();
				if (isOk)
				{
					this.setResultCode(FaultDataService.RESULT_CODE_OK);
					this.setData("");
					return;
				}
				else
				{
					String msg = "删除数据文件失败。";
					setResultCode(FaultDataService.RESULT_CODE_ERROR);
					setData(msg);
					LOGGER.error(msg + "file: " + userFile.getCanonicalPath());
					return;
				}
			}
		}
		catch (DocumentException ex)
		{
			ex.printStackTrace();
			String msg = "删除数据时发生XML异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			String msg = "删除数据时发生IO异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String msg = "删除数据时发生异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
	}
}
