package com.evtetec.filter;

/** Test action: answers its success page. */
public class EchoAction {
    public String execute() {
        return "success";
    }
}
