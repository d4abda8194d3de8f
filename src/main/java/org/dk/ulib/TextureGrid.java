package org.dk.ulib;

public final class TextureGrid extends AnimatedBox {
    public static int halfSize = fixedOne / 2;
    public static int scaledSize = (int) (halfSize * 1.4F);
    public static int maxPoints = 500;
    public int selectedIndex = -1;
    public int width, height, depth;
    public int[] buffer;
    public int vertexCount;
    public boolean dirty;
    public boolean paused;

    private javax.microedition.khronos.opengles.GL10 gl2;

    public TextureGrid(
            javax.microedition.khronos.opengles.GL10 gl,
            int width, int height, int depth, int textureId) {
        super(gl, width, height, textureId, halfSize, scaledSize, maxPoints, 0);

        this.width = width;
        this.height = height;
        this.depth = depth;
        gl2 = gl;
        buffer = new int[depth];
    }

    @Override
    public final void init() {
        super.init();

        mode = 0;
        selectedIndex = -1;
        dirty = false;
        paused = false;
        lastIndex = -1;
    }
}
