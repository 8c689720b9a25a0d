/*
 * A paged select built on the PageHelper library. The page number and size come from the context,
 * PageHelper.startPage arms the next query, and the list that query returns is wrapped in PageInfo
 * to read the total. The query sees ServiceContextWrapper, which flattens the context's nested
 * maps into its entries. "total" and the rows are written into sc with the same naming as
 * PageOperateBySelf.
 */
package com.tallera.qd.use.service.impl;

import cn.hutool.core.lang.Tuple;
import cn.hutool.core.util.StringUtil;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.dao.ICoreDao;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 适配:pagehelper
 */
class PageOperateByPageHelper implements PageOperateAdapter {
    private final ICoreDao coreDao;

    PageOperateByPageHelper(ICoreDao coreDao) {
        this.coreDao = coreDao;
    }

    @Override
    public Object doIt(ActionDefinition aEntity, ServiceContext sc) {
        Tuple pageParameters = PageOperateBySelf.getPageParameters(sc);
        int currentPage = pageParameters.get(0);
        int pageSize = pageParameters.get(1);
        // 调用start分页
        ServiceContext scFacade = new ServiceContextWrapper(sc);

        // startPage must come immediately before selectList, because PageHelper pages only the
        // next MyBatis query on the current thread; a query placed between them would be paged
        // instead.
        PageHelper.startPage(currentPage, pageSize);

        List<Object> list = coreDao.selectList(aEntity.getSqlId(), scFacade);

        PageInfo<?> pageInfo = new PageInfo<>(list);

        sc.putActionResult("total", pageInfo.getTotal());

        if (StringUtil.isEmpty(aEntity.getResult()) || aEntity.getResult().equals("result")) {
            // 默认格式化为rows
            sc.putActionResult("rows", pageInfo.getList());
        } else {
            sc.putActionResult(aEntity.getResult(), pageInfo.getList());
        }
        return pageInfo.getList();
    }


    /**
     * A view over another context: get delegates to it, and entrySet merges its entries with the
     * maps stored under "AR", "BO" and "OUT".
     */
    final static class ServiceContextWrapper extends ServiceContext {
        private static final long serialVersionUID = 1L;

        private final ServiceContext under;

        ServiceContextWrapper(ServiceContext under) {
            this.under = under;
            // 标记为内部使用
            this.setInnerUse(true);
        }


        @Override
        public Object get(Object key) {
            return under.get(key);
        }


        @Override
        @SuppressWarnings("unchecked")
        public Set<Map.Entry<String, Object>> entrySet() {
            // A new HashSet is built on each call, so adding entries leaves the wrapped context
            // untouched. All three maps must be present. Two entries with the same key but
            // different values both remain, since entries are equal only when both key and value
            // match.
            Set<Map.Entry<String, Object>> underEntrySet = under.entrySet();
            Set<Map.Entry<String, Object>> newEntrySet = new HashSet<>();
            newEntrySet.addAll(underEntrySet);

            Map<String, Object> actionResults = (Map<String, Object>) under.getDirect("AR");
            Map<String, Object> executeContext = (Map<String, Object>) under.getDirect("BO");
            Map<String, Object> outParams = (Map<String, Object>) under.getDirect("OUT");

            newEntrySet.addAll(actionResults.entrySet());
            newEntrySet.addAll(executeContext.entrySet());
            newEntrySet.addAll(outParams.entrySet());
            return newEntrySet;
        }
    }
}
