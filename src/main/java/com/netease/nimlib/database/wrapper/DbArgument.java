package com.netease.nimlib.database.wrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One table's schema history: a step for each database version that changed it, in rising order.
 */
public class DbArgument {
    private final String table;
    private final List<Step> steps = new ArrayList<>();

    public DbArgument(String table) {
        this.table = table;
    }

    public DbArgument addStep(Step step) {
        steps.add(step);
        return this;
    }

    public String getTable() {
        return table;
    }

    public List<Step> getSteps() {
        return Collections.unmodifiableList(steps);
    }

    /**
     * The table at one version: the SQL that creates it fresh, and the SQL that brings it there
     * from the previous step (null when there is none).
     */
    public abstract static class Step {
        private final int version;

        public Step(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        public abstract String[] getCreateSql();

        public abstract String[] getUpgradeSql(Step lastVersion);
    }
}
