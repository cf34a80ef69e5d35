/*
 * Serializable bean for one version of a rule set. It holds the name, the version number, the
 * version description and the publish information, and each of these is null until its setter is
 * called.
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

/**
 * 规则集的一个版本：名称、版本号、版本说明、发布信息
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String version = null;
	private String versionDesc = null;
	private String pubInfo = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getPubInfo() {
		return pubInfo;
	}

	public void setPubInfo(String pubInfo) {
		this.pubInfo = pubInfo;
	}
}
