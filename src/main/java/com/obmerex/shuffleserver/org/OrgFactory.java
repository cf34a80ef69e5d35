/*
 * Eagerly created singleton that hands out one shared GeneralOrgClass for reading roles, groups
 * and users.
 */
package com.obmerex.shuffleserver.org;

/**
 * 组织机构（角色、岗位、用户）的取得
 */
public class OrgFactory {

	private static OrgFactory instance = new OrgFactory();

	private GeneralOrgClass orgClass = new GeneralOrgClass();

	public static OrgFactory getInstance() {
		return instance;
	}

	/** 默认的组织机构类 */
	public GeneralOrgClass getOrgClass() {
		return orgClass;
	}
}
