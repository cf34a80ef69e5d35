/*
 * Contract for sending a rule set's XML source to a server URL under a user name, with a boolean
 * result.
 */
package com.obmerex.shuffleserver.manager;

import javax.xml.transform.Source;

/**
 * <p>Description: 将规则集发布到目标服务器的接口，传输方式以及发布的路径和方式由用户实现此接口来提供。
 * </p>
 */
public interface PublishManagerImpl {
	public boolean publish2TargetServer(Source xmlSource, String publishServerUrl, String authUserName)throws Exception;	
}
