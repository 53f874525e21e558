package com.evtetec.filter;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;

/** Test action: answers its success page; parameter refresh names a session value it sets anew. */
public class EchoAction {
    public String execute() {
        Context ctx = ContextFactory.getContext();
        // Renews one session value, which SwitchedFiltersTest expects to read back as "new".
        if (ctx.getParameter("refresh") != null) {
            ctx.setSessionAttribute(ctx.getParameter("refresh"), "new");
        }
        return "success";
    }
}
