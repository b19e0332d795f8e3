package com.pelvatix.messaging.vzmsgs.provider;

/**
 * An index of a table of the application database, named after its table and columns
 * (e.g. vma_sync_mapping_smschecksum).
 */
class Index {
    final String table;
    final boolean unique;
    final String[] cols;
    final String name;

    /**
     * For example, Index("vma_sync_mapping", false, "smschecksum") is named
     * vma_sync_mapping_smschecksum. The unique flag is not part of the name.
     */
    Index(String table, boolean unique, String... cols) {
        this.table = table;
        this.unique = unique;
        this.cols = cols;
        StringBuilder sb = new StringBuilder(table);
        for (String col : cols) {
            sb.append('_').append(col);
        }
        this.name = sb.toString();
    }
}
