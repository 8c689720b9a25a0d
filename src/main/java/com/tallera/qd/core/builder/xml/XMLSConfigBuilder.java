/*
 * Reads the global configuration XML and fills a fresh SConfiguration from it. A leading UTF-8
 * byte-order mark is stripped from the input stream before an XPath parser is built, then doParse
 * walks the root in a fixed order: properties become parser and configuration variables, settings
 * instantiate the configured strategy classes, listeners and processors, and each included service
 * file is handed to an XMLServiceBuilder that writes into the same configuration. A builder
 * instance can run only once, and getSettings offers a static way to read just the settings block.
 */
package com.tallera.qd.core.builder.xml;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.ClassUtilExtend;
import cn.hutool.core.util.StringUtil;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.builder.BuilderPostProcessor;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.support.ExecuteResultDealer;
import com.tallera.qd.core.support.ISConfigAware;
import com.tallera.qd.core.support.hotdeploy.SdAutoRefreshEventListener;
import com.tallera.qd.use.support.DefaultExecuteResultDealer;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.qd.use.support.SqlSessionFactorySelecter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class XMLSConfigBuilder extends BaseBuilder {
    
    private static Logger LOG = LoggerFactory.getLogger(XMLSConfigBuilder.class);
    
    private final String resource;
    
    /**
     * 全局配置文件的XPath解析器
     */
    private XPathParser parser;
    
    /**
     * Set by the first doParse; a second call throws.
     */
    private boolean builded ;

    /**
     * Gives an instance with no parser, usable as the builder argument of an event
     * (SConfigurationBuiledListener recognises it by type) but not for build(), since doParse
     * needs the parser.
     */
    public static XMLSConfigBuilder forEventTrigger() {
        return new XMLSConfigBuilder();
    }

    private XMLSConfigBuilder() {
        super(new SConfiguration());
        this.resource = "";
    }
    
    public XMLSConfigBuilder(String globalServiceXMLFile) {
        super(new SConfiguration());
        commonConstructor();
        this.resource = globalServiceXMLFile;
        // The classpath is tried first through this class's loader; the warning logs both loader
        // roots before falling back to ResourceUtil.
        InputStream is = XMLSConfigBuilder.class.getClassLoader().getResourceAsStream(globalServiceXMLFile);
        if (null == is) {
            LOG.warn("###[Qd Framework] we can not found resource [ {} ] in [ {} ] or [ {} ]; we had to try last, use ResourceUtil.java in kanq-util",
                    globalServiceXMLFile, getClass().getClassLoader().getResource(""),getClass().getClassLoader().getResource("/"));
            is = ResourceUtil.getStream(globalServiceXMLFile);
        }
        // Only if the fallback also gives null is the missing file reported as an
        // IllegalArgumentException.
        if (null == is) {
            throw new IllegalArgumentException("file not found : " + globalServiceXMLFile);
        }
        InputStream resourceAsStream = checkForUtf8BOMAndDiscardIfAny(is);
        // Validation is off and the variables start empty; propertiesElement replaces them once
        // the properties node is read.
        this.parser = new XPathParser(resourceAsStream, false, new Properties(), new XMLServiceEntityResolver());
    }
    
    /**
     * Same setup as the path constructor, but the caller supplies the stream and the name is only
     * stored, not used to load anything.
     */
    public XMLSConfigBuilder(InputStream is,String globalServiceXMLFile) {
        super(new SConfiguration());
        commonConstructor();
        this.resource = globalServiceXMLFile;
        InputStream resourceAsStream = checkForUtf8BOMAndDiscardIfAny(is);
        this.parser = new XPathParser(resourceAsStream, false, new Properties(), new XMLServiceEntityResolver());
    }

    private void commonConstructor() {
        
    }
    
    /**
     * Casts the result of parse to SConfiguration; doParse returns the configuration field.
     */
    public SConfiguration build() {
        return (SConfiguration) parse();
    }

    @Override
    protected Object doParse() {
        if (builded) {
            throw new IllegalArgumentException("Each XMLSConfigBuilder can only be used once.");
        }
        builded = true;
        // Only the /configuration node is evaluated; if it is missing, the null root fails inside
        // parseConfiguration and is wrapped there.
        parseConfiguration(parser.evalNode("/configuration"));
        return configuration;
    }

    /**
     *
     * <p>
     * description : 解析configuration节点
     * </p>
     * 
     * @param root 根节点
     */
    private void parseConfiguration(XNode root) {
        // Order matters: variables must be on the parser before settings and services are
        // evaluated, and settings registers processors and listeners on the configuration before
        // any service builder runs.
        try {
            // read properties first
            propertiesElement(root.evalNode("properties"));
            settingsElement(root.evalNode("settings"));
            /*
             * 最后加载services节点
             */
            serviceElement(root.evalNode("services"));
        } catch (Exception e) {
            // Any failure, including the RuntimeException from a service file, is rethrown as a
            // BuilderException that keeps the cause.
            throw new BuilderException("Error parsing SQL Mapper Configuration. Cause: " + e, e);
        }
    }
    
    /*
     * 得到一个属性文件
     */
    private void propertiesElement(XNode propertiesContext) throws Exception {
        if (propertiesContext != null) {
            // Child properties are the defaults and values from the listed files are put over
            // them; with several files a later one overrides an earlier one, e.g. child a=1, first
            // file a=2, second file a=3 leaves a=3.
            Properties defaults = propertiesContext.getChildrenAsProperties();
            String resou = propertiesContext.getStringAttribute("resource");
            String url = propertiesContext.getStringAttribute("url");
            if (resou != null && url != null) {
                throw new BuilderException(
                        "The properties element cannot specify both a URL and a resource based property file reference.  Please specify one or the other.");
            }
            if (resou != null) {
                // The resource attribute may hold several comma- or semicolon-separated classpath
                // names.
                String[] propSources = StringUtil.tokenizeToStringArray(resou, ",;");
                for(String propSource : propSources) {
                    defaults.putAll(Resources.getResourceAsProperties(propSource));
                }
            } else if (url != null) {
                defaults.putAll(Resources.getUrlAsProperties(url));
            }
            // The merged set goes to both the parser, for later node evaluation, and the
            // configuration.
            parser.setVariables(defaults);
            configuration.setVariables(defaults);
        }
    }

    private void settingsElement(XNode context) throws Exception {
        // Without a settings node nothing is instantiated, so not even the default result dealer
        // is set and no selecter is required.
        if (null == context) {
            return;
        }
        Properties props = context.getChildrenAsProperties();
        /*
         * 初始化一些东西，一些设置
         */
        instanceSqlSessionFactorySelecter(props);
        instanceExecuteContextModifier(props);
        instanceExecuteResultDealer(props);
        
        instanceBuilderPostProcessors(props);
        instanceBuilderEventListener(props);
        // monitorWhenDebug must run before autoRefreshIfNeed, which reads the debug flag it sets.
        monitorWhenDebug(props);
        /*
         * 解析完毕，获得一个可以自动刷新xml的监听器
         */
        autoRefreshIfNeed(props);
    }
    
    /**
     * 只关心settings
     */
    public static Properties getSettings(String globalServiceXMLFile) {
        // Returns empty properties when the file is not on the classpath, without trying the
        // ResourceUtil fallback the constructor uses.
        if (null == XMLSConfigBuilder.class.getClassLoader().getResource(globalServiceXMLFile)) {
            return new Properties();
        }
        XMLSConfigBuilder xmlsConfigBuilder = new XMLSConfigBuilder(globalServiceXMLFile);
        // Only the properties node is processed, so settings values are evaluated with its
        // variables while no class is instantiated and the builder stays unused.
        XNode root = xmlsConfigBuilder.parser.evalNode("/configuration");
        try {
            xmlsConfigBuilder.propertiesElement(root.evalNode("properties"));
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
        XNode settings = root.evalNode("settings");
        return null == settings ? new Properties() : settings.getChildrenAsProperties();
    }
    
    private void instanceSqlSessionFactorySelecter(Properties settings) {
        String prop_sqlSessionFactorySelecter = settings.getProperty("sqlSessionFactorySelecter");
        // This setting is mandatory whenever a settings node exists; a null or empty value throws.
        if (StringUtil.isEmpty(prop_sqlSessionFactorySelecter)) {
            throw new IllegalArgumentException("[sqlSessionFactorySelecter] setting must set");
        }
        SqlSessionFactorySelecter ssfs = instantiation(prop_sqlSessionFactorySelecter);
        configuration.setSqlSessionFactorySelecter(ssfs);
    }
    
    private void instanceExecuteContextModifier(Properties settings) {
        String prop_executeContextModifier = settings.getProperty("executeContextModifier");
        // Optional; when absent the configuration's modifier is left untouched.
        if (StringUtil.isEmpty(prop_executeContextModifier)) {
            return;
        }
        ExecuteContextModifier ecModifier = instantiation(prop_executeContextModifier);
        configuration.setExecuteContextModifier(ecModifier);
    }
    
    private void instanceExecuteResultDealer(Properties settings) {
        String propOfExecuteResultDealer = settings.getProperty("executeResultDealer");
        // An absent setting falls back to DefaultExecuteResultDealer, so a dealer is always set
        // once a settings node is parsed.
        if (StringUtil.isEmpty(propOfExecuteResultDealer)) {
            configuration.setExecuteResultDealer(new DefaultExecuteResultDealer());
            return;
        }
        
        ExecuteResultDealer erDealer = instantiation(propOfExecuteResultDealer);
        configuration.setExecuteResultDealer(erDealer);
    }
    
    /**
     * 按分隔符(",+;")逐个实例化配置的BuilderPostProcessor并注册
     * @param settings
     */
    private void instanceBuilderPostProcessors(Properties settings) {
        String prop_builderPostProcessor = settings.getProperty("builderPostProcessor");
        if (StringUtil.isEmpty(prop_builderPostProcessor)) {
            return;
        }
        // Each of ',', '+' and ';' splits on its own and empty tokens are dropped, so "a.B;;c.D"
        // yields two classes, added in that order.
        StringTokenizer st = new StringTokenizer(prop_builderPostProcessor,",+;",false);
        for (;st.hasMoreElements();) {
            final String cls = st.nextToken();
            // The generic result is cast to BuilderPostProcessor at this assignment; the following
            // check only handles a null instance.
            final BuilderPostProcessor bpp = instantiation(cls);
            if (bpp == null) {
                String errorInfo = String.format("the class '%s' does not exist or not implement BuilderPostProcessor interface", cls);
                throw new IllegalArgumentException(errorInfo);
            }
            configuration.addBuilderPostProcessor(bpp);
        }
    }
    
    private void instanceBuilderEventListener(Properties settings) {
        // Read from the buildEventListener key and split the same way as the post-processor list.
        String prop_builderEventListener = settings.getProperty("buildEventListener");
        if (StringUtil.isEmpty(prop_builderEventListener)) {
            return;
        }
        StringTokenizer st = new StringTokenizer(prop_builderEventListener,",+;",false);
        for (;st.hasMoreElements();) {
            BuilderEventListener listenerConfiged = instantiation(st.nextToken());
            configuration.addBuilderEventListener(listenerConfiged);
        }
    }
    

    private void monitorWhenDebug(Properties settings) {
        // 未开启debug模式的话，直接下一步
        boolean isDebug = Boolean.parseBoolean(settings.getProperty("isDebug"));
        configuration.setDebugMode(isDebug);
        if (!isDebug) {
            return;
        }
        
        // 开启debug，看是否有自定义的扫描周期
        String monitorInterval = settings.getProperty("monitorInterval");
        if (StringUtil.isEmpty(monitorInterval)) {
            return;
        }
        // The interval is kept only in debug mode; a non-numeric value throws
        // NumberFormatException, which parseConfiguration wraps.
        configuration.setMonitorInterval(Integer.parseInt(monitorInterval));
    }
    
    /**
     * 开启热部署
     * 
     * @param settings
     */
    private void autoRefreshIfNeed(Properties settings) {
        if (!configuration.isDebugMode()) {
            return;
        }
        // In debug mode an SdAutoRefreshEventListener is added after any configured listeners have
        // been registered.
        configuration.addBuilderEventListener(new SdAutoRefreshEventListener());
    }
    
    /*
     * 一个一个的导入服务。。多文件
     */
    private void serviceElement(XNode servicesContext) throws Exception {
        if (servicesContext == null) {
            return;
        }
        // Only include children are used, in document order; other child elements are skipped.
        for (XNode child : servicesContext.getChildren()) {
            if ("include".equals(child.getName())) {
                String resourcePath = child.getStringAttribute("resource");
                doParseServiceElement(configuration, resourcePath);
            }
        }
    }

    private void doParseServiceElement(SConfiguration configuration, String resourcePath) throws Exception {
        // A resource already recorded as loaded is skipped, so a file included twice is parsed
        // once; XMLServiceBuilder records it only after all its services are built.
        if (!configuration.isResourceLoaded(resourcePath)) {
            InputStream inputStream = getServiceInputStream(resourcePath);
            servicesElement(new XPathParser(inputStream), resourcePath);
            LoggerFactory.getLogger(XMLSConfigBuilder.class).debug("service file {} has parsed", resourcePath);
        }
    }

    /*
     * 先去资源文件夹找，找不到再到文件系统找
     */
    private InputStream getServiceInputStream(String filePath) {
        // The classpath lookup comes first and a filesystem path second, with both failures
        // silenced until the final null check.
        InputStream is = null;
        try {
            is = Resources.getResourceAsStream(filePath);
        } catch (IOException e) {
            // ignore
        }
        if (null == is) {
            try {
                is = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                // ignore
            }
        }
        if (null == is) {
            throw new IllegalArgumentException("can not found : " + filePath);
        }
        return is;
    }
    
    private void servicesElement(XPathParser parser,String resourcePath) {
        try {
            buildServiceFromContext(parser,resourcePath);
        } catch (Exception e) {
            // Wrapped here once and again by parseConfiguration, so callers see a BuilderException
            // around this RuntimeException.
            throw new RuntimeException("Error parsing Mapper XML. Cause: " + e, e);
        }
    }

    private void buildServiceFromContext(XPathParser parser,String resourcePath) {
        // The service builder shares this configuration, so its services, actions and
        // loaded-resource record land in the result of build().
        XMLServiceBuilder builder = new XMLServiceBuilder(parser,configuration,resourcePath);
        builder.parse();
    }
    
    private static InputStream checkForUtf8BOMAndDiscardIfAny(InputStream inputStream) {
        // The three-byte pushback buffer holds exactly what unread may need to return.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream), 3);
        byte[] bom = new byte[3];
        try {
            // read may return fewer than three bytes; those are pushed back unless all three match
            // the UTF-8 byte-order mark, and when they match nothing is unread, so the mark is
            // dropped.
            int read = pushbackInputStream.read(bom);
            if (read != -1) {
                if (!(bom[0] == (byte)0xEF && bom[1] == (byte)0xBB && bom[2] == (byte)0xBF)) {
                    pushbackInputStream.unread(bom, 0, read);
                }
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        return pushbackInputStream;
    }
    
    /**
     * Creates the named class through ClassUtilExtend and, for ISConfigAware instances, injects
     * this configuration before returning; the cast to the caller's type happens at the call site.
     */
    private <T> T instantiation(String className) {
        T newInstance = ClassUtilExtend.newInstance(className);
        if (newInstance instanceof ISConfigAware) {
            ISConfigAware<SConfiguration> ica = (ISConfigAware<SConfiguration>) newInstance;
            ica.setConfig(configuration);
        }
        return newInstance;
    }
    
    public static void main(String[] args) {
        XMLSConfigBuilder configBuilder = new XMLSConfigBuilder("./com.tallera.qd.core/test/service-default.xml");
        configBuilder.build();
        System.out.println(configBuilder.configuration);
    }

}
