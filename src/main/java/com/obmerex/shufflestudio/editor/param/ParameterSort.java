/*
 * Serializable grouping node for parameters, with public id, parent id, name, path and an untyped
 * child list, shown by its name.
 */
package com.obmerex.shufflestudio.editor.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 参数分类
 */
public class ParameterSort implements Serializable {
 
	private static final long serialVersionUID = 1L;
	public List childNodes = new ArrayList();
   public String id;
   public String parentid;
   public String name;
   public String path;
   public ParameterSort(String psid, String psname) {
      this.id = psid;
      this.name = psname;
   }

   public String toString () {
	   return this.name;
   }
}
