/*
 * Reads rule-set metadata from the sf_rulesetinfo and sf_rulesetversion tables through DbControl
 * and loads serialized RuleSetWrapper objects from the wrapper folder set in PropertiesLoader. A
 * rule set whose checkout column is not checkIn is loaded from its working file <id>.ruleset, and
 * a checked-in one from the file of its highest version, <id>.<version>.version. getRuleSetWrapper
 * is the file reader that both loaders call, guarded by isInsideFolder. The version and checkout
 * methods only turn query rows into maps for display.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.PropertiesLoader;
import com.obmerex.shuffleserver.db.DbControl;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.view.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleSetWrapperManager {
	private static final Log log = LogFactory.getLog(RuleSetWrapperManager.class);
	private static DbControl db = DbControl.getInstance();
	
	public static void main(String[] args) {
		
	}
	/**
	 * 一个map包含所有的ruleSetWrapper，先检查是不是checkIn的，再获得wrapper
	 * @return key为规则集Id，value为RuleSetWrapper的Map
	 */
	public static Map getAllRuleSetWrapper() {
		// Maps rule-set id to wrapper; ids whose file is missing or unreadable are left out, and
		// read errors are logged.
		Map map = new HashMap();
		String sql = "select name from sf_rulesetinfo where checkout!='checkIn'";
		String sql1 = "select v.name, max(v.version) from sf_rulesetinfo r,sf_rulesetversion v where " + 
					  "r.name = v.name and r.checkout='checkIn' group by v.name";
		List list = null;
		try {
			list = db.queryAllInfos(sql);
		} catch (SQLException e) {
			log.error("查询数据库表出错", e);
		}
		RuleSetWrapper wrapper = null;
		for(int i = 0; i < list.size(); i++) {
			Map temp = (Map)list.get(i);
			String ruleSetId = (String)temp.get("name");
			try {
				wrapper = getRuleSetWrapper(ruleSetId, ".ruleset");
				if(wrapper != null) {
					map.put(ruleSetId, wrapper);
				}
			} catch (IOException e) {
				log.error("获取规则集" + ruleSetId + "的定义文件失败，IO异常！", e);
			} catch (ClassNotFoundException e) {
				log.error("获取规则集" + ruleSetId + "的定义文件失败！", e);
			}
		}
		
		try {
			list = db.queryAllInfos(sql1);
		} catch (SQLException e) {
			log.error("查询数据库表出错", e);
		}
		for(int i = 0; i < list.size(); i++) {
			Map temp = (Map)list.get(i);
			String ruleSetId = (String)temp.get("name");
			// Row maps are keyed by column label, so the aggregate is read under the key
			// max(v.version); for example, id loan with top version 3 loads loan.3.version.
			String version = (String)temp.get("max(v.version)");
			try {
				wrapper = getRuleSetWrapper(ruleSetId + "." + version, ".version");
				if(wrapper != null) {
					map.put(ruleSetId, wrapper);
				}
			} catch (IOException e) {
				log.error("获取规则集" + ruleSetId + ",版本号" + version + "的定义文件失败，IO异常！", e);
			} catch (ClassNotFoundException e) {
				log.error("获取规则集" + ruleSetId + ",版本号" + version + "的定义文件失败！", e);
			}
		}
		return map;
	}
	
	public static Map getAllRuleVersionInfo() {
		// Maps each rule-set id to a list of VersionInfo, one per version row, each carrying the
		// set's cnname.
		Map result = new HashMap();
		String sql1 = "select r.cnname,v.* from sf_rulesetinfo r,sf_rulesetversion v where r.name = v.name";
		List list = null;
		try {
			list = db.queryAllInfos(sql1);
		} catch (SQLException e) {
			log.error("查询规则的版本信息异常！");
		}
		int size = list.size();
			for(int i = 0; i < size; i ++) {
				Map temp = (Map)list.get(i);
				String ruleSetId = (String)temp.get("name");
				String cnName = (String)temp.get("cnname");
				String version = (String)temp.get("version");
				String versionDesc = (String)temp.get("versiondesc");
				String pubInfo = (String)temp.get("pubinfo");
				
				// Later rows of the same id append to the list made for its first row, so the list
				// order follows the query's row order.
				if(result.containsKey(ruleSetId)) {
					VersionInfo ver = new VersionInfo();
					ver.setName(cnName);
					ver.setPubInfo(pubInfo);
					ver.setVersion(version);
					ver.setVersionDesc(versionDesc);
					((List)result.get(ruleSetId)).add(ver);
				} else {
					List l = new ArrayList();
					VersionInfo ver = new VersionInfo();
					ver.setName(cnName);
					ver.setPubInfo(pubInfo);
					ver.setVersion(version);
					ver.setVersionDesc(versionDesc);
					l.add(ver);
					result.put(ruleSetId, l);
				}
			}
		
		String sql2 = "select * from sf_rulesetinfo";
		try {
			list = db.queryAllInfos(sql2);
		} catch (SQLException e) {
			log.error("获取全部的规则集Id信息异常！", e);
		}
		int size1 = list.size();
		for(int i = 0; i < size1; i ++) {
			Map temp = (Map)list.get(i);
			String ruleSetId = (String)temp.get("name");
			String cnName = (String)temp.get("cnname");
			String desc = (String)temp.get("descinfo");
			// A rule set with no version row gets one placeholder VersionInfo with the fixed
			// unpublished text as pub info, version text 无, and its descinfo as the description.
			if(!result.containsKey(ruleSetId)) {
				List l = new ArrayList();
				VersionInfo ver = new VersionInfo();
				ver.setName(cnName);
				ver.setPubInfo("编辑中，未发布");
				ver.setVersion("无");
				ver.setVersionDesc(desc);
				l.add(ver);
				result.put(ruleSetId, l);
			}
		}
		return result;
	}
	/**
	 * 返回的结构为key：String为RuleSetId, value:String为checkOut的状态。
	 * @return 规则集的checkout信息
	 */
	public static Map getAllCheckOutInfo() {
		Map result = new HashMap();
		String sql = "select name,checkout from sf_rulesetinfo";
		List list = null;
		try {
			list = db.queryAllInfos(sql);
		} catch (SQLException e) {
			log.error("查询checkout信息异常！", e);
		}
		int size = list.size();
		for(int i = 0; i < size; i ++) {
			Map temp = (Map)list.get(i);
			result.put((String)temp.get("name"), (String)temp.get("checkout"));
		}
		return result;
	}
	/**
	 * 由expandName来区分是旧版文件还是当前文件，读取文件夹下的序列化文件然后返回ruleSetWrapper
	 * @param ruleSetId
	 * @param expandName
	 * @return 文件不存在时返回null
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static RuleSetWrapper getRuleSetWrapper(String ruleSetId, String expandName) throws IOException, ClassNotFoundException {
		RuleSetWrapper ruleSetWra = null;
		String path = PropertiesLoader.getInstance().getWrapperFolderPath();
		File baseFolder = new File(path + File.separator);
		File file = new File(path + File.separator
				+ ruleSetId + expandName);
		// Checked before the file is touched, so an id with path parts such as ../ that resolves
		// outside the wrapper folder fails with an IOException instead of being read.
		if (!isInsideFolder(baseFolder, file)) {
			throw new IOException("规则集文件" + file.getName()
					+ "不在规则集目录之下");
		}
		if (file.exists()) {
			FileInputStream input = new FileInputStream(file);
			ObjectInputStream objInput = new ObjectInputStream(input);
			// The file must hold one Java-serialized RuleSetWrapper; another class fails the cast,
			// and an unknown class raises ClassNotFoundException to the caller.
			ruleSetWra = (RuleSetWrapper) objInput
					.readObject();
			objInput.close();
			input.close();
		} else {
			log.warn("规则集文件" + file.getName()
					+ "不存在");
		}
		return ruleSetWra;
	}
	/**
	 * 根据ruleSetId和ruleId找到规则的modelWrapper
	 * @param ruleSetId
	 * @param ruleId
	 * @return 找不到时返回null
	 */
	public static ModelWrapper getRuleWrapperByRuleId(String ruleSetId, String ruleId) {
		String sql1 = "select checkout from sf_rulesetinfo where name = '" + escapeSql(ruleSetId) + "'";
		// Only the top version is needed; it builds the same <id>.<version>.version name as
		// getAllRuleSetWrapper.
		String sql2 = "select max(version) as version from sf_rulesetversion where name = '" + escapeSql(ruleSetId) + "'";
		
		// Starts empty so that a failed checkout query leads to the working .ruleset file rather
		// than a version file.
		String checkOut = "";
		try {
			Map map = db.querySingle(sql1);
			checkOut = (String)map.get("checkout");
		} catch (SQLException e) {
			log.error("获取规则集" + ruleSetId + "的checkout信息异常！", e);
		}
		RuleSetWrapper wrapper = null;
		if(!checkOut.equals("checkIn")) {
			try {
				wrapper = getRuleSetWrapper(ruleSetId, ".ruleset");
				if(wrapper == null) {
					return null;
				} else {
					// Both branches return null when the file is missing or when an error is
					// logged; otherwise the rule comes from the wrapper's getRule.
					return wrapper.getRule(ruleId);
				}
			} catch (IOException e) {
				log.error("获取规则集" + ruleSetId + "信息异常！", e);
				return null;
			} catch (ClassNotFoundException e) {
				log.error("获取规则集" + ruleSetId + "信息异常！", e);
				return null;
			}
		} else {
			try {
				Map map = db.querySingle(sql2);
				String version = (String)map.get("version");
				wrapper = getRuleSetWrapper(ruleSetId + "." + version, ".version");
				if(wrapper == null) {
					return null;
				} else {
					return wrapper.getRule(ruleId);
				}
			} catch (SQLException e) {
				log.error("获取规则集" + ruleSetId + "的version信息异常！", e);
				return null;
			} catch (IOException e) {
				log.error("获取规则集" + ruleSetId + "信息异常！", e);
				return null;
			} catch (ClassNotFoundException e) {
				log.error("获取规则集" + ruleSetId + "信息异常！", e);
				return null;
			} 
		}
	}
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator stops a sibling folder with a longer name from passing: with
		// folder /data/rules, the file /data/rules2/x.ruleset does not start with /data/rules/.
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		// Canonical paths resolve .. and links first, so /data/rules/../x.ruleset becomes
		// /data/x.ruleset and is rejected.
		return file.getCanonicalPath().startsWith(folderPath);
	}
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the id inside the quoted literal, so a'b becomes a''b;
		// null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
