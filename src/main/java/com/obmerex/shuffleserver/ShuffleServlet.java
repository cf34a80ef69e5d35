/*
 * Server entry point for the rule studio: init loads shuffle.properties and web.xml init
 * parameters into static fields, creates the user and publish managers by reflection and starts
 * the access manager's timeout checks, so it must finish before requests arrive. doPost reads the
 * command from the first query parameter. method=shufflemanage goes to doShuffleManage, which
 * answers form posts by forwarding to JSPs. Every other command reads one serialized Map from the
 * request body through getObj and writes back one serialized object, usually a ReturnObj built by
 * ServerFactory, and most of them first need a known user, a live session and often a named
 * permission. exportRuleTable2Excel fetches a rule through this same servlet over HTTP and streams
 * it as an xls workbook.
 */
package com.obmerex.shuffleserver;

import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffleserver.db.DbControl;
import com.obmerex.shuffleserver.factory.ServerFactory;
import com.obmerex.shuffleserver.manager.AccessManager;
import com.obmerex.shuffleserver.manager.ParameterManagerFactory;
import com.obmerex.shuffleserver.manager.PermissionException;
import com.obmerex.shuffleserver.manager.PublishManagerImpl;
import com.obmerex.shuffleserver.manager.UserManagerImpl;
import com.obmerex.shuffleserver.service.FtpFileService;
import com.obmerex.shuffleserver.util.Utils;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Shuffle服务入口
 */
