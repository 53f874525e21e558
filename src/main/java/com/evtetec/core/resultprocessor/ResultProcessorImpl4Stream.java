/*
 * Writes the request's prepared result straight to the HTTP response. process reads everything
 * from the ContextSetter: it resets the response, applies the content type and headers, then picks
 * one of four content kinds (string, input stream, byte array, file) and passes it to the matching
 * responseContent overload. Each writer copies the bytes to the servlet output stream and returns
 * null on success, or a localized error text from getMsg on failure. A null result from process
 * therefore means the content was written or was missing and logged.
 */
package com.evtetec.core.resultprocessor;

import com.evtetec.config.action.ResultInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 结果处理器-返回流式处理器实现类。
 * 包括对Byte[]、字符串型、文件型的处理，将具体的结果内容进行处理。同时也对内容类型以及Header进行处理。
 */
public class ResultProcessorImpl4Stream implements ResultProcessor {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(ResultProcessorImpl4Stream.class);

    public String process(ResultInfo ri, HttpServletRequest request, HttpServletResponse response) {
        // Clears any buffered body, status and headers set earlier so that only what follows
        // reaches the client; the servlet API throws IllegalStateException here if the response is
        // already committed.
        response.reset();
        ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();
        // 设置response content type
        String contentType = contextSetter.getContentType();
        // Blank or whitespace-only types are ignored and the container default is kept; otherwise
        // the trimmed value is used, e.g. ' text/plain ' becomes 'text/plain'.
        if (contentType != null && contentType.trim().length() > 0) {
            contentType = contentType.trim();
            response.setContentType(contentType);
            if (logger.isDebugEnabled()) {
                logger.debug("响应内容类型：" + contentType);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("未设置响应内容类型或为空。");
            }
        }
        // 设置response header
        Map headerMap = contextSetter.getHeaderMap();
        if (headerMap != null && headerMap.size() > 0) {
            Iterator it = headerMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) headerMap.get(key);
                // 由 PageContextUtil 复制进来的请求头不作为响应头返回
                if (value != null && value.equals(request.getHeader(key))) {
                    continue;
                }
                response.addHeader(key, value);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("未设置响应头信息。");
            }
        }
        // 设置response内容
        Context context = ContextFactory.getContext();
        // The numeric kind selects the branch; each branch fetches only its own content and
        // returns null without writing a body when that content is null.
        int responseContentType = contextSetter.getResponseContentType();
        if (responseContentType == ContextSetter.RESPONSE_CONTENT_TYPE_STRING) {// String
            String stringContent = contextSetter.getResponseStringContent();
            if (stringContent != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("响应信息类型：String");
                }
                // 处理String
                context.setResponseContent((String) null);// 释放资源
                return responseContent(request, response, stringContent);
            } else {
                logger.error("响应内容为null --- String");
                return null;
            }
        } else if (responseContentType == ContextSetter.RESPONSE_CONTENT_TYPE_STREAM) {// InputStream
            InputStream inputStream = contextSetter.getResponseInputStream();
            if (inputStream != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("响应信息类型：InputStream");
                }
                // 处理InputStream
                context.setResponseContent((InputStream) null);// 释放资源
                return responseContent(request, response, inputStream);
            } else {
                logger.error("响应内容为null --- InputStream");
                return null;
            }
        } else if (responseContentType == ContextSetter.RESPONSE_CONTENT_TYPE_BYTES) {// byte[]
            byte[] byteContent = contextSetter.getResponseByteContent();
            if (byteContent != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("响应信息类型：byte数组");
                }
                // 处理byte[]
                context.setResponseContent((byte[]) null);// 释放资源
                return responseContent(request, response, byteContent);
            } else {
                logger.error("响应内容为null --- byte[]");
                return null;
            }
        } else if (responseContentType == ContextSetter.RESPONSE_CONTENT_TYPE_FILE) {// File
            File file = contextSetter.getResponseFileContent();
            if (file != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("响应信息类型：File");
                }
                try {
                    // 将file转换成inputstream
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                    // For files the length is known in advance, so it is sent before streaming;
                    // the plain stream branch sets no length.
                    response.setContentLengthLong(file.length());
                    // 处理InputStream
                    return responseContent(request, response, inputStream);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return getMsg(request, "文件", ex);
                } finally {
                    // Runs after responseContent has copied the file, because the return value is
                    // computed first, and also after a failure, so the content file is removed in
                    // either outcome of this branch.
                    contextSetter.deleteResponseContentFile();
                }
            } else {
                logger.error("响应内容为null --- File");
                return null;
            }
        } else {
            // 未知的响应内容类型
            String msg = LanguageUtil.getInfo("horizon.core.resultprocessor.stream.ft.UnknownResponseContentType", request);
            // Falls back to a built-in text when the language key has no entry; otherwise the
            // responseContentType placeholder in the template is filled with the numeric kind.
            if (msg == null) {
                msg = "输出内容到客户端时发生错误，未知的响应内容类型：" + responseContentType;
            } else {
                msg = LanguageUtil.replace(msg, "responseContentType", responseContentType);
            }
            return msg;
        }
    }

    /**
     * 处理String。
     */
    private String responseContent(HttpServletRequest request, HttpServletResponse response, String stringContent) {
        try {
            // The length is taken from the UTF-8 bytes, not the characters: '中文' is 2 characters
            // but 6 bytes, so Content-Length becomes 6.
            byte[] byteContent = stringContent.getBytes("UTF-8");
            response.setContentLength(byteContent.length);
            OutputStream outputStream = response.getOutputStream();
            outputStream.write(byteContent);
            // Closing the servlet stream ends the response body; the byte-array writer does the
            // same.
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return getMsg(request, "字符串", ex);
        }
        return null;
    }

    /**
     * 处理byte[]。
     */
    private String responseContent(HttpServletRequest request, HttpServletResponse response, byte[] byteContent) {
        try {
            response.setContentLength(byteContent.length);
            OutputStream outputStream = response.getOutputStream();
            outputStream.write(byteContent);
            outputStream.close();
        } catch (Exception ex) {
            // A client that left or refreshed the page shows up as an exception whose cause
            // message contains 'connection abort' after its first character; that case is logged
            // at debug level and returns null like a success instead of an error text.
            Throwable cause = ex.getCause();
            String exMsg = cause != null ? cause.getMessage() : null;
            if (exMsg != null && exMsg.indexOf("connection abort") > 0) {
                logger.debug("客户端离开或刷新了请求页面，因此中断响应。");
                return null;
            }
            ex.printStackTrace();
            return getMsg(request, "字节数组", ex);
        }
        return null;
    }

    /**
     * 处理InputStream。
     */
    private String responseContent(HttpServletRequest request, HttpServletResponse response, InputStream inputStream) {
        try {
            OutputStream outputStream = response.getOutputStream();
            // StreamUtil.exchangeStream does the copy; this method sets no length and does not
            // close the output stream itself.
            StreamUtil.exchangeStream(inputStream, outputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            return getMsg(request, "输入流", ex);
        }
        return null;
    }

    /**
     * 获取提示信息。
     */
    private String getMsg(HttpServletRequest request, String type, Exception ex) {
        // The language template may hold 'type' and 'msg' placeholders, which are filled with the
        // content kind and the exception message; without the key, a fixed text is built from the
        // same two values.
        String msg = LanguageUtil.getInfo("horizon.core.resultprocessor.stream.ex.Exception4ResponseContent", request);
        if (msg == null) {
            msg = "响应" + type + "内容到客户端时发生异常。原因：" + ex.getMessage();
        } else {
            msg = LanguageUtil.replace(msg, "type", type);
            msg = LanguageUtil.replace(msg, "msg", ex.getMessage());
        }
        return msg;
    }
}
