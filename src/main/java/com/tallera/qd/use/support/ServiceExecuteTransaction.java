/*
 * Keeps a per-thread, ordered log of one service run for diagnostics. instance() binds a record to
 * the current thread on first use. The engine then stores the service definition (or the id that
 * was not found) and appends one entry per action with ad(). It marks the latest entry as executed
 * or not and sets its context, while the static sql() hook attaches SQL to that latest entry.
 * toString renders the whole run, including the root cause of any failure, and reset() clears the
 * record and unbinds it from the thread.
 */
package com.tallera.qd.use.support;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;

import com.tallera.extend.mybatis.MybatisLogFormatter;
import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ServiceDefinition;

import java.util.List;

/**
 * <code>ServiceExecuteTransaction</code>
 *  
 *   引擎一次动作调用本类的描述,严格按照顺序记录执行过程,方便日志或者记录
 */
public class ServiceExecuteTransaction {
	private static final String LINE_SEPARATOR=FileUtil.getLineSeparator();
	
	/**
	 * One record per thread. It stays bound until reset() is called, so a pooled thread keeps its
	 * record across runs until then.
	 */
	private static final ThreadLocal<ServiceExecuteTransaction> LOCAL = new ThreadLocal<>();
	/**
	 * 假如未找到service定义,则记录其id值
	 */
	private String notExistServiceId;
	private ServiceDefinition currentSD;
	private List<ActionExecuteTransaction> aetGroup=CollectionUtil.newArrayList();
	/*
	 * 异常情况
	 */
	private Throwable cause;
	/*
	 * 是否使用完整异常信息
	 */
	public static boolean fullStacktraceInfo = true;
	
	private ServiceExecuteTransaction(){
		
	}
	public static ServiceExecuteTransaction instance(){
		// Creation is lazy and binds the new record. Any caller, including
		// DefaultExecuteResultDealer, therefore makes isEnable() true for this thread from then
		// on.
		ServiceExecuteTransaction context = LOCAL.get();
        if (context == null) {
        	context=new ServiceExecuteTransaction();
            LOCAL.set(context);
        }
        return context;
	}
	public ServiceExecuteTransaction sd(ServiceDefinition sd){
		this.currentSD=sd;
		return this;
	}
	public ServiceExecuteTransaction notExistServiceId(String notExistServiceId){
		this.notExistServiceId=notExistServiceId;
		return this;
	}
	public ServiceExecuteTransaction cause(Throwable cause){
		this.cause=cause;
		return this;
	}
	public ServiceExecuteTransaction ad(ActionDefinition aEntity){
		aetGroup.add(ActionExecuteTransaction.instance(aEntity));
		return this;
	}
	/**
	 * This method and the next act on the most recently added action, so ad() must be called
	 * first; with no action, getCurrentAET throws.
	 */
	public ServiceExecuteTransaction isADExecuted(boolean isActionExecute){
		this.getCurrentAET().isExecute(isActionExecute);
		return this;
	}
	public ServiceExecuteTransaction adExecuteContext(Object adContext){
		this.getCurrentAET().context(adContext);
		return this;
	}
	private ActionExecuteTransaction getCurrentAET(){
		if(aetGroup.isEmpty()){ throw new RuntimeException("###[Qd Framework] 不应该出现AET个数为0时候调用本方法");}
		return this.aetGroup.get(aetGroup.size()-1);
	}
	private boolean hasAction(){
		return !aetGroup.isEmpty();
	}
	/**
	 * Does nothing when no record is bound or no action has been added yet. Otherwise it sets the
	 * SQL and replaces the latest action's context with the statement parameter, so only the last
	 * statement of an action is kept.
	 */
	public static void sql(String sql,Object param){
		ServiceExecuteTransaction context = LOCAL.get();
		if(ObjectUtil.isNull(context)){return;}
		if(!context.hasAction()){return;}
		context.getCurrentAET().sql(sql);
		context.getCurrentAET().context(param);
	}
	
