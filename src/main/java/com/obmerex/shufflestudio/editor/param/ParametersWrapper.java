/*
 * Holds the ordered list of Parameter objects and fires "STRUCT_CHANGE" on each add, remove and
 * clear. It also looks parameters up by name and converts them to and from XML. parseParameters
 * turns one input, output or temp element and its value children into a Parameter. createParamXML
 * writes the reverse: one such child per parameter under a parameters element. The role
 * round-trips through the Chinese labels that Parameter.getParamType returns.
 */
package com.obmerex.shufflestudio.editor.param;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * @see 参数定义
 */
public class ParametersWrapper extends ModelWrapper {

	private static final long serialVersionUID = 1L;
	private List parameters = new ArrayList();
	public List inputPS = new ArrayList();
	public List outputPS = new ArrayList();
	public List tempPS = new ArrayList();
    public ParametersWrapper() {
        super("parameters","参数定义");
    }
    public List getParameters(){
    	return parameters;
    }
    /**
     * Duplicates are allowed. The returned list is the live backing list.
     */
    public List addParameters(Parameter o) {
    	parameters.add(o);
    	fireStructureChange("STRUCT_CHANGE",o);
        return this.parameters;
    }
    /**
     * Removal uses List.remove, so only the first equal element goes. The event fires even when
     * nothing was removed.
     */
    public void removeParameters(Parameter o) {
    	this.parameters.remove(o);
    	fireStructureChange("STRUCT_CHANGE",o);
    }
    public void removeAllParameters() {
    	this.parameters.clear();
    	fireStructureChange("STRUCT_CHANGE",null);
    }
    public int getParamListSize() {
    	return parameters.size();
    }
    public Parameter getParamListValue(int idx) {
    	return (Parameter)parameters.get(idx);
    }
    /**
     * Linear search by exact name; the first match wins. A null or empty name returns null at
     * once.
     */
    public Parameter getParam(String str) {
    	if(str == null || str.length() == 0)
    		return null;
    	
		Parameter temp = null;
		boolean isEquals = true;
		for(int i=0;i<parameters.size();i++){
			temp = (Parameter)parameters.get(i);
			if(temp.getName().equals(str)){
				isEquals = false;
				break;
			}
		}
		// After the loop, temp holds the last element checked even when nothing matched, so the
		// flag is what tells "no match" apart from a match at the last index.
		if(isEquals)
			return null;
		return temp;
    }
    public Object[] arrayParamList() {
    	return this.parameters.toArray();
    }
    /**
     * The element's type attribute becomes the data type, and its tag name decides the role. Tags
     * other than temp, input or output leave the role null.
     */
    private static Parameter parseParameters(Element param){
    	String name = param.getAttribute("name");
    	String cnname=param.getAttribute("type");
    	String alias=param.getAttribute("alias");
    	String ext=param.getAttribute("ext");
    	Parameter parameterWrapper = new Parameter(name,cnname);
    	if(alias!=null) {
    		parameterWrapper.setAlias(alias);
    	}
    	if(ext!=null) {
    		parameterWrapper.setExt(ext);
    	}
    	if("temp".equals(param.getNodeName())){
			parameterWrapper.setParamType("temp");
		}
		else if("input".equals(param.getNodeName())){
			parameterWrapper.setParamType("input");
		}else if("output".equals(param.getNodeName())){
			parameterWrapper.setParamType("output");
		}
    	// getElementsByTagName searches all descendants in document order. Each value element's
    	// first child node supplies one choice string.
    	NodeList valueList = param.getElementsByTagName("value");
		for(int j = 0;j<valueList.getLength();j++){
			Element valueElement = (Element)valueList.item(j);
			parameterWrapper.addSelectList(valueElement.getFirstChild().getNodeValue());
		}
    	return parameterWrapper;
    }
    
    /**
     * The role label picks the child tag name. id, name and type are always set, and alias and ext
     * only when non-null. Choices become value text children in list order. Example: role "input",
     * name "amt", choices ["a","b"] gives an input element with name="amt" and two value children,
     * "a" then "b".
     */
    public static Element createParamXML(ParametersWrapper paramWra , Document doc){
    	Element parameters = doc.createElement("parameters");
    	int paramListSize = paramWra.getParamListSize();
    	for(int i = 0;i<paramListSize;i++){
    		Parameter param = paramWra.getParamListValue(i);
    		Element element = null;
    		if("输入".equals(param.getParamType())){
    			element = doc.createElement("input");
    		}
    		else if("输出".equals(param.getParamType())){
    			element = doc.createElement("output");
    		}else if("临时".equals(param.getParamType())){
    			element = doc.createElement("temp");
    		}
    		element.setAttribute("id",param.getId());
    		element.setAttribute("name",param.getName());
    		element.setAttribute("type",param.getDataType());
    		String alias=param.getAlias();
    		if(alias!=null) {
    			element.setAttribute("alias",alias);
    		}
    		String ext=param.getExt();
    		if(ext!=null) {
    			element.setAttribute("ext",ext);
    		}
    		int size = param.getSelectListSize();
    		for(int j = 0;j<size;j++){
    			Element value = doc.createElement("value");
    			Text text = doc.createTextNode(param.getSelectValue(j));
    			value.appendChild(text);
    			element.appendChild(value);
    		}
    		parameters.appendChild(element);
    	}
		return parameters;
    }
    
    /**
     * The old and new values are fixed, distinct strings, so listeners get a change event with
     * nothing specific attached.
     */
    public void apply()
    {
        firePropertyChange("PROP_CHANGE", "11", "22");
    }
}
