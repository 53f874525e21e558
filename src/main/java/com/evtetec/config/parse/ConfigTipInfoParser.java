/*
 * Loads per-language tip texts from a configuration directory into name-to-value maps and hands
 * the result to the ConfigTipInfosImpl singleton. The public parse normalizes the directory path.
 * The private parse then walks each configured language, resolves the entry named after its
 * language type, and passes its .xml and .properties files through parseDirectory into
 * parseXmlFile or parsePropertiesFile. Both file parsers share checkRepeatNameInManyFiles, which
 * tracks the file each name was last seen in for that language and collects names found in more
 * than one file. A missing language directory or any recorded duplicate aborts with a
 * ConfigurationException. The stored path lets reloadConfigInfo repeat the whole run, but only in
 * develop run mode.
 */
package com.evtetec.config.parse;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.impl.ConfigTipInfosImpl;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.LanguageInfo;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.filter.FileNameFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigTipInfoParser implements Serializable, ConfigInfoParser {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(ConfigTipInfoParser.class);
	
	/**
	 * Eagerly created sole instance; getInstance always returns it, so the stored directory path
	 * is shared by every caller.
	 */
	private static ConfigTipInfoParser configParser = new ConfigTipInfoParser();
	
	/**
	 * 当前解析的语言配置目录路径。
	 */
	private String configTipFileDir;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private ConfigTipInfoParser() {
		
	}
	
	public static ConfigInfoParser getInstance() {		
		return configParser;
	}

	public boolean parse(String configTipFileDir) 
			throws ConfigurationException {
		if(XmlParserUtil.isNullOrEmpty(configTipFileDir)) {
			throw new ConfigurationException("语言配置文件路径为null或空字符串",
					"(The language config-file path is null or empty)");
		}
		// The path is trimmed and given a trailing slash because the duplicate report builds full
		// paths by plain concatenation of this directory and a language name.
		configTipFileDir = configTipFileDir.trim();
		if(!configTipFileDir.endsWith("/")) {
			configTipFileDir = configTipFileDir + "/";
		}
		
		boolean isReload = false;
		return this.parse(configTipFileDir, isReload);
	}	

	/**
	 * Reuses the path stored by the last parse. If parse(String) was never called, that path is
	 * null, new File(null) throws NullPointerException inside the try, and the generic catch turns
	 * it into false.
	 */
	public boolean reloadConfigInfo() throws ConfigurationException {		
		boolean isReload = true;
		return this.parse(configTipFileDir, isReload);	
	}
	
	public String getParsedPath() {
		return configTipFileDir;
	}

	private boolean parse(String configTipFileDir, boolean isReload)
			throws ConfigurationException {
				
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		boolean isDevelopRunMode = configInfo.isDevelopRunMode();		
		// Only a reload is gated on develop run mode; the first parse always proceeds.
		if (isReload && !isDevelopRunMode) {
			logger.warn("[com.evtetec.config.parse.ConfigTipInfoParser][parse(String, boolean)][WARN] 当前的运行模式不允许重新加载配置信息。\r" +
					"The current run-mode doesn't allowable to reload the configuration informations.");
			return Boolean.FALSE;
		}

		// The path is stored before it is validated, so a later reload retries the same directory
		// even when this run fails.
		this.configTipFileDir = configTipFileDir;
		try {		
			File fileDir = new File(configTipFileDir);
			if(!fileDir.exists()) {
				logger.error("[com.evtetec.config.parse.ConfigTipInfoParser][parse(String, boolean)][WARN] 当前操作的路径不存在。\r" +
						"The current file directory " + configTipFileDir + " doesn't exist.");
				return Boolean.FALSE;
			}
			// A plain file here is a configuration error and is thrown, while a missing path is
			// only logged and returns false.
			if(fileDir.isFile()) {
				throw new ConfigurationException("语言目录路径：请配置为包括所有语言目录的目录", 
						"(The language config directory path: it must be include all the languages directories)");
			}			
			
			// Language type maps to a LinkedHashMap of name to value, kept in language iteration
			// order so the optional dump lists languages in configured order.
			Map mapAllLanguage = new LinkedHashMap();	//存放所有语言的配置。
			// Language directory name maps to its duplicate map: name to a StringBuffer of
			// comma-joined file names.
			Map mapRepeatNameFiles = new HashMap();	//存放所有出现重复名称的语言目录名称。
			FilenameFilter xmlFilter = new FileNameFilter("*.xml");	
			FilenameFilter propertiesFilter = new FileNameFilter("*.properties");
			
			StringBuffer sbNotExistedLanguageDir = new StringBuffer();
			boolean isOk = false;
			
			Iterator it = configInfo.getLanguageInfoIdentifiers();
			while(it.hasNext()) {
				String identifier = (String)it.next();
				LanguageInfo languageInfo = configInfo.getLanguageInfo(identifier);
				String language = languageInfo.getLanguageType();
				// Languages with no language type are skipped and are never reported as missing.
				if(XmlParserUtil.isNullOrEmpty(language)) {
					continue;
				}				
				File dirFile = new File(fileDir, language);
				if(dirFile.exists()) {
					// Cross-file tracking (name to file) starts fresh for each language entry. Two
					// identifiers with the same type share one value map but are checked
					// separately.
					Map mapAllNameFiles = new HashMap();
					//当目录下多次出现相同语言最终还是使用同一个对象。
					Map mapLanguageInfos = (Map)mapAllLanguage.get(language);
					if(mapLanguageInfos == null) {
						mapLanguageInfos = new LinkedHashMap();
						mapAllLanguage.put(language, mapLanguageInfos);
					}
					
					isOk = parseDirectory(dirFile, mapLanguageInfos,
							mapAllNameFiles, mapRepeatNameFiles, xmlFilter, propertiesFilter);
					// A parse or I/O failure in any file stops the whole run at once; the
					// missing-directory and duplicate checks below are then never reached.
					if(!isOk) {
						return Boolean.FALSE;
					}
					// An entry that yields no names, such as an empty directory or a file with
					// another extension, leaves no language key behind.
					if(mapLanguageInfos.size() == 0) {
						mapAllLanguage.remove(language);
					}
				}
				else {
					if(sbNotExistedLanguageDir.length() > 0) {
						sbNotExistedLanguageDir.append(" , ");
					}
					sbNotExistedLanguageDir.append(language);
				}			
			}
			
			// Missing language entries are gathered across all languages and reported together in
			// one exception, instead of failing on the first one.
			if(sbNotExistedLanguageDir.length() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("\r在配置目录（").append(configTipFileDir);
				sb.append("）中不存在所配置的语言目录：");
				sb.append(sbNotExistedLanguageDir.toString());
				sb.append("\r（请确定该目录是否存在；提示：在非Windows系统下，路径名是区分大小写的）。");
				sb.append("\rNot exised the language-directory (").append(sbNotExistedLanguageDir.toString());
				sb.append(" in the config-directory (").append(configTipFileDir); 
				sb.append(")");
				
				throw new ConfigurationException(sb.toString(),
						"");
			}
				
			// Builds one bilingual report for every language and name. For example, name "a" in
			// x.xml and y.xml becomes buffer "x.xml,y.xml", which splits into two numbered file
			// lines.
			if(mapRepeatNameFiles.size() > 0) {
				int index = 0;
				StringBuffer sb = new StringBuffer();
				Iterator itLang = mapRepeatNameFiles.keySet().iterator();
				while(itLang.hasNext()) {
					String lang = (String)itLang.next();
					sb.append("\r    ").append(++index).append(". 在语言目录 ").append(lang);
					sb.append(" 中(完整路径: ").append(configTipFileDir).append(lang).append("):");
					sb.append("\r    ").append(index).append(". At the language directory '").append(lang);
					sb.append("' (full-path: ").append(configTipFileDir).append(lang).append("):");
					int idxName = 0;
					Map mapRepeatError = (Map)mapRepeatNameFiles.get(lang);
					Iterator it1 = mapRepeatError.keySet().iterator();
					while(it1.hasNext()) {
						String infoName = (String)it1.next();
						StringBuffer errorFileName = (StringBuffer)mapRepeatError.get(infoName);
						if(idxName == 0) {
							sb.append("\r");
						}
						sb.append("       (").append(++idxName).append(") ");
						String[] repeatFiles = errorFileName.toString().split(",");
						int fileCount = repeatFiles.length;
						// A single file name only arises from a duplicate inside one XML file,
						// which records just that file.
						if(fileCount == 1) {
							sb.append("信息名称 ").append(infoName).append(" 在 ").append(repeatFiles[0]);
							sb.append(" 文件中重复 ");
							sb.append("(the config-value '").append(infoName);
							sb.append("' of the attribute 'name' is duplicate in the '").append(repeatFiles[0]);
							sb.append("' file);");
						}
						else {							
							sb.append("信息名称 ").append(infoName).append(" 在下列文件中重复");
							sb.append("(the config-value '").append(infoName);
							sb.append("' of the attribute 'name' is duplicate in the following files):");
							int idx = 1;
							for(int i = 0; i < repeatFiles.length; i++) {
								sb.append("\r            ").append(idx++).append(". 文件名(file)：").append(repeatFiles[i]);
							}
						}
						sb.append("\r");						
					}
					// Each language's duplicate map is emptied after it is reported; the exception
					// below is thrown in every case.
					mapRepeatError.clear();
				}
				throw new ConfigurationException(sb.toString(),
						"");
			}
			
			boolean isShowConfigInfo = configInfo.isShowConfigInfo();
			if(isShowConfigInfo) {
				System.out.println("****** Language Configuration Information ****** [START]");
				int idxLang = 1;
				int idx = 1;				
				Iterator it1 = mapAllLanguage.keySet().iterator();
				while(it1.hasNext()) {
					String language = (String)it1.next();
					Map mapLanguage = (Map)mapAllLanguage.get(language);
					if(mapLanguage.size() > 0) {
						idx = 1;
						System.out.println();
						System.out.println((idxLang++) + " --- Language : " + language);
						Iterator itItem = mapLanguage.keySet().iterator();
						while(itItem.hasNext()) {
							String name = (String)itItem.next();
							String value = (String)mapLanguage.get(name);
							XmlParserUtil.showMsg("  " + (idx++) + ". name: " + name + 
									"  \t\t value: " + value);
						}
					}					
				}
				System.out.println();
                System.out.println("****** Language Configuration Information ****** [ END ]");
			}
			
			// Reached only after every check passes, so a failing run never calls
			// setConfigTipInfos.
			ConfigTipInfosImpl cinfos = ConfigTipInfosImpl.getInstance();
			cinfos.setConfigTipInfos(mapAllLanguage);
		} 
		catch (ConfigurationException configEx) {
			throw configEx;
		}
		catch (Exception configEx) {			
			configEx.printStackTrace();
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	private boolean parseDirectory(File dirFile, Map mapLanguageInfos,
			Map mapAllNameFiles, Map mapRepeatNameFiles, 
			FilenameFilter xmlFilter, FilenameFilter propertiesFilter)
			throws ConfigurationException {
		String xmlEntension = ".xml";
		String propertiesEntension = ".properties";
		
		String dirLanguage = dirFile.getName();
		File[] allFiles = null;
		// The combined array holds the .xml files first, then the .properties files, each group in
		// the order listFiles returns. Null or empty listings add nothing.
		if(dirFile.isDirectory()) {
			File[] xmlFiles = dirFile.listFiles(xmlFilter);
			File[] propertiesFiles = dirFile.listFiles(propertiesFilter);
			int count = 0;
			if(xmlFiles != null && xmlFiles.length > 0) {
				count += xmlFiles.length;
			}
			if(propertiesFiles != null && propertiesFiles.length > 0) {
				count += propertiesFiles.length;
			}
			allFiles = new File[count];
			int position = 0;
			if(xmlFiles != null && xmlFiles.length > 0) {
				System.arraycopy(xmlFiles, 0, allFiles, position, xmlFiles.length);				
				position = xmlFiles.length;
			}
			if(propertiesFiles != null && propertiesFiles.length > 0) {
				System.arraycopy(propertiesFiles, 0, allFiles, position, propertiesFiles.length);
			}
		}
		else {
			// When the language entry is a regular file, it is parsed on its own if its
			// lower-cased name has a supported extension. Otherwise a warning is logged and true
			// is returned, so the caller continues.
			String fileName = dirFile.getName().toLowerCase();
			if(!fileName.endsWith(xmlEntension) && !fileName.endsWith(propertiesEntension)) {
				logger.warn("当前操作的文件不符合格式要求：" + fileName +
						"\rThe current file doesn't accord with format requirement of xml or properties.");
				return Boolean.TRUE;
			}
			allFiles = new File[1];
			allFiles[0] = dirFile;
		}
		
		// An empty directory counts as success with a warning, not as a failure.
		if(allFiles == null || allFiles.length == 0) {
			logger.warn("没有可解析的语言配置文件: " + dirFile.getName().toLowerCase() +
					"\rNo language configuration file to be parsed.");
			return Boolean.TRUE;
		}
		
		// One duplicate map per call is shared by every file in this language entry, so names
		// repeated across its files build up in one place.
		Map mapRepeatError = new HashMap();		
		boolean isOk = false;
		
        int			len = allFiles.length;
        for (int i = 0; i < len; i++) {
			File tipInfoFile = allFiles[i];
			String fileName = tipInfoFile.getName().toLowerCase();
			// The extension test is done on the lower-cased name, so "A.XML" is parsed as XML.
			if(fileName.endsWith(xmlEntension)) {
				isOk = parseXmlFile(dirLanguage, mapLanguageInfos, mapAllNameFiles,
						tipInfoFile, mapRepeatError, mapRepeatNameFiles);
			}
			else if(fileName.endsWith(propertiesEntension)) {
				isOk = parsePropertiesFile(dirLanguage, mapLanguageInfos, 
						mapAllNameFiles, tipInfoFile, mapRepeatError, mapRepeatNameFiles);				
			}
			else {
				logger.warn("忽略非预期的文件类型(Ignored the unexpected file type): " + fileName);
				continue;
			}
			
			if(!isOk) {
				return Boolean.FALSE;
			}
		}
        
        return Boolean.TRUE;
	}
	
	private boolean parseXmlFile(String dirLanguage, Map mapLanguageInfos, 
			Map mapAllNameFiles, File tipInfoFile, Map mapRepeatError,
			Map mapRepeatNameFiles) 
			throws ConfigurationException {
		
		Document doc = null;
		
		try{
			SAXReader reader = new SAXReader();
			// 不解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = reader.read(tipInfoFile);
		} 
		catch (DocumentException de) {
			logger.error("解析语言XML文件(" + tipInfoFile + ")时发生DocumentException异常。异常信息：");
			logger.error("Occurred 'DocumentException' when parsed the xml file (" + tipInfoFile + "). exception detail:");
			de.printStackTrace();
			// Read failures are logged and returned as false, which makes parse return false
			// rather than throw.
			return Boolean.FALSE;
        }
		catch (Exception ex) {
			logger.error("解析语言XML文件(" + tipInfoFile + ")时发生异常。异常信息：");
			logger.error("Occurred 'Exception' when parsed the xml file (" + tipInfoFile + "). exception detail:");
			ex.printStackTrace();
			return Boolean.FALSE;
		}
		
		Map mapNameInfos = new LinkedHashMap();
		Map mapRepeatName = new HashMap();
		Element root = doc.getRootElement();
			
		// Only the root's direct "info" children are read; deeper or differently named elements
		// are ignored.
		List eInfos = root.elements("info");
		String fileName = tipInfoFile.getName(); 
		Iterator it = eInfos.iterator();
		while(it.hasNext()) {
			Element eInfo = (Element)it.next();
			String[] xmlInfo = parseInfos(eInfo);
			String name = xmlInfo[0];
			String value = xmlInfo[1];			

			// A repeat within the same file is marked here. Its first occurrence has already
			// passed through the cross-file check and sits in mapNameInfos.
			if(mapNameInfos.containsKey(name)) {
				mapRepeatName.put(name, null);				
			}
			else {
				checkRepeatNameInManyFiles(dirLanguage, mapAllNameFiles, 
						fileName, mapRepeatError, mapRepeatNameFiles, name, value, mapNameInfos);
			}
		}		
		
		// A file's names are merged into the language map only when the file has no repeats of its
		// own. Otherwise only its file name is recorded against each repeated name.
		if(mapRepeatName.isEmpty()) {
			mapLanguageInfos.putAll(mapNameInfos);
		}
		else {
			//如果在同一个文件中存在重复，则记录文件名为当前文件名（忽略在其它文件是否存在重复）。
			Iterator it1 = mapRepeatName.keySet().iterator();
			while(it1.hasNext()) {
				String name = (String)it1.next();
				Object obj = mapRepeatError.get(name);
				if(obj == null) {
					StringBuffer sbFileNames = new StringBuffer();
					sbFileNames.append(fileName);
					mapRepeatError.put(name, sbFileNames);
				}
				else {
					StringBuffer sbFileNames = (StringBuffer)obj;
					sbFileNames.append(",");
					sbFileNames.append(fileName);
				}				
			}
			// Registering the shared duplicate map under the language name is what makes parse
			// throw later.
			mapRepeatNameFiles.put(dirLanguage, mapRepeatError);
		}		
		
		return Boolean.TRUE;
	}
	
	private boolean parsePropertiesFile(String dirLanguage, Map mapLanguageInfos,
			Map mapAllNameFiles, File tipInfoFile, Map mapRepeatError,
			Map mapRepeatNameFiles) 
			throws ConfigurationException {

		Properties props = null;
				
		try{
			// The stream is closed in the finally block even when load fails.
			// Properties.load(InputStream) reads ISO 8859-1, so other characters need backslash-u
			// escapes.
			InputStream ins = new BufferedInputStream(new FileInputStream(tipInfoFile.getPath()));
			props = new Properties();
			try {
				props.load(ins);
			}
			finally {
				ins.close();
			}
		} 
		catch (IOException ioEx) {
			logger.error("解析语言properties文件(" + tipInfoFile + ")时发生IOException异常。异常信息：");
			logger.error("Occurred 'IOException' when parsed the properties file (" + tipInfoFile + "). exception detail:");
			ioEx.printStackTrace();
			return Boolean.FALSE;
        }
		catch (Exception de) {
			logger.error("解析语言properties文件(" + tipInfoFile + ")时发生异常。异常信息：");
			logger.error("Occurred 'Exception' when parsed the properties file (" + tipInfoFile + "). exception detail:");
			de.printStackTrace();
			return Boolean.FALSE;
		}
		
		Map mapNameInfos = new LinkedHashMap();
		Map mapRepeatName = new HashMap();
		String fileName = tipInfoFile.getName();
		Enumeration en = props.propertyNames();
		while(en.hasMoreElements()) {
			String name = (String)en.nextElement();
			// Values are trimmed like XML text values, while names are kept exactly as loaded.
			String value = props.getProperty(name).trim();
			
			if(mapNameInfos.containsKey(name)) {
				mapRepeatName.put(name, null);				
			}
			else {
				checkRepeatNameInManyFiles(dirLanguage, mapAllNameFiles, fileName, 
						mapRepeatError, mapRepeatNameFiles, name, value, mapNameInfos);
			}
		}
				
		if(!mapNameInfos.isEmpty()) {
			mapLanguageInfos.putAll(mapNameInfos);
		}
		
		return Boolean.TRUE;
	}
	
	/**
	 * Trace for name "a": x.xml records a to x.xml. Then y.properties finds it, so the buffer
	 * becomes "x.xml,y.properties". A third file z.xml sees fileName2 = y.properties, which is
	 * already present, and appends z.xml.
	 */
	private void checkRepeatNameInManyFiles(String dirLanguage, Map mapAllNameFiles,
			String fileName, Map mapRepeatError, Map mapRepeatNameFiles, 
			String name, String value, Map mapNameInfos) {
		
		//检查在不同文件中出现重复的情况
		if(mapAllNameFiles.containsKey(name)) {
			String fileName2 = (String)mapAllNameFiles.get(name);
			Object obj = mapRepeatError.get(name);
			if(obj == null) {
				StringBuffer sbFileNames = new StringBuffer();
				sbFileNames.append(fileName2);
				sbFileNames.append(",");
				sbFileNames.append(fileName);
				mapRepeatError.put(name, sbFileNames);
			}
			else {
				StringBuffer sbFileNames = (StringBuffer)obj;
				String fileNames = sbFileNames.toString();
				if(fileNames.indexOf(fileName2) < 0) {
					sbFileNames.append(",");
					sbFileNames.append(fileName2);
				}
				if(fileNames.indexOf(fileName) < 0) {
					sbFileNames.append(",");
					sbFileNames.append(fileName);
				}
			}
			//放入所有重复名称的语言目录
			mapRepeatNameFiles.put(dirLanguage, mapRepeatError);				
		}
		// The name is always mapped to the current file, so the next clash compares against the
		// most recent file. The value is kept in every case, since any duplicate aborts the run
		// anyway.
		mapAllNameFiles.put(name, fileName);				
				
		mapNameInfos.put(name, value);
	}
	
	private String[] parseInfos(Element info) throws ConfigurationException {
		// The name comes from the required "name" attribute, and the value is the element's
		// trimmed text.
		String name = XmlParserUtil.getMustAttributeValue(info, "name");
		String value = info.getText().trim();
		return new String[] {name, value};
	}	
	
}
