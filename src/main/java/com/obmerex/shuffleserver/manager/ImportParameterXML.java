/*
 * Reads shuffleParameters.xml from the shuffle directory given by PropertiesLoader and turns the
 * parameter settings of one rule set into a map for the ParameterManager interface. It scans the
 * root's ruleset children for an id equal to the requested name and, only if none matches, repeats
 * the same scan for the id _default_. Each param element under the chosen ruleset's in, out, tmp
 * and der children becomes a map of its five trimmed attributes. These maps are collected into
 * four lists that go into the result under those same keys.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.PropertiesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: 客户化的服务端</p>
 * <p>Description: 此类实现ParameterManager，通过读取XML文件来获得规则输入输出参数。
 * </p>
 */


public class ImportParameterXML implements ParameterManager {

	private static Log log = LogFactory.getLog(ImportParameterXML.class);
	/**关于参数的设置，可以在不同规则集设置不同的in,out等。没有单独设置的规则集，
	 * 以id=“_default_”的设置来返回规则集参数。
	 * 此方法以给出的规则集Id,来读取shuffleParameters.xml文件的相关内容，并返回Map.
	 * @param ruleSetName 规则集Id
	 * @return 包含in、out、tmp、der参数列表的Map
	 */
	public Map getRuleSetParam(String ruleSetName) {
		// Stays empty, with none of the four keys, when the file cannot be opened; both other
		// exits fill all four keys, even when some lists are empty.
		Map paramMap = new HashMap();
		List inList = new ArrayList();
		List outList = new ArrayList();
		List tmpList = new ArrayList();
		List derList = new ArrayList();
		InputStream is = null;
		try {
			// The file name is fixed; only its directory comes from the loaded properties, joined
			// with the platform separator.
			String pFilePath = PropertiesLoader.getInstance().getShufflepath()
					+ File.separator + "shuffleParameters.xml";
			is = new FileInputStream(pFilePath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached with null when opening failed, for example on a missing file; the exception was
		// only printed above, so this logs the error and callers get the empty map rather than an
		// exception.
		if (is == null) {
			log.error("未找到shuffleParameters.xml文件，该文件必须位于shuffle目录之下！");
			return paramMap;
		}

		try {
			//获得ruleSetName对应的参数设置xml
			//通过ruleSetName读取文件，如果文件中没有给出此规则集的相关配置，则读取xml中id=“_default_”的对应的参数配置，如果也没有，就保持为空
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// JDOM builds the whole tree from the stream; the root element's name is not checked,
			// only its direct ruleset children are read.
			Document doc = builder.build(is);
			Element params = doc.getRootElement();
			// Set false on the first id match and alone decides whether the _default_ pass runs,
			// so a matching ruleset with no params still wins over the default.
			boolean nomatch = true;
			List list = params.getChildren("ruleset");

			for (int i = 0; i < list.size(); i++) {
				Element rs = (Element) list.get(i);
				// The id is compared exactly, case and spaces included; the first match is used
				// and the break below ignores any later ruleset with the same id.
				if (rs.getAttributeValue("id").equals(ruleSetName)) {
					nomatch = false;

					// The in, out, tmp and der children are read the same way in this order; if
					// one of them or one of the five attributes is absent, the exception ends the
					// scan in the catch below and the lists keep the entries already added.
					Element rin = rs.getChild("in");
					List list2 = rin.getChildren("param");
					if (list2 != null && list2.size() > 0) {
						for (int j = 0; j < list2.size(); j++) {
							// One map per param with keys name, alias, type, list and ext, values
							// trimmed, so name=" amount " is stored as "amount".
							Map hm = new HashMap();
							Element param = (Element) list2.get(j);
							hm.put("name", param.getAttributeValue("name")
									.trim());
							hm.put("alias", param.getAttributeValue("alias")
									.trim());
							hm.put("type", param.getAttributeValue("type")
									.trim());
							hm.put("list", param.getAttributeValue("list")
									.trim());
							hm.put("ext", param.getAttributeValue("ext").trim());
							inList.add(hm);
						}
					}

					Element rout = rs.getChild("out");
					list2 = rout.getChildren("param");
					if (list2 != null && list2.size() > 0) {
						for (int j = 0; j < list2.size(); j++) {
							Map hm = new HashMap();
							Element param = (Element) list2.get(j);
							hm.put("name", param.getAttributeValue("name")
									.trim());
							hm.put("alias", param.getAttributeValue("alias")
									.trim());
							hm.put("type", param.getAttributeValue("type")
									.trim());
							hm.put("list", param.getAttributeValue("list")
									.trim());
							hm.put("ext", param.getAttributeValue("ext").trim());
							outList.add(hm);
						}
					}

					Element rtmp = rs.getChild("tmp");
					list2 = rtmp.getChildren("param");
					if (list2 != null && list2.size() > 0) {
						for (int j = 0; j < list2.size(); j++) {
							Map hm = new HashMap();
							Element param = (Element) list2.get(j);
							hm.put("name", param.getAttributeValue("name")
									.trim());
							hm.put("alias", param.getAttributeValue("alias")
									.trim());
							hm.put("type", param.getAttributeValue("type")
									.trim());
							hm.put("list", param.getAttributeValue("list")
									.trim());
							hm.put("ext", param.getAttributeValue("ext").trim());
							tmpList.add(hm);
						}
					}

					// The der section reuses the rtmp variable; its params go to derList.
					rtmp = rs.getChild("der");
					list2 = rtmp.getChildren("param");
					if (list2 != null && list2.size() > 0) {
						for (int j = 0; j < list2.size(); j++) {
							Map hm = new HashMap();
							Element param = (Element) list2.get(j);
							hm.put("name", param.getAttributeValue("name")
									.trim());
							hm.put("alias", param.getAttributeValue("alias")
									.trim());
							hm.put("type", param.getAttributeValue("type")
									.trim());
							hm.put("list", param.getAttributeValue("list")
									.trim());
							hm.put("ext", param.getAttributeValue("ext").trim());
							derList.add(hm);
						}
					}
					break;
				}

			}

			// Example: for a request of loanCheck with only the rulesets _default_ and riskScore,
			// no id matches, so the params of _default_ fill the lists; with no _default_ either,
			// all four lists stay empty.
			if (nomatch) {
				//通过“_default_”参数设置的来进行配置
				for (int k = 0; k < list.size(); k++) {
					Element rs = (Element) list.get(k);
					if (rs.getAttributeValue("id").equals("_default_")) {
						Element rin = rs.getChild("in");
						List list2 = rin.getChildren("param");
						if (list2 != null && list2.size() > 0) {
							for (int j = 0; j < list2.size(); j++) {
								Map hm = new HashMap();
								Element param = (Element) list2.get(j);
								hm.put("name", param.getAttributeValue("name")
										.trim());
								hm.put("alias", param.getAttributeValue("alias")
										.trim());
								hm.put("type", param.getAttributeValue("type")
										.trim());
								hm.put("list", param.getAttributeValue("list")
										.trim());
								hm.put("ext", param.getAttributeValue("ext")
										.trim());
								inList.add(hm);
							}
						}

						Element rout = rs.getChild("out");
						list2 = rout.getChildren("param");
						if (list2 != null && list2.size() > 0) {
							for (int j = 0; j < list2.size(); j++) {
								Map hm = new HashMap();
								Element param = (Element) list2.get(j);
								hm.put("name", param.getAttributeValue("name")
										.trim());
								hm.put("alias", param.getAttributeValue("alias")
										.trim());
								hm.put("type", param.getAttributeValue("type")
										.trim());
								hm.put("list", param.getAttributeValue("list")
										.trim());
								hm.put("ext", param.getAttributeValue("ext")
										.trim());
								outList.add(hm);
							}
						}

						Element rtmp = rs.getChild("tmp");
						list2 = rtmp.getChildren("param");
						if (list2 != null && list2.size() > 0) {
							for (int j = 0; j < list2.size(); j++) {
								Map hm = new HashMap();
								Element param = (Element) list2.get(j);
								hm.put("name", param.getAttributeValue("name")
										.trim());
								hm.put("alias", param.getAttributeValue("alias")
										.trim());
								hm.put("type", param.getAttributeValue("type")
										.trim());
								hm.put("list", param.getAttributeValue("list")
										.trim());
								hm.put("ext", param.getAttributeValue("ext")
										.trim());
								tmpList.add(hm);
							}
						}

						rtmp = rs.getChild("der");
						list2 = rtmp.getChildren("param");
						if (list2 != null && list2.size() > 0) {
							for (int j = 0; j < list2.size(); j++) {
								Map hm = new HashMap();
								Element param = (Element) list2.get(j);
								hm.put("name", param.getAttributeValue("name")
										.trim());
								hm.put("alias", param.getAttributeValue("alias")
										.trim());
								hm.put("type", param.getAttributeValue("type")
										.trim());
								hm.put("list", param.getAttributeValue("list")
										.trim());
								hm.put("ext", param.getAttributeValue("ext")
										.trim());
								derList.add(hm);
							}
						}
						break;
					}
				}
			}
			// Each list holds its parameter maps in document order.
			paramMap.put("in", inList);
			paramMap.put("out", outList);
			paramMap.put("tmp", tmpList);
			paramMap.put("der", derList);

			is.close();
			return paramMap;
		} catch (Exception exx) {
			// A parse or read failure is printed, not logged, and the method still returns the
			// four lists as they stood when the failure happened.
			paramMap.put("in", inList);
			paramMap.put("out", outList);
			paramMap.put("tmp", tmpList);
			paramMap.put("der", derList);

			exx.printStackTrace();
		}
		return paramMap;
	}
}
