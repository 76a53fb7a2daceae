/*
 * Favorites reply whose summary list starts empty rather than null.
 */
package cn.solsatix.model;

import java.util.ArrayList;
import java.util.List;

public class FavoriteSummary extends Status{
    public List<Summary> data = new ArrayList<>();
}
