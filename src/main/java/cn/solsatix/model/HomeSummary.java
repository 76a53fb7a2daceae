/*
 * Summaries reply whose nested data holds the list; data itself starts null.
 */
package cn.solsatix.model;

import java.util.ArrayList;
import java.util.List;

public class HomeSummary extends Status{

    public Data data;

    public class Data {
        public List<Summary> summary = new ArrayList<>();
    }
}
