/*
 * Holds the action methods the tests call over HTTP. Each reads request data from the Context
 * fetched when the object is created, then writes attributes, response content or headers and
 * returns a result name. attrs and chain pass a value from one action to the next through a
 * request attribute. stream covers each kind of response content. upload and bean exercise
 * multipart files and form binding, paging and tenant read framework state, log runs an update,
 * and boom throws.
 */
package com.evtetec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Pages;
import com.evtetec.module.StorageAttachment;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.MemoryTree;

/** The tests' actions (WEB-INF/configurations/configAction-test-controller.xml under src/test/webapp). */
public class TestActions {
    private final Context ctx = ContextFactory.getContext();

    public String attrs() {
        // With v=x, attribute a becomes "A-x".
        ctx.setRequestAttribute("a", "A-" + ctx.getParameter("v"));
        return "success";
    }

    public String chain() {
        // Reads the attribute attrs set earlier in the same request. After attrs with v=x, b
        // becomes "B-A-x".
        ctx.setRequestAttribute("b", "B-" + ctx.getRequestAttribute("a"));
        return "success";
    }

    /** Returns the result named by parameter r, "success" by default. */
    public String result() {
        String r = ctx.getParameter("r");
        return r == null ? "success" : r;
    }

    public String stream() {
        String kind = ctx.getParameter("kind");
        if ("bytes".equals(kind)) {
            ctx.setResponseContent("字节".getBytes(StandardCharsets.UTF_8));
        } else if ("input".equals(kind)) {
            ctx.setResponseContent(new ByteArrayInputStream("流".getBytes(StandardCharsets.UTF_8)));
        } else if ("parts".equals(kind)) { // available() gives only the first part's length
            ctx.setResponseContent(new SequenceInputStream(new ByteArrayInputStream("流".getBytes(StandardCharsets.UTF_8)),
                    new ByteArrayInputStream("水".getBytes(StandardCharsets.UTF_8))));
        } else if ("file".equals(kind)) {
            ctx.setResponseContent(new File(ctx.getParameter("path")), "true".equals(ctx.getParameter("delete")));
        } else {
            ctx.setResponseContent("文本");
        }
        // The content type and the X-Kind header are set the same way for every kind.
        ctx.setContentType("text/plain; charset=UTF-8");
        ctx.addHeader("X-Kind", kind);
        return "success";
    }

    /** Lists, per field f1..f5, the saved files and their attachment ids. */
    public String upload() {
        StringBuilder sb = new StringBuilder();
        // Fields f1 to f5 are checked. A field with no files gives null and is skipped by the loop
        // condition.
        for (int i = 1; i <= 5; i++) {
            File[] files = ctx.getFiles("f" + i);
            StorageAttachment[] sas = ctx.getAttachments("f" + i);
            for (int j = 0; files != null && j < files.length; j++) {
                // Expects getAttachments to return one attachment per file, in the same order.
                // Each line reads "f<n> <path> <attachment id> <content id>".
                sb.append("f").append(i).append(' ').append(files[j].getPath()).append(' ')
                  .append(sas[j].getId()).append(' ').append(sas[j].getFileContentId()).append('\n');
            }
        }
        ctx.setResponseContent(sb.toString());
        return "success";
    }

    public String bean() {
        Object[] beans = ctx.getDataObjects(Bean.class);
        // first.name seeds the output, so at least one bean must be bound or this throws
        // NullPointerException.
        Bean first = (Bean) ctx.getDataObject(Bean.class);
        StringBuilder sb = new StringBuilder(first.name);
        for (Object o : beans) {
            Bean b = (Bean) o;
            sb.append('|').append(b.name).append(',').append(b.count).append(',').append(b.price).append(',')
              .append(b.flag).append(',').append(b.day == null ? null : b.day.getTime() > 0);
        }
        ctx.setResponseContent(sb.toString());
        return "success";
    }

    public String paging() {
        Pages p = ctx.getPages(23);
        // The output is page, page size, total pages and start record, comma-separated.
        ctx.setResponseContent(p.getPage() + "," + p.getPageSize() + "," + p.getTotalPage() + "," + ctx.getStartRecordNum());
        return "success";
    }

    public String log() {
        Access.executeUpdate("delete from TA_HORIZON_INFO where id=?", Collections.singletonList(ctx.getParameter("id")));
        ctx.setResponseContent("logged");
        return "success";
    }

    /** The signed-in tenant and the root of its menu tree (the ServletContext's HZ_APP_TREE_MENU). */
    public String tenant() {
        // The menu tree is keyed by the tenant code. An unknown tenant gives a null tree and a
        // NullPointerException on the next line.
        Tree menu = (Tree) MemoryTree.getInstance().getMenuMapTree().get(ctx.getTenantCode());
        ctx.setResponseContent(ctx.getTenantCode() + " " + menu.getRootNode().getId());
        return "success";
    }

    public String boom() {
        throw new IllegalStateException("bar boom");
    }

    /** A form bean for getDataObject(s). */
    public static class Bean {
        String name;
        int count;
        BigDecimal price;
        boolean flag;
        Date day;

        public void setName(String name) { this.name = name; }
        public void setCount(int count) { this.count = count; }
        public void setPrice(BigDecimal price) { this.price = price; }
        public void setFlag(boolean flag) { this.flag = flag; }
        public void setDay(Date day) { this.day = day; }
    }
}
