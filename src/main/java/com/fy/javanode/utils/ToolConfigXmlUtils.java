/*
 * Reads config.xml from the classpath once, when the class is initialized, and exposes its
 * contents: the entry class name, the SDK version parsed as a float, and direct access to other
 * root elements. getEntryClass loads the named class on its first call and caches it. If the
 * static block throws, class initialization fails, and later uses of the class throw
 * NoClassDefFoundError.
 */
package com.fy.javanode.utils;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToolConfigXmlUtils {

    private static final Logger logger = LoggerFactory.getLogger(ToolConfigXmlUtils.class);

    private static Document toolConfigXmlDocument = null;

    private static final String entryClassName; // tool main class name

    private static final Float toolSdkVersion;  // tool sdk version

    private static Class<?> entryClass = null;  // tool main class

    static {
        URL url = ToolConfigXmlUtils.class.getClassLoader().getResource("config.xml");
        // 读取XML配置文件
        try {
            toolConfigXmlDocument = new SAXReader().read(url);
            // 找到工具的入口类
            entryClassName = toolConfigXmlDocument.getRootElement().elementText("EntryClass").trim();

            // 获取工具版本，即工具sdk版本
            String SDKVersion = toolConfigXmlDocument.getRootElement().elementText("SDKVersion").trim();
            // The SDKVersion text is trimmed and parsed, so " 1.2 " becomes 1.2. A missing element
            // makes trim throw NullPointerException, and non-numeric text throws
            // NumberFormatException; the DocumentException handler catches neither.
            toolSdkVersion = Float.valueOf(SDKVersion);

            logger.info("工具入口类: {}", entryClassName);
            logger.info("工具版本: {}", toolSdkVersion);
        } catch (DocumentException e) {
            throw new JavaNodeException("生成工具实例失败, 读取 config.xml 文件出错。", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }
    }

    public static String getEntryClassName() {
        return entryClassName;
    }

    public static Class<?> getEntryClass() throws ClassNotFoundException {
        if (Objects.nonNull(entryClass)) {
            return entryClass;
        }

        try {
            // Assigns and returns in one step, so later calls take the cached branch above.
            return entryClass = Class.forName(getEntryClassName());
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is wrapped in JavaNodeException, so that is what
            // callers actually receive.
            throw new JavaNodeException("生成工具实例失败: " + entryClassName, e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }

    }

    public static Float getToolSDKVersion() {
        return toolSdkVersion;
    }

    public static String getElementText(String elementName) {
        // Returns null when the root has no child with this name.
        return toolConfigXmlDocument.getRootElement().elementText(elementName);
    }

    public static List<Element> getElements(String name) {
        return toolConfigXmlDocument.getRootElement().elements(name);
    }
}
