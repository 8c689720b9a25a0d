/*
 * Routes each alias-taking operation to the base dao by folding the alias into the statement id,
 * prefixing its last segment with $$alias_, so the combined id is what getSession passes to the
 * factory selector. The overridden commonDbOperate opens the session with that combined id, then
 * strips the marker back out so MyBatis runs the real mapped statement. Ids without the marker,
 * including those from the plain inherited methods, pass through unchanged.
 */
package com.tallera.qd.use.dao.impl;

import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.support.ISConfigAware;
import com.tallera.qd.use.dao.IRoutingCoreDao;
import com.tallera.qd.use.dao.PageParameter;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

@Deprecated
public class MyBatisRoutingDaoImpl extends MyBatisDaoImpl implements IRoutingCoreDao, ISConfigAware {

    @Override
    public <E> List<E> selectList(String dataSourceAlias, String sqlId, Object param) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return selectList(combinedSqlId, param);
    }

    @Override
    public <E> List<E> selectListByPage(String dataSourceAlias, String sqlId, Object param,
            PageParameter pageParameter) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return selectListByPage(combinedSqlId, param, pageParameter);
    }

    @Override
    public <T> T selectOneDirect(String dataSourceAlias, String sqlId, Object param) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return selectOneDirect(combinedSqlId, param);
    }

    @Override
    public int insert(String dataSourceAlias, String sqlId, Object param) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return insert(combinedSqlId, param);
    }

    @Override
    public int update(String dataSourceAlias, String sqlId, Object param) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return update(combinedSqlId, param);
    }

    @Override
    public int delete(String dataSourceAlias, String sqlId, Object param) {
        String combinedSqlId = combineSqlIdAndDataSourceAlias(dataSourceAlias, sqlId);
        return delete(combinedSqlId, param);
    }

    @Override
    protected <TResult> TResult commonDbOperate(String sqlId, Object param,
            Function<CommonDbOperateContext, TResult> callback) {
        // getSession gets the combined id so the alias reaches the selector, while the callback
        // runs with the restored id.
        SqlSession session = getSession(sqlId, param);

        // we must restore the original sqlId
        String originSqlId = restoreSqlId(sqlId);

        CommonDbOperateContext funcContext = CommonDbOperateContext.of(session, originSqlId, param);

        try {
            return callback.apply(funcContext);
        } catch (Exception e) {
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Reverses combineSqlIdAndDataSourceAlias. For
     * mybatis_demo.MyMappperDao.$$dsName1_selectByCondition, the last dot segment is
     * $$dsName1_selectByCondition and the part before the last dot is mybatis_demo.MyMappperDao.
     * Cutting after the first underscore then gives mybatis_demo.MyMappperDao.selectByCondition,
     * so the round trip holds only when the alias contains no underscore.
     */
    private String restoreSqlId(String sqlId) {
        if (!sqlId.contains("$$")) {
            return sqlId;
        }
        String[] arr = sqlId.split("\\.");
        String simpleSqlId = arr[arr.length - 1];
        String sqlIdPrefix = StringUtil.subBefore(sqlId, ".", true);
        return StringUtil.format("{}.{}", sqlIdPrefix, StringUtil.subAfter(simpleSqlId, "_", false));
    }

    private String combineSqlIdAndDataSourceAlias(String dataSourceAlias, String sqlId) {
        // An empty alias leaves the id unchanged, so the call behaves like the plain inherited
        // operation.
        if (StringUtil.isEmpty(dataSourceAlias)) {
            return sqlId;
        }
        String[] arr = sqlId.split("\\.");
        String simpleSqlId = arr[arr.length - 1];
        String sqlIdPrefix = StringUtil.subBefore(sqlId, ".", true);
        // [mybatis_demo.MyMappperDao.selectByCondition] , [dsName1] ===>
        // [mybatis_demo.MyMappperDao.$$dsName1_selectByCondition]
        return StringUtil.format("{}.{}{}_{}", sqlIdPrefix, "$$",
                dataSourceAlias, simpleSqlId);
    }


}
