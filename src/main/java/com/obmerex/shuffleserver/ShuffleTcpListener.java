/*
 * Servlet context listener that, when the web application starts, configures log4j from a file
 * named by context init parameters and then logs startup; on shutdown it only writes a debug
 * message.
 */
package com.obmerex.shuffleserver;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class ShuffleTcpListener implements ServletContextListener {
	private static Log logger = LogFactory.getLog(ShuffleTcpListener.class);

	public void contextDestroyed(ServletContextEvent event) {
		try{
			if (logger.isDebugEnabled())
				logger.debug("停止服务");
		}catch(Exception e){
			logger.error("停止服务失败！");
		}
	}

	public void contextInitialized(ServletContextEvent event) {
		ServletContext sc = event.getServletContext();
		// A settingsRoot starting with ./ is mapped to a real path. If it is absent, the web
		// application root is used. The result then gets forward slashes and one trailing slash,
		// so logSettingFile log4j.xml becomes <root>/log4j.xml.
		String rootPath = sc.getInitParameter("settingsRoot");
		if (rootPath != null && rootPath.startsWith("./"))
			rootPath = sc.getRealPath(rootPath);
		if (rootPath == null)
			rootPath = sc.getRealPath("/");
		rootPath = rootPath.replace('\\', '/');
		if (!rootPath.endsWith("/"))
			rootPath += "/";
		
		String logSettingFile = sc.getInitParameter("logSettingFile");
		if (logSettingFile != null)
			initLog(rootPath + logSettingFile);
		
		if (logger.isInfoEnabled()){
			logger.info("Shuffle定义端启动！");
		}
	}
	
	/**
	 * A name ending in .xml is read by DOMConfigurator; any other name is read as a properties
	 * file by PropertyConfigurator.
	 */
	private void initLog(String logSettingFile){
		if(logSettingFile.endsWith(".xml"))
			DOMConfigurator.configure(logSettingFile);
		else
			PropertyConfigurator.configure(logSettingFile);
	}	
	
}
