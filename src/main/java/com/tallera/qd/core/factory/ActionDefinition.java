package com.tallera.qd.core.factory;

/**
 * action 定义, 值来自service文件中action节点的子property
 */
public interface ActionDefinition {

	String getName();

	String getSqlId();

	/** select / insert / update / delete; ref型action为UNKNOWN */
	String getSqlType();

	/** 结果在上下文中的名称 */
	String getResult();

	/** "list" 时查询列表, 否则查询单条 */
	String getResultType();

	/** ref型action: 按'+'分隔的参数名 */
	String getParameter();

	/** OGNL表达式, 为false时跳过本action */
	String getCondition();

	/** ref型action: OGNL表达式, 为false时拒绝调用 */
	String getValidater();

	/** ActionHandler 实现类名 */
	String getHandler();

	/** 引用的服务id */
	String getRef();

	boolean isPage();
}
