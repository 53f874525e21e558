package com.evtetec.context;

/**
 * 默认的上下文, 由 systemConfig.xml 的 &lt;context&gt; 指定
 */
public class DefaultContext extends AbstractContext {
    private static final long serialVersionUID = 1L;
}
