/*
 * Backs dynamic proxies for annotated HTTP API interfaces. The handler reads the interface's
 * headers, placeholder delimiters and RestTemplate settings once. Each inner MethodHandler merges
 * those with its own method's query parameters, headers, form fields, body template and config.
 * Proxy calls enter invoke, which answers hashCode and default methods itself and passes every
 * other call to the subclass's abstract invoke(Method, Object[]). At request time a MethodHandler
 * fills named placeholders from arguments marked @Mount, builds the headers, and chooses one body
 * source.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.javanode.declarative.annotation.AccessToken;
import com.fy.javanode.declarative.annotation.BandID;
import com.fy.javanode.declarative.annotation.Body;
import com.fy.javanode.declarative.annotation.Config;
import com.fy.javanode.declarative.annotation.FormField;
import com.fy.javanode.declarative.annotation.FormFields;
import com.fy.javanode.declarative.annotation.Gid;
import com.fy.javanode.declarative.annotation.Header;
import com.fy.javanode.declarative.annotation.Headers;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Param;
import com.fy.javanode.declarative.annotation.Params;
import com.fy.javanode.declarative.annotation.Placeholder;
import com.fy.javanode.declarative.annotation.ToolID;
import com.fy.javanode.declarative.annotation.UserID;
import com.fy.javanode.declarative.config.DefaultRestTemplateConfig;
import com.fy.javanode.declarative.config.RestTemplateConfig;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.javanode.utils.Assert;
import com.fy.javanode.utils.StringUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.wetoband.tool.AbstractTool;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;

public abstract class BaseInvocationHandler implements InvocationHandler{
	protected Logger logger = LoggerFactory.getLogger(BaseInvocationHandler.class);
	/**
	 * Maps each interface method to its prepared MethodHandler. It is not filled in the code here.
	 */
	protected Map<Method,MethodHandler> methodHandlerContainer;
	/**
	 * Shared by all MethodHandlers. Each MethodHandler constructor overwrites it with the current
	 * ThreadVariable.Tool value.
	 */
	protected AbstractTool tool;
	protected Class<?> declarativeApi;
	protected Map<String,String> globalQueryParam;
	protected Map<String,String> globalHeaders;
	protected RestTemplateConfig globalConfigInstance;
	/**
	 * Captures the placeholder name between the before and after delimiters. The lazy [^/]+? keeps
	 * a name from spanning a slash or running past the first closing delimiter.
	 */
	private final Pattern NAME_PATTERN;
	
	public BaseInvocationHandler(Class<?> clazz) {
		this.declarativeApi = clazz;
		methodHandlerContainer = new HashMap<>();
		globalQueryParam = new HashMap<>();
		globalHeaders = new HashMap<>();
		// Interface-level headers are read first so that every MethodHandler can copy them and
		// then override them.
		initHeaders(globalHeaders,declarativeApi,true);
		initGlobalConfig();
		// The default delimiter is a regex-escaped pipe, so the default placeholder syntax is
		// |name|.
		String placeholderBefore = "\\|";
		String placeholderAfter = "\\|";
		Placeholder placeholder = AnnotationUtil.getPlaceholderAnnotation(declarativeApi);
		if(placeholder != null) {
			// Custom delimiters are inserted into the regex as given, so any regex metacharacters
			// in them must already be escaped.
			placeholderBefore = placeholder.before().trim();
			placeholderAfter = placeholder.after().trim();
			Assert.notEmpty(placeholderBefore,"占位符不能为空！！！");
			Assert.notEmpty(placeholderAfter,"占位符不能为空！！！");
		}
		NAME_PATTERN = Pattern.compile(placeholderBefore + "([^/]+?)" + placeholderAfter);
	}
	
	
	private void initGlobalConfig() {
		Config config = AnnotationUtil.getAnnotation(declarativeApi, Config.class);
    	if(config != null) {
    		try {
				globalConfigInstance = config.config().newInstance();
				setRestTemplateConfig(globalConfigInstance, config);
			} catch (InstantiationException | IllegalAccessException e) {
				throw new JavaNodeException("实例化RestTemplateConfig失败", e,ErrorCode.SLAVE_INSTANCE_RESTTEMPLATE_CONFIG_ERROR);
			} 
    	}else {
    		globalConfigInstance = new DefaultRestTemplateConfig();
    	}
	}
	
	private void setRestTemplateConfig(RestTemplateConfig restTemplateConfig,Config config) throws InstantiationException, IllegalAccessException {
		// The annotation values are in seconds, so a connectionTimeout of 5 becomes 5000 ms.
		restTemplateConfig.setConnectionTimeoutMS(1000*config.connectionTimeout());
		restTemplateConfig.setSocketTimeoutMS(1000*config.socketTimeout());
		Class<? extends ClientHttpRequestInterceptor> requestInterceptor = config.requestInterceptor();
		// The interceptor and error handler are replaced only when the annotation names a class
		// other than Config's defaults. Otherwise the config instance keeps its own settings.
		if(!requestInterceptor.equals(Config.DEFAULT_REQUEST_INTERCEPTOR) ) {
			restTemplateConfig.setRequestInterceptor(requestInterceptor.newInstance());
		}
		Class<? extends ResponseErrorHandler> errorHandler = config.errorHandler();
		if(!errorHandler.equals(Config.DEFAULT_ERROR_HANDLER)) {
			restTemplateConfig.setErrorHandler(errorHandler.newInstance());
		}
	}
	
	protected void initHeaders(Map<String,String> container,Object obj,boolean isGlobal) {
		if(!isGlobal) {
			container.putAll(globalHeaders);
		}
		if(AnnotationUtil.isAnnotationPresent(obj, Headers.class)) {
			Headers headers = AnnotationUtil.getAnnotation(obj, Headers.class);
			for (Header h: headers.value() ) {
				container.put(h.name(), h.value());
			}
		}else {
			Header h = AnnotationUtil.getAnnotation(obj, Header.class);
			if(h != null) {
				container.put(h.name(), h.value());
			}
		}
	}
	
	protected void	initQueryParam(Map<String,String> container,Object obj,boolean isGlobal) {
		if(!isGlobal) {
			container.putAll(globalQueryParam);
		}
		AccessToken accessToken = AnnotationUtil.getAnnotation(obj, AccessToken.class);
		if(accessToken != null) {
			container.put(accessToken.name(), tool.getAccessToken());
		}
		BandID bandID = AnnotationUtil.getAnnotation(obj, BandID.class);
		if(bandID != null) {
			container.put(bandID.name(), tool.getBandID()+"");
		}
		ToolID toolID = AnnotationUtil.getAnnotation(obj, ToolID.class);
		if(toolID != null) {
			container.put(toolID.name(), tool.getToolID()+"");
		}
		UserID userID = AnnotationUtil.getAnnotation(obj, UserID.class);
		if(userID != null) {
			container.put(userID.name(), tool.getUserID()+"");
		}
		Gid gid = AnnotationUtil.getAnnotation(obj, Gid.class);
		if(gid != null) {
			container.put(gid.name(), tool.getGid()+"");
		}
		
		if(AnnotationUtil.isAnnotationPresent(obj, Params.class)) {
			Params queryParams = AnnotationUtil.getAnnotation(obj, Params.class);
			for (Param q: queryParams.value() ) {
				container.put(q.name(), q.value());
			}
		}else {
			Param q = AnnotationUtil.getAnnotation(obj, Param.class);
			if(q != null) {
				container.put(q.name(), q.value());
			}
					
		}
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Only hashCode is answered here, from the Method object rather than the proxy. equals and
		// toString reach the abstract invoke like API methods.
		if(method.getName().equals("hashCode")) {
			return Objects.hashCode(method);
		}else if(method.isDefault()) {
			// Runs the default method body on the proxy instead of recursing into invoke.
			return InvocationHandler.invokeDefault(proxy, method, args);
		}else {
			// All non-default interface methods are sent to the subclass.
			return invoke(method, args);
		}
	}
	
	/**
	 * Receives every proxy call except hashCode and default methods. The exceptions it declares
	 * propagate to the caller of the proxy.
	 */
	public abstract Object invoke(Method method,Object[] args) throws FormatErrorException, ClassNotFoundException, ToolException, ShopException, IOException;
	
	/**
	 * Holds the request parts prepared once for one interface method. The per-call values are
	 * filled in by replace using the arguments.
	 */
	abstract class MethodHandler  {
		protected Method method;
		protected final HttpMethod httpMethod;
		protected final Class<?> returnType;
		protected final String[] fixedParams;
		/**
		 * Sentinel meaning no argument position. It is used by entityIndex and bodyIndex.
		 */
		protected final int NOT_PARAM = -1;
		protected int entityIndex = NOT_PARAM;
		protected Map<String,String> queryParam;
		protected Map<String,String> headers;
		protected List<FormField> formFields;
		protected int bodyIndex = NOT_PARAM;
		protected String bodyContent = null;
		/**
		 * Maps each placeholder name to an argument position. Only parseAnnotationFromArgs fills
		 * it, and the constructor does not call it, so it must run before replace or
		 * getFileMountIndex meet any placeholder.
		 */
		protected Map<String,Integer> mountIndex;
		protected RestTemplateConfig configInstance;
		
		public MethodHandler(Method method) {
			// Must run before initQueryParam, which reads tool for the identity parameters.
			tool = ThreadVariable.Tool.get();
			this.method = method;
			httpMethod = AnnotationUtil.getHttpMethodFromAnnotationOfMethod(method);
			returnType = method.getReturnType();
			fixedParams = AnnotationUtil.getParamsFromAnnotationOfMethod(method);
			queryParam = new HashMap<>();
			headers = new HashMap<>();
			formFields = new ArrayList<>();
			mountIndex = new HashMap<>();
			// Refills globalQueryParam from the interface on every construction. The identity
			// values therefore reflect the current tool before they are copied at the next line.
			initQueryParam(globalQueryParam, declarativeApi, true);
			initQueryParam(queryParam, method, false);
			initHeaders(headers, method, false);
			initFormField();
			initBody();
			initConfig();
		}
		
		private void initConfig() {
			Config config = AnnotationUtil.getAnnotation(method, Config.class);
	    	if(config != null) {
	    		try {
					configInstance = config.config().newInstance();
					setRestTemplateConfig(configInstance, config);
				} catch (InstantiationException | IllegalAccessException e) {
					throw new JavaNodeException("实例化RestTemplateConfig失败", e,ErrorCode.SLAVE_INSTANCE_RESTTEMPLATE_CONFIG_ERROR);
				} 
	    	}else {
	    		configInstance = globalConfigInstance;
	    	}
		}
		
		protected void parseAnnotationFromArgs() {
			Parameter[] parameters = method.getParameters();
			if(parameters.length == 0) {
				return;
			}
			for (int i = 0;i < parameters.length;i++) {
				Parameter p = parameters[i];
				Mount mount = p.getAnnotation(Mount.class);
				if(mount != null) {
					String name = mount.value().trim();
					Assert.notEmpty(name, method.getName()+"形参的@Mount注解值为空！！！");
					mountIndex.put(name, i);
				}
				Body body = p.getAnnotation(Body.class);
				if(body != null) {
					bodyIndex = i;
				}
			}
		}
		
		protected String replace(String source,Object[] args) {
			if(StringUtil.isEmpty(source)) {
				return "";
			}
			Matcher matcher = NAME_PATTERN.matcher(source);
			StringBuffer sb = new StringBuffer();
			while(matcher.find()) {
			    String name = matcher.group(1);
			    Integer index = mountIndex.get(name);
			    
			    Assert.notNull(index, new ToolException(String.format("%s:没有参数挂载到此占位符：%s，请用@Mount进行挂载", declarativeApi.getName(),name),ErrorCode.BUILD_URL_ERROR));
				Object obj = args[index];
				String val = obj == null ? "":obj.toString();
			    String replacement = Matcher.quoteReplacement(val);
			    matcher.appendReplacement(sb, replacement);
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
		
		/**
		 * Only the first placeholder in the field's value is used. It gives the argument whose raw
		 * object becomes the form part, and a value with no placeholder throws ToolException.
		 */
		protected int getFileMountIndex(FormField formField) {
			Matcher matcher = NAME_PATTERN.matcher(formField.value());
			Integer index = NOT_PARAM;
			if(matcher.find()) {
				String name = matcher.group(1);
				index = mountIndex.get(name);
				Assert.notNull(index, new ToolException(String.format("没有参数挂载到此占位符：%s",name),ErrorCode.BUILD_URL_ERROR));
				return index;
			}else{
				throw new ToolException(String.format("name为%s的@FormFiled没有占位符",formField.name()),ErrorCode.BUILD_URL_ERROR);
			}
		}
		
		/**
		 * Each form field must have a non-empty name and value, or Assert rejects it while the
		 * handler is being built.
		 */
		protected void initFormField() {
			if(AnnotationUtil.isAnnotationPresent(method, FormFields.class)) {
				FormFields fs = AnnotationUtil.getAnnotation(method, FormFields.class);
				for (FormField f : fs.value()) {
					Assert.notEmpty(f.name(), String.format("方法%s的某个@FormField的name为空！",method.getName()));
					Assert.notEmpty(f.value(), String.format("方法%s的某个@FormField的value为空！",method.getName()));
					formFields.add(f);
				}
			}else {
				FormField f = AnnotationUtil.getAnnotation(method, FormField.class);
				if(f != null) {
					Assert.notEmpty(f.name(), String.format("方法%s的某个@FormField的name为空！",method.getName()));
					Assert.notEmpty(f.value(), String.format("方法%s中，@FormField name为%s的value为空！",method.getName(),f.name()));
					formFields.add(f);
				}
			}
		}
		
		protected void initBody() {
			Body body = AnnotationUtil.getAnnotation(method, Body.class);
			if(body != null ) {
				Assert.notEmpty(body.value(), String.format("方法%s的@Body的值为空！", method.getName()));
				bodyContent = body.value();
			}
		}
		
		/**
		 * An HttpEntity argument is returned as it is, so the configured headers and body sources
		 * are ignored for that call.
		 */
		protected HttpEntity<?> buildRestTemplateEntity(Object[] args){
			if(entityIndex != NOT_PARAM) {
				return (HttpEntity<?>) args[entityIndex];
			}
			
			MultiValueMap<String, String> headerMap = buildHeader(args);
			return buildBody(args, headerMap);
		}
		
		private HttpEntity<?> buildBody(Object[] args, MultiValueMap<String, String> headerMap){
			HttpEntity<?> entity = null;
			if(hasBodyParamInArgs()) {
				Object body = args[bodyIndex];
				entity = new HttpEntity<>(body, headerMap);
			}else if(hasBodyAnnotationInMethod()) {
				//如果方法上有@Body注解,会替换占位符
				String body = replace(bodyContent, args);
				entity = new HttpEntity<>(body,headerMap);
			}else if(!formFields.isEmpty()){
				//如果有formField注解
				entity = buildForm(args, headerMap);
			}else {
				entity = new HttpEntity<>(headerMap);
			}
			return entity;
		}
		
		private HttpEntity<?> buildForm(Object[] args, MultiValueMap<String, String> headerMap) {
			MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
			formFields.forEach(f-> {
				// type 1: 普通参数, type 2: 文件
				if(f.type() == 1) {
					String value = replace(f.value(), args);
					form.add(f.name(), value);
				}else if(f.type() == 2) {
					int index = getFileMountIndex(f);
					form.add(f.name(), args[index]);
				}
			});
			return new HttpEntity<>(form, headerMap);
		}
		
		private  MultiValueMap<String, String> buildHeader(Object[] args){
			MultiValueMap<String, String> headerMap = new LinkedMultiValueMap<String, String>();
			// Header values are templates, so placeholders in them are filled from the arguments
			// on each call.
			headers.forEach((k,v) -> {
				String value = replace(v, args);
				headerMap.add(k, value);
			});
			return headerMap;
		}
		
		/**
		 * 	 判断方法参数是否有Body注解的参数
		 */
		protected boolean hasBodyParamInArgs() {
			return bodyIndex != NOT_PARAM;
		}

		/**
		 * 	判断方法上是否有@Body注解
		 */
		protected boolean hasBodyAnnotationInMethod() {
			return !StringUtil.isEmpty(bodyContent);
		}
		
		public boolean hasBody() {
			// Counts headers and an HttpEntity argument as well as the body sources, so a method
			// with only headers still reports true.
			return  hasBodyParamInArgs() || hasBodyAnnotationInMethod() || !headers.isEmpty() || !formFields.isEmpty() || entityIndex != NOT_PARAM;
		}
		
		/**
		 * Implemented by subclasses to run one call with the given arguments, using the parts
		 * prepared above.
		 */
		abstract Object handler(Object[] args) throws FormatErrorException, ToolException, ShopException, IOException;

	}

}
