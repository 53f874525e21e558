/*
 * Accepts file names that match a wildcard pattern as a whole, for use with File.listFiles. The
 * constructor turns the pattern into a regular expression once; accept then only runs a full match
 * of that expression against each name.
 */
package com.evtetec.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件名称过滤器
 */
public class FileNameFilter implements FilenameFilter {
	//正则表达式
	private Pattern p;
	
	/**
	 * 根据文件名表达式，实例化一个文件名过滤器
	 * @param prefixFileName
	 */
	public FileNameFilter(String prefixFileName) {
		String exp = processExpression(prefixFileName);
		p = Pattern.compile(exp);
	}

	/**
	 * 判断文件名是否与表达式完全匹配
	 */
	public boolean accept(File dir, String name)
	{
		Matcher m = p.matcher(name);
		return m.matches();
	}

	/**
	 * 支持的通配符：<br/>
	 * 	*: 匹配零或者多个字符, 如："MultiFile-*"<br>
	 *  ?: 匹配零或一个字符<br>
	 * 连续的"**"或"??"先合并为一个<br/>
	 * @param exp
	 * @return
	 */
	private String processExpression(String exp){
		while(exp.indexOf("**")!=-1){
			exp=exp.replaceAll("\\*\\*", "*");
		}
		while(exp.indexOf("??")!=-1){
			exp=exp.replaceAll("\\?\\?", "?");
		}
		// Regex metacharacters other than * and ? are escaped, so "configAction-*.xml" becomes
		// "configAction-*\.xml".
		exp = exp.replaceAll("([\\\\.\\[\\]{}()+^$|])", "\\\\$1"); // 其余字符按字面匹配：转义正则表达式的元字符
		int pos = -1;
		int fromPos = 0;
		//将通配符"*"或"?"转换成正则表达式".*"或".?"
		while((pos = exp.indexOf("*", fromPos)) != -1){
			exp = exp.substring(0, pos) + "." + exp.substring(pos);
			fromPos = pos + 2;
		}
		fromPos = 0;
		while((pos = exp.indexOf("?", fromPos)) != -1){
			exp = exp.substring(0, pos) + "." + exp.substring(pos);
			fromPos = pos + 2;
		}
		return exp;
	}
	
	/**
	 * for unit test
	 * @param args
	 */
	public static void main(String[] args) {
		String configPath = "configAction-*.xml";
		File dir = new File("G:/hshz_project/codrp-1.0.x/WebRoot/WEB-INF/configurations");
		FilenameFilter filenameFilter = new FileNameFilter(configPath);
		long start = System.currentTimeMillis();
		File[] lstFileNames = dir.listFiles(filenameFilter);
		//get file name
		System.out.println("lstFileNames.length: " + lstFileNames.length);
		int len = lstFileNames.length;
		for(int i=0; i<len; i++){
			System.out.println("file name: " + lstFileNames[i].getName());
		}
		System.out.println("cost time: " + (System.currentTimeMillis() - start));
	}
}
