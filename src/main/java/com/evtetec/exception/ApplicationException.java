/*
 * Runtime exception whose message is looked up by error code: int codes become strings, then are
 * resolved through the shared ExceptionXmlParse instance, which needs parsed entries loaded first
 * for a code to get its own text.
 */
package com.evtetec.exception;

import com.evtetec.exception.xml.ErrorBean;
import com.evtetec.exception.xml.ExceptionXmlParse;

/**
 * 统一定义的业务错误
 */
public class ApplicationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ApplicationException() {
        super();
    }

    public ApplicationException(int errorCode) {
        super(getErrorString(errorCode));
    }

    public ApplicationException(String errorCode) {
        super(getErrorString(errorCode));
    }

    private static String getErrorString(int errorCode) {
        return getErrorString(String.valueOf(errorCode));
    }

    private static String getErrorString(String errorCode) {

        ExceptionXmlParse xmlParser = ExceptionXmlParse.getInstance();
        ErrorBean eb = xmlParser.getErrorBean(errorCode);
        if (eb != null) {
            return eb.getErrorString();
        }
        // Unknown codes still yield a message naming the code rather than a null message.
        return "没有错误代码 " + errorCode + " 对应的错误信息对象";
    }
}
