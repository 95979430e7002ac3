/*
 * Serves as the base class for tools that handle HTTP requests. The constructor looks up Spring
 * beans by name and copies database, MongoDB and Redis settings from DbConfig. The JDBC, Mongo and
 * Redis getters open a handle on first use and keep it in a field; closeConnection closes the JDBC
 * connection and the Jedis client. forward puts the run context on the request and dispatches to a
 * page under /WEB-INF/pages. The runTool overloads read callToolConfig.xml on every call: a
 * matching callTool entry is invoked through its own URL, otherwise a system tool is called
 * through the main node, with the thread's RestTemplate.
 */
package com.fy.wetoband.tool;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.constants.DbConfig;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.db.RedisManager;
import com.fy.javanode.db.RedisProperties;
import com.fy.javanode.runtool.IToolService;
import com.fy.javanode.runtool.ToolUtils;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.javanode.utils.ToolConfigXmlUtils;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.constants.ToolConstants;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ParamException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.utils.UrlUtils;
import com.mongodb.MongoClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.StringUtils;

import redis.clients.jedis.Jedis;

/**
 * @Description: 工具业务抽象类
 */
public abstract class AbstractTool {
	
	/**
	 * One logger is shared by all tool instances; it records cache hits on handles, connection
	 * failures and the unencoded call URLs, with the access token masked.
	 */
	private static Logger logger = LoggerFactory.getLogger(AbstractTool.class);
	
	/**
	 * These per-run context values are read by forward, runTool and runLocalTool to fill request
	 * attributes, URL placeholders and the RunToolParam.
	 */
	private String objectID; 				//对象ID
	private Long toolID; 					//工具ID
	private Long toolVersionID; 			//工具版本ID
	private Long bandID; 					//乐队ID
	private Long bandObjID; 				//乐队对象ID
	private String bandName; 				//乐队名称
	private String userAccount; 			//用户账户
	private String userName; 				//用户姓名
	private Long gid; 						//主节点乐队ID
	private Long userID; 					//用户ID
	private String resourcePath;			//资源目录
	private String dbName; 					//乐队库
	private String openInterfaceUrl; 		//OpenInterface路径
	private String resourceUrl; 			//静态资源前缀
	private String forwardUrl; 				//页面间跳转的前缀
	private String actionUrl; 				//动作请求的前缀
	private String runToolUrl; 				//内部工具访问内部工具的前缀
	private Long facilityBandID;		 	//设备乐队ID
	private String runToolParam;			//执行工具的JSON格式参数
	private String accessToken; 			//访问令牌
	private Integer clientType; 			//客户端类型
	private Integer runType; 				//执行工具类型
	private Long organizationID; 			//组织机构ID
	/**
	 * Opened lazily by getConnection and reused by every later call on this instance until
	 * closeConnection.
	 */
	private Connection connection;			//数据库连接
	
	/**
	 * Looked up by bean name in the constructor; getToolInfoByID and getToolInfoByAnotherName
	 * supply the ToolInfo that remote calls depend on.
	 */
	private IToolService toolService; 		// 工具service
	private ToolUtils toolUtils;  			//工具方法类
	
	/* 数据库连接参数 */
	protected String jdbcDriver; 			//jdbc驱动名称
	/**
	 * The JDBC fields are filled by initConfig and passed to connectionManager.getConnection on
	 * first use.
	 */
	protected String jdbcUrl; 				//jdbc接口
	protected String jdbcUserName; 			//jdbc用户名
	protected String jdbcPassword; 			//jdbc密码
	
	/* MONGODB连接参数 */
	private String mongodbIp;				//MONGODBip
	/**
	 * The MongoDB fields are filled by initConfig and passed to
	 * mongoDBClientManager.getMongoClient.
	 */
	private Integer mongodbPort;			//MONGODB端口号
	private String mongodbDbName;			//MONGODB连接的开发库名
	private String mongodbUserName;			//MONGODB连接的用户名
	private String mongodbPassword;			//MONGODB连接的密码
	
