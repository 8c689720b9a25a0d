/*
 * Picks one ICoreDao implementation when the singleton is first created and forwards every DAO
 * call to it unchanged. It uses BdcCoreDao when both the Struts2 dispatcher class and the class
 * BdcCoreDao loads are present. Otherwise it uses the Spring bean named coreDao. The choice stays
 * fixed for the singleton's lifetime.
 */
package com.tallera.projectadapter;

import cn.hutool.core.util.ClassLoaderUtil;

import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对项目现在使用的 数据库操作对象，进行一次DB实现动态路由
 *
 */
public final class RoutingCoreDao  implements ICoreDao {
	
	private static final Logger LOG=LoggerFactory.getLogger(RoutingCoreDao.class);
	
	private static ICoreDao self;
	
	/**
	 * Created on the first call; later calls return the same instance and the same chosen
	 * delegate.
	 */
	public static ICoreDao me() {
		if(null==self) {
			self=new RoutingCoreDao();
		}
		return self;
	}

	/**
	 * 根据 工程中能否加载到的 类来做判断
	 * DAO 操作对象 有两种实现方式：
	 * 1.使用 Spring 托管的 coreDao;
	 * 2.bdcdj工程使用 KqMbSessionUtil 的静态方法, 用静态类再封装了一层
	 */
	private ICoreDao under=null;
	 
	private RoutingCoreDao() {
		
		if(isBDCDJProject()) {
			LOG.debug("###[LPB] we found the bdcdj db operate class");
			under=new BdcCoreDao();
		}else {
			LOG.debug("###[LPB] we decide to use the db operate object managed by Spring");
			// Because the bean is looked up here, the first me() call needs SpringBeanFactory to
			// be able to return coreDao.
			under=SpringBeanFactory.getBean("coreDao",ICoreDao.class);
		}
		
	}
	
	private boolean isBDCDJProject() {
		String struts2CoreClass="org.apache.struts2.dispatcher.Dispatcher";
		String dbOperateClass=BdcCoreDao.dbOperateClassName;
		// Both classes must be present; if either one is missing, the Spring bean is used.
		return ClassLoaderUtil.isPresent(struts2CoreClass)
				&& ClassLoaderUtil.isPresent(dbOperateClass);
	}
	
	@Override
	public <E> List<E> selectList(String sqlId, Object param) {
		return under.selectList(sqlId, param);
	}

	@Override
	public <E> List<E> selectListByPage(String sqlId, Object param, PageParameter pageParameter) {
		return under.selectListByPage(sqlId, param, pageParameter);
	}

	@Override
	public <T> T selectOneDirect(String sqlId, Object param) {
		return under.selectOneDirect(sqlId, param);
	}

	@Override
	public Object selectObject(String sqlId, Object param) {
		return under.selectObject(sqlId, param);
	}

	@Override
	public int insert(String sqlId, Object param) {
		return under.insert(sqlId, param);
	}

	@Override
	public int update(String sqlId, Object param) {
		return under.update(sqlId, param);
	}

	@Override
	public int delete(String sqlId, Object param) {
		return under.delete(sqlId, param);
	}

	@Override
	public SqlSession getSession(String sqlId, Object param) {
		return under.getSession(sqlId, param);
	}

}
