/*
 * Starts MyBatis mapper hot reloading when a Spring context finishes refreshing.
 * onApplicationEvent reacts only to ContextRefreshedEvent, and only while startup is true.
 * startMybatisDebugMode then hands one, or every, SqlSessionFactory's Configuration to
 * MyBatisRefresh.startIt, which ignores Configurations it has already started.
 */
package com.tallera.extend.mybatis.hotdeploy;

import java.util.Map;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * spring 的 Mybatis 注册监听者
 *
 */
public class MybatisHotDeploySpringApplicationListener implements ApplicationListener<ApplicationEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(MybatisHotDeploySpringApplicationListener.class);

    /**
     * Defaults to true; setting it to false before the context refreshes stops the listener from
     * starting any watcher.
     */
    private boolean startup = true;

    public boolean isStartup() {
        return startup;
    }

    public void setStartup(boolean startup) {
        this.startup = startup;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Other event types are ignored. A context can refresh more than once, and startIt's
        // per-Configuration check keeps that from starting a second thread for the same
        // Configuration.
        if (event instanceof ContextRefreshedEvent) {
            if(!isStartup()) { return;}
            LOG.debug("###[Qd Framework] begin mybatis hot deploy.");
            startMybatisDebugMode(((ContextRefreshedEvent) event).getApplicationContext());
        }
    }

    /**
     * 启动 Mybatis xml 热加载
     *
     * @param applicationContext
     */
    public static void startMybatisDebugMode(ApplicationContext applicationContext ) {
        Map<String, SqlSessionFactory> beansOfType = applicationContext.getBeansOfType(SqlSessionFactory.class);
        // With no SqlSessionFactory beans, nothing is started.
        if (null == beansOfType || beansOfType.size() <= 0) { return; }
        // When every factory has equal mappedStatements, for example two factories sharing one
        // Configuration, only the first factory's Configuration is watched. Otherwise each
        // factory's Configuration gets its own startIt call.
        if (isRefreshOnlyOne(applicationContext)) {
            Configuration configuration = beansOfType.values().iterator().next().getConfiguration();
            MyBatisRefresh.startIt(configuration );
            return;
        }
        for (SqlSessionFactory bean : beansOfType.values()) {
            Configuration mybatisConfig = bean.getConfiguration();
            MyBatisRefresh.startIt(mybatisConfig);
        }
    }

    /**
     * 判别是否只需刷新第一个 SqlSessionFactory：所有 SqlSessionFactory 的 mappedStatements 都相同时返回 true。
     *
     * @param applicationContext
     */
    private static boolean isRefreshOnlyOne(ApplicationContext applicationContext) {
        Map<String, SqlSessionFactory> beansOfType = applicationContext.getBeansOfType(SqlSessionFactory.class);
        // Returns true when there are no factories, though the caller has already returned in that
        // case.
        if (null == beansOfType || beansOfType.size() <= 0) { return true; }
        Object firstMapping = beansOfType.values().iterator().next().getConfiguration().getMappedStatements();
        for (SqlSessionFactory factory : beansOfType.values()) {
            // Compares with Map.equals, so distinct maps holding equal entries also count as the
            // same.
            if (!factory.getConfiguration().getMappedStatements().equals(firstMapping)) {
                return false;
            }
        }
        return true;
    }
}
