/*
 * Looks up localized message text in the configured tip-info table and fills ${name} placeholders
 * in it. Each public getInfo overload first picks a language code: the configured default, a
 * language kept in a Context's session, or one derived from an HTTP request. It then calls one
 * private lookup that indexes the table first by language and then by message name. For requests,
 * getAcceptLanguage tries a forced default language, then a language stored in the session, then
 * the Accept-Language header matched against the configured languages. The typed replace overloads
 * turn their value into a string and delegate to the String version, which does the regex
 * substitution.
 */
package com.evtetec.util;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.impl.ConfigTipInfosImpl;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.LanguageInfo;
import com.evtetec.context.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/***
 * 语言工具<br>
 * 
 * 实质是：从配置项中获取指定语言的提示信息.<br>
 * 
 */
public class LanguageUtil
{
    private static Logger logger = Logger.getLogger(LanguageUtil.class);
    
    /**
     * 语言选择会话标识
     */
    public static final String LANGUAGE_KEY = "HZ_CHOOSE_LANGUAGE";
    
    /** Accept-Language */
    private static String accpetLanguageKey = "accept-language";
    
    /** "-" */
    private static String subtractionSign = "-";
    
    /** comma 逗号"," */
    private static String comma = ",";
    
    /** 分号";" */
    private static String semicolon = ";";
    
    /** 强制使用默认语言时，打印的日志条数 */
    private static int times4PrintForceUsingDefaultLanguage = 10;
    
    /** 是否打印强制使用默认语言信息 */
    private static boolean isPringForceUsingDefaultLanguageMsg = true;
    
    /***
     * 私有构造
     */
    private LanguageUtil()
    {
    }
    
    /***
     * 获取多国语言信息(使用系统默认语言)<br>
     * 
     * @param name
     * @return
     */
    public static String getInfo(String name)
    {
        if (name == null || name.length() == 0)
        {
            logger.error("Invalid parameter: name is null or empty");
            return null;
        }
        
        ConfigurationInfo configurationInfo = ConfigurationInfoFactory.getConfigurationInfo();
        LanguageInfo langInfo = configurationInfo.getDefaultLanguageInfo();
        // With no default LanguageInfo configured, the method returns null without attempting a
        // lookup.
        if (langInfo == null)
        {
            return null;
        }
        String lang = langInfo.getLanguageType();
        return getInfo(name, lang);
    }
    
    /***
     * 获取多国语言信息(如果未指定语言，则使用系统默认语言 )<br>
     * 
     * 由Context对象获得请求者的语言。<br>
     * 
     * @param name
     * @param context
     * @return
     */
    public static String getInfo(String name, Context context)
    {
        if (name == null || name.length() == 0)
        {
            logger.error("Invalid parameter: name is null or empty");
            return null;
        }
        
        if (context == null)
        {
            logger.error("Invalid parameter: context is null");
            return null;
        }
        
        // The language is read directly from the Context's session under LANGUAGE_KEY. When none
        // is stored, the call falls back to the default-language overload, so a missing choice
        // still yields default-language text.
        String lang =
            (String)context.getSessionAttribute(LANGUAGE_KEY);
        if (lang == null)
        {
            return getInfo(name);
        }
        return getInfo(name, lang);
    }
    
    /***
     * 获取多国语言信息(如果未指定语言，则使用系统默认语言 )<br>
     * 
     * 由HttpServletRequest对象获得请求者的语言。<br>
     * 
     * @param name
     * @param request
     * @return
     */
    public static String getInfo(String name, HttpServletRequest request)
    {
        if (name == null || name.length() == 0)
        {
            logger.error("Invalid parameter: name is null or empty");
            return null;
        }
        
        if (request == null)
        {
            logger.error("Invalid parameter: request is null");
            return null;
        }
        
        // getAcceptLanguage applies its precedence (forced default, session choice, header match,
        // configured default) before the shared lookup below.
        String lang = getAcceptLanguage(request);
        return getInfo(name, lang);
    }
    
