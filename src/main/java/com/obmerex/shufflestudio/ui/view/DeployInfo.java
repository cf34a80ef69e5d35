/*
 * Serializable bean that describes where a rule set is deployed. It holds the application id and
 * name, the target type, a path for local deployment, and FTP host, port, user and password. Every
 * field starts as null.
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

/**
 * 规则集的部署目标（sf_appdeploy）：类型 0 本地目录，1 FTP
 */
public class DeployInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId = null;
	private String appNm = null;
	/**
	 * The type is held as text, not as a number, and stays null until setType is called.
	 */
	private String type = null;
	private String deployPath = null;
	private String ftpIp = null;
	/**
	 * The port is kept as a String, so a caller has to parse it before using it as a number.
	 */
	private String ftpPort = null;
	private String ftpUsr = null;
	private String ftpPwd = null;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppNm(String appNm) {
		this.appNm = appNm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeployPath() {
		return deployPath;
	}

	public void setDeployPath(String deployPath) {
		this.deployPath = deployPath;
	}

	public String getFtpIp() {
		return ftpIp;
	}

	public void setFtpIp(String ftpIp) {
		this.ftpIp = ftpIp;
	}

	public String getFtpPort() {
		return ftpPort;
	}

	public void setFtpPort(String ftpPort) {
		this.ftpPort = ftpPort;
	}

	public String getFtpUsr() {
		return ftpUsr;
	}

	public void setFtpUsr(String ftpUsr) {
		this.ftpUsr = ftpUsr;
	}

	public String getFtpPwd() {
		return ftpPwd;
	}

	public void setFtpPwd(String ftpPwd) {
		this.ftpPwd = ftpPwd;
	}
}
