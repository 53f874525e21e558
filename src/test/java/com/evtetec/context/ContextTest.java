/*
 * Checks how request parameters fill a data object through its setters' types, and how paging
 * parameters are corrected, by comparing the plain-text answers of two test actions.
 */
package com.evtetec.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class ContextTest {

    @Test
    public void dataObjectsAreFilledFromTheFormWithTheSettersTypes() throws Exception {
        assertEquals("ab|ab,3,1.50,true,true|cd,4,null,false,null",
                TestWebApp.post("/test/bean.action", "name=ab&name=cd&count=3&count=4&price=1.50&flag=on&day=2024-01-02&other=x").text());
    }

    @Test
    public void pagesFollowPageNoAndPageSize() throws Exception {
        // Page 2 of size 5 is kept as given.
        assertEquals("2,5,5,6", TestWebApp.get("/test/paging.action?HZ_PAGE_NO=2&HZ_PAGE_SIZE=5").text());
        // Page 9 of size 5 is pulled back to page 5.
        assertEquals("5,5,5,21", TestWebApp.get("/test/paging.action?HZ_PAGE_NO=9&HZ_PAGE_SIZE=5").text());
        // A non-numeric page number falls back to page 1 with a page size of 10.
        assertEquals("1,10,3,1", TestWebApp.get("/test/paging.action?HZ_PAGE_NO=x").text());
    }
}
