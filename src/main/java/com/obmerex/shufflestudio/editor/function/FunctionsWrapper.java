/*
 * Groups Function objects into a global list and a map from app type name to list, and builds both
 * from a DOM element. translate2Wrapper visits every function element below the given one, fills a
 * Function from its attributes and its refStr and args children, and files it by its parent
 * element's name. getAllFunctionsList flattens both into a new list, globals first, then groups in
 * map key order. The panel reads functionMap directly, so its contents drive the tree's folders.
 */
package com.obmerex.shufflestudio.editor.function;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 全局函数.
 *
 */
public class FunctionsWrapper extends ModelWrapper {
    
	private static final long serialVersionUID = 1L;
	
	
	List functionsList = new ArrayList();
	
	public Map functionMap = new TreeMap();

    /**
     * Both arguments are ignored; super always receives "functions" and "全局函数".
     */
    public FunctionsWrapper(String name, String desc) {
        super("functions", "全局函数");
    }
    
    public List getFunctionsList() {
        return functionsList;
    }
    
    
    /**
     * 包括APP TYPE级别的
     * @return
     */
    public List getAllFunctionsList() {
    	List list = new ArrayList();
    	list.addAll(this.functionsList);
    	
    	Iterator it = functionMap.keySet().iterator();
    	while (it.hasNext()) {
    		String apptypename = (String) it.next();
    		list.addAll((List)functionMap.get(apptypename));
    	}
        return list;
    }
    
    public List addFunctionsList(Function o) {
        functionsList.add(o);
        return functionsList;
    }
    
    public void addFunctionsList(String apptypename, Function o) {
        // The first function for an app type creates its list; later ones append, and duplicates
        // are kept.
        if (functionMap.containsKey(apptypename)) {
            List list = (List) functionMap.get(apptypename);
            list.add(o);
        } else {
            List list = new ArrayList();
            list.add(o);
            functionMap.put(apptypename, list);
        }
    }
    
    public int sizeFunctionsList(){
        return functionsList.size();
    }
    
    public Function getFunctionsListValue(int index) {
        Function func = (Function) functionsList.get(index);
        return func;
    }
    
    /**
	 * 函数XML通用入口转换
	 * 
	 * Parsed a xml functions element
	 */
	public static FunctionsWrapper translate2Wrapper(Element functions) {
	    FunctionsWrapper wrapper = new FunctionsWrapper("functions", "全局函数");

		Function aFunc = null;	 // 函数
		Element functionElement = null;
		// Matches function elements at any depth, in document order, including those nested under
		// apptype elements.
		NodeList nodeList = functions.getElementsByTagName("function"); 
		
		for (int i = 0; i < nodeList.getLength(); i++) {
		    functionElement = (Element) nodeList.item(i);
		    
			/** 得到函数属性ID和实现类 **/
		    String name = functionElement.getAttribute("name");
		    String implClass = functionElement.getAttribute("implClass");
			aFunc = new Function(name, implClass);

			/** 得到函数的返回类型 **/
			String retType = functionElement.getAttribute("retType");
			aFunc.setRetType(retType);
			/** dataSource **/
			String dsName = functionElement.getAttribute("dsName");
			// DOM returns an empty string for a missing attribute, so name, implClass, retType and
			// dsName are "" rather than null when absent.
			aFunc.setDsName(dsName!=null ? dsName : "");

			NodeList nList = functionElement.getElementsByTagName("refStr");
			// Only the first refStr element's first child is used. An empty refStr element leaves
			// refStr null.
			if (nList.getLength() > 0 && nList.item(0).getFirstChild() != null) {
				String refStr=nList.item(0).getFirstChild().getNodeValue();
				aFunc.setRefStr(refStr);
			}	
			
			nList = functionElement.getElementsByTagName("args");			
			// Reads only the first args element, but takes arg elements at any depth inside it;
			// empty type attributes are dropped by addArgsList.
			if (nList.getLength() > 0) {
				Element agrsElement = (Element)nList.item(0);
				nList = agrsElement.getElementsByTagName("arg");
				for(int j=0;j<nList.getLength();j++){
					Element arg = ((Element)nList.item(j));					
					aFunc.addArgsList(arg.getAttribute("type"));
				}
			} 
			
			/** 判断是否app type级别的function，并加入相应的函数列表 **/
			String apptypename = functionElement.getParentNode().getNodeName();
			// A parent named apptype, in any case, files the function under that parent's name
			// attribute; <apptype name="A"><function/></apptype> goes to key "A". If that
			// attribute is missing, getNamedItem returns null and the chained call throws
			// NullPointerException. A parent named function.xml makes it global, and a parent with
			// any other name leaves it out of the wrapper.
			if(apptypename.equalsIgnoreCase("apptype")){
			    apptypename = functionElement.getParentNode().getAttributes().getNamedItem("name").getNodeValue();
				wrapper.addFunctionsList(apptypename, aFunc);			    
			}else if(apptypename.equalsIgnoreCase("function.xml")){
				wrapper.addFunctionsList(aFunc);
			}
		}
		
		return wrapper;
	}
}
