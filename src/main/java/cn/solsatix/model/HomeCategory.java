/*
 * Categories reply whose category list starts empty rather than null.
 */
package cn.solsatix.model;

import java.util.ArrayList;
import java.util.List;

public class HomeCategory extends Status{
    public List<Category> data = new ArrayList<>();
}
