/*
 * Runs a configured service. serviceExecute looks up the ServiceDefinition for the context's
 * serviceId and walks its action group in order. Each action either calls another service by ref
 * or runs one SQL statement through ICoreDao. Results are stored in the ServiceContext as action
 * results, which is where later actions and the caller read them.
 * ServiceExecuteTransaction.instance() is told the current service, action, context and condition
 * outcome, and both coreDao and sFactory must be injected through their setters before use.
 */
package com.tallera.qd.use.service.impl;

import cn.hutool.core.util.ClassUtilExtend;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ActionHandler;
import com.tallera.qd.core.factory.ServiceDefinition;
import com.tallera.qd.core.factory.ServiceFactory;
import com.tallera.qd.core.invoke.ActionExecuteException;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.core.invoke.ExecuteException;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.entity.FriendlyException;
import com.tallera.qd.use.support.ServiceExecuteTransaction;
import com.tallera.qd.util.ExpressionEvaluatorUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.SqlCommandType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统核心实现,所有的业务执行都在这里进行~ 一个serviceid,表示的是对应前台的一个入口
 * 引用其他serviceid时,使用克隆出来的ServiceContext执行
 */
public class CoreServiceImpl implements EntityVisitor {

    private static final Logger LOG = LoggerFactory
            .getLogger(CoreServiceImpl.class);
    private ICoreDao coreDao;
    private ServiceFactory sFactory;

    public ICoreDao getCoreDao() {
        return coreDao;
    }

    public void setCoreDao(ICoreDao coreDao) {
        this.coreDao = coreDao;
    }

    public ServiceFactory getSFactory() {
        return sFactory;
    }

    public void setSFactory(ServiceFactory factory) {
        sFactory = factory;
    }

    @Override
    public void serviceExecute(ServiceContext sc) throws ExecuteException {
        // serviceId is read with getDirect. An empty or unknown id is reported to
        // ServiceExecuteTransaction and then raised as a FriendlyException, so the message reaches
        // the caller without a class-name prefix.
        String serviceId = (String) sc.getDirect("serviceId");
        // 判断serviceid是否为空
        if (StringUtil.isEmpty(serviceId)) {
            ServiceExecuteTransaction.instance().notExistServiceId(serviceId);
            String errorInfo = StringUtil
                    .format("###[Qd Framework] serviceId is empty : [ {} ] ; context is [ {} ]", serviceId, sc);
            throw FriendlyException.of(errorInfo);
        }
        // 判断serviceid是否存在
        ServiceDefinition se = getSFactory().getService(serviceId);
        if (null == se) {
            ServiceExecuteTransaction.instance().notExistServiceId(serviceId);
            String errorInfo = StringUtil.format(
                    "###[Qd Framework] the [ {} ] is not contained in service container.", serviceId);
            throw FriendlyException.of(errorInfo);
        }

        // The service is recorded and handed to the context before any action runs, so that every
        // action sees its parent definition.
        ServiceExecuteTransaction.instance().sd(se);
        // 服务定义继续贯穿到action里面去..
        sc.receiveSD(se);
        // 输出上下文
        logServiceExecuteContext(se, sc);
        executeActionGroup(se, sc);
    }

    private void logServiceExecuteContext(ServiceDefinition se,
                                          ServiceContext sc) {
        if (LOG.isDebugEnabled()) {
            StringBuilder sBuilder = new StringBuilder(
                    "###[Qd Framework] current [service] executed is [ ");
            sBuilder.append(se.getId());
            sBuilder.append(" ], the execute context is [ ");
            sBuilder.append(sc.toMap());
            sBuilder.append(" ].");
            LOG.debug(sBuilder.toString());
        }
    }

    /**
     * service 执行,没有返回值,服务执行的结果会追加到sc中<br/>
     */
    private void executeActionGroup(ServiceDefinition se, ServiceContext sc) {
        // Actions run in declaration order, and an exception from one action stops the rest of the
        // group.
        for (ActionDefinition aEntity : se.getActionGroup()) {
            actionExecute(aEntity, se, sc);
        }
    }

