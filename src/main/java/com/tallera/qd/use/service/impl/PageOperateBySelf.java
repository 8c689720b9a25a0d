/*
 * Paging without a plugin. It reads the page and size from the context, runs a companion count
 * statement, and fetches the page through ICoreDao.selectListByPage with a PageParameter holding
 * the size, total and current page. The results go into sc as "total" plus the rows.
 * getPageParameters is shared with PageOperateByPageHelper.
 */
package com.tallera.qd.use.service.impl;

import cn.hutool.core.lang.Tuple;
import cn.hutool.core.map.MapUtilExtend;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 自己实现的分页
 */
class PageOperateBySelf implements PageOperateAdapter {
    private final ICoreDao coreDao;

    PageOperateBySelf(ICoreDao coreDao) {
        this.coreDao = coreDao;
    }

    @Override
    public Object doIt(ActionDefinition aEntity, ServiceContext sc) {
        Tuple pageParameters = getPageParameters(sc);
        int currentPage = pageParameters.get(0);
        int pageSize = pageParameters.get(1);

        // 构造分页基础对象
        // 1.总记录数!
        int totalCount = getCountWhenSelectPage(aEntity, sc);
        // page model
        PageParameter pageParameter = new PageParameter();
        pageParameter.setPageSize(pageSize);
        pageParameter.setTotalCount(totalCount);
        pageParameter.setCurrentPage(currentPage);

        List<Map<String, Object>> list = Collections.emptyList();
        // With zero rows the page query is skipped and an empty immutable list is stored instead.
        if (totalCount > 0) {
            // 查分页数据
            list = selectListByPage(aEntity, sc, pageParameter);
        }

        sc.putActionResult("total", totalCount);
        if (StringUtil.isEmpty(aEntity.getResult()) || aEntity.getResult().equals("result")) {
            // 默认格式化为rows
            sc.putActionResult("rows", list);
        } else {
            sc.putActionResult(aEntity.getResult(), list);
        }
        return list;
    }


    /**
     * countSqlId == entityActionSqlId+"_Count"
     */
    private int getCountWhenSelectPage(ActionDefinition aEntity, ServiceContext sc) {
        // The count statement id is the action's sqlId plus "_Count", so "user.list" becomes
        // "user.list_Count". That statement must return a row whose TOTAL value parses as an int.
        String sqlId = aEntity.getSqlId() + "_Count";
        Map<String, Object> totalRecordMap = coreDao.selectOneDirect(sqlId, sc);
        return Integer.parseInt(MapUtilExtend.getString(totalRecordMap, "TOTAL"));
    }

    private List<Map<String, Object>> selectListByPage(ActionDefinition aEntity, final ServiceContext sc,
                                                       PageParameter pageParameter) {
        return coreDao.selectListByPage(aEntity.getSqlId(), sc, pageParameter);
    }

    /**
     * 获取分页参数: 当前页和每页条数(默认30)
     */
    static Tuple getPageParameters(ServiceContext sc) {
        // page is required: if it is missing, toString fails, and a non-numeric value makes
        // parseInt throw. rows is optional, and null or empty gives 30. So {page:2} yields (2,
        // 30), and {page:"3", rows:"10"} yields (3, 10).
        int currentPage = Integer.parseInt(sc.get("page").toString());
        String pageSize_str = Objects.toString(sc.get("rows"), null);
        int pageSize = 0;
        if (StringUtil.isNotEmpty(pageSize_str)) {
            pageSize = Integer.parseInt(pageSize_str);
        } else {
            pageSize = 30;
        }

        // Callers read position 0 as the current page and position 1 as the page size.
        return new Tuple(currentPage, pageSize);
    }
}
