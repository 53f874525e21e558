/*
 * Builds file names from an optional trimmed prefix, a timestamp down to the second, and a
 * six-hex-digit suffix made from a random value plus a static counter. The batch form fixes the
 * prefix and time once, then draws suffixes until it has enough distinct names.
 */
package com.evtetec.file;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FileNameGeneratorDrpImpl implements FileNameGenerator {
	private Random random;
	private DateFormat dateFormat;
	/**
	 * Shared by all instances and raised once per suffix, so suffixes drift upward over the life
	 * of the class.
	 */
	private static int counter = 1;

	public FileNameGeneratorDrpImpl() {
		random = new Random();
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	public String generateFileName() {
		return generateFileName(null);
	}

	public String generateFileName(String prefixFileName) {
		StringBuffer buf = new StringBuffer();
		if (prefixFileName != null && prefixFileName.trim().length() > 0) {
			prefixFileName = prefixFileName.trim();
			buf.append(prefixFileName);
		}
		String curTime = getPrefixTime();
		buf.append(curTime);
		String suffixRandom = getSuffixRandom();
		buf.append(suffixRandom);
		return buf.toString();
	}

	public String[] generateFileName(int fileNameNumber) {
		return generateFileName(fileNameNumber, null);
	}

	public String[] generateFileName(int fileNameNumber, String prefixFileName) {
		// A count of zero or less returns null rather than an empty array.
		if (fileNameNumber <= 0)
			return null;
		if (fileNameNumber == 1) {
			String fileNames[] = { generateFileName(prefixFileName) };
			return fileNames;
		}
		StringBuffer sbTempFileName = new StringBuffer(20);
		if (prefixFileName != null && prefixFileName.trim().length() > 0)
			sbTempFileName.append(prefixFileName.trim());
		sbTempFileName.append(getPrefixTime());
		// Marks where the suffix starts; the delete below cuts back to it, so one buffer is reused
		// for every candidate.
		int prefixTimeLen = sbTempFileName.length();
		int generalNumber = 0;
		// Used as a set, so a repeated name does not count and the loop draws again.
		Map mFilterRepeatFileName = new HashMap(fileNameNumber);
		// Keep generating until the requested number of distinct names exists
		while (generalNumber < fileNameNumber) {
			String suffixRandom = getSuffixRandom();
			sbTempFileName.append(suffixRandom);
			String fileName = sbTempFileName.toString();
			sbTempFileName.delete(prefixTimeLen, sbTempFileName.length());
			if (!mFilterRepeatFileName.containsKey(fileName)) {
				generalNumber++;
				mFilterRepeatFileName.put(fileName, fileName);
			}
		}

		String fileNames[] = new String[fileNameNumber];
		// Names come out in HashMap key order, not the order they were generated.
		mFilterRepeatFileName.keySet().toArray(fileNames);
		mFilterRepeatFileName.clear();
		return fileNames;
	}

	final String strFormat = "000000";

	// Hex value left-padded with zeros to six characters
	protected String format(int iValue) {
		String strValue = Integer.toHexString(iValue);
		StringBuffer buf = new StringBuffer(strFormat);
		buf.replace(strFormat.length() - strValue.length(), strFormat.length(),
				strValue);
		return buf.toString();
	}

	private String getPrefixTime() {
		return dateFormat.format(new Date());
	}

	private String getSuffixRandom() {
		// nextInt with a bound never returns a negative value, so the abs call leaves it
		// unchanged.
		return format(Math.abs(random.nextInt(0xf4240)) + counter++);
	}

	/**
	 * Prints two single names, then times a batch of 1000 names with prefix "aaar_" and prints
	 * each one.
	 */
	public static void main(String args[]) {
		FileNameGenerator fileNameGenerator = new FileNameGeneratorDrpImpl();
		System.out.println((new StringBuilder("1 FileName: "))
				.append(fileNameGenerator.generateFileName()));
		System.out.println((new StringBuilder("2 FileName: "))
				.append(fileNameGenerator.generateFileName("ar")));
		long startMills = System.currentTimeMillis();
		int testSize = 1000;
		String fileNames[] = fileNameGenerator.generateFileName(testSize,
				"aaar_");
		System.out.println((new StringBuilder(
				"\u4EA7\u751F\u6587\u4EF6\u540D\u6240"
						+ "\u6D88\u8017\u65F6\u95F4: ")).append(
				System.currentTimeMillis() - startMills).toString());
		for (int i = 0; i < testSize; i++)
			System.out.println((new StringBuilder()).append(i).append(
					"\tfileName: ").append(fileNames[i]).toString());

	}
}
