package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.permission.UserInfo;

/**
 * 这是一个接口，它定义了用户管理的接口， 用户可通过实现这个接口来实现自己的用户管理，例如：实现从数据库获取数据
 */
public interface UserManagerImpl {
	/**
	 * 初始化方法，主要是获取相关的用户信息， 以便后期的快速的验证是否有权限进行。
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception;

	/**
	 * 此方法得到userCode和password,验证用户并返回该用户对应的用户信息
	 * 若无此用户或其它出错时，抛出PermissionException异常。
	 * 
	 * @param userCode
	 * @param password
	 * @return UserInfo
	 * @throws PermissionException
	 */
	public UserInfo verifyUser(String userCode, String password)
			throws PermissionException;

	/**
	 * 此方法得到userCode与permissionName，通过用户Id判断是否有相应的权限,该方法主要判断是否存在此用户和是否存在相
	 * 应的权限
	 * 
	 * @param userCode
	 * @param permissionName
	 * @return boolean
	 */
	public boolean verifyPermission(String userCode, String permissionName);

	/**
	 * 此方法得到userCode,通过用户Id判断是否存在此用户,该方法主要判断是否存在此用户 若无此用户或其它出错时，返回false
	 * ，存在此用户返回true
	 * 
	 * @param userCode
	 * @return boolean
	 */
	public boolean userExist(String userCode);

	/**
	 * 此方法得到userCode,通过用户Id获得用户信息并返回，该方法主要判断是否存在此用户Id并返回该Id对应的用户信息
	 * 若无此用户或其它出错时，返回null,有此用户返回相应的UserInfo值
	 * 
	 * @param userCode
	 * @return UserInfo
	 */
	public UserInfo getUserInfo(String userCode);
}
