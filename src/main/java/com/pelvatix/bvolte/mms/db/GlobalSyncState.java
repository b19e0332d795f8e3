/*
 * Holds the global sync progress, a state plus a time and the SMS and MMS id ranges, and turns it
 * to and from a JSON array. encode writes the six values in a fixed order and decode reads them
 * back by the same positions, so the two must change together. clear resets to INITIAL with an
 * empty range in which each minimum is above its maximum.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONStringer;

class GlobalSyncState
{
    long minMmsId;

    /**
     * Every field is written here, so clear and the constructor set the whole state in one call.
     */
    private void set(MessageSchema.SyncState.State state, long time, long minSmsId, long maxSmsId, long minMmsId, long maxMmsId)
    {
        this.state = state;
        this.time = time;
        this.minSmsId = minSmsId;
        this.maxSmsId = maxSmsId;
        this.minMmsId = minMmsId;
        this.maxMmsId = maxMmsId;
    }

    final void clear()
    {
        set(MessageSchema.SyncState.State.INITIAL, 0L, Long.MAX_VALUE, 0L, Long.MAX_VALUE, 0L);
    }

    /**
     * A cleared state encodes as the INITIAL ordinal followed by 0, 9223372036854775807, 0,
     * 9223372036854775807, 0; a JSON error is logged and whatever the stringer holds is returned.
     */
    final String encode()
    {
        JSONStringer stringer = new JSONStringer();
        try
        {
            stringer.array();
            // The state is stored by ordinal, so reordering the State enum changes how saved
            // values decode.
            stringer.value(state.ordinal());
            stringer.value(time);
            stringer.value(minSmsId);
            stringer.value(maxSmsId);
            stringer.value(minMmsId);
            stringer.value(maxMmsId);
            stringer.endArray();
        }
        catch(Exception e)
        {
            Logger.error(getClass(), (new StringBuilder()).append("encode: error encoding ").append(this).toString(), e);
        }
        return stringer.toString();
    }

    /**
     * Null or empty input leaves every field unchanged; on a parse error the fields read before
     * the failing index keep their new values and the rest keep their old ones.
     */
    final void decode(String json)
    {
        if(json != null && json.length() != 0)
            try
            {
                JSONArray jarray = new JSONArray(json);
                state = MessageSchema.SyncState.State.get(jarray.getInt(0));
                time = jarray.getLong(1);
                minSmsId = jarray.getLong(2);
                maxSmsId = jarray.getLong(3);
                minMmsId = jarray.getLong(4);
                maxMmsId = jarray.getLong(5);
            }
            catch(Exception e)
            {
                Logger.error(getClass(), (new StringBuilder()).append("decode: error decoding ").append(json).toString(), e);
            }
    }

    public String toString()
    {
        return (new StringBuilder()).append("{state = ").append(state).append(", time = ").append(new Date(time)).append(" (").append(time).append("), minSmsId = ").append(minSmsId).append(", maxSmsId = ").append(maxSmsId).append(", minMmsId = ").append(minMmsId).append(", maxMmsId = ").append(maxMmsId).append("}").toString();
    }

    /**
     * Declared volatile so a write by one thread is visible to others that read state without a
     * lock.
     */
    volatile MessageSchema.SyncState.State state;
    long time;
    long minSmsId;
    long maxSmsId;
    long maxMmsId;

    GlobalSyncState()
    {
        clear();
    }
}
