/*
 * Holds one lazily built factory and one ParameterManager whose class name defaults to
 * ImportParameterXML and can be replaced by the importparameterclass property. getInstance creates
 * the factory and tries to instantiate that class by reflection. getImportParameterClass returns
 * the instance kept in the static field, creating it on demand if that first attempt left it null.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.PropertiesLoader;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 客户化的服务端</p>
 * <p>Description: 此类为ParameterManager实现类的工厂类，为单体。 </p>
 */

public class ParameterManagerFactory {
    private static Log log = LogFactory
            .getLog(ParameterManagerFactory.class);
    private static ParameterManagerFactory _instance = null;
    /**
     * Package-visible static field shared by every caller; once set, it is returned on each later
     * call.
     */
    static ParameterManager _if = null;
    private String _classname = "com.obmerex.shuffleserver.manager.ImportParameterXML";

    /**
     * 创建ImportParameter实现类，由于为单体，所以生成时增加了判断
     * @return ParameterManager实现类，创建失败时返回null
     */
    public ParameterManager getImportParameterClass(){
    	if (_if!=null)
    		return _if;
    	
    	try {
    		Class clsss = Class.forName(_classname);
    		_if = (ParameterManager)clsss.newInstance();
    		return _if;
    	} catch (Exception ex) {
    		log.error("无法创建ParameterManager实现类："+_classname+"," +
    				"该类必须实现com.ecc.shuffleserver.manager.ParameterManager接口，请检查您的设置是否正确！");
    		ex.printStackTrace();
    		return null;
    	}
    }

    private ParameterManagerFactory() {
    }

    public static synchronized ParameterManagerFactory getInstance() {
        if (_instance == null) {
            _instance = new ParameterManagerFactory();
            Properties props = PropertiesLoader.getInstance().getProps();
            try{
            	// A missing or empty property keeps the default class name.
            	if (props.getProperty("importparameterclass")!=null && props.getProperty("importparameterclass").length()>0)
            		_instance._classname = props.getProperty("importparameterclass");
            }catch(Exception ex){
            	ex.printStackTrace();
            }
            

            try {
            	log.info("导入规则参数实现类:"+_instance._classname);
            	Class clsss = Class.forName(_instance._classname);
            	// The class needs a public no-argument constructor and must implement
            	// ParameterManager; otherwise the error is logged, the field stays null and
            	// getImportParameterClass tries again with the same name.
            	_if = (ParameterManager)clsss.newInstance();
            } catch (Exception ex) {
            	log.error("无法创建ParameterManager实现类："+_instance._classname+"," +
        				"该类必须实现com.ecc.shuffleserver.manager.ParameterManager接口，请检查您的设置是否正确！");
                ex.printStackTrace();
                
            }

        }
        return _instance;
    }

}
