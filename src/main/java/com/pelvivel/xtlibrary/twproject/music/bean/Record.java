package com.pelvivel.xtlibrary.twproject.music.bean;

/**
 * One list screen of the music lists: its rows and what it is (mIndex: 0 playlist, 1 SD, 2 USB,
 * 3 iNand, 4 favourites). mLevel 0 is a top list (a volume's folder rows, the playlist, the
 * favourites); mLevel 1 is the file rows of a folder, opened from its parent mPrev.
 */
public class Record {
    public String mName;
    public int mIndex;
    public int mLevel;
    public Record mPrev;
    /**
     * Starts as an empty array, and clearRecord sets it back to one, so it is not null on a new or
     * cleared record.
     */
    public MusicName[] mLName = new MusicName[0];
    /**
     * The number of rows in mLName.
     */
    public int mLength;
    /**
     * The number of rows a playlist plays; 0 in lists whose rows are folders.
     */
    public int mCLength;
    /**
     * The child list of each folder row, kept once loaded; the row asked for last by getNext is
     * the one setNext fills.
     */
    private Record[] mNext;
    /**
     * -1 until getNext is called, so setNext keeps nothing before that.
     */
    private int mNextPosition = -1;

    public Record(String name, int index, int level) {
        this(name, index, level, null);
    }

    public Record(String name, int index, int level, Record prev) {
        mName = name;
        mIndex = index;
        mLevel = level;
        mPrev = prev;
    }

    /**
     * Returns the child list kept for the row at position, or null if it has not been loaded.
     */
    public Record getNext(int position) {
        // The position is remembered even when out of range; a later setNext then keeps nothing.
        mNextPosition = position;
        if (mNext != null && position >= 0 && position < mNext.length) {
            return mNext[position];
        }
        return null;
    }

    /**
     * Keeps record as the child list of the row last asked for by getNext, when it is that row's
     * list (same name). A record of any other row is not kept.
     */
    public void setNext(Record record) {
        int position = mNextPosition;
        // mNext is sized by mLength at first use, and copyLName and clearRecord reset it, so it
        // keeps matching the rows. A record whose mName is null throws here.
        if (position >= 0 && position < mLength && record.mName.equals(mLName[position].mName)) {
            if (mNext == null) {
                mNext = new Record[mLength];
            }
            mNext[position] = record;
        }
    }

    /**
     * Takes the rows of other; both counts become their number. The kept child lists are dropped.
     */
    public void copyLName(Record other) {
        // The array is shared with other, not copied, so a change to the rows of one shows in the
        // other.
        mLName = other.mLName;
        mLength = other.mLength;
        // Takes other's mLength, not its mCLength. For example, copying a folder list of 5 rows
        // gives mCLength 5, although the folder list's own is 0.
        mCLength = other.mLength;
        mNext = null;
        mNextPosition = -1;
    }

    /**
     * Empties the list and drops the kept child lists.
     */
    public void clearRecord() {
        mLName = new MusicName[0];
        mLength = 0;
        mCLength = 0;
        mNext = null;
        mNextPosition = -1;
    }
}