	/** ----------------- 工具工作数据缓存管理 -------------------- */
	private ToolCacheManager toolCacheManager;
	
	// redis配置
	private RedisProperties redisProperties;
	/* Redis 支持数据库类型 */
	private RedisTemplate redisTemplate;
	private RedisConnectionFactory redisConnectionFactory;
	private RedisManager redisManager;
	/**
	 * Set by getJedis and closed in closeConnection; the RedisTemplate and the connection factory
	 * are only cached.
	 */
	private Jedis jedis;
	private MongoClient mongoClient;
	private ConnectionManager connectionManager ;
	private MongoDBClientManager mongoDBClientManager; 
	/**
	 * Returns the settings that initConfig copied from DbConfig; every Redis getter passes them to
	 * redisManager.
	 */
	public RedisProperties getRedisProperties() {
		return redisProperties;
	}

	


	public  String getObjectID(){
			return objectID;
		}
	public  Long getToolID(){
			return toolID;
		}
	public  Long getToolVersionID(){
			return toolVersionID;
		}
	public  Long getBandID() {
		return bandID;
	}
	 public  String getUserAccount(){
			return userAccount;
		}
	 public  String getUserName(){
			return userName;
		}
	 
	 public Long getGid() {
		return gid;
	}
	 public String getResourceUrl(){
			return resourceUrl;
		}
	 public Long getFacilityBandID() {
		return facilityBandID;
	}
	 public String getForwardUrl() {
		return forwardUrl;
	}
	 public String getRunToolUrl() {
		return runToolUrl;
	}
	 public String getActionUrl(){
			return actionUrl;
		}
	 public String getResourcePath() {
		return resourcePath;
	}
	 public  String getDbName(){
			return dbName;
	}
	 public String getOpenInterfaceUrl(){
			return openInterfaceUrl;
		}
	 public String getRunToolParam() {
			return runToolParam;
		}
	 public Integer getClientType() {
			return clientType;
		}
	 public Integer getRunType() {
			return runType;
		}
 public  String getAccessToken() {
		return accessToken;
	}
 public  Long getBandObjID(){
		return bandObjID;
	}
 public  String getBandName(){
		return bandName;
	}
 public Long getOrganizationID(){
		return organizationID;
	}
	 
	 
	 
	
	/**
	 * On the first call, asks redisManager for a Jedis built from redisProperties and caches it,
	 * so later calls return the same instance. Any exception is logged and null is returned; the
	 * field stays null, so the next call tries again.
	 */
	public Jedis getJedis() throws TreException{
		
		if (jedis !=null) {
			logger.info("获取jedis成功");
			return jedis;
		}else {
			try {
				jedis= redisManager.getJedis(redisProperties);
				return jedis;
			} catch (Exception e) {
				logger.error("获取getJedis失败",e);
			}
			
			return null;
		}
		
		
	}
	
	/**
	 * Follows the same lazy pattern as getJedis: the template is built once from redisProperties,
	 * and a failure is logged, returns null and is retried on the next call.
	 */
	public RedisTemplate getRedisTemplate() throws TreException{
		
		if (redisTemplate !=null) {
			logger.info("获取redisTemplate成功");
			return redisTemplate;
		}else {
			try {
				redisTemplate= redisManager.getRedisTemplate(redisProperties);
				return redisTemplate;
			} catch (Exception e) {
				logger.error("获取redisTemplate失败",e);
			}
			
			return null;
		}
		
		
	}
	
	
	/**
	 * Follows the same lazy pattern: the connection factory is built once, and a failure leaves
	 * the field null and returns null.
	 */
	public RedisConnectionFactory getRedisConnectionFactory() throws TreException{
		
		if (redisConnectionFactory !=null) {
			logger.info("获取redisConnectionFactory成功");
			return redisConnectionFactory;
		}else {
			try {
				redisConnectionFactory= redisManager.getJedisConnectionFactory(redisProperties);
				return redisConnectionFactory;
			} catch (Exception e) {
				logger.error("获取redisConnectionFactory失败",e);
			}
			
			return null;
		}
		
		
	}
	
	
	
	