    @Override
    public void actionExecute(final ActionDefinition aEntity, final ServiceDefinition parentSD, final ServiceContext sc) throws ExecuteException {
        // A non-empty ref delegates to another service. On this path the action's condition,
        // handler and SQL are not used.
        if (StringUtil.isNotEmpty(aEntity.getRef())) {
            LOG.debug("###begin to invoke other service [ {} ]", aEntity.getRef());
            reInvokeOtherService(aEntity, parentSD, sc);
            return;
        }
        invokeRealAction(aEntity, parentSD, sc);
    }

    private void reInvokeOtherService(final ActionDefinition entity, final ServiceDefinition parentSD, ServiceContext sc) {
        String ref = entity.getRef();
        ServiceDefinition se = getSFactory().getService(ref);
        if (null == se) {
            throw new IllegalArgumentException("the ServiceDefinition by ref is not exist . ref is [ " + ref + " ]");
        }
        // 按'+'分隔的参数名克隆上下文
        String parameter = entity.getParameter();
        // The parameter must be non-null. It is split on '+' into the names passed to deepClone,
        // so "userId+page" gives [userId, page].
        ServiceContext cloneSC = sc.deepClone(Arrays.asList(parameter.split("\\+")));
        validateServiceCanInvoke(entity, cloneSC);
        // The referenced service's actions run against the clone, so their results are not written
        // straight into sc.
        executeActionGroup(se, cloneSC);
        // Every action result from the cloned run is then placed in sc as a single map, under this
        // action's result name.
        Map<String, Object> allActionResults = cloneSC.getAllActionResults();
        sc.putActionResult(entity.getResult(), allActionResults);
    }

    private void validateServiceCanInvoke(ActionDefinition entity, ServiceContext sc) {
        // With no validater the call is allowed; otherwise the expression is evaluated against the
        // clone, and a false result aborts the call with IllegalArgumentException.
        if (StringUtil.isEmpty(entity.getValidater())) {
            return;
        }
        boolean tof = ExpressionEvaluatorUtils.evaluateBoolean(entity.getValidater(), sc);
        if (!tof) {
            String errorInfo = String.format("there is not enough params for invoke service [ %s ], the execute context is [ %s ], the validate is [ %s ]", entity.getRef(), sc, entity.getValidater());
            throw new IllegalArgumentException(errorInfo);
        }
    }

    private void invokeRealAction(final ActionDefinition aEntity, final ServiceDefinition parentSD, final ServiceContext sc) {
        LOG.debug("###[Qd Framework]begin to invoke real action [ {} ]", aEntity.getName());
        // 集成action定义
        sc.receiveAD(aEntity);
        // 集成action处理类实例
        ActionHandler handler = null;
        if (StringUtil.isNotEmpty(aEntity.getHandler())) {
            // 反射获取instance
            handler = ClassUtilExtend.newInstance(aEntity.getHandler());
            LOG.debug("###[Qd Framework] begin call [{}.preHandle]; the context is [ {} ].",
                    aEntity.getHandler(), sc.toMap());
            handler.preHandle(aEntity, parentSD, sc);
        }
        String condition = aEntity.getCondition();
        // 判断是否满足条件
        boolean flag = true;
        // An empty condition means run; otherwise the expression is evaluated against sc as it
        // stands after preHandle.
        if (StringUtil.isEmpty(condition)) {
            flag = true;
        } else {
            // 使用表达式引擎判断
            flag = ExpressionEvaluatorUtils.evaluateBoolean(condition, sc);
        }
        // The action, the context and the outcome are recorded even when the condition fails, so
        // skipped actions are also recorded.
        ServiceExecuteTransaction.instance().ad(aEntity);
        ServiceExecuteTransaction.instance().adExecuteContext(sc);
        ServiceExecuteTransaction.instance().isADExecuted(flag);

        LOG.debug("###[Qd Framework] the condition [ {} ] been evaluate : [ {} ] ; the context : [ {} ]", condition,
                flag, sc.toMap());
        // A skipped action returns here, so its afterHandle is not called either.
        if (!flag) {
            LOG.info("###[Qd Framework] the condition [ {} ]  does not satisfy. so this action [ {} ] will not execute.",
                    condition, aEntity.getName());
            return;
        }

        LOG.debug("[Qd Framework] begin invoke the action [ {} ].", aEntity.getName());
        // Any failure in the SQL step is wrapped in an ActionExecuteException that carries the
        // context and the failing action; afterHandle is then skipped.
        try {
            doAction(aEntity, parentSD, sc);
        } catch (Exception e) {
            ActionExecuteException aee = new ActionExecuteException("action execute error;", e);
            aee.setContext(sc);
            aee.setCurrentAD(aEntity);
            throw aee;
        }

        if (handler != null) {
            LOG.debug("###[Qd Framework] begin call [{}.afterHandle]; the context is [ {} ].",
                    aEntity.getHandler(), sc.toMap());
            handler.afterHandle(aEntity, parentSD, sc);
        }
    }

