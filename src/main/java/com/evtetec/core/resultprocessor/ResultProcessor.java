/*
 * Turns a configured ResultInfo into output on the given request and response pair.
 */
package com.evtetec.core.resultprocessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.evtetec.config.action.ResultInfo;

public interface ResultProcessor {

    /**
     * @return null 表示成功, 否则为错误信息
     */
    String process(ResultInfo resultInfo, HttpServletRequest request, HttpServletResponse response);
}