	/**
	 * The first call opens a JDBC connection with the fields set by initConfig. After that, every
	 * caller on this instance shares that one connection. If opening it fails, the exception is
	 * logged and null is returned, and the next call tries again.
	 */
	public Connection getConnection() throws TreException {
		
		if (connection !=null) {// 获取到了
			logger.info("获取数据库连接成功");
			return connection;
		}else {
			try {
			 connection=connectionManager.getConnection(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword);
			} catch (Exception e) {
				logger.error("创建数据库连接时发生异常",e);
			}
		}
		return connection;
	}



	/**
	 * The Mongo client is created only while the field is null. Errors are logged and swallowed,
	 * so callers must handle a null return.
	 */
	public MongoClient getMongoClient() throws TreException {
		
		try {
			if(null == mongoClient){
				mongoClient=mongoDBClientManager.getMongoClient(mongodbIp,mongodbPort,mongodbUserName,mongodbDbName,mongodbPassword);
			}
		} catch (Exception e) {
			logger.error("创建数据库连接时发生异常",e);
		}
		return mongoClient;
	}

	public  Long getUserID(){
		return userID;
	}
	
	/**
	 * Looks up the services by bean name through SpringContextUtil, so a tool can only be built
	 * after the Spring context is running. initConfig runs last, which means the connection
	 * settings are in place before any getter can use them.
	 */
	public AbstractTool() {
		// 获取工具操作Service类
		toolService = (IToolService) SpringContextUtil.getBean("toolService");
		// 获取工具工作类
		toolUtils = (ToolUtils) SpringContextUtil.getBean("toolUtils");
		// 获取工具缓存管理类
		toolCacheManager = (ToolCacheManager) SpringContextUtil.getBean("toolCacheManager");
		// 获取连接管理
		connectionManager = (ConnectionManager)SpringContextUtil.getBean("connectionManager");
		// 获取MongoDBClient
		mongoDBClientManager = (MongoDBClientManager)SpringContextUtil.getBean("mongoDBClientManager");
		//获取redisManager
		redisManager = (RedisManager)SpringContextUtil.getBean("redisManager");
		
		initConfig();
		
	}
	
	/**
	 * @Description:加载数据库配置文件
	 */
	public void initConfig(){
		
		 //数据库配置信息
		jdbcDriver=DbConfig.JDBC_DRIVER;
		// Only copies the static DbConfig values into fields; nothing is opened here, because
		// connections are made lazily by the getters.
		jdbcUrl=DbConfig.JDBC_URL;
		jdbcUserName=DbConfig.JDBC_USERNAME;
		jdbcPassword=DbConfig.JDBC_PASSWORD;
		
		//MONGODB配置信息
		mongodbIp = DbConfig.MONGODB_IP;
		mongodbPort = DbConfig.MONGODB_PORT;
		mongodbDbName = DbConfig.MONGODB_DBNAME;
		mongodbUserName = DbConfig.MONGODB_USERNAME;
		mongodbPassword = DbConfig.MONGODB_PASSWORD;
		
		// redis配置信息
		redisProperties =DbConfig.REDIS_PROPERTIES;

	}
	
