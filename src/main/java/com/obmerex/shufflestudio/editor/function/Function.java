/*
 * Holds one function definition as mutable state: name, implementing class, return type, reference
 * text, data source name and an ordered list of argument type strings. The constructor sets only
 * the name and class; the other fields stay null until their setters run. toString returns the
 * name, which is what a JTree or JList shows for a node holding it. type lists the names offered
 * by the panel's combo box.
 */
package com.obmerex.shufflestudio.editor.function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 函数定义.
 */
public class Function implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	
	private String name = null;
	
	private String implClass = null;

    private String retType = null;
    
    private String refStr = null;
    
    // 数据源id
    private String dsName = null;
    
    /** arg declarations string **/
    private List argsList = new ArrayList();
    
    // 类型定义
    static String[] type = new String[]{"void", "string", "integer", "float", "boolean", "date"};
    
    public Function(String name, String implClass) {
        this.name = name;
        this.implClass = implClass;
    }
  
	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setRefStr(String refStr){
		this.refStr = refStr;
	}
	
	public String getRefStr(){
		return refStr;
	}
	
    public void setRetType(String retType) {
        this.retType = retType;
    }
    
    public String getRetType() {
        return retType;
    }
    
    /**
     * 添加参数类型, 空值被忽略
     * @param argType
     */
    public void addArgsList(String argType) {
        // Null, empty and whitespace-only types are dropped. A type such as " int " is kept as
        // given, untrimmed.
        if ((argType != null) && (argType.trim().length() != 0)) {
            this.argsList.add(argType);
        }
    }
    
    public int sizeArgsList(){
        return argsList.size();
    }
    
    public String getArgsListValue(int index) {
        // Arguments come back in insertion order; an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        String exp = (String) argsList.get(index);
        return exp;
    }
    
    public void setDsName(String dsName){
    	this.dsName = dsName;
    }
    
    public String getDsName(){
    	return dsName;
    }
    
    @Override
    public String toString(){
    	return name;
    }
}
