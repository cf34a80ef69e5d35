/*
 * Holds a server call's outcome as a success flag, a message and an untyped payload. It defaults
 * to false, null and null. The tree panel casts servlet results to it, checks the flag, then reads
 * either the message or a map payload.
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;

public class ReturnObj implements Serializable{
    private static final long serialVersionUID = 1L;
	private boolean flag = false;
    private String info = null;
    private Object obj = null;
    
    public ReturnObj(){
    	
    }
    
	/**
	 * Stores all three values as given, with no checks.
	 */
	public ReturnObj(boolean flag, String info, Object obj) {
        this.flag = flag;
        this.info = info;
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Prints each property on its own line with a "Shuffle ReturnObj" label; a null payload is
     * written as "null" by string concatenation instead of calling toString.
     */
    public String toString() {
        StringBuffer sbf = new StringBuffer();
        sbf.append("\n【Shuffle ReturnObj】  property flag [" + flag + "]\n");
        sbf.append("【Shuffle ReturnObj】  property info [" + info + "]\n");
        if(obj != null)
        	sbf.append("【Shuffle ReturnObj】  property  obj [" + obj.toString() + "]");
        else
        	sbf.append("【Shuffle ReturnObj】  property  obj [" + obj + "]");
        return sbf.toString();
    }
}
