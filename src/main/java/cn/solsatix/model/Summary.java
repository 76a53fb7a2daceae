/*
 * Serializable record for one listed item in the summaries and favorites replies: coordinates kept
 * as strings, three long times, tag objects and tag ids, merchant contact fields and an int
 * collected flag.
 */
package cn.solsatix.model;

import java.io.Serializable;

public class Summary implements Serializable, BaseAttr{
    private static final long serialVersionUID = 3098519133262596652L;
    public String id;
    public String latitude;
    public String longitude;
    public String bigSummaryImgUrl;
    public String summaryImgUrl;
    public String summaryTitle;
    public int type;
    public String summaryContentUrl;
    public String categoryId;
    public int isCollected;
    public SpecialTagsInfo[] specialTagInfos;
    public String[] tagIds;
    public String merchant;
    public String phone;
    public long createTime;
    public long endTime;
    public long publishTime;
}
