/*
 * Looks up fault data in a user's XML file, either the single entry for one URL or every entry at
 * once. The single lookup encodes the trimmed URL with encryptData and matches it against each
 * data element's url attribute. It reports through the inherited result code and data fields: OK
 * with the decoded content, NONE when the file or the entry is missing, and ERROR on failure. The
 * list form returns its result directly and uses the inherited fields only to report errors.
 */
package com.evtetec.components.faultdata;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/** 查询用户数据的服务类。
 * 注意：线程不安全。
 */
class FaultDataServiceSearcher extends AbstractFaultDataService
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(FaultDataServiceSearcher.class);

	public FaultDataServiceSearcher()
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
		
		// 在读取数据文件之前先检查文件是否存在
		if (!userFile.exists())
		{
			// Unlike the deleter, a missing file here means there is no match, so the result is
			// NONE rather than OK.
			this.setData("");
			this.setResultCode(FaultDataService.RESULT_CODE_NONE);
			return;
		}
		
		// 对URL地址进行加密运算
		url = encryptData(url.trim());
		
		readData(userFile, url);
	}

	private void readData(File userFile, String url)
	{
		try
		{
			// SAXReader实例，使用SAX解析XML文档构造Document对象的解析器对象。
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止XML外部实体注入。
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(userFile); // SAXReader读取XML文档内容构造Document。
			Element root = doc.getRootElement();
			Element eData = null;
			Iterator it = root.elementIterator("data");
			while (it.hasNext())
			{
				Element e = (Element) it.next();
				// The url argument arrives from execute already encoded, so it is compared in its
				// stored form.
				if (e.attributeValue("url").equals(url))
				{
					eData = e;
					break;
				}
			}
			
			if (eData == null)
			{
				this.setData("");
				this.setResultCode(FaultDataService.RESULT_CODE_NONE);
				return;
			}
			else
			{
				// The text is trimmed before decryptData, so whitespace around the stored value in
				// the file never reaches the decoder.
				String str = eData.getTextTrim();
				str = decryptData(str);
				this.setData(str);
				this.setResultCode(FaultDataService.RESULT_CODE_OK);
				return;
			}
		}
		catch (DocumentException ex)
		{
			ex.printStackTrace();
			String msg = "查询数据时发生XML异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String msg = "查询数据时发生异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return;
		}
	}

	/** 返回所有的数据。
	 * @param userFile
	 * @return List 列表为空表示无任何数据，为null表示发生错误。列表对象中的对象类型为String[]，String[0]的值为url，String[1]的值为data。
	 */
	public List execute(File userFile)
	{
		if (userFile == null)
		{
			String msg = "用户文件对象为null。";
			this.setResultCode(FaultDataService.RESULT_CODE_ERROR);
			this.setData(msg);
			LOGGER.error(msg);
			return null;
		}
		
		try
		{
			// 在读取数据文件之前先检查文件是否存在
			if (!userFile.exists())
			{
				// A missing file is not an error: the method returns an empty list and leaves the
				// result code and data untouched.
				return new ArrayList(0);
			}
			
			// SAXReader实例，使用SAX解析XML文档构造Document对象的解析器对象。
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止XML外部实体注入。
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(userFile); // SAXReader读取XML文档内容构造Document。
			Element root = doc.getRootElement();
			List eDatas = root.elements("data");
			final List lstDatas; // List列表对象中的对象类型为String[]，String[0]的值为url，String[1]的值为data。
			// Each element yields a String[] of the decoded url followed by the decoded text; for
			// example, two data elements give a list of size two in document order.
			if (eDatas == null)
			{
				lstDatas = new ArrayList(0);
			}
			else
			{
				lstDatas = new ArrayList(eDatas.size());
				Iterator it = eDatas.iterator();
				while (it.hasNext())
				{
					Element e = (Element) it.next();
					String url = e.attributeValue("url");
					url = decryptData(url);
					String data = e.getTextTrim();
					data = decryptData(data);
					lstDatas.add(new String[] {url, data});
				}
			}
			
			return lstDatas;
		}
		catch (DocumentException ex)
		{
			ex.printStackTrace();
			String msg = "查询数据时发生XML异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			// Error results also set the inherited fields, so after a null return the message can
			// be read through getData and the result code is ERROR.
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String msg = "查询数据时发生异常。";
			setResultCode(FaultDataService.RESULT_CODE_ERROR);
			setData(msg);
			LOGGER.error(msg + "异常信息：" + ex.getMessage());
			return null;
		}
	}
}