    /***
     * 获取多国语言信息 <br>
     * 
     * @param name 消息名称，不可为null或空值。
     * @param language
     * @return
     */
    @SuppressWarnings("rawtypes")
    private static String getInfo(String name, String language)
    {
        // The tip-info table maps a language code to a second map from message name to text. Both
        // maps are raw, so entries are cast here. Example: for language "en" and name "loginOk",
        // the result is table.get("en").get("loginOk").
        Map mapLanguage = ConfigTipInfosImpl.getInstance().getConfigTipInfos();
        Object objMap = mapLanguage.get(language);
        // An unknown language is logged as an error, and a known language lacking this name only
        // as a warning. Either way the caller receives null and must handle a missing message.
        if (objMap != null)
        {
            Map m = (Map)objMap;
            String msg = (String)m.get(name);
            if (msg != null)
            {
                return msg;
            }
            logger.warn("没有获得指定语言的消息文本。语言：" + language + " , 名称：" + name);
        }
        else
        {
            logger.error("没有相应语言：" + language);
        }
        
        return null;
    }
    
    /***
     * 从请求对象 request 的头信息 key：Accept-Language 中获得语言信息 <br>
     * 
     * @param request 当前访问的请求对象。 不可为null。
     * @return
     */
    public static String getAcceptLanguage(HttpServletRequest request)
    {
        if (request == null)
        {
            logger.error("Invalid parameter: request is null");
            return null;
        }
        
        /* 强制使用默认语言 */
        ConfigurationInfo configurationInfo = ConfigurationInfoFactory.getConfigurationInfo();
        boolean isForedToUseDefaultLanguage = configurationInfo.isForcedToUseDefaultLanguage();
        // When the configuration forces the default language, both the session choice and the
        // header are ignored, and the default code is returned at once.
        if (isForedToUseDefaultLanguage)
        {
            LanguageInfo langInfo = configurationInfo.getDefaultLanguageInfo();
            String lang = langInfo.getLanguageType();
            // The debug line is limited to the first forced calls. The static counter starts at 10
            // and drops by one per call. On the tenth call it reaches 0 and the flag turns false,
            // but that call still logs; from the eleventh call on nothing is printed. Both fields
            // are static, so the limit is shared by all requests.
            if (isPringForceUsingDefaultLanguageMsg)
            {
                /* 打印信息 */
                if (times4PrintForceUsingDefaultLanguage > 0)
                {
                    --times4PrintForceUsingDefaultLanguage;
                    if (times4PrintForceUsingDefaultLanguage <= 0)
                    {
                        /* 前limit次打印信息，后面不打印信息 */
                        isPringForceUsingDefaultLanguageMsg = false;
                    }
                }
                
                if (logger.isDebugEnabled())
                {
                    logger.debug("强制使用默认语言：" + lang);
                }
            }
            
            return lang;
        }
        
        // HttpServletRequest.getSession() creates a session when the request has none, so even a
        // first request continues with a session.
        HttpSession session = request.getSession();
        
        /* 会话中用户选择的语言 */
        String lang = (String)SessionUtil.getAttribute(session, LANGUAGE_KEY);
        // A language chosen earlier is stored in the per-session attribute map read through
        // SessionUtil, and it overrides the header.
        if (lang != null)
        {
            return lang;
        }
        
        /* 请求头中的 Accept-Language 信息 */
        lang = request.getHeader(accpetLanguageKey);
        // A missing header is not an error, because parseAcceptLanguage turns null into the
        // default language.
        lang = parseAcceptLanguage(lang);
        return lang;
    }
    
