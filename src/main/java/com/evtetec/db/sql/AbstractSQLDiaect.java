/*
 * Rewrites portable HZSQL_* pseudo-functions embedded in SQL text into the syntax of one database.
 * Each deal_ method finds calls with a pattern from hzoasqlexp, cuts out the parenthesised
 * argument list with arg_1, and splits it with splitargs or splitargsByConcat, which keep commas
 * inside quoted literals from splitting. It then fills the template at the same index of the
 * subclass's getKey() array. Subclasses supply getKey and may override single deal_ methods. Each
 * deal_ method runs on its own and returns the input unchanged when nothing matches.
 */
package com.evtetec.db.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

abstract class AbstractSQLDiaect implements SQLDiaect
{
	private static final Logger logger = Logger.getLogger(AbstractSQLDiaect.class);

	public String deal_null(String sql){
		return sql;
	}

    /**
     * The argument part of each pattern matches quoted strings or any character other than ) and
     * ', so a ) inside quotes does not end the call, but the first unquoted ) does, even if it
     * closes a nested call. Entries 1 and 7 match the bare word only. Indices line up with the
     * getKey() templates.
     */
    protected final String[] hzoasqlexp =
    {
    "HZSQL_CONCAT\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETSYSDATE",
    "HZSQL_GETDATE\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETTIME\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_SUBSTR\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_ADDMONTH\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_INSTR\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_LENGTH",
    "HZSQL_REPLACE\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETYM\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETYEAR\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETFULLDATE\\s*\\((?:'[^']*'|[^)'])+\\s*\\)",
    "HZSQL_GETDATETIME\\s*\\((?:'[^']*'|[^)'])+\\s*\\)"
    };
    //0
    protected final String concatExp = hzoasqlexp[0];
    //1
    protected final String getSysDateExp = hzoasqlexp[1];
    //2
    protected final String getSysFormatDateExp =hzoasqlexp[2];
    //3
    protected final String getTimeExp = hzoasqlexp[3];
    //4
    protected final String substrExp = hzoasqlexp[4];
    //5
    protected final String addMonthExp = hzoasqlexp[5];
    //6
    protected final String instrExp = hzoasqlexp[6];
    //7
    protected final String lengthExp = hzoasqlexp[7];
    //8
    protected final String replaceExp = hzoasqlexp[8];
    //9
    protected final String getYmExp = hzoasqlexp[9];
    //10
    protected final String getYearExp = hzoasqlexp[10];
    //11
    protected final String getFullDateExp = hzoasqlexp[11];

    /**
     * Used with group(0), so the match keeps its parentheses. Splitting "(a, b)" on parentheses
     * and commas then yields "", "a", "b", which is why real arguments start at index 1.
     */
    protected final String arg_1 = "\\s*\\(((?:'[^']*'|[^)'])+\\s*)\\)";
    /**
     * Quoted literals are swapped for this token before splitting and put back afterwards.
     */
    private static final String hzoasql_tmp_para = "hzoasql_tmp_para";
    /**
     * Token in single-argument templates that dealHZSQL replaces with the first argument.
     */
    private static final String HZSQL_TMP_PARA = "HZSQL_TMP_PARA";

	public String[] getDBMSFunction(){
		return null;
	}

    /**
     * Returns the dialect's templates, indexed like hzoasqlexp: entry 0 is the concatenation
     * operator, and the others are function names or templates holding HZSQL_TMP_* tokens.
     */
    protected abstract String[] getKey();

