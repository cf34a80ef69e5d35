/*
 * Looks up an icon by file name under the /icon/ classpath folder and wraps it in an ImageIcon for
 * the studio's toolbar actions.
 */
package com.obmerex.shufflestudio.ui;

import javax.swing.ImageIcon;

public class ResourceManager
{
    public static ImageIcon getImage(String name)
    {
         String path="/icon/"+name;
         ImageIcon image= new ImageIcon(ResourceManager.class.getResource(path));
         if(image==null)
         {
             image= new ImageIcon();
         }
        return image;
    }
}
