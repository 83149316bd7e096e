// Stand-in for the host node runtime: a column of a command's result.
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

public record ColumnInfo(String name, ColumnType type, String uniqueIdentifierParameter) {

    public static final class Builder {
        private String name;
        private ColumnType type;
        private String uniqueIdentifierParameter;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withType(ColumnType type) {
            this.type = type;
            return this;
        }

        public Builder withUniqueIdentifierParameter(String parameterName) {
            this.uniqueIdentifierParameter = parameterName;
            return this;
        }

        public ColumnInfo build() {
            return new ColumnInfo(name, type, uniqueIdentifierParameter);
        }

        public void reset() {
            name = null;
            type = null;
            uniqueIdentifierParameter = null;
        }
    }
}