    /**
     * Joins all arguments with getKey()[0]. With " || ", HZSQL_CONCAT(name , '__', login_name)
     * splits into "", "name", "'__'", "login_name" and becomes name || '__' || login_name.
     */
    public String deal_HZSQL_CONCAT(String sql)
    {
        Pattern p = Pattern.compile(hzoasqlexp[0]);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
        String formula = "";
        StringBuffer sb = new StringBuffer();
    	Pattern argp = Pattern.compile(arg_1);
    	while(result)
    	{
    		Matcher argm = argp.matcher(m.group(0));
    		if(argm.find())
    		{
    			String argments[] = splitargsByConcat(argm.group(0));
    			formula = argments[0];
    	    	int len = argments.length;
    	    	for(int i=1;i<len;i++)
    	    	{
    	    		// The empty leading element makes the first real argument start the formula,
    	    		// so no operator comes before it.
    	    		if(formula==null||formula.equals(""))
    	    			formula = argments[i];
    	    		else
    	    			formula = formula+getKey()[0]+argments[i];
    	    	}
    		}
    		// quoteReplacement keeps any $ or \ in the generated SQL from being read as group
    		// references.
    		m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }

    /**
     * Expects three arguments (source, search, replacement); with fewer, reading argments[3]
     * throws ArrayIndexOutOfBoundsException.
     */
    public String deal_HZSQL_REPLACE(String sql)
    {
       	String formula = "";
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(hzoasqlexp[8]);
        Pattern argp = Pattern.compile(arg_1);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
    	while(result)
    	{
    		Matcher argm = argp.matcher(m.group(0));
    		if(argm.find())
    		{
    			String[] argments = splitargs(argm.group(0));
    			if(!argments[1].equals(""))
    			{
    				formula = getKey()[8].replace("HZSQL_TMP_SOURCE_STR", argments[1]);
    				formula = formula.replace("HZSQL_TMP_SEARCH_STR", argments[2]);
    				formula = formula.replace("HZSQL_TMP_REPLACEMENT_STR", argments[3]);
    			}
    		}
    		m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }

    /**
     * Expects three arguments. Templates without HZSQL_TMP_PARA_NO, such as the DB2 and MySQL
     * ones, drop the third argument.
     */
    public String deal_HZSQL_INSTR(String sql)
    {
       	String formula = "";
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(hzoasqlexp[6]);
        Pattern argp = Pattern.compile(arg_1);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
    	while(result)
    	{
    		Matcher argm = argp.matcher(m.group(0));
    		if(argm.find())
    		{
    			String[] argments = splitargs(argm.group(0));
    			if(!argments[1].equals(""))
    			{
    				formula = getKey()[6].replace("HZSQL_TMP_PARA_STR", argments[1]);
    				formula = formula.replace("HZSQL_TMP_PARA_SUBSTR", argments[2]);
    				formula = formula.replace("HZSQL_TMP_PARA_NO", argments[3]);
    			}
    		}
    		m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }

    /**
     * Arguments are the date and the number of months, filled into getKey()[5].
     */
    public String deal_HZSQL_ADDMONTH(String sql)
    {
        Pattern p = Pattern.compile(hzoasqlexp[5]);
        Pattern argp = Pattern.compile(arg_1);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
    	if(!result) return sql;
       	String formula = "";
        StringBuffer sb = new StringBuffer();
    	while(result)
    	{
    		Matcher argm = argp.matcher(m.group(0));
    		if(argm.find())
    		{
    			String[] argments = splitargs(argm.group(0));
    			if(!argments[1].equals(""))
    			{
    				formula = getKey()[5].replace("HZSQL_TMP_PARA_DATE", argments[1]);
    				formula = formula.replace("HZSQL_TMP_PARA_NO", argments[2]);
    			}
    		}
    		m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();

    }

    /**
     * The date and time formatters below take one argument and go through dealHZSQL.
     */
    public String deal_HZSQL_GETTIME(String sql)
    {
    	return dealHZSQL(sql,hzoasqlexp[3],getKey()[3]);
    }

    public String deal_HZSQL_GETDATE(String sql)
    {
    	return dealHZSQL(sql,hzoasqlexp[2],getKey()[2]);
    }

    public String deal_HZSQL_GETYM(String sql)
    {
    	return dealHZSQL(sql,hzoasqlexp[9],getKey()[9]);
    }

    public String deal_HZSQL_GETYEAR(String sql)
    {
    	return dealHZSQL(sql,hzoasqlexp[10],getKey()[10]);
    }

    /**
     * replaceAll uses the template as a raw replacement string, so the template must not contain $
     * or \.
     */
    public String deal_HZSQL_GETSYSDATE(String sql)
    {
        Pattern p = Pattern.compile(hzoasqlexp[1]);
        Matcher m = p.matcher(sql);
        if(m.find())
        {
        	return m.replaceAll(getKey()[1]);
        }
        return sql;
    }

    /**
     * Index 12 has no named alias field, so each getKey() array needs 13 entries.
     */
    public String deal_HZSQL_GETDATETIME(String sql)
    {
    	return dealHZSQL(sql,hzoasqlexp[12],getKey()[12]);
    }

    /**
     * Only the bare name is swapped; the call's own parentheses and arguments stay as written.
     */
    public String deal_HZSQL_LENGTH(String sql)
    {
        Pattern p = Pattern.compile(hzoasqlexp[7]);
        Matcher m = p.matcher(sql);
        if(m.find())
        {
        	return m.replaceAll(getKey()[7]);
        }
        return sql;
    }

    /**
     * Renames the function inside each match and leaves the arguments untouched. For example, with
     * the MySQL templates HZSQL_SUBSTR(name,1,2) becomes substring(name,1,2).
     */
    public String deal_HZSQL_SUBSTR(String sql)
    {
    	String argstr = "";
        Pattern p = Pattern.compile(hzoasqlexp[4]);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
        StringBuffer sb = new StringBuffer();
    	while(result)
    	{
    		argstr = m.group(0).replaceAll("HZSQL_SUBSTR", getKey()[4]);
        	m.appendReplacement(sb, Matcher.quoteReplacement(argstr));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }

    /**
     * Returns as many elements as the split yields. Element 0 is empty because the input starts
     * with "(". Literals are restored in the order they were found, because each placeholder takes
     * the next one from the list.
     */
    protected static String[] splitargsByConcat(String allargs)
    {

    	List srcPara = new ArrayList();

    	String splitexp = "\\s*[\\(,\\)]\\s*";
    	String yhexp = "'[^']+'";

        Pattern p = Pattern.compile(splitexp);
        Pattern yhp = Pattern.compile(yhexp);
        Matcher m = yhp.matcher(allargs);
        boolean result = m.find();

        while(result){

        	String tmp = m.group(0);
        	srcPara.add(tmp);

        	result = m.find();
        }

        // replaceAll resets the matcher, so this must come after the collecting loop has finished.
        allargs = m.replaceAll(hzoasql_tmp_para);
        String argments[] = p.split(allargs);

        if(srcPara.size()>0)
        {
	    	int len = argments.length;
	    	for(int j=0;j<len;j++)
	    		if(argments[j].equals(hzoasql_tmp_para) )
	    			argments[j] = (String)srcPara.remove(0);
        }

    	return argments;
    }

    /**
     * Same splitting as splitargsByConcat, but literals are kept in a fixed array of 20 slots.
     * More than 20 quoted literals in one argument list throw ArrayIndexOutOfBoundsException.
     */
    protected static String[] splitargs(String allargs)
    {
        String [] para = {"","","","","","","","","","","","","","","","","","","",""};
    	String splitexp = "\\s*[\\(,\\)]\\s*";
    	String yhexp = "'[^']+'";
        Pattern p = Pattern.compile(splitexp);
        Pattern yhp = Pattern.compile(yhexp);
        Matcher m = yhp.matcher(allargs);
        int i = 0;
        while(m.find())
        {
        	para[i] = m.group(0);
        	i++;
        }
        allargs = m.replaceAll(hzoasql_tmp_para);
        String argments[] = p.split(allargs);
    	int len = argments.length;
    	// quoted literals are put back in the order they were found
    	int k = 0;
        for(int j=0;j<len;j++)
        	if(argments[j].equals(hzoasql_tmp_para) )
        		argments[j] = para[k++];
    	return argments;
    }

    /**
     * Turns each $name$ into name=? and adds the request's value of name to params, in order, as a bind parameter.
     */
    public static String splitpgargs(String allargs,HttpServletRequest request,List params)
    {
    	// Placeholders are rewritten one at a time in argstr, while the matcher keeps scanning the
    	// original string.
    	String argstr = allargs;
    	String pgexp = "\\$[^$]+\\$";
        Pattern yhp = Pattern.compile(pgexp);
        Matcher m = yhp.matcher(allargs);
        while(m.find())
        {
        	String para = m.group(0);
        	int paralen = para.length();
        	String inpara = para.substring(1,paralen-1);
        	String reqpara = request.getParameter(inpara);
        	// A missing request parameter binds an empty string rather than null.
        	if(reqpara==null) reqpara = "";
        	// replaceFirst changes the leftmost remaining occurrence, so a $name$ that appears
        	// twice gets two ? marks and two params entries, keeping params in the same order as
        	// the ? marks.
        	argstr = argstr.replaceFirst(Pattern.quote(para),Matcher.quoteReplacement(inpara+"=?"));
        	params.add(reqpara);
        }
        return argstr;
    }

	/**
	 * Fills a single-argument template with the first argument only. For example, with the MySQL
	 * templates HZSQL_GETDATE(create_time) becomes date_format(create_time,'%Y-%m-%d').
	 */
	private String dealHZSQL(String sql,String exp,String key)
	{
        Pattern p = Pattern.compile(exp);
        Pattern argp = Pattern.compile(arg_1);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
        String formula = "";
        String argstr = "";
        StringBuffer sb = new StringBuffer();
    	while(result)
    	{
    		Matcher argm = argp.matcher(m.group(0));
    		if(argm.find())
    		{

    			String[] argments = splitargs(argm.group(0));
    			if(!argments[1].equals(""))
    			{
    				argstr = argments[1];
    				formula = key.replace(HZSQL_TMP_PARA, argstr);
    			}
    		}
        	m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
	}

}
