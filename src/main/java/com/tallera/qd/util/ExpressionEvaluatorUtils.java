package com.tallera.qd.util;

import org.apache.ibatis.scripting.xmltags.ExpressionEvaluator;
import org.apache.ibatis.scripting.xmltags.OgnlCache;

/**
 * ExpressionEvaluator 工具类
 */
public final class ExpressionEvaluatorUtils {
    
    /**
     * 工具类不支持默认实例化
     */
    private ExpressionEvaluatorUtils() {
    	// Throwing here also stops instantiation through reflection.
    	throw new Error("does not initialize this class");
    }
    
    
	/**
	 * One shared evaluator serves all callers.
	 */
	private static final ExpressionEvaluator DEFAULT =  new ExpressionEvaluator();
	
	/**
	 * 获取表达式容器来执行语法
	 */
	public static ExpressionEvaluator getInstance() {
		return DEFAULT;
	}

	public static <T> T evaluateVal(String expression, Object parameterObject) {
		return (T) OgnlCache.getValue(expression, parameterObject);
	}

	public static boolean evaluateBoolean(String expression, Object parameterObject) {
		return getInstance().evaluateBoolean(expression, parameterObject);
	}

	/**
	 * 用于计算代码块, 其中用;分割, 且最后一段含return时返回其值
	 * @param expression
	 * @param parameterObject
	 */
	static <T> T callPieceOfCode(String expression, Object parameterObject) {
		// 执行代码以;结束
		String[] strArray = expression.trim().split(";");
		// String.split drops trailing empty pieces, so "a=1;" yields one segment.
		int len = strArray.length;
		for (int i=0;i<strArray.length;i++){
			String code = strArray[i];
			// 是否含有return语句
			if (i==len-1 && code.matches("\\s*return\\b[\\s\\S]*")) {
				// The leading "return" of the last segment is removed. "a=1; return a+1" evaluates
				// "a=1", then " a+1".
				String retu = code.replaceFirst("\\s*return\\b", "");
				return evaluateVal(retu, parameterObject);
			}
			// Segments run in order for their side effects. Without a final return the method
			// gives null.
			evaluateVal(code, parameterObject);
		}
		return null;
	}
}
