/*
 * Serializable holder for a raw-typed property map that starts out empty.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserObject implements Serializable
{
  public Map properties;//属性记录

  public UserObject()
  {
    properties = new HashMap();
  }

}
