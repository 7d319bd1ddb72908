package org.torraro.boot.platform.data.permission.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据权限范围: the SQL conditions (MyBatis script fragments, by rule id) that take effect on one table, with the
 * level they were defined on and, for a document rule, its document type
 */
public class PermissionRangeVO {

    private String docTypeCode;
    private Level level;
    private Map<Long, String> effectiveSqlMap;

    public PermissionRangeVO copy() {
        PermissionRangeVO copy = new PermissionRangeVO();
        copy.setDocTypeCode(docTypeCode);
        copy.setLevel(level);
        copy.setEffectiveSqlMap(effectiveSqlMap == null ? null : new HashMap<>(effectiveSqlMap));
        return copy;
    }

    public String getDocTypeCode() {
        return docTypeCode;
    }

    public void setDocTypeCode(String docTypeCode) {
        this.docTypeCode = docTypeCode;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Map<Long, String> getEffectiveSqlMap() {
        return effectiveSqlMap;
    }

    public void setEffectiveSqlMap(Map<Long, String> effectiveSqlMap) {
        this.effectiveSqlMap = effectiveSqlMap;
    }

    /**
     * 层级: where a rule is defined (e.g. TENANT 0, ROLE 1, USER 2), compared by priority; a higher one wins
     */
    public static class Level implements Comparable<Level> {

        private String levelCode;
        private String levelValue;
        private int priority;

        public Level() {
        }

        public Level(String levelCode, String levelValue, int priority) {
            this.levelCode = levelCode;
            this.levelValue = levelValue;
            this.priority = priority;
        }

        public String unionKey() {
            return levelCode + "-" + levelValue;
        }

        @Override
        public int compareTo(Level other) {
            return Integer.compare(priority, other.priority);
        }

        public String getLevelCode() {
            return levelCode;
        }

        public void setLevelCode(String levelCode) {
            this.levelCode = levelCode;
        }

        public String getLevelValue() {
            return levelValue;
        }

        public void setLevelValue(String levelValue) {
            this.levelValue = levelValue;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }
}
