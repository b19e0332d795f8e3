package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter made of sections: each section is a header row followed by its item rows. A
 * subclass gives the sections and their rows; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 2, so the type values must stay 0 and 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Subclasses pass their context, row layout and list as an array adapter takes them; the
     * rows themselves are always asked from the subclass's sections.
     */
    public SectionedBaseAdapter(Context context, int resource, List objects) {
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract Object getSectionTitle(int section);

    @Override
    public int getCount() {
        // Each section adds one row for its header, so sections of 3 and 0 items give 5 rows.
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    public boolean isSectionHeader(int position) {
        // Only a header maps to -1; a position outside every section maps to 0 and so reads as an
        // item.
        return getPositionInSectionForPosition(position) == -1;
    }

    /** The section the flat position belongs to. */
    public int getSectionForPosition(int position) {
        // Walks the sections on every call, so a lookup takes time in proportion to the section
        // count.
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // end is one past the section's last row; with a first section of 2 items, positions 0
            // to 2 are section 0 and 3 starts section 1.
            int end = start + getCountForSection(section) + 1;
            if (position >= start && position < end) {
                return section;
            }
            start = end;
        }
        // A position past the last row falls back to section 0.
        return 0;
    }

    /** The row within its section, or -1 for the section's header. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (position >= start && position < end) {
                // The header is the section's first row, so it gives -1 and the first item gives
                // 0.
                return position - start - 1;
            }
            start = end;
        }
        // Past the end this gives row 0, the same as a section's first item.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        int row = getPositionInSectionForPosition(position);
        // A header row's item is its section title.
        return row == -1 ? getSectionTitle(getSectionForPosition(position)) : getItem(getSectionForPosition(position), row);
    }

    @Override
    public long getItemId(int position) {
        int row = getPositionInSectionForPosition(position);
        // Every header reports the id -1.
        return row == -1 ? -1 : getItemId(getSectionForPosition(position), row);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps header and item views in separate recycling pools, so an item is never handed a
        // header view to reuse.
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        if (row == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, row, convertView, parent);
    }
}
