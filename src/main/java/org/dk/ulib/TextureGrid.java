/*
 * Extends AnimatedBox with suit, rank, a values array of valueCount entries, a selection index and
 * two flags. init clears the selection and flags, along with the pileState and nextState fields
 * that are not declared here.
 */
package org.dk.ulib;

public final class TextureGrid extends AnimatedBox {
    public static int halfSize = fixedOne / 2;
    /**
     * Computed once at class load from halfSize and truncated toward zero, so a halfSize of 100
     * would give 140.
     */
    public static int scaledSize = (int) (halfSize * 1.4F);
    public static int depth = 500;
    public int selectedIndex = -1;
    public int suit, rank, valueCount;
    public int[] values;
    public int slotIndex;
    public boolean dirty;
    public boolean paused;

    private javax.microedition.khronos.opengles.GL10 gl2;

    public TextureGrid(
            javax.microedition.khronos.opengles.GL10 gl,
            int suit, int rank, int valueCount, int textureId) {
        super(gl, suit, rank, textureId, halfSize, scaledSize, depth, 0);

        this.suit = suit;
        this.rank = rank;
        this.valueCount = valueCount;
        gl2 = gl;
        values = new int[valueCount];
    }

    @Override
    public final void init() {
        super.init();

        pileState = 0;
        selectedIndex = -1;
        dirty = false;
        paused = false;
        nextState = -1;
    }
}
