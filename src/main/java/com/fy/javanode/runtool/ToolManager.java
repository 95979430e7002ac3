/*
 * Creates tool instances for a run and fills in their per-run context. At startup it loads the DB
 * config. When the tool SDK version is 4.0 or above, it checks the entry class's annotations and
 * registers a Druid data source (only if a JDBC URL is set) and a Jedis connection factory as
 * singletons in a private Spring context, then registers the entry class and refreshes that
 * context. getTool either gets a prototype bean from that context (SDK 4 and above) or builds the
 * entry class by reflection and injects @HttpApiAutowired proxies (older SDKs). Both paths then
 * pass through setRunContext, which writes run values into AbstractTool's fields and binds the
 * tool to the current thread. getOldTool serves the legacy Tool type through its public fields and
 * setters.
 */
package com.fy.javanode.runtool;

import com.alibaba.druid.pool.DruidDataSource;
import com.fy.javanode.constants.DbConfig;
import com.fy.javanode.db.RedisProperties;
import com.fy.javanode.declarative.Declarative;
import com.fy.javanode.declarative.annotation.HttpApiAutowired;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.javanode.utils.ToolConfigXmlUtils;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.manager.Tool;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Scope;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

/**
 * 用来管理工具
 *
 */
@Component
public class ToolManager {

	@Autowired
	private Declarative declarative;

	/**
	 * Builds the resource, forward, action and run-tool URLs handed to each tool.
	 */
	@Resource
	private ToolUtils toolUtils;

	/**
	 * Holds only the tool's own beans. It is refreshed once at startup and is used only when the
	 * SDK version is at least 4.
	 */
	private final AnnotationConfigApplicationContext toolApplicationContext = new AnnotationConfigApplicationContext();
	/**
	 * Assigned only on the SDK 4 and above path and stays null otherwise, which is why getTool
	 * reads it only after rechecking the version.
	 */
	private Class<?> entryClass;
	
	/**
	 * DbConfig must be loaded before the data source and Redis beans read it. Those singletons
	 * must be registered before refresh so scanned tool components can be wired to them. The class
	 * loader is set first so scanning resolves classes through the tool's loader.
	 */
	@PostConstruct
	private void initToolApplicationContext() throws ClassNotFoundException {
		DbConfig.loadConfig();
		float sdkVersion = ToolConfigXmlUtils.getToolSDKVersion();
		// For example, a version of 3.5 returns here and leaves the context unrefreshed and
		// entryClass null.
		if(sdkVersion<4f) return;
		entryClass = ToolConfigXmlUtils.getEntryClass();
		checkToolClassAnnotation(entryClass);
		registerDatasourceBean();
		registerRedisFactoryBean();
		toolApplicationContext.setClassLoader(entryClass.getClassLoader());
		toolApplicationContext.register(entryClass);
		toolApplicationContext.refresh();
	}

	/**
	 * 校验Tool类是否满足sdk4.0规范
	 */
	private void checkToolClassAnnotation(Class<?> entryClass) {
		// Without @ComponentScan no tool components would be scanned, so the process prints the
		// message and exits with status 0.
		ComponentScan scan = entryClass.getAnnotation(ComponentScan.class);
		if (Objects.isNull(scan)) {
			System.err.println("==================================");
			System.err.println("==================================");
			System.err.println("请为工具入口类 " + entryClass.getName() + " 加上 @org.springframework.context.annotation.ComponentScan 注解, 且填写要扫描的包名.");
			System.err.println("==================================");
			System.err.println("==================================");
			System.exit(0);
		}
		Scope scope = entryClass.getAnnotation(Scope.class);
		// Prototype scope is accepted whether given through scopeName or value, which are aliases.
		// Prototype scope makes each getBean call return a new tool rather than one instance
		// shared across runs.
		if (Objects.isNull(scope) || (!ConfigurableBeanFactory.SCOPE_PROTOTYPE.equals(scope.scopeName()) && !ConfigurableBeanFactory.SCOPE_PROTOTYPE.equals(scope.value()))) {
			System.err.println("==================================");
			System.err.println("==================================");
			System.err.println("请为工具入口类 " + entryClass.getName() + " 加上 @org.springframework.context.annotation.Scope 注解, 且值必须为 org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE");
			System.err.println("==================================");
			System.err.println("==================================");
			System.exit(0);
		}
	}

