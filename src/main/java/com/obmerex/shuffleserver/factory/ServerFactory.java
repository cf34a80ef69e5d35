package com.obmerex.shuffleserver.factory;

import com.obmerex.shuffleserver.PropertiesLoader;
import com.obmerex.shuffleserver.ShuffleServlet;
import com.obmerex.shuffleserver.db.DbControl;
import com.obmerex.shuffleserver.manager.PermissionException;
import com.obmerex.shuffleserver.manager.PublishExtIF;
import com.obmerex.shuffleserver.manager.PublishManagerImpl;
import com.obmerex.shuffleserver.org.OrgFactory;
import com.obmerex.shuffleserver.service.FtpFileService;
import com.obmerex.shuffleserver.util.UNID;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.DeployInfo;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ServerFactory 服务端规则集操作
 * @see getAllRuleSet:打开规则集管理器，得到所有信息
 * @see checkOut：检出规则集
 * @see checkIn：检入规则集
 * @see insertRuleSet：新建规则集时插入到服务器
 * @see open 打开规则集
 * @see queryVersions :查询服务器上有多少版本
 */
public class ServerFactory {
	private static final Log log = LogFactory.getLog(ServerFactory.class);
	
	/**
	 * Set once in the constructor from DbControl.getInstance(); every query, update and borrowed
	 * connection in this class goes through it.
	 */
	DbControl db = null;

	public ServerFactory() {
		db = DbControl.getInstance();
	}
	
