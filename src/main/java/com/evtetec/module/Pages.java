/*
 * Holds paging state for a list request. The constructor parses the page number and page size from
 * request strings and falls back to defaults. setTotalRecordNumber then computes the total page
 * count, clamps the page number to it and derives the first row's display number. Call it after
 * the page size and page are final, because setPageSize and setPage do not recompute totalPage or
 * pageOrderNo.
 */
package com.evtetec.module;

/**
 * 分页信息类。请使用其字段getter/setter方法进行赋值，
 * 使用例如： Pages pages = new Pages(...); pages.setTotalRecordNumber(amount);
 */
public class Pages {

	/**
	 * 分页对象的key名。
	 */
	public static final String HZ_PAGE_OBJECT = "HZ_PAGE_OBJECT";

	public static final String HZ_PAGE_NO = "HZ_PAGE_NO";
	public static final String HZ_PAGE_SIZE = "HZ_PAGE_SIZE";

	/**
	 * Allowing at most nine digits keeps Integer.parseInt inside the int range, so a ten-digit
	 * string falls back to the default instead of overflowing.
	 */
	private final static String REGEX_DIGITAL = "\\d{1,9}"; // int 范围内的数字
	private final static int DEFAULT_PAGE_SIZE = 10;
	private final static int DEFAULT_PAGE_NO = 1;

	private int pageNo = DEFAULT_PAGE_NO;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int totalRecordNumber = 0;

	private int totalPage = 1;

	private int pageOrderNo;

	public Pages() {
	}

	public Pages(String strPageNo, String strPageSize, int defaultPageSize) {
		this.init(strPageNo, strPageSize, defaultPageSize);
	}

	private void init(String strPageNo, String strPageSize, int defaultPageSize) {
		/* 页号合法性检测 */
		int pageNo = 0;
		if (strPageNo != null && strPageNo.trim().length() > 0) {
			strPageNo = strPageNo.trim();
			if (strPageNo.matches(Pages.REGEX_DIGITAL)) {
				pageNo = Integer.parseInt(strPageNo);
			} else {
				System.out.println("[" + this.getClass().getName() + "][init(...)] " + "（请求参数）页号：包含非数字字符。使用默认值："
						+ Pages.DEFAULT_PAGE_NO);
			}
		}
		// Null, blank, non-digit and "0" input all leave the local value at 0, so the page number
		// becomes 1.
		this.pageNo = pageNo > 0 ? pageNo : Pages.DEFAULT_PAGE_NO;

		/* 页大小合法性检测 */
		int pageSize = 0;
		if (strPageSize != null && strPageSize.trim().length() > 0) {
			strPageSize = strPageSize.trim();
			if (strPageSize.matches(Pages.REGEX_DIGITAL)) {
				pageSize = Integer.parseInt(strPageSize);
			} else {
				System.out.println("[" + this.getClass().getName() + "][init(...)] " + "（请求参数）每页显示记录数：包含非数字字符。使用默认值："
						+ (defaultPageSize > 0 ? defaultPageSize : Pages.DEFAULT_PAGE_SIZE));
			}
		}
		// "0" passes the digit check but still falls back here; a defaultPageSize of zero or less
		// falls back further to 10.
		if (pageSize > 0) {
			this.pageSize = pageSize;
		} else {
			this.pageSize = (defaultPageSize > 0 ? defaultPageSize : Pages.DEFAULT_PAGE_SIZE);
		}
	}

	public int getPage() {
		return this.pageNo;
	}

	public void setPage(int page) {
		this.pageNo = page;
	}

	public void setTotalRecordNumber(int totalRecordNumber) {
		this.totalRecordNumber = totalRecordNumber;
		this.totalPage = initTotalPage();

		// 若请求的页号大于总页数，强制将请求页号=总页数
		if (this.pageNo > this.totalPage) {
			this.pageNo = this.totalPage;
		}
		// Continuing that case, the first row number is 10 * (3 - 1) + 1 = 21.
		this.pageOrderNo = (this.pageSize * (this.pageNo - 1)) + 1;
	}

	public int getTotalRecordNumber() {
		return this.totalRecordNumber;
	}

	public int getTotalPage() {
		return this.totalPage;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = (pageSize > 0 ? pageSize : Pages.DEFAULT_PAGE_SIZE);
	}

	/**
	 * 页面显示记录时的序号起始值
	 * 
	 * @return int 若当前有30个记录，页面显示每页显示10行，请求的是第2页（第11-20号记录），则Pages.getPageOrderNo() =
	 *         (10 * (2 - 1)) + 1 = 11
	 */
	public int getPageOrderNo() {
		return this.pageOrderNo;
	}

	private int initTotalPage() {
		int totalPage = 1;
		if (this.totalRecordNumber > 0) {
			// This is ceiling division: 25 records at 10 per page gives 2 + 1 = 3 pages. With zero
			// records the count stays at 1 page, so page 1 still starts numbering at row 1.
			totalPage = this.totalRecordNumber % this.pageSize == 0 ? this.totalRecordNumber / this.pageSize : (this.totalRecordNumber
					/ this.pageSize) + 1;
		}
		return totalPage;
	}
}