    /**
     * 执行action处理<br/>
     * 按sqlType分发到对应的增删改查处理,执行结果写入sc
     */
    private Object doAction(ActionDefinition aEntity, ServiceDefinition se,
                            ServiceContext sc) throws Exception {
        // sqlType is compared with MyBatis command names regardless of case, so "Select" reaches
        // selectAction. "unknown" throws, while any other unmatched value returns null and writes
        // no result.
        String sqlType = aEntity.getSqlType();
        Object obj = null;
        if (sqlType.equalsIgnoreCase(SqlCommandType.SELECT.toString()
                .toLowerCase())) {
            obj = selectAction(aEntity, se, sc);
        } else if (sqlType.equalsIgnoreCase(SqlCommandType.INSERT.toString()
                .toLowerCase())) {
            obj = insertAction(aEntity, se, sc);
        } else if (sqlType.equalsIgnoreCase(SqlCommandType.UPDATE.toString()
                .toLowerCase())) {
            obj = updateAction(aEntity, se, sc);
        } else if (sqlType.equalsIgnoreCase(SqlCommandType.DELETE.toString()
                .toLowerCase())) {
            obj = deleteAction(aEntity, se, sc);
        } else if (sqlType.equalsIgnoreCase(SqlCommandType.UNKNOWN.toString()
                .toLowerCase())) {
            throw new IllegalArgumentException("you can not be here by now ! --AB");
        }
        return obj;
    }

    private Object selectAction(final ActionDefinition aEntity, final ServiceDefinition se, ServiceContext sc) throws Exception {
        String resultType = aEntity.getResultType();
        // Any resultType other than exactly "list", including null, selects one row. The row is
        // stored through the one-argument putActionResult when there is no result name, and under
        // that name otherwise.
        if (!StringUtil.equals("list", resultType)) {
            Map<String, Object> map = coreDao.selectOneDirect(aEntity.getSqlId(), sc);
            if (StringUtil.isEmpty(aEntity.getResult())) {
                sc.putActionResult(map);
            } else {
                sc.putActionResult(aEntity.getResult(), map);
            }
            return map;
        }
        // 落地列表!~~
        if (aEntity.isPage()) {
            return PageOperateFactory.getSingleton(coreDao).doIt(aEntity, sc);
        } else {
            List<Map<String, Object>> list = coreDao.selectList(aEntity.getSqlId(), sc);
            // A missing result name, or the literal "result", both store the list under "rows".
            if (StringUtil.isEmpty(aEntity.getResult()) || aEntity.getResult().equals("result")) {
                // 默认格式化为rows
                sc.putActionResult("rows", list);
            } else {
                sc.putActionResult(aEntity.getResult(), list);
            }
            return list;
        }
    }

    private Object insertAction(final ActionDefinition aEntity,
                                final ServiceDefinition se, ServiceContext sc) throws Exception {
        // Insert, update and delete each store the returned int under getResult() as given; unlike
        // selects, there is no "rows" default.
        int cnt = coreDao.insert(aEntity.getSqlId(), sc);
        sc.putActionResult(aEntity.getResult(), cnt);
        return cnt;
    }

    private Object updateAction(final ActionDefinition aEntity, final ServiceDefinition se,
                                ServiceContext sc) throws Exception {
        int cnt = coreDao.update(aEntity.getSqlId(), sc);
        sc.putActionResult(aEntity.getResult(), cnt);
        return cnt;
    }

    private Object deleteAction(final ActionDefinition aEntity, final ServiceDefinition se,
                                ServiceContext sc) throws Exception {
        int cnt = coreDao.delete(aEntity.getSqlId(), sc);
        sc.putActionResult(aEntity.getResult(), cnt);
        return cnt;
    }
}
