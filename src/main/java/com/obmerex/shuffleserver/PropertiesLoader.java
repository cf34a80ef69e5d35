/*
 * Gathers the rule engine's startup settings, such as folder and file paths, the JNDI data source
 * name, listener switches, thread and queue limits and the class names of pluggable managers, into
 * one object that exists once per class loader. The constructor runs readShufflePropertes once:
 * when the HadoopShufflePath system property is set, every path hangs off its conf folder with
 * fixed values; otherwise shuffle.properties is read and each key found overrides a field default.
 * Getters then expose these fields, and the user and publish managers are built by reflection on
 * first request from the configured class names.
 */
package com.obmerex.shuffleserver;

import com.obmerex.shuffleserver.manager.AccessManager;
import com.obmerex.shuffleserver.manager.PublishManagerImpl;
import com.obmerex.shuffleserver.manager.UserManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesLoader {
	private static final Log log = LogFactory.getLog(PropertiesLoader.class);
	
	/**
	 * Created eagerly during class initialisation, so the configuration is read the first time the
	 * class is used, before getInstance can return.
	 */
	private final static PropertiesLoader instance = new PropertiesLoader();
	
	private String  charset = "UTF-8";
	
	private String shufflepath;//配置文件根目录
	private String JNDIName;
	
	private String ruleFilePath; //规则文件路径
	private String tabelFilePath; //表模型文件路径
	private String errorCodeFilePath; //错误码信息文件路径
	private String globalConstantFile;//全局常量文件路径
	private String transFilePath; //决策流文件路径
	private String wrapperFolderPath; //操作原子文件路径
	
	private boolean setupFileListener = false; //是否创建规则文件的监听
	/**
	 * Milliseconds between rule-file checks, as the log messages state; read from the file only
	 * when setupFileListener is also true.
	 */
	private long listenPeriod = 15000;
	
	private int  threadPoolMaxSize = 10;//最大线程数
	
	private String functionFilePath; //自定义函数配置文件路径
	
	private boolean debug;
	
	private boolean setupRecordListener = false;
	
	private String recordListenerClass; //规则引擎运行轨迹监听接口实现类
	
	private int queueMaxSize = 5000; //规则运行轨迹队列最大容量
	
	/**
	 * These three class names are defaults that shuffle.properties may replace; the two manager
	 * names are loaded by reflection later, not here.
	 */
	private String publishExtClass = "com.obmerex.shuffleserver.manager.PublishExtClass";
	private String  userManagerClass = "com.obmerex.shuffleserver.manager.GeneralUserManager";
	private String  publishManagerClass = "com.obmerex.shuffleserver.manager.GeneralPublishManager";
	
	/**
	 * Null until the matching getter first succeeds in creating an instance.
	 */
	private UserManagerImpl userManager = null;
	private PublishManagerImpl publishManager = null;
	private AccessManager accessManager = AccessManager.getInstance();
	
	/**
	 * Holds the raw keys of shuffle.properties; stays empty in the Hadoop branch or when no file
	 * is found.
	 */
	private Properties props = new Properties();
	
	private PropertiesLoader() {
		readShufflePropertes();
	 }
	 
	 private void readShufflePropertes(){
		 log.info("===========加载决策引擎基本配置信息===========");
		 // The Hadoop branch sets setupFileListener to true itself, so the check that follows
		 // always passes and listenPeriod stays 15000.
		 String hadoopShufflePath = System.getProperty("HadoopShufflePath"); //Hadoop环境下，采用系统变量加载
		 if (hadoopShufflePath != null) {
		  	shufflepath = hadoopShufflePath + File.separator +"conf";
		  	log.info("shufflepath:"+shufflepath);
		  	JNDIName="java:comp/env/WFDataSource";
		  	log.info("JNDI数据源名称:"+JNDIName);
			ruleFilePath = shufflepath + File.separator + "rules";
			log.info("规则文件存放目录路径:"+ruleFilePath);
			tabelFilePath = shufflepath + File.separator + "tables";
			log.info("表模型文件存放目录路径:"+tabelFilePath);
			globalConstantFile = shufflepath + File.separator + "globalConst.xml";
			log.info("全局常量文件路径:"+globalConstantFile);
			transFilePath = shufflepath + File.separator + "transDefine.xml" ;
			log.info("决策流配置文件路径:"+transFilePath);
			wrapperFolderPath = shufflepath + File.separator + "wrappers";
			setupFileListener = true;
			log.info("是否安装规则文件侦听器:"+setupFileListener);
			errorCodeFilePath = shufflepath + File.separator + "errorCode.properties";
			log.info("错误码配置文件路径:"+errorCodeFilePath);
			if (setupFileListener) {
				listenPeriod  = 15000;
				log.info("运行时规则文件监听间隔【"+listenPeriod+"】ms");
			}
			functionFilePath = shufflepath + File.separator + "function.xml" ;
			log.info("全局函数配置文件路径:"+functionFilePath);
			debug = true;
			log.info("debug:"+debug);
		  } else {
		  	 // Looks for shuffle.properties in the working directory first, then at the classpath
		  	 // root through this class, then through its class loader.
		  	 InputStream is = null; 
		  	 try{
		  		 is = new FileInputStream("shuffle.properties");
		  	 } catch(Exception e) {
				    
			     is = this.getClass().getResourceAsStream("/shuffle.properties");
			    	//如果war包配置，则到WEB-INF目录下寻找
				    if(is == null)
				    	is = this.getClass().getClassLoader().getResourceAsStream("shuffle.properties");
				}
		  	// When no stream was found, every field keeps its default and most path fields stay
		  	// null.
		  	if(is != null){
		  		try{
			  		props.load(is);
			  		if (props.containsKey("threadPoolMaxSize")) //线程池最大线程数，此值需要可调
			  			threadPoolMaxSize = Integer.valueOf(props.getProperty("threadPoolMaxSize"));
			  		if (props.containsKey("publishExtClass"))
			  			publishExtClass = String.valueOf(props.getProperty("publishExtClass"));
			  		if (props.containsKey("userManagerClass"))
			  			userManagerClass = String.valueOf(props.getProperty("userManagerClass"));
			  		if (props.containsKey("publishManagerClass"))
			  			publishManagerClass = String.valueOf(props.getProperty("publishManagerClass"));
			  		if (props.containsKey("shufflepath")) {
			  			// getFile may throw here, for example for a classpath: location that does
			  			// not exist; control then jumps to the catch below and every key after
			  			// this one stays at its default.
			  			shufflepath = getFile(props.getProperty("shufflepath")).getAbsolutePath()+ File.separator;
			  			log.info("shufflepath:"+shufflepath);
			  			ruleFilePath = shufflepath + File.separator + "rules";
			  			log.info("规则文件路径:"+ruleFilePath);
			  			tabelFilePath = shufflepath + File.separator + "tables";
			  			log.info("表模型配置文件路径:"+tabelFilePath);
			  			globalConstantFile = shufflepath + File.separator + "globalConst.xml";
			  			log.info("表模型配置文件路径:"+globalConstantFile);
			  			transFilePath = shufflepath + File.separator + "transDefine.xml" ;
			  			log.info("决策流配置文件路径:"+transFilePath);
			  			wrapperFolderPath = shufflepath + File.separator + "wrappers";
			  			functionFilePath = shufflepath + File.separator + "function.xml" ;
			  			log.info("自定义函数配置文件路径:"+functionFilePath);
				        errorCodeFilePath = shufflepath + File.separator + "errorCode.properties";
				        log.info("错误码配置文件路径:"+errorCodeFilePath);
			  			}
			  		if (props.containsKey("charset")) 
				  		charset = props.getProperty("charset");	  		
			  		
			  		if (props.containsKey("JNDIName")) {
			  			JNDIName = props.getProperty("JNDIName");
			          log.info("JNDI数据源名称:"+JNDIName);
			  			}
			  			
			  		if (props.containsKey("setupFileListener")) {
			  			setupFileListener = Boolean.parseBoolean(props.getProperty("setupFileListener"));
			          log.info("是否安装规则文件侦听器:"+setupFileListener);
			    		// listenPeriod is parsed as an int, so a value like 15000 works but a
			    		// number above the int range fails.
			    		if (setupFileListener && props.containsKey("listenPeriod")) {
			    			listenPeriod  = Integer.parseInt(props.getProperty("listenPeriod"));
			    			log.info("运行时规则文件监听间隔【"+listenPeriod+"】ms");
			    			}
			  			}
			  		
			  		if (props.containsKey("setupRecordListener")) {
			  			setupRecordListener = Boolean.parseBoolean(props.getProperty("setupRecordListener"));
			          log.info("是否安装规则运行轨迹监听器:"+setupRecordListener);
			    		// recordListenerClass is read only when the switch parses as true, so it
			    		// stays null otherwise.
			    		if (setupRecordListener) {
			    			recordListenerClass = props.getProperty("recordListenerClass");
			    			}
			  			}
			  			
			  		if (props.containsKey("queueMaxSize")) {
			  			queueMaxSize = Integer.valueOf(props.getProperty("queueMaxSize"));
			          log.info("队列最大容量为:"+queueMaxSize);
			  			}
			  		
			  		// Unlike the other switches, only the exact lowercase string true turns debug
			  		// on; TRUE or True leave it false.
			  		String dbg = props.getProperty("debug");
			  		if(dbg!=null && dbg.equals("true")){
			  			debug = true;
			  		 }
			  		log.info("debug:"+debug);
			  	} catch(Exception e) {
			  		log.error("加载shuffle.properties文件异常！");
			  		e.printStackTrace();
			  	} finally{
			  		
			  		try {
			  			if (is != null) {
			  				is.close();
			  				is = null;
			  			}
			  		} catch (IOException e) {
			  			e.printStackTrace();
			  		}
			  	}	  		
		  	} else {
		  		log.info("未找到shuffle.properties文件，该文件应该位于bin目录（或classes目录）、或者shuffle.jar包中！");
		  		log.info("规则引擎目前处于被动加载状态.");
		  	}
		 }
	 	}
	 
	 /**
	  * Creates the user manager on first call from userManagerClass, falling back to
	  * GeneralUserManager if loading, instantiating or casting fails. If both attempts fail it
	  * returns null, and the next call tries again.
	  */
	 public UserManagerImpl getUserManager(){
		 if (userManager == null) {
			 try {
				 userManager  = (UserManagerImpl)Class.forName(this.userManagerClass).newInstance();
			 } catch(Exception e) {
				 try {
					 userManager = (UserManagerImpl)Class.forName("com.obmerex.shuffleserver.manager.GeneralUserManager").newInstance();
				 } catch(Exception e1) {
					 e1.printStackTrace();
				 } 
			 }
		 }
		 return userManager;
	 	}
	 
	 /**
	  * Works like getUserManager, using publishManagerClass and GeneralPublishManager as the
	  * fallback.
	  */
	 public PublishManagerImpl getPublishManager(){
		 if (publishManager == null) {
			 try {
				 publishManager  = (PublishManagerImpl)Class.forName(this.publishManagerClass).newInstance();
			 } catch(Exception e) {
				 try {
					 publishManager = (PublishManagerImpl)Class.forName("com.obmerex.shuffleserver.manager.GeneralPublishManager").newInstance();
				 } catch(Exception e1) {
					 e1.printStackTrace();
				 } 
			 }
		 }
		 return publishManager;
	 	}
	 
	 public AccessManager getAccessManager(){
		 return accessManager;
	 	}
	 
	 /**
	  * Returns the live Properties object, so changes made by a caller are seen by any other code
	  * that calls this getter.
	  */
	 public Properties getProps(){
		 return props;
	 }
	 
	 public static PropertiesLoader getInstance(){
		 return instance;
	 	}
	 
	 public int getThreadPoolMaxSize(){
		 return threadPoolMaxSize;
	 }

	public String getPublishExtClass() {
		return publishExtClass;
	}
	 
	/**
	 * Turns a location into a File. For example, classpath:conf is looked up as a resource,
	 * file:/opt/shuffle is treated as a URL, and /opt/shuffle is not a valid URL, so the
	 * MalformedURLException path makes it a plain file path.
	 */
	private File getFile(String resourceLocation) throws FileNotFoundException {
		if (resourceLocation.startsWith("classpath:")) {
			String path = resourceLocation.substring("classpath:".length());
			String description = "class path resource [" + path + "]";
			// Resolved through the current thread's context class loader, so the result can depend
			// on which thread first touches this class.
			URL url = Thread.currentThread().getContextClassLoader().getResource(path);
			if (url == null) {
				throw new FileNotFoundException(description +
						" cannot be resolved to absolute file path " +
						"because it does not reside in the file system");
			}
			return getFile(url, description);
		}
		else {
			try {
				// try URL
				return getFile(new URL(resourceLocation), "URL");
			}
			catch (MalformedURLException ex) {
				// no URL -> treat as file path
				return new File(resourceLocation);
			}
		}
	}
	
	/**
	 * Accepts only file: URLs; a resource inside a jar, for example, has another protocol and is
	 * rejected.
	 */
	private File getFile(URL resourceUrl, String description) throws FileNotFoundException {
		if (!"file".equals(resourceUrl.getProtocol())) {
			throw new FileNotFoundException(
					description + " cannot be resolved to absolute file path " +
					"because it does not reside in the file system: " + resourceUrl);
		}
		try {
			// The scheme-specific part decodes escapes, so file:/a%20b becomes the path /a b.
			return new File(toURI(resourceUrl.toString()).getSchemeSpecificPart());
		}
		catch (URISyntaxException ex) {
			// Fallback for URLs that are not valid URIs (should hardly ever happen).
			return new File(resourceUrl.getFile());
		}
	}
	
	/**
	 * Encodes spaces only, because a raw space makes the URI constructor throw; other illegal
	 * characters still lead to the fallback above.
	 */
	private URI toURI(String location) throws URISyntaxException {
		return new URI(location.replace(" ", "%20"));
	}

	/**
	 * Each getter reads the single instance, which is the same object as this, so the result does
	 * not depend on which reference it is called through.
	 */
	public String getShufflepath() {
		return instance.shufflepath;
	}

	public String getWrapperFolderPath() {
		return instance.wrapperFolderPath;
	}

	public String getRuleFilePath() {
		return instance.ruleFilePath;
	}

	public String getGlobalConstantFile() {
		return instance.globalConstantFile;
	}

	
	public String getJNDIName() {
		return instance.JNDIName;
	}

	public String getErrorCodeFilePath() {
		return instance.errorCodeFilePath;
	}

	public String getTransFilePath() {
		return instance.transFilePath;
	}

	public String getFunctionFilePath() {
		return instance.functionFilePath;
	}

	public boolean isSetupRecordListener() {
		
		return instance.setupRecordListener;
	}

	public String getRecordListenerClass() {
		return instance.recordListenerClass;
	}

	public String getCharset() {
		return instance.charset;
	}

	public long getListenPeriod() {
		return instance.listenPeriod;
	}

	public int getQueueMaxSize() {
		return instance.queueMaxSize;
	}

	public boolean getDebug() {
		return instance.debug;
	}
	

}
