/*
 * Model for one rule-editor parameter: name, data type, role (input, output or temp), id, alias,
 * ext and a list of choice strings. Every setter and the choice-list mutators report through
 * firePropertyChange under the single event name "PROP_CHANGE". The role is stored as an English
 * code, but getParamType returns a Chinese label, and setParamType accepts either form.
 */
package com.obmerex.shufflestudio.editor.param;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

public class Parameter extends ModelWrapper {
	public static String[] Type=new String[]{"string","float","integer","boolean","date","decimal","biginteger"};
    private static final long serialVersionUID = 1L;
    private String id=null;
    private String name=null;//中文名称，对应中文名称
    private String alias=null;//英文名称，对应英文名称
    private String dataType=null;//参数类型，只管放入，不管值是什么
    private String paramType=null;//临时类型还是输入输出
    private List selectList = new ArrayList();//如果是点选  选项放入此处
    private String ext=null;//扩展属性
    public ParameterSort ps;
	   /**
	    * The name is passed to the superclass twice. paramType stays null until setParamType is
	    * called, so getParamType returns null until then.
	    */
	   public Parameter(String name,String dataType) {
	    	super(name,name);
	    	this.name = name;
	    	this.dataType=dataType;
	    }
	    /**
	     * paramType here is the data type and paramRuleType is the role. The role may be given as
	     * "input" or as "输入", since setParamType translates labels.
	     */
	    public static Parameter createParam(String paramName,String paramType,String paramRuleType){
	    	Parameter para = new Parameter(paramName,paramType);
	    	para.setParamType(paramRuleType);
	    	return para;
	    }
	    
	    public String getDataType(){
	    	return this.dataType;
	    }
	    
	    public void setDataType(String paramString) {
			String old_dataType=this.dataType;
			this.dataType=paramString;
			firePropertyChange("PROP_CHANGE",old_dataType, dataType);
		}
	    public String getName() {
			return name;
		}
		public void setName(String paramString) {
			String old_name=this.name;
			this.name=paramString;
			firePropertyChange("PROP_CHANGE",old_name, name);
		}
		/**
		 * Maps the stored code to its label: "input" gives "输入", "output" gives "输出", "temp" gives
		 * "临时". Any other stored value, including null, gives null.
		 */
		public String getParamType() {
			String str=null;
			if("input".equals(paramType)) {
				str="输入";
			}else if("output".equals(paramType)) {
				str="输出";
			}else if("temp".equals(paramType)) {
				str="临时";
			}			
			return str;
		}
		/**
		 * Only the three Chinese labels are translated; any other string is stored as given, so
		 * "input" stays "input". The event carries the translated value.
		 */
		public void setParamType(String paramType) {
			String old_paramType=this.paramType;
			if ("输入".equals(paramType)) {
				paramType = "input";
			}else if("输出".equals(paramType)){
				paramType = "output";
			}
			else if("临时".equals(paramType)){
				paramType = "temp";
			}
			this.paramType=paramType;
			firePropertyChange("PROP_CHANGE", old_paramType, paramType);
		}    
		
	    public List getSelectList() {
	        return this.selectList;
	    }
	    
	    /**
	     * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
	     */
	    public String getSelectValue(int index) {
	    	return (String)selectList.get(index);
	    }
	    public int getSelectListSize(){
	    	return selectList.size();
	    }
	    public void clearSelectList(){
	    	selectList.clear();;
			firePropertyChange("PROP_CHANGE", null, null);
	    }
	    /**
	     * Duplicates are appended as-is, and the caller gets the live list, not a copy.
	     */
	    public List addSelectList(String o) {
	    	selectList.add(o);
			firePropertyChange("PROP_CHANGE", null, o);
	        return this.selectList;
	    }

		public String getId() {
			return id;
		}
		public void setId(String paramString) {
			String old_id=this.id;
			this.id=paramString;
			firePropertyChange("PROP_CHANGE", old_id, paramString);
		}
		/**
		 * The text form is the name field alone, not the alias.
		 */
		public String toString() {
			return this.name;
		}
		public String getAlias() {
			return alias;
		}
		public void setAlias(String paramString) {
			String old_alias=this.alias;
			this.alias=paramString;
			this.firePropertyChange("PROP_CHANGE", old_alias,paramString);
		}
		public String getExt() {
			return ext;
		}
		public void setExt(String paramString) {
			String old_ext=this.ext;
			this.ext=paramString;
			this.firePropertyChange("PROP_CHANGE", old_ext,paramString);
		}
}
