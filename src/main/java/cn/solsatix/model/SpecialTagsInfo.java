/*
 * One special tag attached to a Summary, with its name and display color.
 */
package cn.solsatix.model;

import java.io.Serializable;

// Json文件 jsonArray的元素
public class SpecialTagsInfo implements Serializable, BaseAttr{
    public String id;
    public String specTagName;
    public String displayColor;
}
