/*
 * Adds or replaces the entry for one URL in a user's XML fault-data file, taking the content to
 * store from the inherited data field, which must be set before execute is called. An existing
 * file is parsed; a missing one is created and given a fresh fault-datas root. Both the URL and
 * the content go through encryptData, and the document is rewritten whole as UTF-8. On success the
 * data field is cleared and the result code is set to OK.
 */
package com.evtetec.components.faultdata;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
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

import org.apache.log4j.Logger;

/** 故障数据保存操作的服务类。
 * 注意：线程不安全。
 */
class FaultDataServiceSaver extends AbstractFaultDataService
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(FaultDataServiceSaver.class);

	public FaultDataServiceSaver()
	{
	}

	public void execute(File userFile, String url)
	{
		if (userFile == null)
		{
			String msg = "用户文件对象为null。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg);
			return;
		}
		if (url == null || url.trim().length() == 0)
		{
			String msg = "URL地址为null或空。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg);
			return;
		}
		
		try
		{
			Document doc;
			Element root;
			// isOk is reused: first it records whether the file exists, then whether createNewFile
			// succeeded.
			boolean isOk = userFile.exists();
			if (isOk)
			{
				// SAXReader实例，使用SAX解析XML文档构造Document对象的解析器对象
				SAXReader reader = new SAXReader();
				// 禁止DOCTYPE声明，防止XML外部实体注入
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				doc = reader.read(userFile); // SAXReader读取XML文档内容构造Document
				root = doc.getRootElement();
			}
			else
			{
				isOk = userFile.createNewFile();
				if (!isOk)
				{
					String msg = "创建用户数据文件失败。";
					setResultCode(FaultDataService.RESULT_CODE_ERROR);
					setData(msg);
					return;
				}
				
				doc = DocumentHelper.createDocument();
				// This root exists only in memory until the document is written at the end.
				root = doc.addElement("fault-datas");
			}
			
			// The content comes from getData, so a caller must call setData first; null content is
			// rejected with ERROR.
			String data = getData();
			if (null == data)
			{
				String msg = "用户数据为null。";
				setResultCode(FaultDataService.RESULT_CODE_ERROR);
				setData(msg);
				return;
			}
			
			url = encryptData(url);
			
			Element eData = null;
			Iterator it = root.elementIterator("data");
			while (it.hasNext())
			{
				Element e = (Element) it.next();
				if (e.attributeValue("url").equals(url))
				{
					eData = e;
					break;
				}
			}
			
			// When no entry exists for this URL, a new data element with the encoded URL is
			// appended; otherwise the found element's text is overwritten.
			if (null == eData)
			{
				eData = root.addElement("data");
				eData.addAttribute("url", url);
			}
			
			String encryptData = encryptData(data);
			eData.setText(encryptData);
			
			// 在内存中将XML转换成String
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
				writer.close();
			}

			// Clearing data here replaces the stored input, so getData returns an empty string
			// after a successful save.
			this.setResultCode(FaultDataService.RESULT_CODE_OK);
			this.setData("");
			return;
		}
		catch (DocumentException ex)
		{
			ex.printStackTrace();
			String msg = "保存数据时发生XML异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			String msg = "保存数据时发生IO异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String msg = "保存数据时发生异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
	}
}
