/*
 * Wrapper carrying a single Summary, with no status or message fields.
 */
package cn.solsatix.model;

public class NotificationSummary {
    public Summary summary;
}