	private void registerDatasourceBean() {
		// When no JDBC URL is configured, no "dataSource" bean is registered at all.
		if (!StringUtils.hasText(DbConfig.JDBC_URL)) return;
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(DbConfig.JDBC_DRIVER);
		dataSource.setUrl(DbConfig.JDBC_URL);
		dataSource.setUsername(DbConfig.JDBC_USERNAME);
		dataSource.setPassword(DbConfig.JDBC_PASSWORD);
		// Asynchronous init with breakAfterAcquireFailure keeps startup from blocking on an
		// unreachable database. maxWait bounds a connection borrow to 1000 ms.
		dataSource.setAsyncInit(true);
		dataSource.setBreakAfterAcquireFailure(true);
		dataSource.setMaxWait(1000L);
		dataSource.setName("tool");
		toolApplicationContext.getBeanFactory().registerSingleton("dataSource",dataSource);
	}

	private void registerRedisFactoryBean() {
		// Unlike the data source, the Redis factory is built unconditionally from
		// DbConfig.REDIS_PROPERTIES.
		RedisProperties properties = DbConfig.REDIS_PROPERTIES;
		RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration();
		configuration.setDatabase(properties.getDatabase());
		configuration.setHostName(properties.getHost());
		configuration.setPort(properties.getPort());
		configuration.setPassword(RedisPassword.of(properties.getPassword()));
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxIdle(properties.getMaxIdle());
		poolConfig.setMaxTotal(properties.getMaxTotal());
		poolConfig.setMaxWait(Duration.ofMillis(properties.getMaxWaitMillis()));
		poolConfig.setTestOnBorrow(properties.getTestOnBorrow());
		poolConfig.setTestOnReturn(properties.getTestOnReturn());
		poolConfig.setTestWhileIdle(properties.getTestWhileIdle());
		poolConfig.setJmxNamePrefix("tool");
		JedisClientConfiguration.JedisClientConfigurationBuilder builder = JedisClientConfiguration.builder();
		JedisClientConfiguration.JedisPoolingClientConfigurationBuilder poolingClientConfigurationBuilder =  builder.usePooling();
		poolingClientConfigurationBuilder.poolConfig(poolConfig);
		builder.connectTimeout(Duration.ofMillis(properties.getTimeout()));
		JedisConnectionFactory factory = new JedisConnectionFactory(configuration, builder.build());
		// registerSingleton bypasses Spring's lifecycle callbacks, so the factory's initialization
		// is triggered here by hand.
		factory.afterPropertiesSet();
		toolApplicationContext.getBeanFactory().registerSingleton("factory", factory);
	}
	
	/**
	 * 生成工具对象
	 * 
	 * @param rtp
	 *            运行工具的参数
	 * @return
	 * @throws TreException
	 */
	public AbstractTool getTool(RunToolParam rtp) throws TreException {
		AbstractTool tool;
		float sdkVersion = ToolConfigXmlUtils.getToolSDKVersion();
		// The version is read again on every call and must match the value seen at startup,
		// because entryClass and the context were prepared only when it was 4 or above.
		if(sdkVersion >= 4f) {
			// Because the entry class is prototype-scoped, every call yields a fresh instance.
			tool = (AbstractTool) toolApplicationContext.getBean(entryClass);
		} else {
			try {
				tool = (AbstractTool) ToolConfigXmlUtils.getEntryClass().getConstructor().newInstance();
			} catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				throw new JavaNodeException("生成工具实例失败", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
			}
			// This path does not go through the Spring context, so the declarative API fields are
			// filled here.
			this.httpApiDependenceInject(tool);
		}
		return setRunContext(tool, rtp);
	}