    /***
     * 解析 Accept-Language. <br>
     * 
     * @param accpetLanguage 接收的客户端语言
     * @return 返回服务器支持的语言。如果请求中的语言服务器都不支持，则返回服务器默认语言。
     */
    private static String parseAcceptLanguage(String accpetLanguage)
    {
        if (accpetLanguage == null)
        {
            //如果请求中没有，则返回默认语言。
            ConfigurationInfo configurationInfo = ConfigurationInfoFactory.getConfigurationInfo();
            LanguageInfo langInfo = configurationInfo.getDefaultLanguageInfo();
            return langInfo.getLanguageType();
        }
        
        String lang = accpetLanguage.trim();
        // Example: "zh-cn, en;q=0.8" splits on commas into "zh-cn" and " en;q=0.8". The loop trims
        // each part and cuts it at its first semicolon, giving "zh-cn" and "en". The q weights are
        // discarded, so preference follows header order.
        String[] langs = lang.split(comma);
        
        int len = langs.length;
        /* 去掉空格 */
        for (int i = 0; i < len; i++)
        {
            String s = langs[i].trim();
            int idx = s.indexOf(semicolon);
            // Only a semicolon after the first character cuts an entry; an entry beginning with
            // ';' is kept whole.
            if (idx > 0)
            {
                langs[i] = s.substring(0, idx).trim();
            }
            else
            {
                langs[i] = s;
            }
        }
        
        ConfigurationInfo configurationInfo = ConfigurationInfoFactory.getConfigurationInfo();
        String lLang = null;
        String uLang = null;
        int len1 = langs.length;
        for (int i = 0; i < len1; i++)
        {
            String aLang = langs[i];
            // Only the first two dash-separated parts are used, and only the second has its case
            // changed. So "zh-cn" yields lLang "zh-cn" and uLang "zh-CN", and "zh-Hant-TW" yields
            // "zh-hant" and "zh-HANT". An entry without a dash is used unchanged for both.
            String[] aLangs = aLang.split(subtractionSign);
            
            int langLength = aLangs.length;
            if (langLength == 1)
            {
                //e.g. en
                lLang = uLang = aLangs[0];
            }
            else
            {
                //e.g. en-US 或 en-us
                lLang = new StringBuffer(10).append(aLangs[0]).append(subtractionSign)
                    .append(aLangs[1].toLowerCase()).toString();
                uLang = new StringBuffer(10).append(aLangs[0]).append(subtractionSign)
                    .append(aLangs[1].toUpperCase()).toString();
            }
            
            // For every requested entry, the configured languages are scanned again, and the first
            // configured type equal to either spelling is returned. The earliest header entry with
            // any match therefore wins.
            Iterator it = configurationInfo.getLanguageInfoIdentifiers();
            while (it.hasNext())
            {
                String identifier = (String)it.next();
                LanguageInfo langInfo = configurationInfo.getLanguageInfo(identifier);
                String s = langInfo.getLanguageType();
                
                if (s.equals(lLang) || s.equals(uLang))
                {
                    return s;
                }
            }
        }
        
        //服务器均不支持请求的语言，则返回服务器默认语言
        LanguageInfo langInfo = configurationInfo.getDefaultLanguageInfo();
        lang = langInfo.getLanguageType();
        
        if (logger.isInfoEnabled())
        {
            logger.warn("使用默认语言：" + lang + "；未被支持的请求语言：" + accpetLanguage);
        }
        
        return lang;
    }
    
    /****************************以下为替换方法*******************************/
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, String value)
    {
        // A null or blank message is returned unchanged before name and value are checked.
        if (msg == null || msg.trim().length() == 0)
        {
            return msg;
        }
        
        if (name == null || name.trim().length() == 0)
        {
            logger.error("参数name为null或空值");
            return msg;
        }
        
        if (value == null)
        {
            logger.error("参数value为null");
            return msg;
        }
        
        // The name goes into the pattern as is, so letters and digits match themselves and any
        // regex metacharacters keep their regex meaning. Blanks are allowed inside the braces.
        // Matcher.quoteReplacement keeps '$' and '\' in the value literal. Example: msg "Hi ${
        // name }, ${name}!", name "name", value "a$1" gives "Hi a$1, a$1!".
        return msg.replaceAll("\\$\\{\\s*" + name + "\\s*\\}", Matcher.quoteReplacement(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value”值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, int value)
    {
        // The int, float, double, long, boolean, char and char[] overloads all convert with
        // String.valueOf and delegate, so every message, name and value check happens in the
        // String version.
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, float value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, double value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value”值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, long value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, boolean value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value”值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, char value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, char[] value)
    {
        return replace(msg, name, String.valueOf(value));
    }
    
    /**
     * 消息文本中的"${name}"替换为相应的"value"值.<br>
     * 
     * 变量名:"${name}".<br>
     * 
     * @param msg 原消息文本，如：您于${time}登录，登录名是：${name}。${addr}${address}。
     * @param name 变量名。
     * @param value 消息值，实际过程中变量名所代表的值。
     * @param offset
     * @param count
     * @return 如果msg为null，返回null；否则，返回替换后的消息文本。
     */
    public static String replace(String msg, String name, char[] value, int offset, int count)
    {
        // These checks are repeated so that a blank message or bad name returns before
        // String.valueOf(value, offset, count) runs. That call throws when offset and count fall
        // outside the array.
        if (msg == null || msg.trim().length() == 0)
        {
            return msg;
        }
        
        if (name == null || name.trim().length() == 0)
        {
            logger.error("参数name为null或空值");
            return msg;
        }
        
        return replace(msg, name, String.valueOf(value, offset, count));
    }
    
}