	/**
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public abstract void innerAct(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 工具的业务方法
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	public abstract void act(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	
	/**
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param page 页面路径
	 * @throws ToolException 
	 * @Description:工具内部页面跳转
	 */
	public void forward(HttpServletRequest request,HttpServletResponse response,String page) throws ToolException{
		
		// Exposes the run context to the page as request attributes and then dispatches
		// internally. For example, page "a/view.jsp" resolves to "/WEB-INF/pages/a/view.jsp".
		logger.info("进入工具内部页面跳转");
		
		// 设置静态资源前缀
		request.setAttribute("resourceUrl", resourceUrl);
		// 设置页面间的前缀
		request.setAttribute("forwardUrl", forwardUrl);
		// 设置工具内部调用工具前缀
		request.setAttribute("invokeToolUrl", SystemConstants.GATEWAY_URL+ "/tre");
		// 设置OpenInterface的URL
		request.setAttribute("openInterfaceUrl", SystemConstants.WTBCORE_URL);
		//设置跳转到异常提示页面的URL
		request.setAttribute("wtbExceptionUrl", SystemConstants.WTB_EXCEPTION_URL);
		// 设置Gid
		request.setAttribute("gid", gid);
		// 设置乐队ID
		request.setAttribute("bandId", bandID);
		// 设置工具ID
		request.setAttribute("toolId",toolID);
		// 设置工具版本ID
		request.setAttribute("toolVersionId", toolVersionID);
		// 设置客户端类型
		request.setAttribute("clientType", clientType);
		// 对象ID
		request.setAttribute("objectId", objectID);

		try {
			// 页面跳转
			request.getRequestDispatcher("/WEB-INF/pages/" + page).forward(request, response);
		} catch (ServletException | IOException e) {
			// ServletException and IOException are wrapped with the tool, version and band IDs so
			// the failing page can be traced.
			throw new ToolException("工具页面跳转时发生异常", 
					e,ErrorCode.TOOL_FORWARD_TOOLPAGE_ERROR,toolID,toolVersionID,bandID);
		}
	}
	
	/**
	 * @Description:获取乐队内工具的配置xml内容
	 * @return xml
	 */
	public String getToolConfig() throws DocumentException{
		// Returns the text of the toolConfig element read by ToolConfigXmlUtils.
		return ToolConfigXmlUtils.getElementText("toolConfig");
	}
	
