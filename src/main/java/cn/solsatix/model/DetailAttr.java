/*
 * Detail reply: the shared status and message plus one Detail payload.
 */
package cn.solsatix.model;

public class DetailAttr extends Status{
    public Detail data;
}
