// Stand-in for the host application's class org.jkiss.dbeaver.model.struct.DBSObjectFilter: name
// masks (* and ?) that objects must match (include) or must not match (exclude).
package org.jkiss.dbeaver.model.struct;

import java.util.ArrayList;
import java.util.List;

public class DBSObjectFilter {
    private final List<String> include = new ArrayList<>();
    private final List<String> exclude = new ArrayList<>();

    public List<String> getInclude() {
        return include;
    }

    public List<String> getExclude() {
        return exclude;
    }

    public void addInclude(String mask) {
        include.add(mask);
    }

    public void addExclude(String mask) {
        exclude.add(mask);
    }
}