	/**
	 * Parses the XML file at filePath with external general and parameter entities switched off,
	 * then turns its root element into a FunctionsWrapper; any failure, from a missing file to a
	 * parser that rejects those features, yields null instead of an exception.
	 */
	public FunctionsWrapper getFunctions(String filePath) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				//禁止解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// This local DocumentBuilder named db hides the DbControl field for the rest of
				// the method; getExtClass does the same.
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc = db.parse(new File(filePath));
				Element root = doc.getDocumentElement();
				FunctionsWrapper rsWra = FunctionsWrapper.translate2Wrapper(root);
				return rsWra;
			} catch (Exception e) {
				//解析失败时返回null
			}
			return null;
	}

	/**
	 * 登陆系统
	 * @param map
	 * @return
	 */
	public ReturnObj login(Map map) {
		if (log.isDebugEnabled()) {
			log.debug("login操作开始");
		}
		UserInfo userInfo = new UserInfo();
		String userName = (String) map.get("userName");
		String password = (String) map.get("password");
		// verifyUser signals a bad name or password by throwing PermissionException, whose message
		// becomes the failure info; on success the returned UserInfo carries the submitted name
		// and password back to the caller.
		try {
			ShuffleServlet.userManager.verifyUser(userName, password);
		} catch (PermissionException e) {
			return setRObj(false, e.getMessage(), null);
		}
		userInfo.setUserName(userName);
		userInfo.setPassword(password);
		ReturnObj obj = setRObj(true,"登陆成功",userInfo);
		return obj;
	}
	
	
	/**
	 * 检出
	 * @param map
	 * @return
	 */
	public ReturnObj checkOut(Map map) {
		// Checkout runs in four steps: refuse a locked set, load the requested or newest version
		// file, write it back as the working id.ruleset file, then record the requesting user in
		// the checkout column.
		ReturnObj obj = new ReturnObj();
		String name = (String) map.get("name");
		String userName = (String) map.get("userName");
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map rsMap = null;
			try {
				rsMap = db.querySingle(sqlStr, name);
			} catch (SQLException e) {
				obj = setRObj(false,"查询规则集基本信息出错",null);
				e.printStackTrace();
				return obj;
			}
		// Row maps from DbControl are read with lower-case keys such as checkout, although the SQL
		// writes the column as checkOut. Any value other than null or checkIn counts as a lock,
		// including one held by the requester: with checkout alice the call fails with a message
		// naming alice.
		String checkOut = (String) rsMap.get("checkout");
		//如果规则集已被锁定
		if(checkOut != null && !"checkIn".equals(checkOut)) {
			obj = setRObj(false,"该规则集已被用户"+checkOut+"锁定",null);
			return obj;
		}
		
		String version = null;
		//检出指定版本
		version = (String) map.get("version");
		try {
			// Without a version in the map the newest one from getVersionNum is used; the file key
			// is id plus version, so id rs1 and version 3 look up rs1.3.version in the set's sysid
			// folder.
			if (version == null) version = getVersionNum(name);
			obj = getRuleSetWrapper(name +"."+ version,".version");
		} catch (Exception e) {
			obj = setRObj(false,"获取规则集【"+name+"】的指定版本【"+version+"】失败", null);
			e.printStackTrace();
			return obj;
		}
		RuleSetWrapper rsWra = (RuleSetWrapper) obj.getObj();
		ReturnObj o = null;
		//创建新的规则集文件
		o = createRuleSetFile(rsWra,".ruleset");
		if(o.isFlag()) {
			obj.setFlag(true);
		}else {
			return o;
		}
		//更改数据库的checkOut状态
		String sql = "update sf_ruleSetInfo set checkOut=? where name=?";
		try {
			// The working file is written before this update, so the lock column changes only once
			// a working copy exists.
			db.singleExecute(sql, userName, name);
		} catch (SQLException e) {
			obj = setRObj(false,"checkOut失败",null);
			e.printStackTrace();
			return obj;
		}
		return obj;
	}
	
	/**
	 * Returns the version column of the first row when rows are sorted by version descending, as
	 * the database compares that column, or an empty string when the set has no versions. Callers
	 * append it after a dot, so a set rs1 without versions becomes the key rs1. and the file name
	 * rs1..version, which getRuleSetWrapper reports as missing unless such a file exists.
	 */
	public String getVersionNum(String name) throws SQLException {
		String sql = "select * from sf_ruleSetVersion where name=? order by version desc";
		String version = "";
			List list = db.queryAllInfos(sql, name);
			if (list != null && list.size() > 0) {
				Map map = (Map)list.get(0);
				version = (String) map.get("version");
			}
			return version;
	}
	
	/**
	 * 打开规则
	 * @param map,规则集id，用户名
	 * @return 规则
	 */
	public ReturnObj open(Map map) {
		ReturnObj rObj = new ReturnObj();
		String rsId = (String) map.get("rsId");
		String userName = (String) map.get("userName");
		RuleSetWrapper ruleSetWra = null;
		/**
		 * 1、打开最新版本，如果当前用户没有检出，则只能查阅而不能编辑
		 * 2、其他用户打开的话，只能打开最新版本
		 */
		//查询规则集的基本信息（主要为查询基本信息中的检出状态）
		String sql = "select * from sf_ruleSetInfo where name=?";
		Map returnMap = new HashMap();
		Map rsMap = null;
		try {
			rsMap = db.querySingle(sql, rsId);
		} catch (SQLException e) {
			rObj = setRObj(false,"查询规则集基本信息出错",null);
			e.printStackTrace();
			return rObj;
		}
		// Only the user named in checkout gets the working copy with editable true; everyone else,
		// including every user while the set is checked in, gets the newest version file with
		// editable false. In both branches the payload is replaced by a map holding editable and
		// rsWra.
		String checkOut = (String) rsMap.get("checkout");
		//通过规则集基本信息表中的检出状态判断是否能进行编辑
		//如果是本人检出
		if( userName.equals(checkOut) ){
			try {
				rObj = getRuleSetWrapper(rsId, ".ruleset");
			} catch (Exception e) {
				e.printStackTrace();
				rObj = setRObj(false,"得到.ruleset对象出错",null);
				return rObj;
			}
			if(!rObj.isFlag()){
				return rObj;
			}
			//可以编辑
			returnMap.put("editable", true);
			//规则集对象
			returnMap.put("rsWra", rObj.getObj());
			rObj.setObj(returnMap);
		}
		//其他人则打开最新版本
		else{
			String sqlStr = "select * from sf_ruleSetVersion where name=?";
			try {
				// The version table is read here only to refuse sets that have no versions;
				// getVersionNum then queries it again to pick the newest.
				List list = db.queryAllInfos(sqlStr, rsId);
				if(list.size() == 0){
					rObj = setRObj(false,"该规则集当前无历史版本",null);
					return rObj;
				}
			} catch (SQLException e1) {
				rObj = setRObj(false,"查询历史版本信息出错",null);
				e1.printStackTrace();
				return rObj;
			}
			String version = null;
			try {
				version =  getVersionNum(rsId);
			} catch (SQLException e1) {
				rObj = setRObj(false,"获取最新版本失败",null);
				e1.printStackTrace();
				return rObj;
			}
			try {
				rObj = getRuleSetWrapper(rsId+"."+version, ".version");
			} catch (Exception e) {
				e.printStackTrace();
				return rObj;
			}
			if(!rObj.isFlag()){
				return rObj;
			}
			returnMap.put("editable", false);
			returnMap.put("rsWra", rObj.getObj());
			rObj.setObj(returnMap);
		}
		rObj.setFlag(true);
		return rObj;
	}

	/**
	 * 得到规则集的最新版本
	 * @param map,规则集id
	 * @return 规则集
	 */
	public ReturnObj getRuleSet(Map map) {
		ReturnObj rObj = new ReturnObj();
		// The flag is set false up front so that, if reading the file throws, the caller still
		// receives a failure result, though without an info message.
		rObj.setFlag(false);
		String ruleSetId = (String) map.get("ruleSetId");
		RuleSetWrapper ruleSetWra = null;
		String version = null;
		try {
			version = getVersionNum(ruleSetId);
		} catch (SQLException e1) {
			rObj = setRObj(false,"获取最新版本失败",null);
			e1.printStackTrace();
			return rObj;
		}

		try {
			rObj = getRuleSetWrapper(ruleSetId+"."+version, ".version");
		} catch (Exception e) {
			e.printStackTrace();
			return rObj;
		}
		return rObj;
	}
	
	/**
	 * 从规则集最新版本文件中读出规则
	 * @param map,规则集id,规则id
	 * @return 规则
	 */
	public ReturnObj getRule(Map map) {
		ReturnObj rObj = new ReturnObj();

		rObj.setFlag(false);
		String ruleSetId = (String) map.get("ruleSetId");
		String ruleId = (String) map.get("ruleId");
		RuleSetWrapper ruleSetWra = null;
		String version = null;
		try {
			version = getVersionNum(ruleSetId);
		} catch (SQLException e1) {
			rObj = setRObj(false,"获取最新版本失败",null);
			e1.printStackTrace();
			return rObj;
		}
		try {
			rObj = getRuleSetWrapper(ruleSetId+"."+version, ".version");
		} catch (Exception e) {
			e.printStackTrace();
			return rObj;
		}
		if(rObj.isFlag()){
			RuleSetWrapper rsWrapper = (RuleSetWrapper) rObj.getObj();
			// On success the whole RuleSetWrapper payload is swapped for the single rule that
			// getRule returns for ruleId; a failed read leaves the failure result untouched.
			ModelWrapper wm = rsWrapper.getRule(ruleId);
			rObj.setObj(wm);
		}
		
		return rObj;
	}

	/**
	 * 从元数据库中得到所有规则集的基本信息
	 * @param uMap 可含sysid
	 * @return 所有规则集基本信息
	 */
	public ReturnObj getAllRuleSet(Map uMap) {
		ReturnObj rObj = new ReturnObj();
		String sql = "select * from sf_ruleSetInfo";
		List args = new ArrayList();
		// With a sysid key the list is limited to that application; without it every rule-set row
		// is returned and the bound argument list stays empty.
		if(uMap.containsKey("sysid")){
			sql += " where sysid=?";
			args.add(uMap.get("sysid"));
		}
		List list = null;
		try {
			list = db.queryAllInfos(sql, args.toArray());
		} catch (SQLException e) {
			rObj = setRObj(false,"查询数据库表出错",null);
			e.printStackTrace();
			return rObj;
		}
		List resultList = new ArrayList();
		// Each row becomes a RuleSetInfo keyed by the name column with cnname as display name;
		// descinfo fills both setInfo and the public desc field. An empty table gives a success
		// result with an empty list.
		for(int i=0; i<list.size(); i++){
			Map map = (Map)list.get(i);
			String forder = (String)map.get("forder");
			String id = (String)map.get("name");
			String name = (String)map.get("cnname");
			String desc = (String)map.get("descinfo");
			String checkOut = (String)map.get("checkout"); //检出状态
			
			RuleSetInfo ruleSetInfo = new RuleSetInfo(id,name);
			ruleSetInfo.setForder(forder);
			ruleSetInfo.setInfo(desc);
			ruleSetInfo.setCheckOut(checkOut);
			ruleSetInfo.desc = (String)map.get("descinfo");
			ruleSetInfo.levels = (String)map.get("levels");
			ruleSetInfo.type = (String)map.get("type");
			ruleSetInfo.appsign = (String)map.get("appsign");
			ruleSetInfo.setPublishExtClass((String) map.get("publishext"));
			resultList.add(ruleSetInfo);
		}
		
		rObj = setRObj(true,"查询成功",resultList);
		return rObj;
	}
	
	/**
	 * 得到所有应用分类信息
	 * @param uMap 可含sysid
	 * @return 所有应用信息
	 */
	public ReturnObj getAllAppClassify(Map uMap) {
		ReturnObj rObj = new ReturnObj();
		String sql = "select * from sf_appClassify";
		List args = new ArrayList();
		if(uMap.containsKey("sysid")){
			sql += " where sysid=?";
			args.add(uMap.get("sysid"));
		}
		List list = null;
		try{
			list = db.queryAllInfos(sql, args.toArray());
		} catch (SQLException e) {
			rObj = setRObj(false,"查询数据库表出错",null);
			e.printStackTrace();
			return rObj;
		}
		List resultList = new ArrayList();
		for(int i=0; i<list.size(); i++){
			Map map = (Map)list.get(i);
			String forder = (String)map.get("forder");
			String cnname = (String)map.get("cnname");
			String descInfo = (String)map.get("descinfo");
			AppClassify app = new AppClassify(forder,cnname);
			app.setInfo(descInfo);
			resultList.add(app);
		}
		//处理应用分类为空的情况
		if(resultList.size()==0){
			// Unlike getAllRuleSet, finding no rows counts as failure here, but the empty list is
			// still attached as payload so callers can read it.
			rObj = setRObj(false,"未查到相应记录", resultList);
			return rObj;
		}
		rObj = setRObj(true,"查询成功",resultList);
		return rObj;
	}
	
	/*
	 * 删除应用标签
	 * @param 应用分类信息
	 * @return 是否删除成功
	 */
	public ReturnObj deleteApp(Map map) {
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		String sql = "select * from sf_ruleSetInfo";
		List list = new ArrayList();
		try {
			// Deletion is refused while any rule-set row still has this forder; the match is made
			// in Java over every row rather than in a WHERE clause.
			list = db.queryAllInfos(sql);
			if(list.size() != 0){
				for(int i=0; i<list.size();i++){
					Map rsMap = (Map)list.get(i);
					String rsForder = (String)rsMap.get("forder");
					if(rsForder.equals(forder)){
						rObj = setRObj(false,"该应用分类下存在规则集，无法删除！",null);
						return rObj;	
					}
				}
			}
			String sqlStr = "delete from sf_appClassify where forder=?";
			boolean flag = db.singleExecute(sqlStr, forder);
			// A false return from singleExecute is treated as failure, while a SQL error at either
			// step is reported with the rule-set query message.
			if(flag){
			}else{
				rObj = setRObj(false,"删除应用分类信息时出错",null);
				return rObj;	
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"查询规则集基本信息出错",null);
			e.printStackTrace();
			return rObj;	
		}
		rObj.setFlag(true);
		return rObj;	
	}
	
	/**
	 * 移动规则集到指定应用下
	 * @param map,用户名、应用id、规则集id
	 * @return 是否成功移动
	 */
	public ReturnObj move(Map map) {
		ReturnObj rObj = new ReturnObj();
		String userName = (String)map.get("userName");
		String forder = (String)map.get("forder");
		String rsId = (String)map.get("rsId");
		
		//禁止移动已被其他人锁定的规则集
		String SQLString = "select * from sf_ruleSetInfo where name=?";
		String checkOut = null;
		try {
			Map oldMap = db.querySingle(SQLString, rsId);
			checkOut = (String)oldMap.get("checkout");
			// Moving is allowed when checkout is null, equals the user or is checkIn. For checkout
			// bob and user alice the first part is !(false || false), true, and the second is
			// !false, true, so the move is refused.
			if(!(checkOut == null || checkOut.equals(userName)) && !checkOut.equals("checkIn")){
				rObj = setRObj(false,"该规则集已被用户"+checkOut+"锁定，您无法移动",null);
				return rObj;
			}else{
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
			rObj = setRObj(false,"查询规则集信息表失败",null);
			return rObj;
		}
		//更新规则集基本信息表中的forder信息
		String sql = "update sf_ruleSetInfo set forder=? where name=?";
		boolean flag;
		try {
			// Only the forder column changes; files are placed by sysid, not forder, so no file is
			// moved.
			flag = db.singleExecute(sql, forder, rsId);
			if(flag){
				rObj.setFlag(true);
			}else{
				rObj = setRObj(false,"更改规则集目录信息出错",null);
				return rObj;				
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"更改规则集目录信息出错",null);
			e.printStackTrace();
			return rObj;				
		}
		return rObj;
	}
	
	
	/**
	 * 查询历史版本信息
	 * @param 规则集Id
	 * @return 该规则集对应的历史版本信息
	 */
	public ReturnObj queryVersions(String rsId) {
		ReturnObj obj = new ReturnObj();
		// Versions come back in ascending version order as VersionInfo beans carrying name,
		// version, description and publish state.
		String sql = "select * from sf_ruleSetVersion where name=? order by version";
		try {
			List list = db.queryAllInfos(sql, rsId);
			List resultList = new ArrayList();
			for(int i=0; i<list.size(); i++){
				Map map = (Map)list.get(i);
				String name = (String)map.get("name");
				String version = (String)map.get("version");
				String versionDesc = (String)map.get("versiondesc");
				String pubInfo = (String)map.get("pubinfo");
				VersionInfo versionInfo = new VersionInfo();
				versionInfo.setName(name);
				versionInfo.setVersion(version);
				versionInfo.setVersionDesc(versionDesc);
				versionInfo.setPubInfo(pubInfo);
				resultList.add(versionInfo);
			}
			//处理未创建历史版本的情况
			if(resultList.size()==0){
				// No versions gives flag false but a non-null empty list; deleteRuleSet and
				// deleteRuleSetUnpublished call size() on this payload directly.
				obj = setRObj(false,"该规则集未创建历史版本",resultList);
				return obj;
			}else{
				obj = setRObj(true,"查询版本信息成功",resultList);
				return obj;
			}
		} catch (SQLException e) {
			obj = setRObj(false,"查询版本信息失败",null);
			e.printStackTrace();
			return obj;
		} 
	}
	
	//得到规则集版本对象
	public ReturnObj getVersionWra(String name) throws IOException, ClassNotFoundException {
		ReturnObj obj = new ReturnObj();
		//得到规则集
		obj = getRuleSetWrapper(name,".version");
		return obj;
	}
	
	/**
	 * 删除规则集
	 * @param 规则集Id、用户名、是否删除所有历史版本（yes,no）
	 * @return 是否删除成功
	 */
	public ReturnObj deleteRuleSet(Map map) {
		ReturnObj rObj = new ReturnObj();
		String ruleSetId = (String)map.get("rsId");
		String delAll = (String)map.get("delAll");
		String userName = (String) map.get("userName");
		
		//禁止删除被其他人检出的规则集
		String sqlString = "select * from sf_ruleSetInfo where name=?";
		Map rsMap = new HashMap();
		try {
			rsMap = db.querySingle(sqlString, ruleSetId);
		} catch (SQLException e) {
			rObj = setRObj(false,"查询规则集基本信息出错",null);
			e.printStackTrace();
			return rObj;
		}
		String checkOut = (String)rsMap.get("checkout");
		// Deleting is refused only when another user holds the set; null, checkIn and the
		// requester's own lock all pass.
		if(checkOut != null && !"checkIn".equals(checkOut) && !userName.equals(checkOut)){
			rObj = setRObj(false,"该规则集被用户"+checkOut+"锁定，您无法删除",null);
			return rObj;	
		}
		
		String sysId = null;
		// The sysid is read before the row is deleted, because every later file path is built from
		// it and the lookup returns null once the row is gone.
		sysId = getSysIdByruleSetId(ruleSetId);
		
		boolean flag = false;
		String sqlStr = "delete from sf_ruleSetInfo where name=?";
		try {
			flag = db.singleExecute(sqlStr, ruleSetId);
			rObj = setRObj(true,"删除基本信息成功",null);
		} catch (Exception e) {
			rObj = setRObj(false,"删除规则集基本信息失败",null);
			return rObj;
		}
		//如果规则集由当前用户检出
		if(userName.equals(checkOut)){
			//删除规则集文件
			rObj = deleteRuleSetFile(ruleSetId,".ruleset",sysId);
		}
		//删除历史规则集版本信息
		if(delAll.equals("yes")){
			//获得历史版本信息
			List verList = ((List)queryVersions(ruleSetId).getObj());
			if(verList.size() == 0){
				return rObj;
			}
			String sql = "delete from sf_ruleSetVersion where name=?";
			try {
				//删除历史版本信息数据库表
				db.singleExecute(sql, ruleSetId);
			} catch (SQLException e) {
				e.printStackTrace();
				rObj = setRObj(false,"删除规则集版本信息失败",null);
				return rObj;
			}
			for(int i=0; i<verList.size(); i++){
				//删除历史规则集文件
				VersionInfo verInfo = (VersionInfo)verList.get(i);
				String version = verInfo.getVersion();
				// The returned object is the outcome of the last file deletion, so a missing final
				// file gives flag false even though the rows are already gone.
				rObj = deleteRuleSetFile(ruleSetId+"."+version,".version",sysId);
			}
			return rObj;
		}
		else{
			return rObj;
		}
	}
	
	/**
	 * 删除所有未发布的规则集版本
	 * @param 规则集Id
	 * @return 是否删除成功
	 */
	public ReturnObj deleteRuleSetUnpublished(Map map) {
		ReturnObj rObj = new ReturnObj();
		String ruleSetId = (String)map.get("rsId");
		
		String sysId = null;
		sysId = getSysIdByruleSetId(ruleSetId);
		
		//查询版本信息
		List verList = ((List)queryVersions(ruleSetId).getObj());
		if(verList.size() == 0){
			return rObj;
		}
		//删除未发布版本信息
		String sql = "delete from sf_ruleSetVersion where name=? and pubinfo='unpublished'";
		try {
			//删除历史版本信息数据库表
			db.singleExecute(sql, ruleSetId);
		} catch (SQLException e) {
			e.printStackTrace();
			rObj = setRObj(false,"删除规则集版本信息失败",null);
			return rObj;
		}
		//删除历史规则集文件
		for(int i=0; i<verList.size(); i++){
			VersionInfo verInfo = (VersionInfo)verList.get(i);
			// Files are removed only for entries whose pubInfo is unpublished ignoring case, so
			// published versions keep both row and file; if no entry matches, the untouched new
			// ReturnObj is returned.
			if(verInfo.getPubInfo()!=null && verInfo.getPubInfo().equalsIgnoreCase("unpublished")){
				String version = verInfo.getVersion();
				rObj = deleteRuleSetFile(ruleSetId+"."+version,".version",sysId);
			}
		}
		return rObj;
		
	}
	
	/**
	 * 删除规则集版本
	 * @param 规则集id,版本信息
	 * @return 是否删除成功
	 */
	public ReturnObj deleteRuleSetVersion(Map map) {
		ReturnObj rObj = new ReturnObj();
		String rsId = (String)map.get("rsId");
		String version = (String)map.get("version");
		
		String sysId = null;
		// The sysid is looked up first because the file lives in that folder; the row is deleted
		// before the file, so the result reflects only the file step, e.g. rs1 version 2 removes
		// rs1.2.version.
		sysId = getSysIdByruleSetId(rsId);
		

		String sql = "delete from sf_ruleSetVersion where name=? and version=?";
		try {
			db.singleExecute(sql, rsId, version);
		} catch (SQLException e) {
			e.printStackTrace();
			rObj = setRObj(false,"删除规则集版本信息失败",null);
			return rObj;
		}
		rObj = deleteRuleSetFile(rsId+"."+version,".version",sysId);
		return rObj;		
	}
	
	/**
	 * 恢复版本,用历史版本覆盖现在规则集的内容,检入状态下覆盖为检出状态
	 * @param 规则集基本信息、
	 * @return 是否恢复成功
	 */
	public ReturnObj retrieveVersion(Map map) {
		ReturnObj rObj = new ReturnObj();
		String userName = (String)map.get("userName");
		String name = (String)map.get("name");
		String version = (String)map.get("version");
		
		//禁止恢复已被其他人锁定的版本
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map rsMap = null;
		try {
			rsMap = db.querySingle(sqlStr, name);
			String checkOut = (String)rsMap.get("checkout");
			// Restoring is allowed when the set is unlocked, checked in or locked by the
			// requester; any other user's lock refuses it.
			if(!(checkOut == null || checkOut.equals("checkIn")) && !userName.equals(checkOut)){
				rObj = setRObj(false,"该规则集已被用户"+checkOut+"锁定，您无法进行恢复",null);
				return rObj;
			}else{
			}
			try {
				//得到恢复后的规则集
				rObj = getVersionWra(name+"."+version);
			} catch (Exception e1) {
				rObj = setRObj(false,"得到最新版本规则集失败",null);
				e1.printStackTrace();
			}
			RuleSetWrapper rsWra = (RuleSetWrapper) rObj.getObj();
			if(!rObj.isFlag() || rsWra == null){
				rObj.setFlag(false);
				return rObj;
			}
			
			//删除当前的规则集文件
			String path = PropertiesLoader.getInstance().getWrapperFolderPath();
			String sysId = getSysIdByruleSetId(name);
			// The current working copy is removed from both the sysid folder and the folder root,
			// so the restored copy written below is the only one getRuleSetWrapper can find.
			File file = new File(path + File.separator + sysId + File.separator + name +".ruleset");
			File rootFile = new File(path  + File.separator +name +".ruleset");
			if(file.exists()){
				file.delete();
			}
			if(rootFile.exists()){
				rootFile.delete();
			}
			
			//写入ruleSet文件
			rObj = createRuleSetFile(rsWra,".ruleset");
			if(!rObj.isFlag()){
				return rObj;
			}
			//检入状态下改为由当前用户检出
			if("checkIn".equals(checkOut)){
				// A checked-in set becomes checked out by the requester; when checkout was null it
				// stays null, and a set the requester already holds keeps its lock.
				String sql = "update sf_ruleSetInfo set checkOut=? where name=?";
				boolean flag = db.singleExecute(sql, userName, name);
				if(flag){
				}else{
					rObj = setRObj(false,"更改规则集checkOut状态出错",null);
				}
			}
			rObj = setRObj(true,"恢复成功",rsWra);
			return rObj;
		} catch (SQLException e) {
			rObj = setRObj(false,"查询规则集基本信息出错",null);
			e.printStackTrace();
			return rObj;
		}
	}
	
	/**
	 * 发布规则
	 * @param map ,规则集id ,版本号
	 * pubInfo:规则集正在使用的规则文件更改版本信息为已发布
	 * 以forder/name.rule作为文件名区分文件
	 */
	public ReturnObj publish(Map map, PublishManagerImpl publishManager) {
		ReturnObj rObj = new ReturnObj();
		String id = (String) map.get("id");
		String version = (String) map.get("version");
		//查询应用分类目录
		String SQL = "select * from sf_ruleSetInfo where name=?";
		Map rsInfoMap = new HashMap();
		String forder = null;
		try {
			// forder names the application category directory that is passed to
			// publish2TargetServer together with the id.rule file name.
			rsInfoMap = db.querySingle(SQL, id);
			forder = (String)rsInfoMap.get("forder");
			
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询应用分类目录失败",null);
			return rObj;
		}
		//sf_ruleSetVersion 更新pubInfo为unpublished
		String sql = "update sf_ruleSetVersion set pubInfo='unpublished' where name=?";
		try {
			// Every version of the set is first reset to unpublished and then the chosen one is
			// marked published, so only that version stays published. Both updates run before the
			// rule file is produced, so an exception while publishing leaves these rows already
			// changed.
			boolean flag = db.singleExecute(sql, id);
			if(flag){
			}else{
				rObj = setRObj(false,"更新版本信息时出错",null);
				return rObj;
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"更新版本信息时出错",null);
			e.printStackTrace();
			return rObj;
		}
		String sqlStr = "update sf_ruleSetVersion set pubInfo='published' where name=? and version=?";
		//sf_ruleSetVersion 更新pubInfo为发布状态
		try {
			boolean flag = db.singleExecute(sqlStr, id, version);
			if(flag){
			}else{
				rObj = setRObj(false,"更新失败",null);
				return rObj;
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"更新版本信息时出错",null);
			e.printStackTrace();
			return rObj;
		}
		RuleSetWrapper rsWra;
		try{
			//得到发布的规则集文件
			ReturnObj rsReturnObj = getRuleSetWrapper(id +"."+ version, ".version");
			rsWra = (RuleSetWrapper) rsReturnObj.getObj();
			//设置版本信息
			rsWra.version = version;
			//发布到目标服务器
			
			Source source = rsWra.publishSource();
			// The loaded version gets its version field set before publishSource renders it, and
			// the source goes to publish2TargetServer with forder and the file name id.rule.
			publishManager.publish2TargetServer(source, forder, id+".rule");
			String publishExtClass = rsWra.publishExtClass;
			// The extension class is loaded by name and built with its no-argument constructor,
			// and must implement PublishExtIF. Names whose trimmed length is 1 or less are
			// skipped, so a single character such as x runs nothing.
			if(publishExtClass!=null && publishExtClass.trim().length()>1) {
				PublishExtIF pe = (PublishExtIF)Class.forName(publishExtClass).newInstance();
				pe.doExecute(rsWra);
			}
		}catch (Exception e) {
			rObj = setRObj(false,"发布规则集出现异常",null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}
	
	/**
	 * 部署规则
	 * @param map ,规则集id ,版本号,部署信息列表
	 * pubInfo:规则集正在使用的规则文件更改版本信息为已发布
	 * 以forder/name.rule作为文件名区分文件
	 */
	public ReturnObj deploy(Map map, PublishManagerImpl publishManager) {
		ReturnObj rObj = new ReturnObj();
		String ruleSetId = (String) map.get("ruleSetId");
		String version = (String) map.get("version");
		//查询应用分类目录
		String SQL = "select * from sf_ruleSetInfo where name=?";
		Map rsInfoMap = new HashMap();
		String forder = null;
		try {
			// Deploy follows publish, but marks the version published only after the rule file has
			// been produced and sent to every target; until then all versions of the set stay
			// unpublished.
			rsInfoMap = db.querySingle(SQL, ruleSetId);
			forder = (String)rsInfoMap.get("forder");
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询应用分类目录失败",null);
			return rObj;
		}
		//更新版本信息表中的发布状态为：未发布
		String sql = "update sf_ruleSetVersion set pubInfo='unpublished' where name=?";
		try {
			boolean flag = db.singleExecute(sql, ruleSetId);
			if(flag){
			}else{
				rObj = setRObj(false,"更新版本信息时出错",null);
				return rObj;
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"更新版本信息时出错",null);
			e.printStackTrace();
			return rObj;
		}
		
		String sysid = (String)map.get("sysid");
		boolean deleteLocalFlag = false;
		List deployList = (List)map.get("deployList");
		RuleSetWrapper rsWra;
		try{
			//得到发布的规则集文件
			ReturnObj rsReturnObj = getRuleSetWrapper(ruleSetId +"."+ version, ".version");
			rsWra = (RuleSetWrapper) rsReturnObj.getObj();
			// A missing version file returns getRuleSetWrapper's failure result directly, after
			// the versions have already been reset to unpublished.
			if(rsWra == null){
				return rsReturnObj;
			}
			//设置版本信息
			rsWra.version = version;
			
			//部署到服务端
			
			Source source = rsWra.publishSource();
			String ruleSetName = ruleSetId+".rule";
			
			publishManager.publish2TargetServer(source, forder, ruleSetName);
			
			String path = PropertiesLoader.getInstance().getRuleFilePath();
			// The local rule file that FTP uploads read from and that the cleanup below removes is
			// ruleFilePath/forder/id.rule.
			String filePath = path + File.separator + forder  + File.separator;
			for(int i=0,size=deployList.size(); i<size; i++){
				DeployInfo info = (DeployInfo)deployList.get(i);
				
				
				// Type 1 targets are FTP servers and type 0 means local deployment; entries of any
				// other type are passed over.
				if(info.getType().equals("1")){
					String ip =info.getFtpIp().trim();
					String port =info.getFtpPort().trim();
					String usr =info.getFtpUsr().trim();
					String pwd =info.getFtpPwd().trim();
					String deployPath = info.getDeployPath().trim();
					// The port is parsed with Integer.parseInt, so a non-numeric port throws into
					// the outer catch and the whole deploy reports the generic publishing failure.
					FtpFileService service = new FtpFileService(ip,Integer.parseInt(port),usr,pwd);
					//确保path以/或者\结尾
					if(!deployPath.endsWith("\\") && !deployPath.endsWith("/")){
						deployPath += File.separator;
					}
					//确保path以/或者\开头
					if(!deployPath.startsWith("\\") && !deployPath.startsWith("/")){
						deployPath = File.separator+deployPath;
					}
					// The path is forced to start and end with a separator before rules is
					// appended: with File.separator as /, deployPath opt/app becomes opt/app/,
					// then /opt/app/, then /opt/app/rules/.
					deployPath += "rules";
					deployPath += File.separator;
					service.upLoad(true, ruleSetName, deployPath, filePath);
					log.info("FTP服务为【ip="+ip+",port="+port+", usr="+usr+", deployPath="+deployPath+"】的规则文件【"+ruleSetName+"】部署完成");
				}else if(info.getType().equals("0")){
					deleteLocalFlag = true;
					log.info("本地部署完成，部署路径为【"+filePath+"】");
				}
			}
			
			//未本地部署时删除本地的.rule
			if(!deleteLocalFlag){
				// The local copy is kept only if some entry in deployList is type 0; with FTP-only
				// targets it is deleted after the uploads.
				File file = new File(filePath + ruleSetName);
				if(file.exists()) {
					file.delete();
				}
			}
			
			
			
			//sf_ruleSetVersion 更新pubInfo为发布状态
			String sqlStr = "update sf_ruleSetVersion set pubInfo='published' where name=? and version=?";
			try {
				// Only after all targets are done is the deployed version marked published; the
				// extension class then runs as in publish.
				boolean flag = db.singleExecute(sqlStr, ruleSetId, version);
				if(flag){
				}else{
					rObj = setRObj(false,"更新失败",null);
					return rObj;
				}
			} catch (SQLException e) {
				rObj = setRObj(false,"更新版本信息时出错",null);
				e.printStackTrace();
				return rObj;
			}
			
			String publishExtClass = rsWra.publishExtClass;
			if(publishExtClass!=null && publishExtClass.trim().length()>1) {
				PublishExtIF pe = (PublishExtIF)Class.forName(publishExtClass).newInstance();
				pe.doExecute(rsWra);
			}
		}catch (Exception e) {
			rObj = setRObj(false,"发布规则集出现异常",null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		rObj.setInfo("部署完毕！");
		return rObj;
	}
	
	/**
	 * 新建规则集时插入到服务器
	 * @param map:id、name、checkout、forder等信息
	 * @return 是否插入成功
	 */
	public ReturnObj insertRuleSet(Map map) {
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		String name = (String)map.get("name");
		String desc = (String)map.get("desc");
		//应用分类目录
		String forder = (String)map.get("forder");
		String userName = (String)map.get("userName");
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map m;
		try {
			// An empty row map from querySingle means the id is free; an existing row makes the
			// call fail with the choose-another-name message.
			m = db.querySingle(sqlStr, id);
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询规则集信息表失败[SQLException]",null);
			return rObj;
		}
		//如果规则集不存在
		if( m.size()==0 ){
			// The new wrapper takes the id and display name, plus the descriptive fields copied
			// from the request map.
			RuleSetWrapper wrapper = RuleSetWrapper.createRuleSet(id,name);
			wrapper.desc = desc;
			wrapper.levels = (String) map.get("levels");
			wrapper.type = (String) map.get("type");
			wrapper.appsign = (String) map.get("appsign");
			wrapper.publishExtClass = (String) map.get("publishext");
			
			String sql;
			// Argument order must match the column list; checkOut receives userName, so the
			// creator holds the new set's lock from the start. The sysid value is appended last
			// and only when the map has that key.
			List args = new ArrayList(Arrays.asList(id, name, desc, forder, userName, map.get("levels"), map.get("type"), map.get("appsign"), map.get("publishext")));
			if(map.containsKey("sysid")){
				sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext,sysid) values(?,?,?,?,?,?,?,?,?,?)";
				args.add(map.get("sysid"));
			}else{
				sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext) values(?,?,?,?,?,?,?,?,?)";
			}
			//新建规则时插入到数据库
			try {
				db.singleExecute(sql, args.toArray());
			} catch (SQLException e) {
				rObj = setRObj(false,"插入规则集基本信息失败",null);
				return rObj;
			}
			// The row must be inserted before the file is written, because createRuleSetFile looks
			// up the sysid folder from that row.
			rObj = createRuleSetFile(wrapper,".ruleset");
			if(!rObj.isFlag()){
				return rObj;
			}
			rObj = setRObj(true,"创建规则集成功",null);
			return rObj;
		}else{
			rObj = setRObj(false,"该规则集已存在，请更换规则集名称！",null);
			return rObj;
		}
	}

	/**
	 * 判断规则集是否已存在
	 * @param map:id
	 * @return
	 */
	public ReturnObj ifRuleSetExist(Map map) {
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map m;
		try {
			m = db.querySingle(sqlStr, id);
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询规则集信息表失败[SQLException]",null);
			return rObj;
		}
		// flag true means a row with this id exists; flag false means it does not or, with a
		// different message, that the query failed.
		if( m.size()==0 ){
			rObj = setRObj(false,"该规则集不存在",null);
		}else{
			rObj = setRObj(true,"该规则集已存在",null);
		}
			
		return rObj;
	}
	
	/**
	 * 导入已有规则集
	 * @param map:规则集wra、forder、descInfo、
	 * @return 是否导入成功
	 */
	public ReturnObj importRS(Map map) {
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		String descInfo = (String)map.get("descInfo");
		RuleSetWrapper rsWra = (RuleSetWrapper)map.get("rsWra");
		String id = rsWra.getId();
		String name = rsWra.getName();
		String userName = (String)map.get("userName");
		String sqlStr = "select * from sf_ruleSetInfo where name=?";
		Map m;
		try {
			// The id and display name come from the imported wrapper itself rather than from the
			// map; the inserted row gets the same lock holder and extra columns as insertRuleSet,
			// but no sysid column.
			m = db.querySingle(sqlStr, id);
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询应用信息失败[SQLException]",null);
			return rObj;
		}
		//如果已存在，则不可导入
		if( m.size()==0 ){
			String sql = "insert into sf_ruleSetInfo(name,cnname,descInfo,forder,checkOut,levels,type,appsign,publishext) values(?,?,?,?,?,?,?,?,?)";
			try {
				db.singleExecute(sql, id, name, descInfo, forder, userName, (String)map.get("levels"), (String)map.get("type"), (String)map.get("appsign"), (String)map.get("publishext"));
			} catch (SQLException e) {
				// Any SQLException from the insert is reported with this description-length
				// message, whatever its cause.
				rObj = setRObj(false,"应用描述信息超过了200汉字的长度，请更改！",null);
				return rObj;
			}
			rObj = createRuleSetFile(rsWra,".ruleset");
			if(!rObj.isFlag()){
				return rObj;
			}
			rObj = setRObj(true,"创建应用成功",null);
			return rObj;
		}else{
			rObj = setRObj(false,"该应用已存在，请更换应用编码！",null);
			return rObj;
		}		
	}
	
	
	/**
	 * 保存规则集
	 * 在保存新建或者导入的规则集的时候，将该规则集存入wrapper文件夹中
	 * @param map
	 * @return 是否保存成功
	 */
	public ReturnObj saveRuleSet(Map map) {
		ReturnObj rObj = new ReturnObj();
		RuleSetWrapper wrapper = (RuleSetWrapper) map.get("rsWra");
		// Overwrites the working id.ruleset file with the supplied wrapper; no lock state is
		// checked or changed here.
		rObj = createRuleSetFile(wrapper,".ruleset");
		if(!rObj.isFlag()){
			return rObj;
		}
		return rObj;
	}
	
	/**
	 * 检入
	 * @param map:规则集id、版本号、版本描述
	 * @return 是否检入成功
	 */
	public ReturnObj checkIn(Map map) {
		ReturnObj rObj = new ReturnObj();
		String name = (String)map.get("name");
		String version = (String)map.get("version");
		String versionDesc = (String)map.get("versionDesc");
		String sysId = null;
		
		//修改规则集版本信息表，添加版本信息
		String sql = "insert into sf_ruleSetVersion(name,version,versionDesc,pubInfo) values(?,?,?,'unpublished')";
		try {
			// The version row is inserted first as unpublished, with version and versionDesc taken
			// from the client as given.
			db.singleExecute(sql, name, version, versionDesc);
		} catch (SQLException e) {
			rObj = setRObj(false,"插入版本信息失败",null);
			e.printStackTrace();
			return rObj;
		}
		try {
			String path = PropertiesLoader.getInstance().getWrapperFolderPath();
			//检查规则集文件存放路径
			sysId = getSysIdByruleSetId(name);
			// The working file is looked for in the sysid folder first and then at the folder
			// root; either way it is renamed into the sysid folder, so id rs1, version 4 and sysid
			// S1 give S1/rs1.4.version.
			File file = new File(path + File.separator + sysId + File.separator + name +".ruleset");
			File rootFile = new File(path  + File.separator +name +".ruleset");
			
			if(file.exists()){
				if(log.isInfoEnabled()){
					log.info("规则集文件路径为"+file);
				}
				//重命名规则集文件
				file.renameTo(new File(path + File.separator + sysId + File.separator + name +"."+version+".version"));
			}else if(rootFile.exists()){
				if(log.isInfoEnabled()){
					log.info("规则集文件路径为"+rootFile);
				}
				// For a root-level working file the sysid folder may not exist yet, so it is
				// created before the rename.
				File parent = file.getParentFile();
				if(parent != null && !parent.exists()){
					if(!parent.mkdirs()){
						rObj = setRObj(false,"创建目录异常",null);
						return rObj;
					}
				}
				//重命名规则集文件
				rootFile.renameTo(new File(path + File.separator + sysId + File.separator + name +"."+version+".version"));
			}else{
				rObj = setRObj(false,"规则集"+name+".ruleset文件不存在",null);
				return rObj;
			}
		} catch (Exception e) {
			rObj = setRObj(false,"重命名出现异常",null);
			return rObj;
		}
		//更新规则集基本信息表中的checkOut状态
		String sqlStr = "update sf_ruleSetInfo set checkOut='checkIn' where name=?";
		try {
			// The checkIn marker frees the set for checkOut, move, rename, restore and delete by
			// any user.
			db.singleExecute(sqlStr, name);
		} catch (SQLException e) {
			rObj = setRObj(false,"修改checkOut状态出错",null);
			e.printStackTrace();
			return rObj;
		}	

		rObj.setFlag(true);
		return rObj;
	}

	/**
	 * 创建应用分类
	 * @param forder:应用编码；cnname：应用名称；descInfo:应用信息,sysid:应用编号
	 * @return
	 */
	public ReturnObj createApp(Map map) {
		ReturnObj rObj = new ReturnObj();
		String forder = (String)map.get("forder");
		String cnname = (String)map.get("cnname");
		String descInfo = (String)map.get("descInfo");
		String sql = "select * from sf_appClassify where forder=?";
		try {
			// An existing forder makes creation fail; an empty row map lets it continue.
			Map m = db.querySingle(sql, forder);
			if(m.size() == 0){

			}else{
				rObj = setRObj(false,"该应用分类已存在，请更换名称",null);
				return rObj;
			}
		} catch (SQLException e) {
			rObj = setRObj(false,"查询应用分类信息出错",null);
			e.printStackTrace();
			return rObj;
		}
		
		String sqlStr;
		// forder, cnname and descInfo are always bound; sysid is added as a fourth column only
		// when the map carries that key.
		List args = new ArrayList(Arrays.asList(forder, cnname, descInfo));
		if(map.containsKey("sysid")){
			sqlStr = "insert into sf_appClassify(forder,cnname,descInfo,sysid) values(?,?,?,?)";
			args.add(map.get("sysid"));
		}else{
			sqlStr = "insert into sf_appClassify(forder,cnname,descInfo) values(?,?,?)";
		}
		try {
			db.singleExecute(sqlStr, args.toArray());
		} catch (SQLException e) {
			rObj = setRObj(false,"新增应用分类信息",null);
			e.printStackTrace();
			return rObj;
		}
		rObj.setFlag(true);
		return rObj;
	}	
	
	/**
	 * 重命名
	 * @param map：id,name,oldId,userName,desc,levels,type,appsign,publishext
	 * @return 是否成功重命名
	 */
	public ReturnObj rename(Map map) {
		ReturnObj rObj = new ReturnObj();
		String id = (String)map.get("id");
		String name = (String)map.get("name");
		String oldId = (String)map.get("oldId");
		String userName = (String)map.get("userName");
		//若id重复，则不能重命名
		String SQL = "select * from sf_ruleSetInfo where name=?";
		Map m;
		try {
			m = db.querySingle(SQL, id);
		} catch (SQLException e1) {
			e1.printStackTrace();
			rObj = setRObj(false,"查询规则集信息表失败",null);
			return rObj;
		}
		// The new id may equal the old one, which lets a call change only the display name and
		// other fields; otherwise an existing row with the new id refuses the rename.
		if(m.size() ==0 || id.equals(oldId)){
			
		}else{
			rObj = setRObj(false,"规则集名称已存在，请更换！",null);
			return rObj;
		}
		//禁止重命名被其他人锁定的版本
		String SQLString = "select * from sf_ruleSetInfo where name=?";
		String checkOut = null;
		try {
			// The same lock rule as move applies: unlocked, checked in or held by the requester.
			Map oldMap = db.querySingle(SQLString, oldId);
			checkOut = (String)oldMap.get("checkout");
			//如果锁定且锁定人不是当前用户
			if(!(checkOut == null || checkOut.equals(userName)) && !checkOut.equals("checkIn")){
				rObj = setRObj(false,"该规则集已被用户"+checkOut+"锁定，您无法进行重命名",null);
				return rObj;
			}else{
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
			rObj = setRObj(false,"查询规则集信息表失败",null);
			return rObj;
		}
		//更改规则集基本信息表内规则集id
		String sql = "update sf_ruleSetInfo set name=?,cnname=?,descInfo=?,levels=?,type=?,appsign=?,publishext=? where name=?";
		try {
			// The info row is renamed first, so the sysid lookups by the new id below find the row
			// and its folder.
			db.singleExecute(sql, id, name, (String)map.get("desc"), (String)map.get("levels"), (String)map.get("type"), (String)map.get("appsign"), (String)map.get("publishext"), oldId);
		} catch (SQLException e) {
			rObj = setRObj(false,"更新规则集信息表失败",null);
			e.printStackTrace();
			return rObj;
		}
		RuleSetWrapper rsWra = null;
		String path = PropertiesLoader.getInstance().getWrapperFolderPath();
		//当前用户检出时更新规则集文件
		if(userName.equals(checkOut)){
			// Only when the requester holds the lock is the working copy rewritten: oldId.ruleset
			// is read, renamed in memory and written again under the new id.
			File file = new File(path  + File.separator + getSysIdByruleSetId(id) + File.separator +oldId +".ruleset");
			//如果不存在
			if(!file.exists()){
				rObj = setRObj(false,".ruleset文件不存在",null);
				return rObj;
			}else{
			}
			//获得改名前的规则集
			try {
				rObj = readFile(file);
			} catch (Exception e1) {
				rObj = setRObj(false,"获得.ruleset对象失败",null);
				e1.printStackTrace();
				return rObj;
			}
			rsWra = (RuleSetWrapper) rObj.getObj();
			
			//给规则集id和名称更改
			rsWra.setId(id);
			rsWra.setName(name);
			rsWra.setDesc((String)map.get("desc"));
			rsWra.levels = (String)map.get("levels");
			rsWra.type = (String)map.get("type");
			rsWra.appsign = (String)map.get("appsign");
			rsWra.publishExtClass = (String) map.get("publishext");
			//删除原规则集文件并生成新的规则集文件
			file.delete();
			// createRuleSetFile uses the wrapper's new id, so the file is written as newId.ruleset
			// after the old one was deleted.
			createRuleSetFile(rsWra,".ruleset");
		}else{
		}
		//如果有历史版本
		//改变版本信息表中规则集id
		String sqlStr = "select * from sf_ruleSetVersion where name=?";
		List list = new ArrayList();
		try {
			list = db.queryAllInfos(sqlStr, oldId);
		} catch (SQLException e) {
			rObj = setRObj(false,"查询规则集版本信息失败",null);
			e.printStackTrace();
			return rObj;
		}
		if(list.size() != 0){
			//规则集编号+版本号
			File directory = new File(path + File.separator + getSysIdByruleSetId(id));
			File[] verFile = directory.listFiles();
			for(int i=0;i<verFile.length;i++){
				String fileName = verFile[i].getName();
				// Files are matched by the part of the name before the first dot, so any file in
				// the folder whose prefix equals oldId is rewritten, a remaining working copy
				// included.
				String subName = fileName.substring(0, fileName.indexOf("."));
				if(subName.equals(oldId)){
					try {
						rObj = readFile(verFile[i]);
					} catch (Exception e1) {
						rObj = setRObj(false,"获得.version对象失败",null);
						e1.printStackTrace();
						return rObj;
					}
					RuleSetWrapper verWra = (RuleSetWrapper) rObj.getObj();
					
					//给规则集id和名称更改
					verWra.setId(id);
					verWra.setName(name);
					//删除旧规则集版本文件并重新生成
					verFile[i].delete();
					// The new file keeps the old suffix from the first dot on: rs1.3.version has
					// suffix .3.version and becomes rs2.3.version for the new id rs2.
					createRuleSetFile(verWra,fileName.substring(fileName.indexOf(".")));
				}
			}
			// The renamed versions are all reset to unpublished.
			String sqlString = "update sf_ruleSetVersion set name=?,pubInfo='unpublished' where name=?";
			try {
				db.singleExecute(sqlString, id, oldId);
			} catch (SQLException e) {
				rObj = setRObj(false,"更新版本信息失败",null);
				e.printStackTrace();
				return rObj;
			}
		}
		// The payload is the renamed working-copy wrapper, or null when the requester did not hold
		// the lock.
		rObj = setRObj(true,"重命名成功",rsWra);
		return rObj;
	}	
	
	
	
	
	
	/**
	 * Serializes the wrapper into path/sysid/id plus expandName, where expandName is .ruleset or a
	 * version suffix such as .3.version. The sysid comes from the sf_ruleSetInfo row of the
	 * wrapper's id, so that row must already exist.
	 */
	public ReturnObj createRuleSetFile(RuleSetWrapper wrapper,String expandName){
		ReturnObj rObj = new ReturnObj();
		String name = wrapper.getId();
		String path = PropertiesLoader.getInstance().getWrapperFolderPath();
		String sysId = getSysIdByruleSetId(name);
		// A null sysid is concatenated as the text null, so sets without a sysid are stored in a
		// folder named null.
		File file = new File(path  + File.separator + sysId + File.separator + name +expandName);
		
		File parent = file.getParentFile();
		if(parent != null && !parent.exists()){
			if(!parent.mkdirs()){
				rObj = setRObj(false,"创建目录失败",null);
				return rObj;
			}
		}
		//创建规则集文件
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				rObj = setRObj(false,"创建文件失败",null);
				e.printStackTrace();
				return rObj;
			}
		}
		//写入ruleSet文件
		FileOutputStream stream;
		ObjectOutputStream objOut;
		try {
			// FileOutputStream truncates any existing file, so earlier contents are replaced; the
			// parent folder and empty file were created above.
			stream = new FileOutputStream(file);
			objOut = new ObjectOutputStream(stream);
			objOut.writeObject(wrapper);
			stream.flush();
			objOut.close();
			stream.close();
		} catch (Exception e) {
			rObj = setRObj(false,"IO异常",null);
			e.printStackTrace();
			return rObj;
		}
		rObj = setRObj(true, "保存成功", null);
		return rObj;
	}

	/**
	 * ruleSetId is a bare id for .ruleset lookups or id.version for .version lookups; the
	 * sysid-folder copy is read first, then the root copy, otherwise the result is flag false with
	 * a null payload.
	 */
	public ReturnObj getRuleSetWrapper(String ruleSetId, String expandName) throws IOException, ClassNotFoundException {
		if(log.isDebugEnabled()){
			log.debug("getRuleSetWrapper操作，规则集ID："+ruleSetId);
		}
		ReturnObj obj = new ReturnObj();
		RuleSetWrapper ruleSetWra = null;
		String path = PropertiesLoader.getInstance().getWrapperFolderPath();
		String sysId = null;
		if(expandName.equals(".ruleset")){
			sysId = getSysIdByruleSetId(ruleSetId);
		}else{
			// For version keys the sysid is looked up by the text before the first dot, so rs1.3
			// uses rs1; this relies on ids containing no dot.
			sysId = getSysIdByruleSetId(ruleSetId.substring(0, ruleSetId.indexOf(".")));
		}
		File file = new File(path  + File.separator + sysId + File.separator + ruleSetId+ expandName);

		File rootFile = new File(path  + File.separator + ruleSetId+ expandName);
		if(log.isDebugEnabled()){
			log.debug("规则集文件："+file.getName());
		}
		//优先读取应用目录下的文件，其次读取根目录下的文件
		if(file.exists()){
			obj = readFile(file);
		}else if(rootFile.exists()){
			obj = readFile(rootFile);
		}else{
			log.warn("规则集文件【"+file.getName()+"】不存在");
			obj = setRObj(false,"规则集文件【"+file.getName()+"】不存在",null);
		}
		
		return obj;
	}
	
	/**
	 * 读取文件
	 * @param file 文件
	 * @return 文件对象
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public ReturnObj readFile(File file) throws IOException, ClassNotFoundException {
		// Deserializes one RuleSetWrapper; read and class-loading errors are printed and returned
		// as flag false, while errors from closing the streams or from the cast reach the caller.
		ReturnObj obj = new ReturnObj();
		RuleSetWrapper ruleSetWra = null;
		FileInputStream input = null;
		ObjectInputStream objInput = null;

		try {
			input = new FileInputStream(file);
			objInput = new ObjectInputStream(input);
			ruleSetWra = (RuleSetWrapper) objInput.readObject();
			//决策树按保存时的样子返回：Studio的决策树编辑器画的是子节点，发布时RuleSetWrapper自行转换
		} catch (IOException e) {
			e.printStackTrace();
			return setRObj(false, "读取规则集文件失败", null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return setRObj(false, "读取规则集文件失败", null);
		} finally {
			if (objInput != null) {
				objInput.close();
			}
			if (input != null) {
				input.close();
			}
		}
		obj = setRObj(true, "得到规则集对象", ruleSetWra);
		return obj;
	}

	/**
	 * 删除规则集文件
	 * @param name :规则集名称
	 * @param expandName: 规则集后缀
	 * @param sysId: 应用id
	 * @return
	 */
	public ReturnObj deleteRuleSetFile(String name,String expandName, String sysId) {
		// Only the first of the two locations found is deleted, sysid folder before root; success
		// is reported once a file exists there, whatever File.delete returns.
		ReturnObj obj = new ReturnObj();
		String path = PropertiesLoader.getInstance().getWrapperFolderPath();
		File file = new File(path  + File.separator + sysId + File.separator + name + expandName);
		File rootFile = new File(path  + File.separator + name + expandName);
		if(file.exists()){
			//删除规则集文件
			file.delete();
			obj = setRObj(true,"删除成功",null);
		}else if(rootFile.exists()){
			//删除规则集文件
			rootFile.delete();
			obj = setRObj(true,"删除成功",null);
		}else{
			obj = setRObj(false,"删除规则集文件失败,规则集文件不存在！",null);
		}
		
		return obj;
	}
	
	/**
	 * 封装返回对象
	 * @param flag
	 * @param info
	 * @param obj
	 * @return
	 */
	public ReturnObj setRObj(boolean flag, String info, Object obj) {
		// Most results in this class are built here, so flag, info and payload are set together on
		// a fresh object.
		ReturnObj rObj = new ReturnObj();
		rObj.setFlag(flag);
		rObj.setInfo(info);
		rObj.setObj(obj);
		return rObj;
	}
	
	/**
	 * Returns constants keyed by constant_id in ascending id order; each entry uses the varid,
	 * varname, vartype, varvalue and vardesc keys that setConstant reads back, with a null value
	 * or description turned into an empty string.
	 */
	public ReturnObj getConstant() {
		try {
			List list = db.queryAllInfos("select * from sf_constant order by constant_id");
			Map varMap = new LinkedHashMap();
			for(int i=0; i<list.size(); i++){
				Map hm = (Map)list.get(i);
				String constant_id= (String)hm.get("constant_id");
				Map hm2 = new HashMap();
				hm2.put("varid", constant_id);
				hm2.put("varname", (String)hm.get("constant_name"));
				hm2.put("vartype", (String)hm.get("constant_type"));
				hm2.put("varvalue", hm.get("constant_value")==null ? "" : (String)hm.get("constant_value"));
				hm2.put("vardesc", hm.get("constant_desc")==null ? "" : (String)hm.get("constant_desc"));
				varMap.put(constant_id, hm2);
			}
			
			ReturnObj obj = setRObj(true,"读取规则常量成功",varMap);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On any error the payload is an empty map rather than null.
		ReturnObj obj = setRObj(false,"读取规则常量失败",new HashMap());
		
		return obj;
	}

	public ReturnObj setConstant(Map varMap) {
		// A null or empty map is refused before anything is deleted, so this call cannot empty the
		// table.
		if(varMap==null || varMap.isEmpty()){
			return setRObj(false,"设置规则常量失败",null);
		}
		Connection conn = null;
		PreparedStatement ps = null;

		try{
			conn = db.getConnection();
			// The delete and the inserts run in one transaction on a borrowed connection: old rows
			// are removed and each inner map is inserted, so the table ends up holding just the
			// submitted entries.
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement("delete from sf_constant");
			ps.execute();
			
			ps = conn.prepareStatement("insert into sf_constant(constant_id,constant_name,constant_type,constant_value,constant_desc) values(?,?,?,?,?)");
			// The outer keys are only used to reach the entries; the stored id comes from each
			// entry's varid.
			Iterator it = varMap.keySet().iterator();
			while(it.hasNext()){
				Map hm = (Map)varMap.get(it.next());
				
				ps.clearParameters();
				ps.setString(1, (String)hm.get("varid"));
				ps.setString(2, (String)hm.get("varname"));
				ps.setString(3, (String)hm.get("vartype"));
				ps.setString(4, (String)hm.get("varvalue"));
				ps.setString(5, (String)hm.get("vardesc"));
				
				ps.execute();
			}
			conn.commit();
			conn.setAutoCommit(true);
		}catch(Exception e){
			if(ps!=null){
				try {
					ps.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			if(conn!=null){
				try {
					// Any failure rolls back so the table keeps its old rows; the connection goes
					// back to DbControl in the finally block.
					conn.rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return setRObj(false,"设置规则常量失败",null);
		} finally {
			try {
				if(ps!=null){
					ps.close();
				}
				if(conn!=null){
					db.releaseConnection(conn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ReturnObj obj = setRObj(true,"设置规则常量成功",null);
		
		return obj;
	}

	/**
	 * Same shape as getConstant, but read from sf_var ordered by var_id.
	 */
	public ReturnObj getVariable() {
		try {
			List list = db.queryAllInfos("select * from sf_var order by var_id");
			Map varMap = new LinkedHashMap();
			for(int i=0; i<list.size(); i++){
				Map hm = (Map)list.get(i);
				String var_id= (String)hm.get("var_id");
				Map hm2 = new HashMap();
				hm2.put("varid", var_id);
				hm2.put("varname", (String)hm.get("var_name"));
				hm2.put("vartype", (String)hm.get("var_type"));
				hm2.put("varvalue", hm.get("var_value")==null ? "" : (String)hm.get("var_value"));
				hm2.put("vardesc", hm.get("var_desc")==null ? "" : (String)hm.get("var_desc"));
				varMap.put(var_id, hm2);
			}
			
			ReturnObj obj = setRObj(true,"读取规则常量成功",varMap);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ReturnObj obj = setRObj(false,"读取规则常量失败",new HashMap());
		
		return obj;
	}

	public ReturnObj setVariable(Map varMap) {
		if(varMap==null || varMap.isEmpty()){
			return setRObj(false,"设置全局变量失败",null);
		}
		Connection conn = null;
		PreparedStatement ps = null;

		try{
			conn = db.getConnection();
			// Replaces the whole sf_var table in one transaction, with the same refusal of empty
			// input and rollback on error as setConstant.
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement("delete from sf_var");
			ps.execute();
			
			ps = conn.prepareStatement("insert into sf_var(var_id,var_name,var_type,var_value,var_desc) values(?,?,?,?,?)");
			Iterator it = varMap.keySet().iterator();
			while(it.hasNext()){
				Map hm = (Map)varMap.get(it.next());
				
				ps.clearParameters();
				ps.setString(1, (String)hm.get("varid"));
				ps.setString(2, (String)hm.get("varname"));
				ps.setString(3, (String)hm.get("vartype"));
				ps.setString(4, (String)hm.get("varvalue"));
				ps.setString(5, (String)hm.get("vardesc"));
				
				ps.execute();
			}
			conn.commit();
			conn.setAutoCommit(true);
		}catch(Exception e){
			if(ps!=null){
				try {
					ps.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			if(conn!=null){
				try {
					conn.rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return setRObj(false,"设置全局变量失败",null);
		} finally {
			try {
				if(ps!=null){
					ps.close();
				}
				if(conn!=null){
					db.releaseConnection(conn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ReturnObj obj = setRObj(true,"设置全局变量成功",null);
		
		return obj;
	}
	
	/**
	 * Each transaction maps to id, name, desc, permission, ext and ruleMap, where ruleMap sends a
	 * rule-set id to its list of rule ids; a sysid, when given, limits which transactions are
	 * listed.
	 */
	public ReturnObj getTransList(Map map) {
		String sysid = null;
		if(map.containsKey("sysid")) sysid = (String)map.get("sysid");
		
		Map transMap = new LinkedHashMap();
		try {
			String sql = "select * from sf_trans";
			List args = new ArrayList();
			if(sysid!=null){
				sql += " where sysid=?";
				args.add(sysid);
			}
			sql += " order by trans_id";
			List<Map> list = db.queryAllInfos(sql, args.toArray());
			Iterator<Map> it = list.iterator();
			while(it.hasNext()){
				Map hm = it.next();
				
				String trans_id = (String)hm.get("trans_id");
				Map hm2 = new HashMap();
				hm2.put("id", trans_id);
				hm2.put("name", (String)hm.get("trans_name"));
				hm2.put("desc", hm.get("trans_desc")==null ? "" : (String)hm.get("trans_desc"));
				hm2.put("permission", hm.get("trans_permission")==null ? "" : (String)hm.get("trans_permission"));
				hm2.put("ext", hm.get("trans_ext")==null ? "" : (String)hm.get("trans_ext"));
				
				Map hm3 = new HashMap();
				
				// One extra query per transaction loads its links from sf_transrule.
				List<Map> al = db.queryAllInfos("select * from sf_transrule where trans_id=?", trans_id);
				for(Map m : al){
					String rulesetid = (String)m.get("rulesetid");
					String ruleid = (String)m.get("ruleid");
					
					List ruleList = new ArrayList();
					if(ruleid!=null && ruleid.length()>0){
						// Rule ids are stored as one semicolon-joined string; StringTokenizer
						// drops empty pieces, so r1;;r2 gives [r1, r2] and an empty or null value
						// gives an empty list.
						StringTokenizer st = new StringTokenizer(ruleid,";");
						while(st.hasMoreElements()){
							ruleList.add((String)st.nextElement());
						}
					}
					hm3.put(rulesetid, ruleList);
				}
				hm2.put("ruleMap", hm3);
				
				transMap.put(trans_id, hm2);
			}
			
			ReturnObj obj = setRObj(true,"读取规则交易设置成功",transMap);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ReturnObj obj = setRObj(false,"读取规则交易设置失败",new HashMap());
		
		return obj;
	}
	
	/**
	 * An id key is required; name, permission, ext and desc are bound as given.
	 */
	public ReturnObj newTrans(Map transMap) {
		if(transMap==null || !transMap.containsKey("id")){
			return setRObj(false,"新建规则交易失败",null);
		}
		
		String sysid = null;
		if(transMap.containsKey("sysid")) sysid = (String)transMap.get("sysid");
		
		try {
			String transid = (String)transMap.get("id");
			
			String sql = "insert into sf_trans(trans_id,trans_name,trans_permission,trans_ext,trans_desc,sysid) values(?,?,?,?,?,";
			List args = new ArrayList(Arrays.asList(transid, transMap.get("name"), transMap.get("permission"), transMap.get("ext"), transMap.get("desc")));
			
			// Without a sysid a literal empty string goes into the SQL instead of a placeholder,
			// so the argument count stays at five.
			if(sysid==null) sql += "''";
			else {
				sql += "?";
				args.add(sysid);
			}
			
			sql += ")";
			db.singleExecute(sql, args.toArray());
			
			return setRObj(true,"新建规则交易成功",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return setRObj(false,"新建规则交易失败",null);
	}
	
	public ReturnObj removeTrans(Map transMap) {
		if(transMap==null || !transMap.containsKey("id")){
			return setRObj(false,"删除规则交易失败",null);
		}
		
		try {
			String transid = (String)transMap.get("id");
			
			// The transaction row is removed before its rule links, each in its own statement.
			db.singleExecute("delete from sf_trans where trans_id=?", transid);
			db.singleExecute("delete from sf_transrule where trans_id=?", transid);
			
			return setRObj(true,"删除规则交易成功",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return setRObj(false,"删除规则交易失败",null);
	}
	
	/**
	 * Arguments follow the SET order name, permission, ext, desc, then sysid when given, then the
	 * id for the WHERE clause.
	 */
	public ReturnObj updateTrans(Map transMap) {
		if(transMap==null || !transMap.containsKey("id")){
			return setRObj(false,"修改规则交易失败",null);
		}
		
		String sysid = null;
		if(transMap.containsKey("sysid")) sysid = (String)transMap.get("sysid");
		
		try {
			String transid = (String)transMap.get("id");
			
			String sql = "update sf_trans set trans_name=?,"
				+"trans_permission=?,"
				+"trans_ext=?,"
				+"trans_desc=?";
			List args = new ArrayList(Arrays.asList(transMap.get("name"), transMap.get("permission"), transMap.get("ext"), transMap.get("desc")));
			// A null or empty sysid leaves the stored sysid unchanged.
			if(sysid!=null && sysid.length()>0){
				sql += ",sysid=?";
				args.add(sysid);
			}
			sql += " where trans_id=?";
			args.add(transid);
			
			db.singleExecute(sql, args.toArray());
			
			return setRObj(true,"修改规则交易成功",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return setRObj(false,"修改规则交易失败",null);
	}

	/**
	 * Replaces every link of the transaction: old sf_transrule rows are deleted and one row per
	 * rule-set key of ruleMap is inserted, so a missing or empty ruleMap leaves the transaction
	 * with no links.
	 */
	public ReturnObj saveTrans(Map transMap) {
		if(transMap==null || !transMap.containsKey("id")){
			return setRObj(false,"保存规则交易失败",null);
		}
		
		String sysid = null;
		if(transMap.containsKey("sysid")) sysid = (String)transMap.get("sysid");
		
		try {
			String transid = (String)transMap.get("id");
			//删除旧的记录
			db.singleExecute("delete from sf_transrule where trans_id=?", transid);
			//新增记录
			Map ruleMap = (Map)transMap.get("ruleMap");
			if(ruleMap!=null && !ruleMap.isEmpty()){
				Iterator it = ruleMap.keySet().iterator();
				while(it.hasNext()){
					String rulesetid = (String)it.next();
					List al = (List)ruleMap.get(rulesetid);
					
					String ruleid = "";
					if(al!=null && al.size()>0){
						for(int i=0;i<al.size();i++){
							ruleid += ";"+al.get(i);
						}
					}
					if(ruleid.length()>0){
						// Lists are joined with a leading separator that is then cut off: [r1, r2]
						// gives ;r1;r2 and then r1;r2, the form getTransList splits again. An
						// empty list stores an empty string.
						ruleid = ruleid.substring(1);
					}
					
					db.singleExecute("insert into sf_transrule(trans_id,rulesetid,ruleid) values(?,?,?)", transid, rulesetid, ruleid);
				}
			}
			return setRObj(true,"保存规则交易成功",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return setRObj(false,"保存规则交易失败",null);
	}
	
	/**
	 * Sets which transactions include one rule of one rule set; the selected transaction ids are
	 * the keys of transMap, whose values are not read.
	 */
	public ReturnObj saveTransByRule(String rulesetid, String ruleid, Map transMap){
		try {
			//未勾选的交易不再关联该规则
			List<Map> linked = db.queryAllInfos("select trans_id,ruleid from sf_transrule where rulesetid=?", rulesetid);
			for(Map m : linked){
				// Unselected transactions lose the rule by wrapping the list in separators and
				// replacing ;ruleid; with one separator: stored r1;r2;r3 without r2 becomes
				// ;r1;r3; and then r1;r3.
				String rest = (";"+m.get("ruleid")+";").replace(";"+ruleid+";", ";");
				if(!transMap.containsKey(m.get("trans_id"))){
					// The bounds strip the outer separators; Math.max keeps the end index from
					// falling below the start, so a list holding only the removed rule, ;r2;
					// turned into ;, becomes an empty string.
					db.singleExecute("update sf_transrule set ruleid=? where trans_id=? and rulesetid=?", rest.substring(1, Math.max(1, rest.length()-1)), m.get("trans_id"), rulesetid);
				}
			}
			Iterator it = transMap.keySet().iterator();
			while(it.hasNext()){
				String transid = (String)it.next();
				
				Map map = db.querySingle("select ruleid from sf_transrule where trans_id=? and rulesetid=?", transid, rulesetid);
				String s_ruleid = null;
				if(map.isEmpty()){
					db.singleExecute("insert into sf_transrule(trans_id,rulesetid,ruleid) values(?,?,?)", transid, rulesetid, ruleid);
				}else{
					s_ruleid = (String)map.get("ruleid");
					
					// Selected transactions get a new link row, or the rule appended when absent;
					// membership is tested with separators on both sides, so stored r12 does not
					// count as containing r1 and becomes r12;r1.
					if(s_ruleid==null || s_ruleid.trim().length()==0){
						s_ruleid = ruleid;
					}else if(!(";"+s_ruleid+";").contains(";"+ruleid+";")){
						s_ruleid += ";" + ruleid;
					}
					
					db.singleExecute("update sf_transrule set ruleid=? where trans_id=? and rulesetid=?", s_ruleid, transid, rulesetid);
				}
				
			}
			return setRObj(true,"保存规则交易成功",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return setRObj(false,"保存规则交易失败",null);
	}

	/**
	 * Reads extclass.xml from the shuffle path and maps each ec element's name attribute to its
	 * implClass attribute in document order; a missing file or a parse error still yields flag
	 * true with whatever entries were collected.
	 */
	public ReturnObj getExtClass() {
		Map hm = new LinkedHashMap();
		InputStream is = null;
		try {
			String varFilePath = PropertiesLoader.getInstance().getShufflepath() + File.separator + "extclass.xml";
			File varFile = new File(varFilePath);
			if(varFile.exists() && varFile.isFile()){
				is = new FileInputStream(varFile);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				//禁止解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc = db.parse(is);
				Element root = doc.getDocumentElement();
				NodeList nodeList = root.getElementsByTagName("ec");
				int i= 0;
				for (i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					hm.put(element.getAttribute("name"), element.getAttribute("implClass"));
				}
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ReturnObj obj = setRObj(true,"读取扩展实现类成功",hm);
		return obj;
	}
	
	/**
	 * Collects the names that follow $$ in text as keys with empty values; each name ends at the
	 * first whitespace, bracket, operator, separator or $ character, so a $$x+$$y adds the keys x
	 * and y.
	 */
	private void readVar(Map hm, String text){
		if(text!=null && text.length()>0){
			String s = text;
			
			char chr;
			int curIdx = 0;
			
			while (s.indexOf("$$")!=-1){
				s = s.substring(s.indexOf("$$")+2, s.length());
				for(curIdx=0; curIdx<s.length(); curIdx++){
					chr = s.charAt(curIdx);
					if(chr==' ' || chr=='\r' || chr=='\n' || chr=='\t'
						|| chr=='{' || chr=='}'
						|| chr=='(' || chr==')'
						|| chr==';' || chr=='#'
						|| chr==':' || chr=='+' || chr=='-' || chr=='*' || chr=='%'
						|| chr=='/' || chr=='@' || chr=='=' || chr==','
						|| chr=='!' || chr=='>' || chr=='<' || chr=='&' || chr=='|'
						|| chr=='$'){break;}
				}
				hm.put(s.substring(0, curIdx), "");
			}
		}
	}
	
	/**
	 * Returns gl_id to gl_name pairs in ascending id order.
	 */
	public ReturnObj getGuideLine() {
		try {
			List list = db.queryAllInfos("select gl_id,gl_name from sf_guideline order by gl_id");
			Map varMap = new LinkedHashMap();
			for(int i=0; i<list.size(); i++){
				Map hm = (Map)list.get(i);
				varMap.put(hm.get("gl_id"), hm.get("gl_name"));
			}
			
			ReturnObj obj = setRObj(true,"读取指标字典参数成功",varMap);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ReturnObj obj = setRObj(false,"读取规则常量失败",new HashMap());
		
		return obj;
	}

	/**
	 * Maps constant_name to constant_value in constant id order, so when names repeat the row with
	 * the higher id wins.
	 */
	public ReturnObj getProperties() {
		log.debug("getProperties操作");
		try {
			List list = db.queryAllInfos("select constant_name,constant_value from SF_CONSTANT order by CONSTANT_ID");
			Map varMap = new LinkedHashMap();
			for(int i=0; i<list.size(); i++){
				Map hm = (Map)list.get(i);
				varMap.put(hm.get("constant_name"), hm.get("constant_value"));
			}
			
			ReturnObj obj = setRObj(true,"读取配置信息成功",varMap);
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ReturnObj obj = setRObj(false,"读取配置信息失败",new HashMap());
		
		return obj;
	}
	
	/**
	 * Inserts one operation log row with an id and a timestamp string from UNID; on success the
	 * new ReturnObj is returned as created, without setRObj.
	 */
	public ReturnObj recordStudioOperation(Map map){
		ReturnObj obj = new ReturnObj();
		String userName = (String)map.get("userName");
		String TRANS_TYPE = (String)map.get("TRANS_TYPE");
		String OPERATION_TYPE = (String)map.get("OPERATION_TYPE");
		String OPERATION_CONTENT = (String)map.get("OPERATION_CONTENT");
		
		//记录操作
		String sqlStr = "insert into sf_operation(OPERATION_ID,TRANS_TYPE,USER_ID,OPERATION_TIME,OPERATION_TYPE,OPERATION_CONTENT) values(?,?,?,?,?,?)";
		try {
			boolean flag = db.singleExecute(sqlStr, UNID.getNextSNa(), TRANS_TYPE, userName, UNID.getNowDateTimeString(), OPERATION_TYPE, OPERATION_CONTENT);
			if(flag){
			}else{
				obj = setRObj(false,"ShuffleStudio操作记录失败",null);
				return obj;				
			}
		} catch (SQLException e) {
			obj = setRObj(false,"ShuffleStudio操作记录时出错",null);
			e.printStackTrace();
			return obj;				
		}
		return obj;
	}
	
	/**
	 * Borrows a connection, asks the org class from OrgFactory for all roles and releases the
	 * connection in finally; the flag is true even when the lookup failed and the payload stayed
	 * an empty map.
	 */
	public ReturnObj getAllRoles(){
		Connection con = null;
		Map map = new HashMap();
		try{
			con = db.getConnection();
			map = OrgFactory.getInstance().getOrgClass().getAllRoles(con);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(con!=null){db.releaseConnection(con);}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ReturnObj obj = setRObj(true,"读取所有角色信息",map);
		return obj;
	}
	
	/**
	 * Same pattern as getAllRoles, for groups.
	 */
	public ReturnObj getAllGroups(){
		Connection con = null;
		Map map = new HashMap();
		try{
			con = db.getConnection();
			map = OrgFactory.getInstance().getOrgClass().getAllGroups(con);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(con!=null){db.releaseConnection(con);}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ReturnObj obj = setRObj(true,"读取所有岗位信息",map);
		return obj;
	}
	
	/**
	 * Same pattern as getAllRoles, for users.
	 */
	public ReturnObj getAllUsers(){
		Connection con = null;
		Map map = new HashMap();
		try{
			con = db.getConnection();
			map = OrgFactory.getInstance().getOrgClass().getAllUsers(con);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(con!=null){db.releaseConnection(con);}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ReturnObj obj = setRObj(true,"读取所有用户信息",map);
		return obj;
	}
	
	
	/**
	 * 获取应用部署信息，如果有sysid则查询规则集所属应用的部署信息，否则查询全部
	 * @param map:sysid,rulesetid
	 * @return
	 */
	public ReturnObj getDeployInfo(Map map){
		// Without a sysid every deploy target is listed; with one, only its presence matters,
		// since the targets then come from the application of the rule set named by rulesetid.
		List result = new ArrayList();
		String sysid = (String)map.get("sysid");
		String rulesetid = (String)map.get("rulesetid");
		String sql = null;
		List args = new ArrayList();
		if(sysid==null || sysid.trim().length()==0){
			sql = " select * from sf_appdeploy ";
		}else{
			sql = 
				" select a.* from sf_appdeploy a,sf_rulesetinfo r " +
				" where r.name = ? and a.sysid = r.sysid";
			args.add(rulesetid);
		}
		List list = null;
		try {
			list = db.queryAllInfos(sql, args.toArray());
		} catch (SQLException e) {
			log.error("从数据库表读取规则的所有部署信息异常！",e);
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Map temp = (Map)list.get(i);
			
			DeployInfo info = new DeployInfo();
			info.setAppId(temp.get("sysid")== null?null:(String)temp.get("sysid"));
			info.setAppNm(temp.get("sysnm")== null?"":(String)temp.get("sysnm"));
			String type = (String)temp.get("type");
			info.setType(type);
			
			info.setDeployPath(temp.get("deploypath")== null?"":(String)temp.get("deploypath"));
			
			// FTP fields are filled only for type 1 and blanked for type 0, with nulls turned into
			// empty strings, so deploy, which trims these fields, receives strings.
			if(type.equalsIgnoreCase("1")){
				info.setFtpIp(temp.get("ftpip")== null?"":(String)temp.get("ftpip"));
				info.setFtpPort(temp.get("ftpport") == null?"":(String)temp.get("ftpport"));
				info.setFtpUsr(temp.get("ftpusr") == null?"":(String)temp.get("ftpusr"));
				info.setFtpPwd(temp.get("ftppwd") == null?"":(String)temp.get("ftppwd"));
			}else if(type.equalsIgnoreCase("0")){
				info.setFtpIp("");
				info.setFtpPort("");
				info.setFtpUsr("");
				info.setFtpPwd("");
			}
			result.add(info);
		}
		return setRObj(true,"读取规则的所有部署信息",result);
	}

	/**
	 * 辅助方法，通过规则集Id得到规则的应用分类的
	 * @param ruleSetId 规则集id
	 * @return sysId 应用id，如果规则集对应的应用分类无对应的sysId，则返回null
	 */
	public String getSysIdByruleSetId(String ruleSetId){
		// Returns the sysid column of the rule-set row, or null when there is no such row, the
		// column is null or the query fails; file paths built from a null sysid use a folder named
		// null.
		String SQLString = "select * from sf_ruleSetInfo where name=?";
		String sysId = null;
		try {
			Map map = db.querySingle(SQLString, ruleSetId);
			sysId = (String)map.get("sysid");
		} catch (SQLException e) {
			log.error("从数据库表读取规则集信息异常！",e);
		}
		return sysId;
	}
}
