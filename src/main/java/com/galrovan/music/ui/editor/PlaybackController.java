/*
 * Holds the flags that a preview's player reads and sets as it moves from the piece before a seam
 * to the piece after it. getSegment compares a seek position with offsetMsec to say whether the
 * seek stays in the playing piece or switches pieces. Nothing here plays audio.
 */
package com.galrovan.music.ui.editor;

/**
 * The state of a preview that plays as up to two pieces (cut-middle and duplicate play the part
 * before and the part after a seam): whether a preview is playing, whether another piece follows,
 * whether the second piece is playing, and the seam's place (offsetMsec).
 */
public class PlaybackController {
    private boolean mPreviewing;
    private boolean mHasNext;
    private boolean mSecondPart;
    private int mOffsetMsec;

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public void setPreviewing(boolean previewing) {
        mPreviewing = previewing;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
    }

    public boolean isSecondPart() {
        return mSecondPart;
    }

    public void setSecondPart(boolean secondPart) {
        mSecondPart = secondPart;
    }

    public int getOffsetMsec() {
        return mOffsetMsec;
    }

    public void setOffsetMsec(int offsetMsec) {
        mOffsetMsec = offsetMsec;
    }

    /**
     * Where a seek to progress (in the preview seek bar's whole seconds) lands: 0 in the first
     * piece while the second plays (restart the first), 1 in the piece that is playing, 2 in the
     * second piece while the first plays (start the second).
     */
    public int getSegment(int progress) {
        // Progress is in seconds and the offset in milliseconds. With an offset of 12500, progress
        // 12 (12000) is in the first piece and 13 (13000) in the second; a seek exactly on the
        // seam counts as the second piece.
        boolean inSecond = progress * 1000 >= mOffsetMsec;
        if (inSecond == mSecondPart) {
            return 1;
        }
        return inSecond ? 2 : 0;
    }
}
