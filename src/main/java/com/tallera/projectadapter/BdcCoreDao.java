/*
 * Implements ICoreDao by calling static methods of a class loaded by name, so neither that class
 * nor the paginator has to be on the compile classpath. The constructor loads the class once. Each
 * DAO method then calls invokeStatic with the static method's name (selectList, selectOne, insert,
 * update, delete or getSqlSession) and passes its own arguments straight through.
 */
package com.tallera.projectadapter;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.ibatis.session.SqlSession;

final class BdcCoreDao implements ICoreDao {
	static final String dbOperateClassName="com.tallera.common.kqutil.KqMbSessionUtil";
	
	private Class<?> dbOperateClass;//db 操作对应的静态方法类
	
	public BdcCoreDao() {
		initCls();
	}
	
	private void initCls() {
		if(null!=dbOperateClass) {
			return;
		}
		dbOperateClass=ClassUtil.loadClass(dbOperateClassName);
	}
	
	@Override
	public <E> List<E> selectList(String sqlId, Object param) {
		return invokeStatic(dbOperateClass, "selectList", sqlId, param);
	}

	@Override
	public <E> List<E> selectListByPage(String sqlId, Object param, PageParameter pageParameter) {
		// Builds a PageBounds through reflection from the current page, the page size and false,
		// then calls the three-argument selectList overload on the loaded class.
		Object pageBounds = ReflectUtil.newInstance(
				ClassUtil.loadClass("com.github.miemiedev.mybatis.paginator.domain.PageBounds",true),
				new Object[] {pageParameter.getCurrentPage(), pageParameter.getPageSize(), false});
		
		return invokeStatic(dbOperateClass, "selectList", sqlId, param, pageBounds);
	}

	@Override
	public <T> T selectOneDirect(String sqlId, Object param) {
		return invokeStatic(dbOperateClass, "selectOne", sqlId, param);
	}

	@Override
	public Object selectObject(String sqlId, Object param) {
		return selectOneDirect(sqlId, param);
	}

	@Override
	public int insert(String sqlId, Object param) {
		// The static method's result is cast to Integer and unboxed to give the int row count.
		return (Integer) invokeStatic(dbOperateClass, "insert", sqlId, param);
	}

	@Override
	public int update(String sqlId, Object param) {
		return (Integer) invokeStatic(dbOperateClass, "update", sqlId, param);
	}

	@Override
	public int delete(String sqlId, Object param) {
		return (Integer) invokeStatic(dbOperateClass, "delete", sqlId, param);
	}

	/**
	 * 反射调用一个类的静态方法
	 * 
	 * @param cls 调用的类
	 * @param methodName 调用的方法名
	 * @param params 方法参数数组
	 * @return 执行返回结果
	 */
	private static <T> T invokeStatic(Class<?> cls, String methodName, Object... params) {
		// The static method is found by the runtime classes of the given arguments, so the number
		// and types of the arguments decide which overload runs.
		Class<?>[] paramClzzes = ClassUtil.getClasses(params);
		Method method = ReflectUtil.getMethod(cls, methodName, paramClzzes);
		return ReflectUtil.invokeStatic(method, params);
	}

	@Override
	public SqlSession getSession(String sqlId, Object param) {
		return invokeStatic(dbOperateClass,"getSqlSession",sqlId, param);
	}

}
