/*
 * Writes a rule-set XML source to a file under the configured rule file path, in a subfolder named
 * by publishServerUrl and under the file name in authUserName. This is the same folder-and-file
 * layout that RuleSetInstance.loadRuleSet searches.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.PropertiesLoader;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

/**
 * 默认的版本发布：把规则集XML写到 规则文件路径/应用分类目录/文件名
 */
public class GeneralPublishManager implements PublishManagerImpl {

	/**
	 * @param xmlSource 规则集XML
	 * @param publishServerUrl 应用分类目录（forder）
	 * @param authUserName 文件名（规则集编号.rule）
	 */
	public boolean publish2TargetServer(Source xmlSource, String publishServerUrl, String authUserName) throws Exception {
		File folder = new File(PropertiesLoader.getInstance().getRuleFilePath(), publishServerUrl);
		// Missing folders are created; the result is not checked, so a failure shows up when the
		// file is written.
		folder.mkdirs();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The output encoding comes from the configured charset, with indented output; success
		// returns true, and failures surface as exceptions.
		transformer.setOutputProperty(OutputKeys.ENCODING, PropertiesLoader.getInstance().getCharset());
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(xmlSource, new StreamResult(new File(folder, authUserName)));
		return true;
	}
}
