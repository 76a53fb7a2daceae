/*
 * Serializable category entry from the categories reply; title stays an empty string when the
 * reply omits it.
 */
package cn.solsatix.model;

import java.io.Serializable;

public class Category implements Serializable, BaseAttr{


    private static final long serialVersionUID = 4497603138975272099L;
    public String id;
    public String title = "";
    public String icon;
    public int categoryAttr;

}
