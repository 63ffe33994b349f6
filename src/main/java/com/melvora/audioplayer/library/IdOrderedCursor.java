/*
 * Presents the rows of a source cursor in the order of a given id array, dropping rows that were
 * not asked for. The constructor scans the source once, maps each row's id column value to its row
 * position, then walks the ids in order and records the matching position. Ids with no row are
 * kept as missing ids. Moving this cursor through onMove moves the source to the recorded
 * position, so every getter simply reads the source's current row. Closing this cursor also closes
 * the source.
 */
package com.melvora.audioplayer.library;

import android.database.AbstractCursor;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IdOrderedCursor extends AbstractCursor {

    private final Cursor source;
    /**
     * Entry k is the source row position shown as row k of this cursor, so its size is the row
     * count.
     */
    private ArrayList<Integer> positions;
    /**
     * Source id value to row position; after indexing it holds only the rows that no requested id
     * claimed.
     */
    private HashMap<Long, Integer> idToPosition;
    /**
     * Filled only when an extra list is given, taking extra.get(k) for each matched id at index k,
     * so that list must be at least as long as ids.
     */
    private ArrayList<Object> extras;
    private ArrayList<Long> missingIds;

    public IdOrderedCursor(@NonNull Cursor source, long[] ids, String idColumnName,
                           @Nullable List<? extends Object> extraList) {
        if (source == null)
            throw new IllegalArgumentException("Non-null cursor is needed");

        this.source = source;
        missingIds = indexRows(ids, idColumnName, extraList);
    }

    private ArrayList<Long> indexRows(long[] ids, String idColumnName,
                                      @Nullable List<? extends Object> extra) {
        ArrayList<Long> notFound = new ArrayList<>();
        positions = new ArrayList<>(source.getCount());
        extras = new ArrayList<>();

        idToPosition = new HashMap<>(source.getCount());
        int idColumnIndex = source.getColumnIndex(idColumnName);

        // An empty source indexes nothing and also reports no missing ids, even when ids is
        // non-empty, so getCount is 0.
        if (source.moveToFirst()) {
            do {
                // If two source rows share an id, the later row overwrites the earlier one and
                // only that row can be reached.
                idToPosition.put(source.getLong(idColumnIndex), source.getPosition());
            } while (source.moveToNext());

            for (int k = 0; ids != null && k < ids.length; ++k) {
                long id = ids[k];
                if (idToPosition.containsKey(id)) {
                    positions.add(idToPosition.get(id));
                    // Removing the entry lets a repeated id match a row only once; with ids {5, 5}
                    // and one row for 5, positions gets that row once and notFound gets 5.
                    idToPosition.remove(id);
                    if (extra != null)
                        extras.add(extra.get(k));
                } else
                    notFound.add(id);
            }

            // Leaves the source on its first row after the indexing scan moved it past the end.
            source.moveToFirst();
        }
        return notFound;
    }

    public ArrayList<Long> getMissingIds() {
        return missingIds;
    }

    @Override
    public void close() {
        source.close();
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        return source.getColumnNames();
    }

    @Override
    public int getCount() {
        // Counts matched ids, not source rows.
        return positions.size();
    }

    @Override
    public double getDouble(int column) {
        return source.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return source.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        return source.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return source.getLong(column);
    }

    @Override
    public short getShort(int column) {
        return source.getShort(column);
    }

    @Override
    public String getString(int column) {
        return source.getString(column);
    }

    @Override
    public boolean isNull(int column) {
        return source.isNull(column);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Returning false makes AbstractCursor reject a move outside 0..getCount()-1.
        if (newPosition < 0 || newPosition >= getCount())
            return false;

        // With ids {9, 3} and source rows 3 at position 0 and 9 at position 1, row 0 here moves
        // the source to position 1.
        int origPos = positions.get(newPosition);
        source.moveToPosition(origPos);
        return true;
    }
}
