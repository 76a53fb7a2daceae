/*
 * Detail payload for one summary; isCollect counts only an isCollected value of exactly 1 as
 * collected.
 */
package cn.solsatix.model;

public class Detail implements BaseAttr{
    public String summaryInfoId;
    public String categoryId;
    public String summaryTitle;
    public String summaryContentUrl;
    public int isCollected;

    public boolean isCollect() {
        return isCollected == 1;
    }
}