	public static boolean isEnable(){
		ServiceExecuteTransaction context = LOCAL.get();
		return ObjectUtil.isNotNull(context);
	}
	/**
	 * 清空记录并解除与当前线程的绑定
	 */
	public ServiceExecuteTransaction reset() {
		// LOCAL.remove() unbinds this object, so the next instance() on this thread creates a new
		// record; notExistServiceId is not reset on this object.
		this.currentSD=null;
		this.cause=null;
		this.aetGroup.clear();
		LOCAL.remove();
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder description=new StringBuilder();
		// A missing definition short-circuits the output: only the unknown id is printed, and
		// actions and any cause are left out.
		if(ObjectUtil.isNull(currentSD)){
			description.append(LINE_SEPARATOR);
			description.append("### current request Service Id [ ");
			description.append(notExistServiceId);
			description.append(" ] can not found");
			return description.toString();
		}
		description.append(LINE_SEPARATOR);
		description.append("### current Service is [ ");
		description.append(currentSD.getId());
		description.append(" ]");
		for (ActionExecuteTransaction aet : aetGroup) {
			description.append(aet.toString());
		}
		
		if(cause!=null){
			description.append(LINE_SEPARATOR);
			description.append("### Cause: ");
			description.append(cause.toString());
			description.append(LINE_SEPARATOR);
			description.append("### Root Cause: ");
			// fullStacktraceInfo is a static flag shared by all threads. When it is false, only
			// the root cause's toString is appended.
			if(fullStacktraceInfo){
				description.append(ExceptionUtil.stacktraceToString(ExceptionUtil.getRootCause(cause)));
			}else{
				description.append(ExceptionUtil.getRootCause(cause));
			}
		}
		
		return description.toString();
	}
	/**
	 * One entry per action. equals holds when the two action definitions are equal, and hashCode
	 * uses only the definition's name.
	 */
	public static class ActionExecuteTransaction{
		private final ActionDefinition currentAD;
		private boolean execute;
		private String sql;
		private Object context;
		private ActionExecuteTransaction(ActionDefinition ad) {
			currentAD = ad;
		}
		static ActionExecuteTransaction instance(ActionDefinition ad) {
			return new ActionExecuteTransaction(ad);
		}
		ActionExecuteTransaction isExecute(boolean isExecute){
			this.execute=isExecute;
			return this;
		}
		ActionExecuteTransaction sql(String sql){
			this.sql=sql;
			return this;
		}
		ActionExecuteTransaction context(Object context){
			this.context=context;
			return this;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + currentAD.getName().hashCode();
			return result;
		}
		@Override
		public boolean equals(final Object other) {
			if (this == other) {
				return true;
			}
			if (other == null || other.getClass() != this.getClass()) {
				return false;
			}
			ActionExecuteTransaction that = (ActionExecuteTransaction) other;
			if (currentAD.equals(that.currentAD)) {
				return true;
			}
			return super.equals(other);
		}
		/**
		 * 默认就是平铺
		 */
		@Override
		public String toString() {
			StringBuilder description=new StringBuilder();
			
			description.append(LINE_SEPARATOR);
			description.append("\t### current Action is [ ");
			description.append(currentAD.getName());
			description.append(" ], executed [ ");
			description.append(execute);
			description.append(" ]");
			description.append(LINE_SEPARATOR);
			description.append("\t\t### current context is [ ");
			description.append(MybatisLogFormatter.formatContext(context));
			description.append(" ]");
			
			// The two branches are exclusive: executed actions show the sqlId and the last
			// recorded SQL, and skipped actions show their condition instead.
			if(execute){
				description.append(LINE_SEPARATOR);
				description.append("\t\t### the sqlId is [");
				description.append(currentAD.getSqlId());
				description.append(" ]");
				// action中的内容
				description.append(LINE_SEPARATOR);
				description.append("\t\t### the sql is [");
				description.append(sql);
				description.append(" ]");
			}
			
			if(!execute){
				description.append(LINE_SEPARATOR);
				description.append("\t\t### this Action is not execute, Condition is [");
				description.append(currentAD.getCondition());
				description.append(" ], ");
			}
			return description.toString();
		}
		
	}
}