public class ShuffleServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(ShuffleServlet.class);

    /**
     * Default encoding; readShufflePropertes replaces it with the charset property when present,
     * and getCharSet hands it out.
     */
    private static String charset = "UTF-8";

    // 是否在控制台输出调试信息
    public static boolean debug = false;

    /**
     * Shared by every instance and request. readShufflePropertes fills it once and rewrites
     * shufflepath, resourcemenu and rulesetmenu in place; getServletProperty, the getProperties
     * command and the ftp action read it afterwards.
     */
    public static Properties props = new Properties();

    // shuffle服务各个配置文件和规则file存放目录
    public static String shufflepath = null;

    // 函数定义文件（function.xml）存放目录
    private static String functionFilePath = "";

    // wrappers文件存放目录
    private static String wrapperFolderPath = "";

    // 数据库连接JNDI
    private static String JNDIName = "";

    // 用户管理扩展类
    private static String userManagerClass = "com.obmerex.shuffleserver.manager.GeneralUserManager";

    // 版本发布扩展类
    private static String publishManagerClass = "com.obmerex.shuffleserver.manager.GeneralPublishManager";

    // 其它版本发布扩展类
    private static String publishExtClass = "com.obmerex.shuffleserver.manager.PublishExtClass";

    // 线程池线程个数
    private static int threadPoolMaxSize = 10;

    // 线程池执行队列长度
    private static int queueMaxSize = 500;

    // 用户登录管理类
    public static UserManagerImpl userManager = null;

    // 服务发布申请（指定类）管理
    public static PublishManagerImpl publishManager = null;

    // 用户访问管理
    public static AccessManager accessManager = AccessManager.getInstance();

    // 登录前即可读取的配置项（Studio 的界面配置），其余配置如 FTP 口令不经 getProperties 外传
    private static final List<String> CLIENT_PROPERTIES = Arrays.asList("publishExtClass", "resourcemenu", "rulesetmenu");

    /**
     * The properties file is loaded first because every later step reads props. Most settings
     * below are looked up in order: web.xml init parameter, then the properties file, then the
     * built-in default. A failure to create a manager is only logged and leaves that static field
     * null.
     */
    @Override
    public void init() throws ServletException {
        // 从配置文件获取参数
        readShufflePropertes();

        // Read after readShufflePropertes, so this is already the absolute path ending with a
        // separator, not the raw configured text.
        shufflepath = props.getProperty("shufflepath");
        log.info("初始化参数：shufflepath=" + shufflepath);

        // 函数定义文件存放路径，默认为 shufflepath/function.xml
        String param = shufflepath + File.separator + "function.xml";
        // functionFilePath is taken without checking that the file exists, whereas the wrappers
        // folder below is kept only if it is an existing directory.
        if (param != null && param.trim().length() > 0) {
            functionFilePath = param;
        }
        log.info("初始化参数：functionFilePath=" + functionFilePath);

        // wrapper文件存放路径，默认为 shufflepath/wrappers/
        param = shufflepath + File.separator + "wrappers";
        if (param != null && param.trim().length() > 0) {
            File folder = new File(param);
            // If the folder is missing or is a plain file, wrapperFolderPath stays the empty
            // string, which getWrapperFolderPath then returns.
            if (folder.exists() && folder.isDirectory()) {
                wrapperFolderPath = param;
            }
        }
        log.info("初始化参数：wrapperFolderPath=" + wrapperFolderPath);

        // 用户身份验证扩展类
        param = getInitParameter("userManagerClass");
        // An init parameter that is missing or only blanks falls back to the properties file; a
        // blank value there keeps the built-in class name.
        if (param == null || param.trim().length() < 1) {
            param = props.getProperty("userManagerClass");
        }
        if (param != null && param.trim().length() > 0) {
            userManagerClass = param;
        }
        log.info("初始化参数：userManagerClass=" + userManagerClass);

        // 版本发布扩展类
        param = getInitParameter("publishManagerClass");
        if (param == null || param.trim().length() < 1) {
            param = props.getProperty("publishManagerClass");
        }
        if (param != null && param.trim().length() > 0) {
            publishManagerClass = param;
        }
        log.info("初始化参数：publishManagerClass=" + publishManagerClass);

        // 用户登入超时参数
        // 1、从web.xml获取
        param = getInitParameter("loginTimeOut");
        // 2、从shuffle.propertes获取
        if (param == null || param.trim().length() < 1) {
            param = props.getProperty("loginTimeOut");
        }
        // 3、没有则使用默认值
        if (param != null && param.trim().length() > 0) {
            // The raw string is handed to the access manager as it is; when neither source gives a
            // value, the access manager's own default stays in force.
            accessManager.setLoginTimeOut(param);
        }
        // Timeout checking starts whether or not a value was configured, and before the managers
        // below are created.
        accessManager.beginCheckingTimeOut();
        log.info("初始化accessManager成功：loginTimeOut=" + accessManager.getLoginTimeOut());

        // 数据库连接池JNDI
        // 1、从web.xml获取
        param = getInitParameter("JNDIName");
        // 2、从shuffle.propertes获取
        if (param == null || param.trim().length() < 1) {
            param = props.getProperty("JNDIName");
        }
        // 3、默认为 ""
        if (param != null && param.trim().length() > 0) {
            // Left as the empty string when unset, so getJNDIName returns an empty name rather
            // than null.
            JNDIName = param;
            log.info("初始化参数：JNDIName=" + JNDIName);
        }

        // 其它扩展类
        // 1、从web.xml获取
        param = getInitParameter("publishExtClass");
        // 2、从shuffle.propertes获取
        if (param == null || param.trim().length() < 1) {
            param = props.getProperty("publishExtClass");
        }
        if (param != null && param.trim().length() > 0) {
            publishExtClass = param;
            log.info("初始化参数：publishExtClass=" + publishExtClass);
        }

        String dbg = props.getProperty("debug");
        // Only the exact lowercase text true turns debugging on; any other value, or none, leaves
        // the flag as it was.
        if (dbg != null && dbg.equals("true")) {
            ShuffleServlet.debug = true;
        }

        // 实例化userManager
        try {
            // The configured class must have a public no-argument constructor and extend
            // UserManagerImpl. Any failure is logged and leaves userManager null, which the login
            // and getLoginUser commands answer with an error reply.
            userManager = (UserManagerImpl) Class.forName(userManagerClass).newInstance();
            userManager.init();
            log.info("初始化userManager成功.");
        } catch (Exception e) {
            log.error("初始化userManager失败!");
            e.printStackTrace();
        }

        // 实例化publishManager
        try {
            // Unlike userManager, no init call follows. On failure publishManager stays null and
            // is still passed to ServerFactory by the publish and deploy commands.
            publishManager = (PublishManagerImpl) Class.forName(publishManagerClass).newInstance();
            log.info("初始化publishManager成功.");
        } catch (Exception e) {
            log.error("初始化publishManager失败!");
            e.printStackTrace();
        }

        // Called last; the no-argument GenericServlet.init is an empty hook, so its position does
        // not affect the settings above.
        super.init();
    }

    /**
     * 获取指定配置项目的值
     * 
     * @param name
     *            : 配置项名称
     * @return
     */
    public static String getServletProperty(String name) {
        // Returns any loaded key, including ones the getProperties command withholds from clients,
        // or null when the key is absent.
        return props.getProperty(name);
    }

    /**
     * Resolves three forms: a classpath: location through the context class loader, a text that
     * parses as a URL, and anything else as a plain path. For example file:/opt/sf goes through
     * the URL branch, while /opt/sf or conf/sf throw MalformedURLException for lacking a protocol
     * and become a File as written, with relative paths resolving against the working directory.
     */
    public static File getFile(String resourceLocation) throws FileNotFoundException {
        if (resourceLocation.startsWith("classpath:")) {
            String path = resourceLocation.substring("classpath:".length());
            String description = "class path resource [" + path + "]";
            URL url = getClassLoader().getResource(path);
            // A resource not found on the class path ends here rather than falling through to the
            // plain-path case.
            if (url == null) {
                throw new FileNotFoundException(description + " cannot be resolved to absolute file path "
                        + "because it does not reside in the file system");
            }
            return getFile(url, description);
        }
        try {
            // try URL
            return getFile(new URL(resourceLocation), "URL");
        } catch (MalformedURLException ex) {
            // no URL -> treat as file path
            return new File(resourceLocation);
        }
    }

    public static URI toURI(String location) throws URISyntaxException {
        // Only spaces are escaped, so a URL text such as file:/C:/My Dir/x still parses as a URI;
        // other characters that are illegal in a URI still raise URISyntaxException.
        return new URI(location.replace(" ", "%20"));
    }

    public static File getFile(URL resourceUrl, String description) throws FileNotFoundException {
        // Resources inside a jar or reached over the network have another protocol and are refused
        // with FileNotFoundException.
        if (!"file".equals(resourceUrl.getProtocol())) {
            throw new FileNotFoundException(description + " cannot be resolved to absolute file path "
                    + "because it does not reside in the file system: " + resourceUrl);
        }
        try {
            // getSchemeSpecificPart decodes percent escapes, so file:/opt/My%20Dir yields the path
            // /opt/My Dir; the fallback keeps the escapes as they appear in the URL.
            return new File(toURI(resourceUrl.toString()).getSchemeSpecificPart());
        } catch (URISyntaxException ex) {
            // Fallback for URLs that are not valid URIs.
            return new File(resourceUrl.getFile());
        }
    }

    private static ClassLoader getClassLoader() {
        // Used only for classpath: locations in getFile.
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * 读取服务属性文件
     */
    private void readShufflePropertes() {
        // Looks for shuffle.properties first in the working directory, then at the class path root
        // through this class, then through its class loader; the class path is tried only when
        // opening the working-directory file throws. If none is found, props stays empty and every
        // static setting keeps its default.
        InputStream is = null;
        try {
            is = new FileInputStream("shuffle.properties");
        } catch (Exception fe) {
            is = getClass().getResourceAsStream("/shuffle.properties");
            if (is == null) {
                is = getClass().getClassLoader().getResourceAsStream("shuffle.properties");
            }
        }

        if (is != null) {
            try {
                // An exception in any step below is printed and skips the remaining steps, though
                // keys already loaded stay in props; for example a non-numeric threadPoolMaxSize
                // leaves queueMaxSize at its default.
                props.load(is);

                // 字符串编码格式
                if (props.containsKey("charset")) {
                    charset = props.getProperty("charset");
                }

                // 解码服务命令文件存放路径
                if (props.containsKey("shufflepath")) {
                    // The path is Unicode-decoded, resolved through getFile and stored back as an
                    // absolute path ending with a separator, so init and getServletProperty see
                    // the processed value. This local variable only shadows the static field,
                    // which init sets later from props.
                    String path = Utils.decodeUnicode(props.getProperty("shufflepath"));
                    String shufflepath = getFile(path).getAbsolutePath() + File.separator;
                    props.put("shufflepath", shufflepath);
                }

                // 解码资源类型名称
                if (props.containsKey("resourcemenu")) {
                    String resourcemenu = props.getProperty("resourcemenu");
                    // Menu names are decoded here once, so the getProperties command returns the
                    // decoded text.
                    props.put("resourcemenu", Utils.decodeUnicode(resourcemenu));
                }

                // 解码规则类型名称
                if (props.containsKey("rulesetmenu")) {
                    String rulesetmenu = props.getProperty("rulesetmenu");
                    props.put("rulesetmenu", Utils.decodeUnicode(rulesetmenu));
                }

                // 线程池线程个数
                if (props.containsKey("threadPoolMaxSize")) {
                    // Integer.valueOf throws NumberFormatException for text such as ten or an
                    // empty value, which the catch below reports.
                    threadPoolMaxSize = Integer.valueOf(props.getProperty("threadPoolMaxSize"));
                }

                // 线程池执行队列长度
                if (props.containsKey("queueMaxSize")) {
                    queueMaxSize = Integer.valueOf(props.getProperty("queueMaxSize"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs on both the success and the failure path, after the keys have been
                    // processed.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取wrapper文件存放路径
     * 
     * @return wrapperFolderPath wrapper文件存放路径
     */
    public static String getWrapperFolderPath() {
        // Empty string when the wrappers folder did not exist at init.
        return wrapperFolderPath;
    }

    /**
     * 获取函数定义文件路径</br>
     * 
     * @return functionFilePath 函数定义文件路径
     */
    public static String getFunctionFilePath() {
        // Set once in init; empty until init has run.
        return functionFilePath;
    }

    /**
     * 
     * @return JNDIName 数据库连接JNDI
     */
    public static String getJNDIName() {
        return JNDIName;
    }

    /**
     * 
     * @return debug 是否在控制台输出调试信息
     */
    public static boolean getDebugPattern() {
        return debug;
    }

    /**
     * 
     * 获取线程池线程个数
     * 
     * @return threadPoolMaxSize
     */
    public static int getThreadPoolMaxSize() {
        // 10 unless threadPoolMaxSize was parsed from the properties file.
        return threadPoolMaxSize;
    }

    /**
     * 
     * 获取线程池执行队列长度
     * 
     * @return queueMaxSize
     */
    public static int getQueueMaxSize() {
        // 500 unless queueMaxSize was parsed from the properties file.
        return queueMaxSize;
    }

    /**
     * 
     * 获取其它版本发布扩展类
     * 
     * @return publishExtClass
     */
    public static String getPublishExtClass() {
        // From an init parameter or property, otherwise the built-in class name.
        return publishExtClass;
    }

    /**
     * 获取字符串编码格式
     * 
     * @return 字符串编码格式
     */
    public static String getCharSet() {
        return charset;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST share one path, so the command always comes from the query string, and
        // non-shufflemanage commands still read a serialized body through getObj.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Only the first query parameter is examined, and it must be named method:
        // method=login&x=1 gives login, while x=1&method=login gives null and ends the request
        // with an empty response.
        String queryStr = request.getQueryString();
        String[] params = queryStr.split("&");
        if (params == null || params.length < 1) {
            log.info("空指令");
            return;
        }
        String[] aParam = params[0].split("=");
        String method = null;
        if ("method".equals(aParam[0])) {
            method = aParam[1];
        }
        if (method == null) {
            log.info("无法识别的指令");
            return;
        }

        // shufflemanage接收 jsp传过来的action参数请求
        if (method.equals("shufflemanage")) {
            // The encoding must be set before any parameter is read. Parameters then arrive as
            // ISO-8859-1, one char per byte, and doShuffleManage rebuilds GBK text from those
            // bytes.
            request.setCharacterEncoding("iso-8859-1"); // 页面以GBK提交：参数按iso-8859-1读出，再转为GBK
            this.doShuffleManage(request, response);
            return;
        }

        // From here on the reply is a Java serialization stream, not a page.
        response.setContentType("applcation/octet-stream");

        OutputStream outStream = response.getOutputStream();
        // The ObjectOutputStream constructor writes the serialization header at once, so every
        // reply from here on, even a failed one, starts with that header.
        ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);

        try {
            /*****************  工厂实例  ********************/
            ServerFactory factory = new ServerFactory();

            // The request body must hold exactly one serialized Map; every branch below reads its
            // inputs from it, and a body holding another type ends in a ClassCastException caught
            // at the bottom.
            Map map = (Map) getObj(request);
            // Branches that do not replace this default, such as getRules or an unrecognized
            // method that passes the session checks, send this empty object back.
            ReturnObj obj = new ReturnObj();

            /****************  function 不注入userName和sessionId  ********************/
            if (method.equals("importParam")) {
                // Commands from here up to getAllUsers need no user name or session id in the map.
                String ruleSetName = (String) map.get("ruleSetName");
                Map paramMap = ParameterManagerFactory.getInstance().getImportParameterClass().getRuleSetParam(ruleSetName);
                obj = new ReturnObj(true, "获取参数成功.", paramMap);
            } else if (method.equals("getExtClass")) {
                obj = factory.getExtClass();
            } else if (method.equals("getConstant")) {
                obj = factory.getConstant();
            } else if (method.equals("getVariable")) {
                obj = factory.getVariable();
            } else if (method.equals("getGuideLine")) {
                obj = factory.getGuideLine();
            } else if (method.equals("getProperties")) {
                String propKey = (String) map.get("propKey");
                // Only keys in CLIENT_PROPERTIES are answered; any other key, for example ftpPwd,
                // gets a false flag and no value, as does an allowed key missing from the file.
                String propValue = CLIENT_PROPERTIES.contains(propKey) ? props.getProperty(propKey) : null;
                if (propValue == null) {
                    obj.setFlag(false);
                } else {
                    obj.setFlag(true);
                    obj.setObj(propValue);
                }
            } else if (method.equals("getTransList")) {
                obj = factory.getTransList(map);
            } else if (method.equals("getRules")) {
                // 未实现，返回空的结果对象
            } else if (method.equals("getRuleSet")) {
                obj = factory.getRuleSet(map);
            } else if (method.equals("getRule")) {
                obj = factory.getRule(map);
            } else if (method.equals("login")) {
                String userName = (String) map.get("userName");
                String password = (String) map.get("password");
                if (userManager == null) {
                    obj = new ReturnObj(false, "userManager未启动！", null);
                } else {
                    try {
                        // verifyUser reports bad credentials by throwing PermissionException,
                        // whose message becomes the reply; the duplicate-login test runs only
                        // after the credentials are accepted.
                        UserInfo userInfo = userManager.verifyUser(userName, password);
                        if (accessManager.userHasLogin(userName)) {
                            obj = new ReturnObj(false, "用户[" + userName + "]已登录！", null);
                        } else {
                            // Registering makes later checkSession calls accept this user; the
                            // UserInfo returned to the client carries the session id that later
                            // commands must send back.
                            accessManager.registerUser(userInfo);
                            obj = new ReturnObj(true, userName + "登录成功.", userInfo);
                        }
                    } catch (PermissionException e) {
                        obj = new ReturnObj(false, e.getMessage(), null);
                    }

                }
            } else if (method.equals("getLoginUser")) {
                String userName = (String) map.get("userName");
                String sessionId = (String) map.get("sessionId");
                if (userManager == null) {
                    obj = new ReturnObj(false, "userManager未启动！", null);
                } else {
                    try {
                        // Any exception from the lookup, not only PermissionException, becomes a
                        // false reply carrying its message.
                        UserInfo userInfo = accessManager.getUser(userName, sessionId);
                        obj = new ReturnObj(true, userName + "成功.", userInfo);
                    } catch (Exception e) {
                        obj = new ReturnObj(false, e.getMessage(), null);
                    }
                }
            } else if (method.equals("logoff")) {
                String userName = (String) map.get("userName");
                String sessionId = (String) map.get("sessionId");
                // Unregistering uses the name and session id sent by the client; the reply only
                // carries an info text and keeps the default flag.
                accessManager.unregisterUser(userName, sessionId);

                obj.setInfo("用户[" + userName + "]签退成功！");
            } else if (method.equals("invokeshuffle")) {// 调用规则仿真页面
                String ruleSetId = (String) map.get("ruleSetId");
                String ruleId = (String) map.get("ruleId");
                Map input = (Map) map.get("input");
                log.info("调用规则集【" + ruleSetId + " 】下的规则【" + ruleId + "】");
                log.debug("业务参数【" + input + "】");
                try {
                    // A fresh engine is built for each call and fires the target rules against the
                    // input map; its output map is returned to the client as it is.
                    RuleSetInstance engine = new RuleSetInstance(ruleSetId, ruleId);
                    Map outPutValue = engine.fireTargetRules(input);
                    obj.setFlag(true);
                    obj.setInfo("仿真成功");
                    obj.setObj(outPutValue);
                    log.debug("仿真结果\n【" + outPutValue + "】");
                } catch (Exception e) {
                    obj.setFlag(false);
                    // The cause's message is preferred because failures from the engine may arrive
                    // wrapped; without a cause the exception's own message is used.
                    obj.setInfo("规则调用失败，错误信息：\n" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
                    obj.setObj(null);
                    log.error("invokeshuffle异常，信息如下：");
                    e.printStackTrace();
                }

            } else if (method.equals("time")) {// 获取当前时间
                // The pattern gives fourteen digits, year through seconds, in the server's default
                // time zone.
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                if (time != null && time.length() > 0) {
                    obj.setObj(time);
                    obj.setFlag(true);
                } else {
                    obj.setFlag(false);
                }
            }
            /****************  其它function   ********************/
            else if (method.equals("getAllRoles")) {
                obj = factory.getAllRoles();
            } else if (method.equals("getAllGroups")) {
                obj = factory.getAllGroups();
            } else if (method.equals("getAllUsers")) {
                obj = factory.getAllUsers();
            } else {
                // 判断用户是否存在
                String userName = (String) map.get("userName");
                String sessionId = (String) map.get("sessionId");
                UserInfo aUser = null;
                if (!userManager.userExist(userName)) {
                    obj = new ReturnObj(false, "用户[" + userName + "]不存在！", null);
                    objOutStream.writeObject(obj);
                    return;
                }
                // 判断用户访问是否超时
                if (!accessManager.checkSession(userName, sessionId)) {
                    // The existence test above has already run, so an unknown user and a rejected
                    // session give different reply texts.
                    obj = new ReturnObj(false, "用户[" + userName + "]操作超时，请重新登录！", null);
                    objOutStream.writeObject(obj);
                    return;
                }

                aUser = userManager.getUserInfo(userName);
                // This command writes a FunctionsWrapper instead of a ReturnObj, so a client must
                // expect a different object type here.
                if (method.equals("function")) {
                    FunctionsWrapper wrapper = factory.getFunctions(functionFilePath);
                    objOutStream.writeObject(wrapper);
                    return;
                    // 需要进行权限控制的操作
                } else if (method.equals("open")) {
                    // Permission names are not always the command name: save, checkIn and checkOut
                    // need edit; delete, deleteUnpublished and deleteversion need delete; history
                    // and version need history; publish and deploy need publish. A missing
                    // permission gives a false reply naming the command.
                    if (aUser.hasPermission("open")) {
                        obj = factory.open(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("list")) {
                    // Both results are wrapped in one map under ruleSets and appList; the outer
                    // flag is true whatever the inner flags say, so the client must check each
                    // inner ReturnObj.
                    ReturnObj ruleSetList = factory.getAllRuleSet(map);
                    ReturnObj appList = factory.getAllAppClassify(map);
                    Map resultMap = new HashMap();
                    resultMap.put("ruleSets", ruleSetList);
                    resultMap.put("appList", appList);
                    obj.setFlag(true);
                    obj.setInfo("操作成功！");
                    obj.setObj(resultMap);
                } else if (method.equals("create")) {
                    if (aUser.hasPermission("create")) {
                        obj = factory.insertRuleSet(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("ifRuleSetExist")) {
                    // ifRuleSetExist, list, deleteApp, recordStudioOperation, getDeployInfo and
                    // the constant, variable and trans commands need only a valid session, with no
                    // permission test.
                    obj = factory.ifRuleSetExist(map);
                } else if (method.equals("save")) {
                    if (aUser.hasPermission("edit")) {
                        obj = factory.saveRuleSet(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("delete")) {
                    if (aUser.hasPermission("delete")) {
                        obj = factory.deleteRuleSet(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("deleteUnpublished")) {
                    if (aUser.hasPermission("delete")) {
                        obj = factory.deleteRuleSetUnpublished(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("deleteversion")) {
                    if (aUser.hasPermission("delete")) {
                        obj = factory.deleteRuleSetVersion(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("checkIn")) {
                    if (aUser.hasPermission("edit")) {
                        obj = factory.checkIn(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("checkOut")) {
                    if (aUser.hasPermission("edit")) {
                        obj = factory.checkOut(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("history")) {
                    if (aUser.hasPermission("history")) {
                        // History takes the rule set id under the key rsId, unlike the id or name
                        // keys used by the form actions.
                        String ruleSetId = (String) map.get("rsId");
                        obj = factory.queryVersions(ruleSetId);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("version")) {
                    if (aUser.hasPermission("history")) {
                        String rsId = (String) map.get("rsId");
                        String version = (String) map.get("version");
                        // Versions are addressed by one key joining id and version with a dot,
                        // e.g. rsId RS01 and version 3 give RS01.3.
                        obj = factory.getVersionWra(rsId + "." + version);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("retrieve")) {
                    if (aUser.hasPermission("retrieve")) {
                        obj = factory.retrieveVersion(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("publish")) {
                    if (aUser.hasPermission("publish")) {
                        // publishManager is passed even when its reflective creation failed at
                        // init and left it null.
                        obj = factory.publish(map, publishManager);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("deploy")) {
                    if (aUser.hasPermission("publish")) {
                        obj = factory.deploy(map, publishManager);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("createApp")) {
                    if (aUser.hasPermission("createApp")) {
                        obj = factory.createApp(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("deleteApp")) {
                    obj = factory.deleteApp(map);
                } else if (method.equals("move")) {
                    if (aUser.hasPermission("move")) {
                        obj = factory.move(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("import")) {
                    if (aUser.hasPermission("import")) {
                        obj = factory.importRS(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("rename")) {
                    if (aUser.hasPermission("rename")) {
                        obj = factory.rename(map);
                    } else {
                        obj = new ReturnObj(false, "用户[" + userName + "]没有操作[" + method + "]权限！", null);
                    }
                } else if (method.equals("recordStudioOperation")) {
                    obj = factory.recordStudioOperation(map);
                } else if (method.equals("getDeployInfo")) {
                    obj = factory.getDeployInfo(map);
                } else if (method.equals("setConstant")) {
                    // The session fields are removed so only the remaining map entries reach
                    // setConstant; the same holds for setVariable below.
                    map.remove("userName");
                    map.remove("sessionId");
                    obj = factory.setConstant(map);
                } else if (method.equals("setVariable")) {
                    map.remove("userName");
                    map.remove("sessionId");
                    obj = factory.setVariable(map);
                } else if (method.equals("newTrans")) {
                    obj = factory.newTrans(map);
                } else if (method.equals("removeTrans")) {
                    obj = factory.removeTrans(map);
                } else if (method.equals("updateTrans")) {
                    obj = factory.updateTrans(map);
                } else if (method.equals("saveTrans")) {
                    obj = factory.saveTrans(map);
                } else if (method.equals("saveTransByRule")) {// 保存至规则
                    // Unlike most commands, this one unpacks the map and passes the rule set id,
                    // the rule id and the nested transMap separately.
                    String rulesetid = (String) map.get("rulesetid");
                    String ruleid = (String) map.get("ruleid");
                    Map transMap = (Map) map.get("transMap");
                    obj = factory.saveTransByRule(rulesetid, ruleid, transMap);
                }
            }

            // 向client写入输出对象obj
            objOutStream.writeObject(obj);
            objOutStream.flush();
            objOutStream.close();
        } catch (Exception e) {
            // Errors are only printed; the client then gets whatever was already written, which
            // may be just the serialization header.
            e.printStackTrace();
        } finally {
            try {
                // This block closes the stream on the early-return and exception paths; on the
                // normal path it repeats the flush and close, and any error from that is printed.
                if (objOutStream != null) {
                    objOutStream.flush();
                    objOutStream.close();
                }
                objOutStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取request对象
     * 
     * @param request
     * @return 返回Object对象（反序列化）
     * @throws Exception
     */
    public Object getObj(HttpServletRequest request) throws Exception {
        // Reads exactly one object. A body that ends while the object is being read, or that names
        // an unknown class, yields null; an empty body fails earlier in the ObjectInputStream
        // constructor, and that EOFException, like other IOExceptions, reaches the caller.
        ServletInputStream stream = null;
        try {
            stream = request.getInputStream();
        } catch (IOException e1) {
            log.error("未接收到对象");
            e1.printStackTrace();
        }
        ObjectInputStream ObjInput = new ObjectInputStream(stream);
        // The filter is built from the pattern in RuleSetWrapper.SERIAL_FILTER and must be
        // installed before readObject; a class it rejects makes readObject throw
        // InvalidClassException, which reaches the caller.
        ObjInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RuleSetWrapper.SERIAL_FILTER));
        Object obj = null;
        try {
            boolean flag = true;
            // The loop body runs once: both a successful read and an EOFException clear the flag.
            while (flag)
                try {
                    obj = ObjInput.readObject();
                    flag = false;
                } catch (EOFException e) {
                    log.error(e.getMessage());
                    flag = false;
                }
        } catch (ClassNotFoundException e) {
            log.error("未接收到对象");
            e.printStackTrace();
            return obj;
        } finally {
            try {
                if (ObjInput != null) {
                    ObjInput.close();
                    ObjInput = null;
                }
            } catch (Exception e2) {
                // A failure while closing the stream is rethrown, replacing any result read above.
                throw e2;
            }
        }
        return obj;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. it's
        // becomes it''s; a null value stays null and then appears as the text null when
        // concatenated.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 业务后台功能模块
     */
    public void doShuffleManage(HttpServletRequest request, HttpServletResponse response) {
        // Handles form posts from the management JSPs: actionType picks the action, and each
        // action forwards to a JSP under ./shuffle/shufflemanage relative to the current request.
        // A missing actionType returns at once, and any exception is only printed.
        String actionType = request.getParameter("actionType");
        if (actionType == null) {
            return;
        }
        try {
            if (actionType.equals("login")) {
                String userid = request.getParameter("userid");
                String password = request.getParameter("password");
                try {
                    // Same credential and duplicate-login checks as the serialized login command,
                    // but the user id and session id are kept in the HTTP session, where logoff
                    // and checkOut read them back.
                    UserInfo userInfo = userManager.verifyUser(userid, password);
                    if (accessManager.userHasLogin(userid)) {
                        request.getRequestDispatcher("./shuffle/shufflemanage/loginerror.jsp?userid=" + userid).forward(request, response);
                    } else {
                        accessManager.registerUser(userInfo);
                        request.getSession().setAttribute("userid", userid);
                        request.getSession().setAttribute("sessionId", userInfo.getSessionId());
                        request.getRequestDispatcher("./shuffle/shufflemanage/indexFrame.jsp").forward(request, response);
                    }
                } catch (PermissionException e) {
                    request.setAttribute("errormsg", e.getMessage());
                    request.getRequestDispatcher("./shuffle/shufflemanage/login.jsp").forward(request, response);
                }
            } else if (actionType.equals("logoff")) {
                // Both values come from the HTTP session set at login; in a session that never
                // logged in they are null.
                String userName = (String) request.getSession().getAttribute("userid");
                String sessionId = (String) request.getSession().getAttribute("sessionId");
                accessManager.unregisterUser(userName, sessionId);
                request.getRequestDispatcher("./shuffle/shufflemanage/login.jsp").forward(request, response);
            } else if (actionType.equals("saveConstant")) {
                String varid = request.getParameter("varid");
                String vartype = request.getParameter("vartype");
                // Under ISO-8859-1 each parameter char stands for one byte, so getBytes recovers
                // the posted bytes and GBK decodes them: a two-byte GBK character arrives as two
                // chars and leaves as one.
                String varvalue = new String(request.getParameter("varvalue").getBytes("iso-8859-1"), "GBK"); // 将iso-8859-1编码转为GBK编码
                String vardesc = new String(request.getParameter("vardesc").getBytes("iso-8859-1"), "GBK");
                DbControl db = DbControl.getInstance();
                // Every value goes through escapeSql before being joined into the update
                // statement, with constant_id selecting the row.
                db.singleExecute("update sf_constant set constant_type='" + escapeSql(vartype) + "',constant_value='" + escapeSql(varvalue) + "',constant_desc='"
                        + escapeSql(vardesc) + "' where constant_id='" + escapeSql(varid) + "'");
                request.getRequestDispatcher("./shuffle/shufflemanage/constantList.jsp").forward(request, response);
            } else if (actionType.equals("saveVar")) {
                String varid = request.getParameter("varid");
                String vartype = request.getParameter("vartype");
                String varvalue = new String(request.getParameter("varvalue").getBytes("iso-8859-1"), "GBK"); // 将iso-8859-1编码转为GBK编码
                String vardesc = new String(request.getParameter("vardesc").getBytes("iso-8859-1"), "GBK");
                DbControl db = DbControl.getInstance();
                // Same steps as saveConstant, against sf_var and keyed by var_id.
                db.singleExecute("update sf_var set var_type='" + escapeSql(vartype) + "',var_value='" + escapeSql(varvalue) + "',var_desc='" + escapeSql(vardesc) + "' where var_id='"
                        + escapeSql(varid) + "'");
                request.getRequestDispatcher("./shuffle/shufflemanage/varList.jsp").forward(request, response);
            } else if (actionType.equals("exportRuleTable2Excel")) {
                this.exportRuleTable2Excel(request, response);
            } else if (actionType.equals("rulePublish")) {  // 版本发布
                if (log.isDebugEnabled()) {
                    log.debug("版本发布");
                }
                ServerFactory factory = new ServerFactory();
                String ruleSetId = request.getParameter("ruleSetId");
                // version is re-decoded from GBK like the text fields in saveConstant.
                String version = new String(request.getParameter("version").getBytes("iso-8859-1"), "GBK"); // 将iso-8859-1编码转为GBK编码
                Map map = new HashMap();
                map.put("id", ruleSetId);
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                if (time != null && time.length() > 0) {
                }
                // The text 无, compared case-insensitively, means no version and is sent as an
                // empty string.
                map.put("version", version.equalsIgnoreCase("无") ? "" : version);

                // The map carries id and version keys; success forwards to the version page, and
                // failure shows the ReturnObj info on error.jsp.
                ReturnObj obj = factory.publish(map, publishManager);
                if (obj.isFlag()) {
                    request.getRequestDispatcher("./shuffle/shufflemanage/ruleVersion.jsp").forward(request, response);
                } else {
                    request.setAttribute("errorInfo", obj.getInfo());
                    request.getRequestDispatcher("./shuffle/shufflemanage/error.jsp").forward(request, response);
                }
            } else if (actionType.equals("checkOut")) {
                String ruleSetId = request.getParameter("ruleSetId");
                String userName = (String) request.getSession().getAttribute("userid");
                ServerFactory factory = new ServerFactory();
                Map map = new HashMap();
                // The rule set id goes in under name, and the user name comes from the HTTP
                // session rather than the form.
                map.put("name", ruleSetId);
                map.put("userName", userName);
                ReturnObj obj = factory.checkOut(map);
                if (obj.isFlag()) {
                    request.getRequestDispatcher("./shuffle/shufflemanage/ruleVersion.jsp").forward(request, response);
                } else {
                    request.setAttribute("errorInfo", obj.getInfo());
                    request.getRequestDispatcher("./shuffle/shufflemanage/error.jsp").forward(request, response);
                }
            } else if (actionType.equals("checkIn")) {
                ServerFactory factory = new ServerFactory();
                Map map = new HashMap();
                String ruleSetId = request.getParameter("name");
                String version = (String) request.getParameter("version");
                // Only the description is re-decoded from GBK; name and version are used as read.
                String desc = new String(request.getParameter("versionDesc").getBytes("iso-8859-1"), "GBK");
                map.put("name", ruleSetId);
                map.put("version", version);
                map.put("versionDesc", desc);
                ReturnObj obj = factory.checkIn(map);
                if (obj.isFlag()) {
                    request.getRequestDispatcher("./shuffle/shufflemanage/ruleVersion.jsp").forward(request, response);
                } else {
                    request.setAttribute("errorInfo", obj.getInfo());
                    request.getRequestDispatcher("./shuffle/shufflemanage/error.jsp").forward(request, response);
                }
            } else if (actionType.equals("ftp")) {
                String ip = props.getProperty("ftpIp");
                // Integer.parseInt throws if ftpPort is missing or not a number, and the outer
                // catch prints it.
                int port = Integer.parseInt(props.getProperty("ftpPort"));
                String username = props.getProperty("ftpUsr");
                String password = props.getProperty("ftpPwd");

                FtpFileService service = new FtpFileService(ip, port, username, password);
                // 需要上传的文件所在的本地路径(即本地文件的存放路径)
                String localPath = props.getProperty("ftpLocalPath");
                // A separator is appended unless the path already ends with a slash or backslash,
                // e.g. /data/out becomes /data/out/ on a Unix host.
                if (!(localPath.endsWith("\\") || localPath.endsWith("/"))) {
                    localPath += System.getProperty("file.separator");
                }
                try {
                    // 需要上传的文件的文件名
                    String localFileNm = "test.txt|print.txt";
                    // 需要将上传的文件放置在远程哪个目录
                    String ftpFilePath = "/test/";
                    // The remote directory and file names come from this block rather than the
                    // request; upload errors are printed and the action ends without a forward.
                    service.upLoad(true, localFileNm, ftpFilePath, localPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将Shuffle规则导出到Excel
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void exportRuleTable2Excel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Builds the sheet in fixed rows: a merged title in row 0, a merged id line in row 1,
        // column labels in row 2 and one row per list entry from row 3, with repeated ids merged
        // in the first two columns. The workbook reaches the response only at the end, after these
        // headers are set.
        String ruleSetId = request.getParameter("ruleSetId");
        String ruleId = request.getParameter("ruleId");
        // The download name joins the two ids, e.g. RS01 and R02 give RS01_R02.xls; Expires is set
        // one second ahead.
        response.setHeader("Content-Disposition", "attachment;filename=\"" + ruleSetId + "_" + ruleId + ".xls\"");
        response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "public");
        response.setDateHeader("Expires", System.currentTimeMillis() + 1000);
        response.setContentType("application/vnd.ms-excel");

        ServletOutputStream out = response.getOutputStream();
        HSSFWorkbook workbook = new HSSFWorkbook();

        HSSFSheet sheet = workbook.createSheet();
        // Widths are in POI units of 1/256 of a character, giving the rule text in column 3 the
        // most room.
        sheet.setColumnWidth((short) 0, (short) 5000);
        sheet.setColumnWidth((short) 1, (short) 2500);
        sheet.setColumnWidth((short) 2, (short) 3000);
        sheet.setColumnWidth((short) 3, (short) 10000);
        sheet.setColumnWidth((short) 4, (short) 5000);

        // The sheet name and the cells below are stored as UTF-16 because they hold Chinese text.
        workbook.setSheetName(0, "Shuffle规则引擎决策表", HSSFWorkbook.ENCODING_UTF_16);

        // style1 serves the title, style2 the id line and style3 the column labels; they differ
        // only in font size and fill colour index.
        HSSFCellStyle style1 = workbook.createCellStyle();
        style1.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style1.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFFont font1 = workbook.createFont();
        font1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font1.setFontHeightInPoints((short) 15);
        style1.setFont(font1);
        style1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style1.setFillForegroundColor((short) 17);
        style1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style1.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style1.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style1.setBorderBottom(HSSFCellStyle.BORDER_THIN);

        HSSFCellStyle style2 = workbook.createCellStyle();
        style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style2.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFFont font2 = workbook.createFont();
        font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font2.setFontHeightInPoints((short) 10);
        style2.setFont(font2);
        style2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style2.setFillForegroundColor((short) 57);
        style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);

        HSSFCellStyle style3 = workbook.createCellStyle();
        style3.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style3.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFFont font3 = workbook.createFont();
        font3.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font3.setFontHeightInPoints((short) 10);
        style3.setFont(font3);
        style3.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style3.setFillForegroundColor((short) 42);
        style3.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style3.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style3.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style3.setBorderBottom(HSSFCellStyle.BORDER_THIN);

        HSSFRow row = sheet.createRow((short) 0);
        row.setHeightInPoints((float) 22);
        HSSFCell cell = row.createCell((short) 0);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("【Shuffle规则引擎决策表】");
        cell.setCellStyle(style1);
        // Empty cells are created in the other title columns so setRegionStyle finds a cell to
        // style across the whole merged span.
        row.createCell((short) 1);
        row.createCell((short) 2);
        row.createCell((short) 3);
        row.createCell((short) 4);
        // Region arguments are first row, first column, last row and last column, so this spans
        // columns 0 to 4 of row 0.
        Region region1 = new Region(0, (short) 0, 0, (short) 4);
        this.setRegionStyle(sheet, region1, style1);
        sheet.addMergedRegion(region1);

        row = sheet.createRow((short) 1);
        row.setHeightInPoints((float) 17);
        cell = row.createCell((short) 0);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("规则集ID：" + ruleSetId + "   规则ID：" + ruleId);
        cell.setCellStyle(style2);
        row.createCell((short) 1);
        row.createCell((short) 2);
        row.createCell((short) 3);
        row.createCell((short) 4);
        Region region2 = new Region(1, (short) 0, 1, (short) 4);
        this.setRegionStyle(sheet, region2, style2);
        sheet.addMergedRegion(region2);

        row = sheet.createRow((short) 2);
        cell = row.createCell((short) 0);
        cell.setCellStyle(style3);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("指标项");
        cell = row.createCell((short) 1);
        cell.setCellStyle(style3);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("权重");
        cell = row.createCell((short) 2);
        cell.setCellStyle(style3);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("类型");
        cell = row.createCell((short) 3);
        cell.setCellStyle(style3);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("规则");
        cell = row.createCell((short) 4);
        cell.setCellStyle(style3);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("得分");

        // Body style shared by every data cell and by the vertical merges in columns 0 and 1.
        HSSFCellStyle style = workbook.createCellStyle();
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        HSSFFont font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        font.setFontHeightInPoints((short) 10);
        style.setFont(font);
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style.setFillForegroundColor((short) 31);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);

        Map map = new HashMap();
        map.put("ruleSetId", ruleSetId);
        map.put("ruleId", ruleId);
        String params = "?method=getRule";
        // The URL is built once from this request's scheme, local address, port and context path,
        // then kept in a static field for every later call.
        if (StudioApplication.servletUrl == null) {
            StudioApplication.servletUrl = request.getScheme() + "://" + request.getLocalAddr() + ":" + request.getServerPort() + request.getContextPath() + "/ShuffleServlet";
        }
        // The rule is fetched by calling this same servlet's getRule command over HTTP, so the
        // servlet must be reachable at that address from the server itself.
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(params, map);
        // With a false flag nothing more is added, and the client receives a workbook holding only
        // the three header rows.
        if (obj.isFlag()) {
            RulesTableWrapper rule = (RulesTableWrapper) obj.getObj();
            List luo = rule.getListUO();
            Map hmRow = new HashMap();
            Map hmCount = new HashMap();
            if (luo != null && luo.size() > 0) {
                // hmRow keeps the first sheet row of each id as a string and hmCount how many
                // entries share it; for ids A, A, B the rows are 3, 4 and 5, hmRow holds A=3 and
                // B=5, and hmCount holds A=2 and B=1.
                for (int i = 0; i < luo.size(); i++) {
                    Map hm = (Map) luo.get(i);
                    String key = (String) hm.get("id");

                    if (!hmRow.containsKey(key)) {
                        hmRow.put(key, String.valueOf((i + 3)));
                    }
                    Integer count;
                    if (hmCount.containsKey(key)) {
                        count = (Integer) hmCount.get(key);
                        count = count + 1;
                    } else {
                        count = new Integer(1);
                    }
                    hmCount.put(key, count);

                    row = sheet.createRow((short) (i + 3));
                    // Only the first entry of an id writes name and weight; later ones get empty
                    // cells there, so the merge below shows the first values.
                    if (count.intValue() == 1) {
                        cell = row.createCell((short) 0);
                        cell.setCellStyle(style);
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                        cell.setCellValue((String) hm.get("name"));
                        cell = row.createCell((short) 1);
                        cell.setCellStyle(style);
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                        cell.setCellValue((String) hm.get("weight"));

                    } else {
                        row.createCell((short) 0);
                        row.createCell((short) 1);
                    }

                    cell = row.createCell((short) 2);
                    cell.setCellStyle(style);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                    cell.setCellValue((String) hm.get("type"));
                    cell = row.createCell((short) 3);
                    cell.setCellStyle(style);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                    cell.setCellValue((String) hm.get("formula"));
                    cell = row.createCell((short) 4);
                    cell.setCellStyle(style);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                    cell.setCellValue((String) hm.get("score"));
                }

                // Each id seen more than once gets columns 0 and 1 merged from its first row over
                // count rows, e.g. A=3 with count 2 merges rows 3 to 4. The span lines up only
                // when entries sharing an id sit next to each other in the list.
                Iterator it = hmCount.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Integer count = (Integer) hmCount.get(key);
                    if (count.intValue() > 1) {
                        int rownum = Integer.parseInt((String) hmRow.get(key));
                        Region region = new Region(rownum, (short) 0, rownum + count.intValue() - 1, (short) 0);
                        this.setRegionStyle2(sheet, region, style);
                        sheet.addMergedRegion(region);

                        region = new Region(rownum, (short) 1, rownum + count.intValue() - 1, (short) 1);
                        this.setRegionStyle2(sheet, region, style);
                        sheet.addMergedRegion(region);
                    }
                }
            }
        }
        // Nothing is written to the output stream before this point, so an exception above leaves
        // the response body empty.
        workbook.write(out);
        out.flush();
    }

    /**
     * Applies the style to every existing cell in the region, but only for regions wider than one
     * column; each row in the range must already exist, which is why the title rows and their
     * cells are created before this call.
     */
    private void setRegionStyle(HSSFSheet sheet, Region region, HSSFCellStyle cs) {
        for (int i = region.getRowFrom(); i <= region.getRowTo(); i++) {
            HSSFRow row = sheet.getRow(i);
            if (region.getColumnFrom() != region.getColumnTo()) {
                for (int j = region.getColumnFrom(); j <= region.getColumnTo(); j++) {
                    HSSFCell cell = row.getCell((short) j);
                    if (cell != null) {
                        cell.setCellStyle(cs);
                    }
                }
            }
        }
    }

    /**
     * Styles the first column of the region in each row, as the vertical merges in columns 0 and 1
     * need; the rows must exist, and a row without a cell there is skipped.
     */
    private void setRegionStyle2(HSSFSheet sheet, Region region, HSSFCellStyle cs) {
        for (int i = region.getRowFrom(); i <= region.getRowTo(); i++) {
            HSSFRow row = sheet.getRow(i);
            HSSFCell cell = row.getCell(region.getColumnFrom());
            if (cell != null) {
                cell.setCellStyle(cs);
            }
        }
    }
}
