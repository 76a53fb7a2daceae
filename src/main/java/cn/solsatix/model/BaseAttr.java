/*
 * Marker interface with no members; model classes implement it to share one common type.
 */
package cn.solsatix.model;

public interface BaseAttr<T> {
}
