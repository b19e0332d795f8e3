package com.pelvatix.bvolte.mms.db;

/**
 * One column of a table: its name, SQL type and constraint clause (one of the MessageSchema
 * constraint constants).
 */
public class MessageSchema$ColumnDef {
    final String name;
    final String type;
    final String constraints;

    public MessageSchema$ColumnDef(String name, String type, String constraints) {
        this.name = name;
        this.type = type;
        this.constraints = constraints;
    }

    /**
     * The column as it stands in a CREATE TABLE or ALTER TABLE statement.
     */
    final String getDef() {
        // An empty constraint clause (noConstraints) is left out, so the definition never ends in
        // a trailing space.
        return constraints.length() == 0 ? name + " " + type : name + " " + type + " " + constraints;
    }
}
