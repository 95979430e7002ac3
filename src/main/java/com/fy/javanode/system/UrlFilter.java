/*
 * Servlet filter that forwards a request only when its path is the context root, ends in one of a
 * fixed set of endpoint names, or exactly equals a static file found under /resource. Any other
 * request gets HTTP 500 with an explanatory message. The first requests also record the project
 * path and the web root's real path in SystemConstants. The resource tree is scanned once, so
 * files added later are rejected until a restart.
 */
package com.fy.javanode.system;

import com.fy.javanode.utils.StringUtil;
import com.fy.tre.system.SystemConstants;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * URL过滤器，对不正确的/不正常的URL进行过滤，
 * 主要防止在Tool中直接写URL访问后台资源
 *
 */
public class UrlFilter implements Filter {

    protected static Logger logger = LogManager.getLogger(UrlFilter.class);

    /**
     * Full request paths, meaning the context path plus the resource path, of each leaf found
     * under /resource. The set is filled once, during the first request.
     */
    private static Set<String> resources = new HashSet<>();

    // Set once the scan below has filled resources; until then other requests wait for the scan.
    private static volatile boolean resourcesScanned;

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
        // Set by the first request that reaches this point while the value is still unset.
        if (SystemConstants.PROJECT_PATH == null) {
            SystemConstants.PROJECT_PATH = StringUtil.getProjectPath(httpServletRequest);
        }

        if (StringUtil.isEmpty(SystemConstants.TOMCAT_PATH)) {
            SystemConstants.TOMCAT_PATH = httpServletRequest.getSession().getServletContext().getRealPath("/");
        }

        if (!resourcesScanned) {
            // The flag is checked again inside the lock so that only one thread scans. The flag is
            // written only after the set is full, so any thread that sees it true also sees the
            // complete set.
            synchronized (resources) {
                if (!resourcesScanned) {
                    Set<String> paths = new HashSet<>();
                    paths.add("/resource");
                    addResourcesToSet(httpServletRequest, paths);
                    resourcesScanned = true;
                }
            }
        }

        logger.info("进入拦截器");
        // URL过滤
        String uri = httpServletRequest.getRequestURI().replace("//", "/");
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        // The context root itself must match exactly. The other names match by suffix, so any
        // path ending in an allowed name passes, e.g. "/ctx/x/runTool".
        if (!(
                uri.equals(httpServletRequest.getContextPath())   || // context path
                uri.endsWith("/gotoRunTool")                      || // tool forward
                uri.endsWith("/runTool")                          ||
                uri.endsWith("/actPHPTool")                       ||
                uri.endsWith("/actRunTool")                       ||
                uri.endsWith("/httpCallTool")                     ||
                uri.endsWith("/runTool4ward")                     ||
                uri.endsWith("/favicon.ico")                      || // framework
                uri.endsWith("/getCallToolKey")                   ||
                uri.endsWith("/callToolAct")                          ||
                uri.endsWith("/deamon")
                )
            ) {

            // 不在以上放行列表中，则检测是否为静态资源文件
            if (resources.contains(uri)) {
                // The lookup is an exact match against the scanned set, so the URI must carry the
                // same context-path prefix that addResourcesToSet stored.
                filterChain.doFilter(httpServletRequest, httpServletResponse);
                return;
            }

            logger.error("拦截非法请求：" + uri);
            // The message tells tool pages to use the environment's URL prefixes and to restart
            // after adding static files.
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "页面到后台的请求必须使用环境提供的前缀，也就是fyToolUrl、fyForwardUrl或fyCallToolUrl，" +
                    "注意：resourceUrl只能用于获取打包到工具jar包里面的静态文件，如果工具运行途中会产生资源文件，请使用fyToolUrl来获取！如果手动添加了" +
                    "静态资源，请重启tomcat！");
            return;
        }

        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * Walks the resource tree depth-first. A path with no children is stored with the context path
     * prefixed; otherwise its children are walked. For example, with context "/ctx",
     * "/resource/a.css" is stored as "/ctx/resource/a.css".
     */
    private static void addResourcesToSet(HttpServletRequest httpServletRequest, Set<String> paths) {
        for (String path : paths) {
            Set<String> set = httpServletRequest.getServletContext().getResourcePaths(path);
            if (null == set || set.isEmpty()) {
                resources.add(httpServletRequest.getContextPath() + path);
            } else {
                addResourcesToSet(httpServletRequest, set);
            }
        }
    }
}