	/**
	 * 为工具对象设置运行上下文，并绑定到当前线程
	 */
	AbstractTool setRunContext(AbstractTool tool, RunToolParam rtp) throws TreException {
		// The same band ID is stored under both "gid" and "bandID".
		Long bandID = rtp.getRunningBandID();
		// The parameter object's string form is passed to every URL builder below.
		String tp = rtp.toString();
		// Each key must equal a field name declared on AbstractTool. setValueToField looks each
		// key up by name, and a missing one raises NoSuchFieldException, which is wrapped below.
		Map<String, Object> fields = new HashMap<>();
		fields.put("accessToken", rtp.getAccessToken());
		fields.put("userAccount", rtp.getUserAccount());
		fields.put("toolID", rtp.getToolID());
		fields.put("toolVersionID", rtp.getToolVersionID());
		fields.put("runToolParam", rtp.getParam());
		// For example, on a Unix-like system this becomes TOMCAT_PATH + "/resource/".
		fields.put("resourcePath", SystemConstants.TOMCAT_PATH + File.separator + "resource" + File.separator);
		fields.put("clientType", rtp.getClientType());
		fields.put("gid", bandID);
		fields.put("bandID", bandID);
		fields.put("userID", rtp.getUserID());
		fields.put("objectID", rtp.getObjectID());
		fields.put("openInterfaceUrl", SystemConstants.WTBCORE_URL);
		fields.put("dbName",rtp.getDBName());
		fields.put("resourceUrl", this.toolUtils.getResourceUrl());
		fields.put("forwardUrl", this.toolUtils.getForwardUrl(bandID, tp, rtp.getParam()));
		fields.put("runType", rtp.getRunType());
		fields.put("facilityBandID", rtp.getFacilityBandViewID());
		fields.put("actionUrl", this.toolUtils.getActionUrl(bandID, tp,rtp.getParam()));
		fields.put("runToolUrl", this.toolUtils.getRunToolUrl(bandID, tp, rtp.getAccessToken(), rtp.getClientType()));
		fields.put("userName",rtp.getUserName());
		fields.put("bandObjID",rtp.getBandObjID());
		fields.put("bandName",rtp.getBandName());
		fields.put("organizationID",rtp.getOrganizationID());

		try {
			this.setValueToField(tool, fields);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
			throw new JavaNodeException("反射赋值失败", e1, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
		}
		// Binding happens only after every field is set, so code on the same thread that reads the
		// bound tool sees it fully populated.
		ThreadVariable.Tool.put(tool);
		return tool;
	}

	/**
	 * 生成旧版工具对象
	 *
	 * @param rtp 运行工具的参数
	 * @return
	 * @throws TreException
	 */
	Tool getOldTool(RunToolParam rtp) throws TreException {
		Tool tool = null;
		try {
			Class<?> c = ToolConfigXmlUtils.getEntryClass();
			// Class.newInstance needs an accessible no-argument constructor on the entry class,
			// and the result must be a Tool.
			tool = (Tool) c.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new JavaNodeException("生成工具实例失败", ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
		}

		Long bandID = rtp.getRunningBandID();
		String tp = rtp.toString();
		String accessToken = rtp.getAccessToken();
		Integer clientType = rtp.getClientType();
		tool.fyToolUrl = this.toolUtils.getActionUrl(bandID,tp,rtp.getParam());
		tool.resourceUrl = this.toolUtils.getResourceUrl();
		tool.fyCallToolUrl = this.toolUtils.getRunToolUrl(bandID, tp, accessToken, clientType);
		tool.accessToken = accessToken;
		tool.setDbName(rtp.getDBName());
		tool.setbViewId(bandID);
		tool.setToolId(rtp.getToolID());
		tool.setToolVersionId(rtp.getToolVersionID());
		// The legacy tool's name is always set to an empty string.
		tool.setToolName("");
		tool.setWtbOpenInterfaceUrl(SystemConstants.WTBCORE_URL);
		tool.setRunToolParam(rtp.getParam());
		tool.setClientType(rtp.getClientType());
		tool.setGid(bandID);
		tool.setFacilityBandID(rtp.getFacilityBandViewID());
		tool.setUserID(rtp.getUserID());
		tool.setUserAccount(rtp.getUserAccount());
		tool.setUserName(rtp.getUserName());
		tool.setObjectID(rtp.getObjectID());

		return tool;
	}
	
	/**
	 * 为带有 @HttpApiAutowired 注解的字段注入声明式代理
	 */
    private void httpApiDependenceInject(AbstractTool tool) throws JavaNodeException, FormatErrorException {
        // getDeclaredFields returns only the concrete class's own fields. Annotated fields
        // inherited from a superclass are therefore not injected.
        Field[] fields = tool.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (this.isHttpApiField(field)) {
                this.inject(tool, field);
            }
        }
    }

	private boolean isHttpApiField(Field field) {
		return field.getAnnotation(HttpApiAutowired.class) != null;
	}

	private void inject(AbstractTool agentTool, Field field) throws JavaNodeException, FormatErrorException {
		// Making the field accessible lets private annotated fields be written.
		field.setAccessible(true);
		try {
			// The proxy is requested for the field's declared type, with this tool instance passed
			// along.
			field.set(agentTool, this.declarative.getProxyInstance(field.getType(), agentTool));
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new JavaNodeException("声明式依赖注入出错", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
		}
	}
	
	/**
	 * 为指定的变量，反射赋值为指定的值
	 * 
	 * @param o
	 *            需要被赋值的工具对象
	 * @param fields
	 *            变量名称到值的映射
	 * @throws NoSuchFieldException
	 *             没有该变量时抛出
	 * @throws SecurityException
	 *             安全限制
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private void setValueToField(AbstractTool o, Map<String, Object> fields) throws NoSuchFieldException,
			SecurityException, IllegalArgumentException, IllegalAccessException {
		// The walk starts at the direct superclass and climbs until the class named AbstractTool
		// is reached, because getDeclaredField sees only one class's own fields. Matching by name
		// rather than by Class identity also accepts an AbstractTool loaded through a different
		// class loader. AbstractTool must lie above o's class in the hierarchy.
		Class<?> clazz = o.getClass().getSuperclass();
		while (true) {
			if (clazz.getName().equals(AbstractTool.class.getName())) {
				break;
			} else {
				clazz = clazz.getSuperclass();
			}
		}
		Set<String> fieldNames = fields.keySet();
		for (String fieldName : fieldNames) {
			// An unknown key throws here, and any fields already written keep their new values.
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(o, fields.get(fieldName));
		}

	}

	private String getBeanId(String beanNamePrefix,String packName,String className) {
		return null;
	}

	/**
	 *  递归加载包下的类并注册为单例bean
	 *  @param packName
	 */
	private void findClassLocalAndInject(String packName,ClassLoader loader,String beanNamePrefix) throws URISyntaxException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// The package name becomes a resource path, for example "a.b" becomes "a/b". The resource
		// must resolve to a directory on disk so it can be turned into a File and listed.
		URL url = loader.getResource(packName.replace(".", "/"));
		File file = new File(url.toURI());
		File[] files = file.listFiles();
		for(File f : files) {
			// Subdirectories are handled recursively with the package name extended, for example
			// directory "c" under "a.b" becomes "a.b.c".
			if(f.isDirectory()) findClassLocalAndInject(packName+"."+f.getName(),loader,beanNamePrefix);
			else {
				if(f.getName().endsWith(".class")) {
					// For example, "Foo.class" in package a.b loads a.b.Foo, which then needs an
					// accessible no-argument constructor.
					Class<?> clazz = loader.loadClass(packName+"."+f.getName().replace(".class", ""));
					Object o = clazz.newInstance();
					String beanId = getBeanId(beanNamePrefix,packName,f.getName().replace(".class",""));
					SpringContextUtil.registerSingletonBean(beanId,o);
				}
			}
		}
	}
	
	private void injectComponent(Object o, Object targetObject) throws IllegalArgumentException, IllegalAccessException {
		Field[] fs = targetObject.getClass().getDeclaredFields();
		for(Field f : fs) {
			if(f.getGenericType().equals(o.getClass())) {
				Resource r = f.getAnnotation(Resource.class);
				if(r==null) return;
				f.setAccessible(true);
				f.set(targetObject, o);
			}
		}
	}
}
