/*
 * Keeps ten-entry score tables in an MIDP RecordStore and mirrors them in memory, where rank 0 is
 * the lowest score and rank 9 the highest. Record 1 holds the table count as one byte. Record t +
 * 2 holds table t as its name followed by ten "|name|score" groups, from rank 9 down to rank 0.
 * The constructor loads any existing tables. initRecords seeds the store only when none were
 * loaded, and insertScore rewrites one table record. Each method opens and closes the store itself
 * and ignores storage failures.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreStore {
    private MIDlet midlet;
    private RecordStore recordStore;
    /**
     * "!" followed by the MIDlet-Name application property, built in load.
     */
    private String storeName;
    /**
     * Holds raw record bytes only while load runs and is cleared after each use.
     */
    private byte[] recordBytes;
    private String[] names;
    /**
     * Per table, ten names and scores indexed by rank; a null name is an entry with no name.
     */
    private String[][] entryNames;
    private int[][] entryScores;

    public HighScoreStore(MIDlet midlet) {
        this.midlet = midlet;
        this.load();
    }

    /**
     * Seeds the store only when load found no tables. Record 1 gets the table count, and each
     * table gets ten evenly spaced unnamed scores between the two bounds, which may be given in
     * either order.
     */
    public final void initRecords(String[] tableNames, int firstScore, int lastScore) {
        if (this.names != null) {
            return;
        }
        int low;
        int high;
        if (firstScore <= lastScore) {
            low = firstScore;
            high = lastScore;
        } else {
            low = lastScore;
            high = firstScore;
        }

        this.names = tableNames;
        // The arrays are set before the store is opened, so even if opening fails the tables exist
        // in memory and later initRecords calls return early.
        this.entryNames = new String[this.names.length][10];
        this.entryScores = new int[this.names.length][10];

        try {
            this.recordStore = null;
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreException e) {
        }

        if (this.recordStore == null) {
            return;
        }

        // record 1 holds the number of tables
        try {
            byte[] count = new byte[1];
            count[0] = (byte)this.names.length;
            // addRecord on a new store gives ids 1, 2, 3 and so on. That puts the count in record
            // 1 and table t in record t + 2, the ids that load and insertScore use. The count is
            // one byte, which load reads back signed.
            this.recordStore.addRecord(count, 0, 1);
        } catch (RecordStoreException e) {
        }

        // each table is stored as its name followed by ten name|score pairs
        for (int table = 0; table < this.names.length; ++table) {
            String record = tableNames[table];

            // Ranks are written from 9 down to 0, highest score first, matching the order load
            // reads them.
            for(int rank = 9; rank >= 0; --rank) {
                // Integer spacing: with low 100 and high 1000, rank 0 gets 100, rank 9 gets 1000,
                // and rank 4 gets 100 + 900 * 4 / 9 = 500.
                this.entryScores[table][rank] = low + (high - low) * rank / 9;
                record = new StringBuffer().append(record).append("||").append(this.entryScores[table][rank]).toString();
            }

            try {
                byte[] bytes = record.getBytes("UTF-8");
                this.recordStore.addRecord(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }

        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Places score when it beats the lowest entry, dropping that entry. Returns its 0-based place
     * counted from the top, or -1 if it does not place. table must not be negative.
     */
    public final byte insertScore(int table, String name, int score) {
        if (this.names != null && table < this.names.length) {
            if (this.entryScores[table][0] >= score) {
                return -1;
            } else {
                byte rank;
                // Moves each lower entry down one rank until a score not below the new one is
                // found, so a tie ranks below the existing score. With scores 0, 100, ..., 900 and
                // a new score of 250, ranks 1 and 2 move down, 250 lands in rank 2, and the method
                // returns 9 - 2 = 7.
                for(rank = 1; rank < 10 && this.entryScores[table][rank] < score; ++rank) {
                    this.entryNames[table][rank - 1] = this.entryNames[table][rank];
                    this.entryScores[table][rank - 1] = this.entryScores[table][rank];
                }

                this.entryNames[table][rank - 1] = name;
                this.entryScores[table][rank - 1] = score;
                byte place = (byte)(10 - (rank - 1) - 2);
                String record = this.names[table];

                // Rebuilds the whole record in the format load parses, writing an entry with no
                // name as "||score".
                for(int i = 9; i >= 0; --i) {
                    if (this.entryNames[table][i] == null) {
                        record = new StringBuffer().append(record).append("||").append(this.entryScores[table][i]).toString();
                    } else {
                        record = new StringBuffer().append(record).append("|").append(this.entryNames[table][i]).append("|").append(this.entryScores[table][i]).toString();
                    }
                }

                try {
                    byte[] bytes = record.getBytes("UTF-8");
                    this.recordStore = null;
                    this.recordStore = RecordStore.openRecordStore(this.storeName, true);
                    // Overwrites record table + 2. A failure is ignored, so only the in-memory
                    // copy changes.
                    this.recordStore.setRecord(table + 2, bytes, 0, bytes.length);
                    this.recordStore.closeRecordStore();
                } catch (Exception e) {
                }

                return (byte)(place + 1);
            }
        } else {
            return -1;
        }
    }

    public final String getName(int table) {
        return this.names == null || table < 0 || table >= this.names.length ? null : this.names[table];
    }

    /**
     * Returns 20 strings: index 2 * rank holds the score as text and index 2 * rank + 1 holds the
     * name, which may be null. Indexes 0 and 1 are the lowest entry.
     */
    public final String[] getEntries(int table) {
        if (this.names != null && table >= 0 && table < this.names.length) {
            String[] entries = new String[20];

            for(int rank = 9; rank >= 0; --rank) {
                entries[rank << 1] = new StringBuffer().append(this.entryScores[table][rank]).toString();
                entries[(rank << 1) + 1] = this.entryNames[table][rank];
            }

            return entries;
        } else {
            return null;
        }
    }

    /**
     * Zero until load or initRecords has set up the tables.
     */
    public final int getCount() {
        return this.names == null ? 0 : this.names.length;
    }

    /**
     * Uses the same strictly-greater test against the lowest entry as insertScore. table must not
     * be negative.
     */
    public final boolean qualifies(int table, int score) {
        if (this.names != null && table < this.names.length) {
            return this.entryScores[table][0] < score;
        } else {
            return false;
        }
    }

    /**
     * Reads the table count from record 1, then each table record. When record 1 cannot be read,
     * names stays null, so initRecords will seed the store.
     */
    private void load() {
        String record = null;

        try {
            this.storeName = new StringBuffer().append("!").append(this.midlet.getAppProperty("MIDlet-Name")).toString();
        } catch (Exception e) {
        }

        try {
            this.recordStore = null;
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreException e) {
        }

        if (this.recordStore == null) {
            return;
        }

        try {
            this.recordBytes = null;
            this.recordBytes = this.recordStore.getRecord(1);
        } catch (RecordStoreException e) {
        }

        if (this.recordBytes != null) {
            byte count = this.recordBytes[0];
            this.names = new String[count];
            this.entryNames = new String[count][10];
            this.entryScores = new int[count][10];
            this.recordBytes = null;

            for(int table = count - 1; table >= 0; --table) {
                try {
                    this.recordBytes = this.recordStore.getRecord(table + 2);
                    record = new String(this.recordBytes, "UTF-8");
                } catch (Exception e) {
                }

                this.recordBytes = null;

                // The parse splits on "|", so table and entry names must not contain it. For
                // example, "Easy|AAA|900||800..." gives table name Easy, rank 9 AAA with 900, and
                // rank 8 with no name and 800.
                int separator = record.indexOf("|");
                this.names[table] = record.substring(0, separator);

                for(int rank = 9; rank >= 0; --rank) {
                    int nameStart = separator + 1;
                    int nameEnd = record.indexOf("|", nameStart);
                    // An empty name field leaves the entry name null.
                    if (nameStart < nameEnd) {
                        this.entryNames[table][rank] = record.substring(nameStart, nameEnd);
                    }

                    int scoreStart = nameEnd + 1;
                    separator = record.indexOf("|", scoreStart);
                    // An empty score field gives 0.
                    if (scoreStart == separator) {
                        this.entryScores[table][rank] = 0;
                    } else {
                        // The last score has no "|" after it, so it runs to the end of the string.
                        if (separator == -1) {
                            separator = record.length();
                        }

                        try {
                            this.entryScores[table][rank] = Integer.parseInt(record.substring(scoreStart, separator));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }

    }
}
