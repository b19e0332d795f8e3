/*
 * Names are joined to localFolder by plain string concatenation, so localFolder must end with a
 * path separator for the files to be found.
 */
package com.meldevo.oblafen.voicemail;

import java.io.File;
import java.util.Comparator;

// Orders file names by modification time, newest first
class FileComparator
    implements Comparator
{

    private final String localFolder;

    public int compare(Object first, Object second)
    {
        return compare((String)first, (String)second);
    }

    public int compare(String firstName, String secondName)
    {
        File file = new File((new StringBuilder()).append(localFolder).append(firstName).toString());
        File file1 = new File((new StringBuilder()).append(localFolder).append(secondName).toString());
        long lastModified = file.lastModified();
        long lastModified1 = file1.lastModified();
        if (lastModified == lastModified1)
            return 0;
        // A later time sorts first: 2000 against 1000 returns -1. A missing file has lastModified
        // 0, so it sorts last, and two missing files compare equal.
        return lastModified <= lastModified1 ? 1 : -1;
    }

    FileComparator(String localFolder)
    {
        this.localFolder = localFolder;
    }
}