	/**
	 * @param toolID 工具ID
	 * @param param json参数
	 * @param toolVersionID 工具版本ID
	 * @return 调用返回结果
	 * @throws ToolException 
	 * @Description:调用工具商店内工具
	 */
	public <T> T runTool(Long toolID,Long toolVersionID,String param,HttpMethod method,HttpEntity<?> requestEntity,Class<T> responseType,Map<String,Object> queryParam) throws ToolException, IOException, ShopException{
		
		// Applies defaults so later steps need no null checks: GET, a String response body and an
		// empty query map.
		method = null == method ?HttpMethod.GET : method;
		responseType = null == responseType? (Class<T>) String.class : responseType;
		queryParam =  null == queryParam? new HashMap<String,Object>() : queryParam;

		//获取callToolConfig.xml Document对象
		Document doc = getDocument();
		boolean localCallTool = false;
		Element toolNode = null;
		//如果调用的是本地工具
		for(Iterator<Element> it = doc.getRootElement().elementIterator("callTool");it.hasNext();){
			// Walks the callTool children in document order and stops at the first entry whose
			// toolID text equals the ID in decimal form; for example, 12 matches
			// <toolID>12</toolID>.
			toolNode = it.next();
            if(String.valueOf(toolID).equals(toolNode.elementText("toolID"))) {
            	localCallTool = true;
            	break;
            }
		}

		// A local match is used before the positive-ID check, so any ID listed in
		// callToolConfig.xml is dispatched locally.
		if(localCallTool){
			//调用本地工具
			return runLocalTool(toolNode, param, toolVersionID, toolID, method, requestEntity, responseType, queryParam);
		} else{
			//参数校验
			if(toolID<=0){
				// A remote call needs a positive ID, so an ID of 0 or below is rejected here
				// before the shop is queried.
				logger.error("被调用的工具ID错误："+ toolID);
				throw new ToolException("被调用的工具ID错误：" + toolID, ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			// 调用商店外部
			return runTool(toolID,toolVersionID,param,null,null,method,requestEntity,responseType,queryParam);
			
		}
		
	}
	
	/**
	 * @param toolID 工具ID
	 * @param param json参数
	 * @param toolVersionID 工具版本ID
	 * @param toolNodeID 工具所在的节点ID，可为null，不为null时放入请求头
	 * @param facilityBandID 设备的乐队ID，可为null，不为null时放入请求头
	 * @return 调用返回的结果
	 * @Description:调用工具商店内的工具
	 * @throws ShopException 
	 */
	public <T> T runTool(Long toolID,Long toolVersionID,String param,Long toolNodeID,Long facilityBandID,HttpMethod method,HttpEntity<?> requestEntity,Class<T> responseType,Map<String,Object> queryParam) throws JavaNodeException, ParamException, ShopException{
		
		//查询工具信息
		ToolInfo toolInfo = toolService.getToolInfoByID(toolID);
		
		//只允许调用系统工具
		Integer toolType = toolInfo.getToolType();
		// Only tools whose type equals SYSTEM may be called this way; any other type raises
		// JavaNodeException before a URL is built.
		if(!ToolConstants.ToolType.SYSTEM.value().equals(toolType)){
			throw new JavaNodeException("该方法进支持调用系统工具", ErrorCode.TOOL_CALL_TOOL_ERROR);
		}
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		// The extra query string is built first and appended only after the placeholders are
		// filled, so its values are never substituted.
		String urlParam = buildUrlParam(queryParam);
		
		// The template ends in "&" and every later fragment starts with "&". With version 7 and no
		// extra query parameters the tail reads "...&param=x&&toolVersionID=7&".
		String url = SystemConstants.MAIN_NODE_URL + "/runToolWithToolShopToolID?gid={gid}&toolID={toolID}&accessToken={accessToken}&bandID={bandID}&param={param}&";
		// 设置Gid
		params.put("gid", gid);
		// 工具ID
		params.put("toolID", toolInfo.getToolID());
		// 访问令牌
		params.put("accessToken", accessToken);
		// 乐队ID
		params.put("bandID", bandID);
		// json参数
		params.put("param", param);
		
		// A version ID of 0 selects the client type instead of a version. For example, 0 adds
		// "&clientType={clientType}", while 7 adds "&toolVersionID={toolVersionID}".
		if (toolVersionID == 0) {
			// 客户端类型
			params.put("clientType", clientType);
			url += "&clientType={clientType}";
		} else {
			// 工具版本ID
			params.put("toolVersionID", toolVersionID);
			url += "&toolVersionID={toolVersionID}";
		}
		
		 // Fills the {name} placeholders with the values put into params above.
		 url = UrlUtils.replace(url, params);
		
		// 拼接额外查询参数
		url += "&" + urlParam;
		
		// The URL carries the access token, so it is masked before logging.
		logger.info("未编码的URL:{}",maskAccessToken(url));

		// 将拼接好的URL进行一次转码，确保URL是需要的格式
		URI uri = UrlUtils.toURIAndEncode(url);

		//如果请求主体有效，则使用
		if(null != requestEntity){
			// The toolNodeID and facilityBandID headers are attached only when the caller supplies
			// an entity; the other runTool overloads always pass null for both IDs.
			HttpHeaders requestHeaders = requestEntity.getHeaders();
			if(null != toolNodeID){
				requestHeaders.add("toolNodeID", toolNodeID.toString());
			}
			if(null != facilityBandID){
				requestHeaders.add("facilityBandID", facilityBandID.toString());
			}
		}
		// Sends the request with the RestTemplate held by ThreadVariable for the current thread
		// and returns only the response body.
		return ThreadVariable.RestTemplate.get().exchange(uri, method, requestEntity, responseType).getBody();
	}
	
	/**
	 * @param anotherName 工具别名
	 * @param toolVersionID 版本ID
	 * @param param json参数
	 * @return
	 * @Description:调用工具商店内的工具
	 * @throws ShopException 
	 */
	public <T> T runTool(String anotherName,Long toolVersionID,String param,HttpMethod method,HttpEntity<?> requestEntity,Class<T> responseType,Map<String,Object> queryParam) throws ToolException, IOException, ShopException{
		
		// Uses the same defaults as the ID-based overload: GET, a String response and an empty
		// query map.
		method = null == method ?HttpMethod.GET : method;
		responseType = null == responseType? (Class<T>) String.class : responseType;
		queryParam =  null == queryParam? new HashMap<String,Object>() : queryParam;
		
		//获取callToolConfig.xml Document对象
		Document doc = getDocument();
		boolean localCallTool = false;
		Element toolNode = null;
		//如果调用的是本地工具
		for(Iterator<Element> it = doc.getRootElement().elementIterator("callTool");it.hasNext();){
			toolNode = it.next();
            // Matches by the alias child text; the first callTool entry with an equal alias wins.
            if(anotherName.equals(toolNode.elementText("alias"))) {
            	localCallTool = true;
            	break;
            }
		}

			// An alias carries no numeric ID, so the local call passes 0 as the tool ID in the
			// RunToolParam.
			if(localCallTool){
				//调用本地工具
				return runLocalTool(toolNode, param, toolVersionID, 0l, method, requestEntity, responseType, queryParam);
			} else{
				// A shop alias is resolved to its ToolInfo. A null result becomes a ToolException;
				// otherwise the ID-based overload runs, so the system-type check still applies.
				ToolInfo toolInfo = toolService.getToolInfoByAnotherName(anotherName);
				
				if(null == toolInfo){
					throw new ToolException("根据工具别名获取工具信息失败", ErrorCode.TOOL_RUN_PARAM_ERROR);
				}
				return runTool(toolInfo.getToolID(),toolVersionID,param,null,null,method,requestEntity,responseType,queryParam);
			}

	}
	
	/**
	 * @return
	 * @Description:读取callToolConfig.xml配置是否是为本地工具
	 */
	private Document getDocument() throws ToolException{
		
		// callToolConfig.xml is read from the classpath on every call. Any failure is logged and
		// thrown as a ToolException. The stream is closed in finally whether or not parsing succeeded.
		InputStream inputStream = null;
		try {
			// The configuration is loaded through this class's class loader, so callToolConfig.xml
			// must be on the classpath.
			inputStream = this.getClass().getClassLoader()
					.getResourceAsStream("callToolConfig.xml");
			return new SAXReader().read(inputStream);

		} catch (Exception e) {
			logger.error("读取工具配置信息时发生异常", e);
			throw new ToolException("callToolConfig.xml配置有误", e, ErrorCode.TOOL_RUN_PARAM_ERROR);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * @return 系统未上线的工具执行方法
	 * @Description:系统未上线的工具执行方法
	 */
	private <T> T runOnlineTool(ToolInfo toolInfo, String param, Long toolVersionID,HttpMethod method,HttpEntity<?> requestEntity,Class<T> responseType,Map<String,Object> queryParam) {
		// Builds the URL the same way as the remote runTool, but targets /testRunTool and does not
		// check the tool type.
		Map<String,Object> params = new HashMap<String,Object>();
		// 组装额外的URL参数
		String urlParam = buildUrlParam(queryParam);
		
		String url = SystemConstants.MAIN_NODE_URL + "/testRunTool?gid={gid}&toolID={toolID}&accessToken={accessToken}&bandID={bandID}&param={param}&";
		// 设置Gid
		params.put("gid", gid);
		// 工具ID
		params.put("toolID", toolInfo.getToolID());
		// 访问令牌
		params.put("accessToken", accessToken);
		// 乐队ID
		params.put("bandID", bandID);
		
		if (toolVersionID == 0) {
			// 客户端类型
			params.put("clientType", clientType);
			url += "&clientType={clientType}";
		} else {
			// 工具版本ID
			params.put("toolVersionID", toolVersionID);
			url += "&toolVersionID={toolVersionID}";
		}
		
		// The param placeholder is appended only when param is neither null nor empty.
		if(!StringUtils.isEmpty(param)){
			// json参数
			params.put("param", param);
			url += "&param={param}";
		}
		
        url = UrlUtils.replace(url, params);
		
		// 拼接额外查询参数
		url += "&" + urlParam;
		
		
		logger.info("未编码的URL:{}",maskAccessToken(url));
		// 将拼接好的URL进行一次转码，确保URL是需要的格式
		URI uri = UrlUtils.toURIAndEncode(url);

		// 发送HTTP请求
		return ThreadVariable.RestTemplate.get().exchange(uri, method, requestEntity, responseType).getBody();
	}
	
	/**
	 * 组装URL查询参数
	 * @param mapParam
	 * @return
	 */
	private String buildUrlParam(Map<String,Object> mapParam)  {
		
		// Joins each entry with both key and value non-null as key=value followed by "&". For
		// example, {a=1, b=null} gives "a=1&", and an empty map gives "". The order follows the
		// map's iteration order.
		String urlParam = "";
		for (Map.Entry<String, Object> entry : mapParam.entrySet()) {  
			if(null!=entry.getKey() && null!=entry.getValue()){
				urlParam +=entry.getKey()+"="+entry.getValue().toString()+"&";
			}
		}
		return urlParam;
	}
	
	/**
	 * 日志输出前隐藏访问令牌
	 * @param text
	 * @return
	 */
	private String maskAccessToken(String text) {
		// Returns the text unchanged when it is null or no token is set; otherwise every
		// occurrence of the token becomes "******".
		if (text == null || StringUtils.isEmpty(accessToken)) {
			return text;
		}
		return text.replace(accessToken, "******");
	}
	
	/**
	 * @param param 工具参数 可能是json
	 * @param toolVersionID 工具版本ID
	 * @param toolID 工具ID
	 * @return
	 * @throws ToolException 
	 * @throws IOException 
	 * @Description:调用本地工具
	 */
	private <T> T runLocalTool(Element toolNode, String param, Long toolVersionID, Long toolID,
			HttpMethod method,HttpEntity<?> requestEntity,Class<T> responseType,Map<String,Object> mapParam) throws IOException, ToolException{
		
		String url;
		int hasDB;
		
		//配置校验
		try {
			// elementText returns null for a missing child, so a missing or non-numeric hasDB
			// makes Integer.valueOf throw. That failure is reported as ToolException without its
			// cause.
			url = toolNode.elementText("url");
			hasDB = Integer.valueOf(toolNode.elementText("hasDB"));
		} catch (Exception e) {
			throw new ToolException("callToolConfig.xml配置有误", ErrorCode.TOOL_RUN_PARAM_ERROR);
		}
		
		//RunToolParam
		RunToolParam rtp = new RunToolParam.RunToolParamBuilder()
				.accessToken(accessToken)
				.clientType(clientType)
				.DBName("")
				.developmentBandID(0l)
				.developmentLanguage(com.fy.toolshop.constant.ToolConstants.DevelopmentLanguage.JAVA.value())
				.hasDB(hasDB)
				.hasUI(ToolVersionConstants.HasUI.NO.value())
				.operationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value())
				.param(param)
				.returnValueType(ToolVersionConstants.ReturnValueType.JSON.value())
				.bandID(bandID)
				.runPlatform(com.fy.toolshop.constant.ToolConstants.RunPlatform.SERVER.value())
				.toolID(toolID)
				.toolVersionID(toolVersionID)
				.userAccount(userAccount)
				.userID(userID)
				.objectID(objectID)
				.facilityBandID(0l)
				.facilityBandViewID(0l)
				.organizationID(0l)
				.runType(ToolConstants.RunType.RUN.value())
				.build();
		
		//组装参数
		url += "/runTool?tp={tp}&";
		// The serialized RunToolParam travels as tp. It uses fixed values (no UI, JSON return,
		// server platform, zero for the development band, facility and organization) along with
		// this run's token, user, band and object.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("tp", rtp.toString());
	
		// As with the shop call, param gets its own placeholder only when it is not empty.
		if(!StringUtils.isEmpty(param)){
			// json参数
			params.put("param", param);
			url += "&param={param}";
		}
		
		url = UrlUtils.replace(url,params);
		
		//组装额外参数，及查询参数
		String urlParam = buildUrlParam(mapParam);
		// The extra query parameters go after the filled template, so they are never treated as
		// placeholders.
		url += "&" + urlParam;

		logger.info("未编码的URL：{}",maskAccessToken(url));
		URI uri = UrlUtils.toURIAndEncode(url);
		
		// Sends the request to the URL configured in the matching callTool entry, using the
		// current thread's RestTemplate, and returns the body.
		return ThreadVariable.RestTemplate.get().exchange(uri,method,requestEntity,responseType).getBody();
	}
	
	/**
	 * @param serverConfigKey 全局配置键
	 * @return 全局配置信息
	 * @Description:获取全局配置
	 */
	public String getGlobalServerConfig(String serverConfigKey) throws JavaNodeException{
		// Delegates to toolUtils, so a failed lookup surfaces as JavaNodeException.
		return toolUtils.getGlobalServerConfig(serverConfigKey);
	}
	
	/**
	 * 关闭连接
	 */
	public void closeConnection(){
		// Closes the JDBC connection only if it is still open, then closes Jedis; the fields keep
		// their references. An SQLException from the JDBC close is logged, and because it leaves
		// the try block, Jedis is not closed in that case.
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
			//关闭redis连接
			
			if (jedis != null ) {
				jedis.close();
			}
			
		} catch (SQLException e) {
			logger.error("关闭MySQL连接失败", e);
		}
	}
	
	/**
	 * 工具的守护方法
	 * 
	 * @throws Exception
	 *             通用抛出异常类
	 */
	public abstract void deamon(String param) throws Exception;

	/** ----------------- 工具工作数据缓存 -------------------- */
	/**
	 * 新增缓存
	 * @param key
	 * @param data
	 */
	public void put(String key, String data) {
		// Stores the string under the key through the shared ToolCacheManager from the Spring
		// context, so other instances using that manager can see the same entries.
		toolCacheManager.put(key, data);
	}

	/**
	 * 新增缓存
	 * @param key
	 * @param data
	 */
	public void put(String key, byte[] data) {
		// Stores the raw bytes under the key through the same cache manager.
		toolCacheManager.put(key, data);
	}

	/**
	 * 新增缓存
	 * @param key
	 * @param data
	 */
	public void put(String key, JSONObject data) {
		// Stores the JSON object under the key; getJSONObject reads it back as JSONObject.
		toolCacheManager.put(key, data);
	}
	
	/**
	 * 是否包含key对应的缓存
	 * @param key
	 * @return
	 */
	public boolean containKey(String key) {
		// Reports whether the cache manager holds an entry for the key.
		return toolCacheManager.containKey(key);
	}
	/**
	 * 获取缓存，返回byte[]
	 * @param key
	 * @return
	 */
	public byte[] get(String key) {
		// Returns the cached value as raw bytes.
		return toolCacheManager.get(key);
	}
	/**
	 * 获取缓存，返回String
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns the cached value as a String.
		return toolCacheManager.getString(key);
	}
	/**
	 * 获取缓存，并转换为JSONObject对象
	 * @param key
	 * @return
	 */
	public JSONObject getJSONObject(String key) {
		// Returns the cached value converted to a JSONObject.
		return toolCacheManager.getJSONObject(key);
	}
	
	/**
	 * Passes the offset and length to the cache manager unchanged, so it reads just that slice of
	 * the bytes stored under the key.
	 */
	public byte[] getByKeyAndDataOffset(String key, Integer offset, Integer length) {
		return toolCacheManager.getByKeyAndDataOffset(key, offset, length);
	}
}
