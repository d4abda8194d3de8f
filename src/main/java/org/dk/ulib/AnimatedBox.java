/*
 * Models one textured box for OpenGL ES 1.x: it builds 16.16 fixed-point vertex,
 * texture-coordinate and index data. Depending on the static useVbo flag, it keeps that data
 * either in GL buffer objects or in direct client buffers, and it draws the box as 12 triangles.
 * animate is the per-step entry point. It turns the box by the active rotation modes and moves it
 * along a straight path, and through atDest it chains the queued animation slots and, on final
 * arrival, plays sound or vibration and notifies the registered BoxListeners. calcBoundingBox
 * turns the box corners into an axis-aligned box, and intersect tests rays against it. Every
 * motion method reads and updates the shared position, angles and lastDist progress marker.
 */
package org.dk.ulib;

import android.opengl.Matrix;
import android.os.Vibrator;
import android.util.FloatMath;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AnimatedBox {

	/**
	 * Half extents in 16.16 fixed point, handed to setWHD; the drawn box spans from -sizeW to
	 * +sizeW, so its full width is twice this value.
	 */
	public int sizeW;
	public int sizeH;
	public int sizeD;
	/**
	 * Only read in atDest, where the value 4 suppresses the arrival vibration.
	 */
	public int pileState;
	/**
	 * Eight corners (x, y, z) as floats scaled down from fixed point, used only to compute the
	 * bounding box.
	 */
	private float[] baseVertices = new float[24]; // 4*2*3
	/**
	 * Scratch output of calcBoundingBox holding the transformed corners, with the matrix's z
	 * translation removed from z.
	 */
	private float[] worldVertices = new float[24]; // 4*2*3
	/**
	 * Axis-aligned bounds written by calcBoundingBox and read by intersect; they stay stale until
	 * calcBoundingBox runs again.
	 */
	public float minX;
	public float minY;
	public float minZ;
	public float maxX;
	public float maxY;
	public float maxZ;
	/**
	 * Twenty-four face vertices, four per face in the order front, back, top, bottom, right, left,
	 * each with x, y, z in fixed point as GL_FIXED expects.
	 */
	private int[] vertexInts = new int[72];
	/**
	 * Two fixed-point coordinates for each of the 24 face vertices, filled per texture mode in
	 * initGeometry; any entry a mode does not set stays zero.
	 */
	private int[] texCoords;
	public boolean finished;
	public float posX;
	public float posY;
	public float posZ;
	/** measured in degrees */
	public float angleY;
	/** measured in degrees */
	public float angleX;
	public float angleZ;
	/**
	 * Only ever cleared in this class: by init, and on final arrival when pauseOnDest is set.
	 */
	public boolean holdFlag;
	public boolean pauseOnDest;
	/**
	 * Sound played on final arrival unless muted; a negative value, such as the -1 that init sets,
	 * means no sound.
	 */
	public int soundId;
	public boolean vibrateOnDest;
	/**
	 * In non-VBO mode these are direct native-order buffers passed straight to the pointer calls;
	 * in VBO mode they only stage data for glBufferData.
	 */
	private IntBuffer vertexBuffer;
	private IntBuffer texCoordBuffer;
	private ByteBuffer indexBuffer;
	/**
	 * Static, so it governs every box; buffer ids and client buffers are filled for only one of
	 * the two paths, so the value must match between construction and draw or dispose.
	 */
	public static boolean useVbo = true;
	private int indexCount;
	/**
	 * -1 means no GL buffer was generated; dispose skips any id still at -1.
	 */
	private int vertexBufferId = -1;
	private int texCoordBufferId = -1;
	private int indexBufferId = -1;
	/**
	 * Arrival counter shared by all boxes: -1 disables it, and any other value is incremented on
	 * each final arrival.
	 */
	public static int destCounter = -1;
	/**
	 * Dynamic usage because setWHD can re-upload the vertex data after a resize.
	 */
	private final int drawUsage = GL11.GL_DYNAMIC_DRAW;
	private GL10 gl;
	/**
	 * 1.0 in 16.16 fixed point (65536); tileWide is an eighth (8192), tileSmall a sixteenth (4096)
	 * and tileRow a quarter (16384), so texture coordinates address grids of 8 or 16 columns by 4
	 * rows.
	 */
	public static int fixedOne = (1 << 16);
	private int tileWide = fixedOne / 8;
	private int tileSmall = fixedOne / 16;
	private int tileRow = fixedOne / 4;
	/**
	 * Grid cell used for the back face in modes 0 and 5, with column and row counted from 1: the
	 * default of 15 and 4 gives u 14/16 to 15/16 and v 3/4 to 1.
	 */
	private int texCols = 15;
	private int texRows = 4;
	/**
	 * Cells used only by mode 5: D for the top face, E for the bottom, C for the right and B for
	 * the left.
	 */
	private int texColsB = 15; // for side faces
	private int texRowsB = 2;
	private int texColsC = 15; // for side faces
	private int texRowsC = 2;
	private int texColsD = 15; // for side faces
	private int texRowsD = 2;
	private int texColsE = 16; // for side faces
	private int texRowsE = 2;
	/**
	 * Scratch output array for glGenBuffers, reused for each id generated.
	 */
	int[] tmpIds = new int[1];
	/**
	 * Degrees spun so far in a modeX 6 spin; reset when that spin completes and on final arrival.
	 */
	public float spinAccum = 0;
	/**
	 * Degrees spun so far and the total for a modeY 5 spin; the X pair below plays the same role
	 * for modeX 5.
	 */
	private float spinAccumY;
	public float spinLimitY;
	private float spinAccumX;
	public float spinLimitX;
	/**
	 * Direction of the rocking motion, +1 or -1, flipped at the ±15 degree limits.
	 */
	private int rockDir = 1;
	/**
	 * Distance from the start at the previous distance-driven rotation step. Every distance-driven
	 * branch of rotate, rotateX and rotateZ reads and overwrites it. Within one animate call only
	 * the first such branch therefore sees a nonzero step.
	 */
	private float lastDist = 0;
	private List boxListeners = new ArrayList();
	/**
	 * A single event object built once per box and passed to every listener on every notification.
	 */
	BoxEvent helper;
	/**
	 * Static and shared by all boxes, so dispose on any box clears it for all of them.
	 */
	public static Vibrator vibrator;

	/**
	 * Slots used as a stack: addAnimation fills upward from animIndex and atDest walks back down;
	 * initGeometry creates only slots 0 and 1.
	 */
	private Animation2[] animations = new Animation2[3];

	public Animation2 currentAnim;
	/**
	 * Index of the running slot, or -1 when nothing is animating; at -1, animate returns true
	 * immediately.
	 */
	public int animIndex = -1;
	public int nextState;
	/**
	 * Replays of slot 1 after slot 0 ends: -1 repeats forever, 0 ends the chain, and positive
	 * values count down.
	 */
	public int repeatCount;

	/**
	 * Multiplier on the distance-driven X rotation in modes 2 and 6.
	 */
	public float speedScale = 1.0f;
	/**
	 * Degrees per elapsed unit for the spin modes; mode 5 zeroes the rate on completion. signY and
	 * signX choose the turn direction, +1 or -1.
	 */
	public float rateY = .1f;
	public float rateX = .1f;
	public int signY = 1;
	public int signX = 1;
	
	
	/**
	 * Keeps the default back-face cell of column 15, row 4.
	 */
	public AnimatedBox(final GL10 gl, int lookupRow, int initialU, int sizeW, int sizeH,
			int sizeD, int mode) {
		this.gl = gl;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.sizeD = sizeD;
		helper = new BoxEvent(this);
		initGeometry(gl, lookupRow, initialU, mode);
	}

	public AnimatedBox(final GL10 gl, int lookupRow, int initialU, int lookupCol,
			int sizeW, int sizeH, int sizeD, int mode) {
		this.gl = gl;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.sizeD = sizeD;
		helper = new BoxEvent(this);

		// Selects the back-face cell for modes 0 and 5: cases 0 to 8 pair columns 14, 15, 16 with
		// row 4, then 3, then 1, case 100 gives (15, 2), and any other value keeps the defaults.
		switch (lookupCol) {
		case 0:
			texCols = 14; 
			texRows = 4;
			break;
		case 1:
			texCols = 15; 
			texRows = 4;
			break;
		case 2:
			texCols = 16; 
			texRows = 4;
			break;
		case 3:
			texCols = 14; 
			texRows = 3;
			break;
		case 4:
			texCols = 15; 
			texRows = 3;
			break;
		case 5:
			texCols = 16; 
			texRows = 3;
			break;
		case 6:
			texCols = 14;
			texRows = 1;
			break;
		case 7:
			texCols = 15;
			texRows = 1;   
			break;
		case 8:
			texCols = 16;
			texRows = 1;
			break;
			
		case 100:
			texCols = 15;
			texRows = 2;
			break;
		}

		// Must run after the switch, because initGeometry reads texCols and texRows while building
		// texture coordinates.
		initGeometry(gl, lookupRow, initialU, mode);
	}

	/**
	 * Four bytes per int; native byte order lets GL read the ints directly from the direct buffer.
	 */
	private static IntBuffer allocIntBuffer(int size_i) {
		ByteBuffer bb = ByteBuffer.allocateDirect(size_i * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asIntBuffer();
	}

	public void addAnimation(float x, float y, float z, float speed) {
		// Pre-increments, so the first call after init fills slot 0 and a second call fills slot
		// 1, which then runs first; atDest afterwards runs slot 0 from wherever slot 1 ended.
		this.currentAnim = animations[++animIndex];
		currentAnim.speed = speed;

		// The path starts at the current position, and length is the straight-line distance; for
		// example, (0,0,0) to (3,4,0) gives 5.
		currentAnim.start.x = posX;
		currentAnim.start.y = posY;
		currentAnim.start.z = posZ;
		currentAnim.end.x = x;
		currentAnim.end.y = y;
		currentAnim.end.z = z;
		currentAnim.length = Vector3.distance(currentAnim.start, currentAnim.end);
		Vector3.dirVector(currentAnim.start, currentAnim.end, currentAnim.dir);
		currentAnim.active = true;
	}
	
	/**
	 * Moves along one axis only, where 0 is x, 1 is y and 2 is z; any other value does nothing.
	 */
	public void addAnimation(float val, int dir, float speed) {
		switch(dir) {
		case 0:
			addAnimation(val, posY, posZ, speed);
			break;
		case 1:
			addAnimation(posX, val, posZ, speed);
			break;
		case 2:
			addAnimation(posX, posY, val, speed);
			break;
		}
	}
	
	

	/**
	 * Synchronized with removal and notification so that another thread cannot change the list
	 * during iteration.
	 */
	public synchronized void addBoxListener(BoxListener cl) {
		boxListeners.add(cl);
	}

	/**
	 * 
	 * @param elapsed
	 * @return true if at destination or not animating
	 */
	public boolean animate(float elapsed) {
		// Rotations run before move, so distance-driven rotations in this call see the position
		// reached by the previous call. Returns true when idle, when the slot has no active path,
		// or on final arrival, and false while moving or switching slots.
		if (animIndex < 0) return true;
		if (currentAnim.modeX > 0)
			rotateX(elapsed);
		if (currentAnim.modeY > 0)
			rotate(elapsed);
		if (currentAnim.modeZ > 0)
			rotateZ(elapsed);
		// Mode Y 4 adds rocking about X on top of the distance-driven Y turn done in rotate.
		if (currentAnim.modeY == 4) {
			rotateRockX(elapsed);
		}
		if (currentAnim.active) {
			move(elapsed);
			return atDest();
		}
		return true;
	}

	public boolean atDest() {
		// Arrival is judged by distance from the start, so a large step that overshoots the end
		// still counts, and the position is then snapped exactly onto the end; a zero-length path
		// arrives on the first call.
		if (distFromStart() >= currentAnim.length) {
			posX = currentAnim.end.x;
			posY = currentAnim.end.y;
			posZ = currentAnim.end.z;
			// Mode 2 angles snap to their targets so that no rounding left over from the per-step
			// increments remains.
			if (currentAnim.modeY == 2)
				angleY = currentAnim.yTarget;
			if (currentAnim.modeZ == 2)
				angleZ = currentAnim.zTarget;
			if (currentAnim.modeX == 2)
				angleX = currentAnim.xTarget * signX;
			currentAnim.active = false;
			// Clearing the rotation modes stops any spin or rocking from continuing after arrival.
			currentAnim.modeY = 0;
			currentAnim.modeZ = 0;
			currentAnim.modeX = 0;
			currentAnim.rateZ = 0;
			currentAnim.rockRate = 0;
			lastDist = 0;

			if (animIndex == 0) {
				if (repeatCount == -1 || repeatCount > 0) {
					if (repeatCount > 0) repeatCount--;
					// Slot 1 is reactivated without initAnimation, so its start point and length
					// stay as they were stored when it was added.
					animIndex = 1;
					currentAnim = animations[animIndex];
					currentAnim.active = true;
					return false;
				} else if (repeatCount == 0) {
					finished = true;
					animIndex = -1;
					spinAccum = 0;
					if (!GameState.soundMuted) {
						if (soundId >= 0)
							SoundManager.playSound(soundId);
					}
					if (pauseOnDest)
						holdFlag = false;
					if (vibrateOnDest && pileState != 4
							&& vibrator != null) {
						// Runs the device vibrator for 30 milliseconds.
						vibrator.vibrate(30);
					}
					if (destCounter != -1) {
						destCounter++;
					}
					doAtDest();
					return true;
				}
			} else if (animIndex > 0) {
				// A higher slot ended, so the slot below it is restarted from the current
				// position.
				animIndex--;
				currentAnim = animations[animIndex];
				initAnimation();
				return false;
			}
		}
		return false;
	}

	/**
	 * calcs minX, minY, minZ, maxX, maxY, maxZ of boundingbox
	 */
	public void calcBoundingBox(float[] matrix) {
		// bbox
		float[] temp = new float[4];
		// Each corner is transformed as a point (w = 1) by the column-major matrix. matrix[14] is
		// its z translation; subtracting it makes only z ignore the translation, so a unit box
		// translated by (2, 0, -10) gives x from 1 to 3 but z from -1 to 1.
		float[] vec4_2 = new float[4];
		for (int i = 0; i < baseVertices.length; i += 3) {
			vec4_2[0] = baseVertices[i];
			vec4_2[1] = baseVertices[i + 1];
			vec4_2[2] = baseVertices[i + 2];
			vec4_2[3] = 1;

			Matrix.multiplyMV(temp, 0, matrix, 0, vec4_2, 0);

			worldVertices[i] = temp[0];
			worldVertices[i + 1] = temp[1];
			worldVertices[i + 2] = temp[2] - matrix[14];
		}
		minX = worldVertices[0];
		minY = worldVertices[1];
		minZ = worldVertices[2];
		maxX = worldVertices[0];
		maxY = worldVertices[1];
		maxZ = worldVertices[2];
		// v advances once here and twice inside the body, so each pass reads one x, y, z triple,
		// starting at the second corner.
		for (int v = 3; v < worldVertices.length; v++) {
			if (worldVertices[v] < minX)
				minX = worldVertices[v];
			if (worldVertices[v] > maxX)
				maxX = worldVertices[v];
			v++;
			if (worldVertices[v] < minY)
				minY = worldVertices[v];
			if (worldVertices[v] > maxY)
				maxY = worldVertices[v];
			v++;
			if (worldVertices[v] < minZ)
				minZ = worldVertices[v];
			if (worldVertices[v] > maxZ)
				maxZ = worldVertices[v];
		}
		finished = false;
	}

	public void dispose() {
		// Deletes only buffers actually generated (id not -1), using the GL object stored at
		// construction.
		if (useVbo) {
			GL11 gl2 = (GL11) gl;
			if (vertexBufferId != -1) {
				int[] toBeDeleted = new int[1];
				toBeDeleted[0] = vertexBufferId;
				gl2.glDeleteBuffers(1, toBeDeleted, 0);
			}
			if (texCoordBufferId != -1) {
				int[] toBeDeleted = new int[1];
				toBeDeleted[0] = texCoordBufferId;
				gl2.glDeleteBuffers(1, toBeDeleted, 0);
			}
			if (indexBufferId != -1) {
				int[] toBeDeleted = new int[1];
				toBeDeleted[0] = indexBufferId;
				gl2.glDeleteBuffers(1, toBeDeleted, 0);
			}
		}
		// vibrator is static, so this clears it for every box.
		if(vibrator != null) vibrator = null;
	}

	/**
	 * Straight-line distance from the running slot's start; initGeometry ensures currentAnim is
	 * never null.
	 */
	public float distFromStart() {
		float dx = posX - currentAnim.start.x;
		float dy = posY - currentAnim.start.y;
		float dz = posZ - currentAnim.start.z;
		return FloatMath.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public synchronized void doAtDest() {
		notifyBoxListeners();
	}

	public void draw(final GL10 gl) {
		// Draws 36 unsigned-byte indices. No client state is enabled and no texture is bound here,
		// so GL_VERTEX_ARRAY and GL_TEXTURE_COORD_ARRAY must already be on. In VBO mode the
		// pointers are offset 0 into the bound buffers, which stay bound afterwards.
		if (useVbo) {
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
			((GL11) gl).glVertexPointer(3, GL10.GL_FIXED, 0, 0);
		} else {
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
		}
		if (useVbo) {
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
			((GL11) gl).glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
		} else {
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texCoordBuffer);
		}
		if (useVbo) {
			((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			((GL11) gl).glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, 0);
		} else {
			gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	public void init() {
		// Resets the pose and the flags for reuse. Only the modeY and active fields of slots 0 and
		// 1 are cleared, so X and Z modes, rates and repeatCount keep their old values.
		posX = 0;
		posY = 0;
		posZ = 0;
		angleY = 0;
		angleX = 0;
		angleZ = 0;
		lastDist = 0;
		holdFlag = false;
		finished = false;
		animations[0].modeY = 0;
		animations[1].modeY = 0;
		animations[0].active = false;
		animations[1].active = false;
		animIndex = -1;
		nextState = -1;
		soundId = -1;
		pauseOnDest = false;
	}

	public void initAnimation() {
		// Re-bases the slot at the current position while keeping its stored end, so length and
		// direction describe the remaining straight line.
		currentAnim.active = true;

		currentAnim.start.x = posX;
		currentAnim.start.y = posY;
		currentAnim.start.z = posZ;
		currentAnim.length = Vector3.distance(currentAnim.start, currentAnim.end);
		Vector3.dirVector(currentAnim.start, currentAnim.end, currentAnim.dir);
	}

	// ---------------------------------------
	private void initGeometry(final GL10 gl, int lookupRow, int initialU, int mode) {

		// Creates both slots, builds the vertices through setWHD, then builds the indices, the
		// texture coordinates for the chosen mode and the GL buffers.
		animations[0] = new Animation2();
		animations[1] = new Animation2();
		currentAnim = animations[0];
		
		setWHD(sizeW, sizeH, sizeD);
		
		// two triangles per face
		byte[] indices = new byte[36];
		// Face f uses triangles (4f, 4f+1, 4f+2) and (4f, 4f+2, 4f+3); the entries left unset are
		// the zeros of face 0.
		indices[1] = 1;
		indices[2] = 2;
		indices[4] = 2;
		indices[5] = 3;
		indices[6] = 4;
		indices[7] = 5;
		indices[8] = 6;
		indices[9] = 4;
		indices[10] = 6;
		indices[11] = 7;
		indices[12] = 8;
		indices[13] = 9;
		indices[14] = 10;
		indices[15] = 8;
		indices[16] = 10;
		indices[17] = 11;
		indices[18] = 12;
		indices[19] = 13;
		indices[20] = 14;
		indices[21] = 12;
		indices[22] = 14;
		indices[23] = 15;
		indices[24] = 16;
		indices[25] = 17;
		indices[26] = 18;
		indices[27] = 16;
		indices[28] = 18;
		indices[29] = 19;
		indices[30] = 20;
		indices[31] = 21;
		indices[32] = 22;
		indices[33] = 20;
		indices[34] = 22;
		indices[35] = 23;
		indexCount = indices.length;

		texCoords = new int[48]; // 8*3*2

		// Modes 0 and 5 take faces from 16-by-4 grid cells, mode 1 uses eighth-width strips, mode
		// 2 maps the whole texture onto every face, mode 3 maps it onto the front only, and mode 4
		// uses quarter strips; an unknown mode leaves every coordinate zero.
		if (mode == 0) {
			// Front cell: u spans (initialU-2)/16 to (initialU-1)/16 and v spans lookupRow/4 to
			// (lookupRow+1)/4, so initialU 5 with lookupRow 1 gives u 0.1875 to 0.25 and v 0.25 to
			// 0.5.
			texCoords[0] = (initialU - 2) * tileSmall; // v 2 (x,y)
			texCoords[1] = tileRow * lookupRow;
			texCoords[2] = (initialU - 1) * tileSmall;
			texCoords[3] = tileRow * lookupRow;
			texCoords[4] = (initialU - 1) * tileSmall;
			texCoords[5] = (lookupRow + 1) * tileRow;
			texCoords[6] = (initialU - 2) * tileSmall;
			texCoords[7] = (lookupRow + 1) * tileRow;

			texCoords[8] = texCols * tileSmall;
			texCoords[9] = (texRows - 1) * tileRow;
			texCoords[10] = texCols * tileSmall;
			texCoords[11] = texRows * tileRow;
			texCoords[12] = (texCols - 1) * tileSmall;
			texCoords[13] = texRows * tileRow;
			texCoords[14] = (texCols - 1) * tileSmall;
			texCoords[15] = (texRows - 1) * tileRow;
			
			// Every remaining face samples only the texture corner (0, 0).
			texCoords[16] = 0x0000;
			texCoords[17] = 0x0000;
			texCoords[18] = 0x0000;
			texCoords[19] = 0x0000;
			texCoords[20] = 0x0000;
			texCoords[21] = 0x0000;
			texCoords[22] = 0x0000;
			texCoords[23] = 0x0000;
			
			texCoords[24] = 0x0000;
			texCoords[25] = 0x0000;
			texCoords[26] = 0x0000;
			texCoords[27] = 0x0000;
			texCoords[28] = 0x0000;
			texCoords[29] = 0x0000;
			texCoords[30] = 0x0000;
			texCoords[31] = 0x0000;
			
			texCoords[32] = 0x0000;
			texCoords[33] = 0x0000;
			texCoords[34] = 0x0000;
			texCoords[35] = 0x0000;
			texCoords[36] = 0x0000;
			texCoords[37] = 0x0000;
			texCoords[38] = 0x0000;
			texCoords[39] = 0x0000;			

			texCoords[40] = 0x0000;
			texCoords[41] = 0x0000;
			texCoords[42] = 0x0000;
			texCoords[43] = 0x0000;
			texCoords[44] = 0x0000;
			texCoords[45] = 0x0000;
			texCoords[46] = 0x0000;
			texCoords[47] = 0x0000;			
		} else if (mode == 1) {
			// Front and back use strip initialU of eight at full height; initialU 2 gives u 0.25
			// to 0.375.
			texCoords[0] = tileWide * initialU; // v 2 (x,y)
			texCoords[1] = 0;
			texCoords[2] = (initialU + 1) * tileWide;
			texCoords[3] = 0;
			texCoords[4] = (initialU + 1) * tileWide;
			texCoords[5] = fixedOne;
			texCoords[6] = tileWide * initialU;
			texCoords[7] = fixedOne;
			
			texCoords[8] = tileWide * initialU;
			texCoords[9] = fixedOne;
			texCoords[10] = tileWide * initialU; 
			texCoords[11] = 0;
			texCoords[12] = (initialU + 1) * tileWide;
			texCoords[13] = 0;
			texCoords[14] = (initialU + 1) * tileWide;
			texCoords[15] = fixedOne;

			// Top, bottom, right and left all use u 0.75 to 0.875.
			texCoords[16] = tileWide * 6;
			texCoords[17] = fixedOne;
			texCoords[18] = tileWide * 6;
			texCoords[19] = 0;
			texCoords[20] = tileWide * 7;
			texCoords[21] = 0;
			texCoords[22] = tileWide * 7;
			texCoords[23] = fixedOne;

			texCoords[24] = tileWide * 6;
			texCoords[25] = 0;
			texCoords[26] = tileWide * 7;
			texCoords[27] = 0;
			texCoords[28] = tileWide * 7;
			texCoords[29] = fixedOne;

			texCoords[30] = tileWide * 6;
			texCoords[31] = fixedOne;
			texCoords[32] = tileWide * 7;
			texCoords[33] = 0;
			texCoords[34] = tileWide * 7;
			texCoords[35] = fixedOne;

			texCoords[36] = tileWide * 6;
			texCoords[37] = fixedOne;
			texCoords[38] = tileWide * 6;
			texCoords[39] = 0;

			texCoords[40] = tileWide * 6;
			texCoords[41] = 0;
			texCoords[42] = tileWide * 7;
			texCoords[43] = 0;
			texCoords[44] = tileWide * 7;
			texCoords[45] = fixedOne;
			texCoords[46] = tileWide * 6;
			texCoords[47] = fixedOne;			
			
		} else if (mode == 2) {
			// Overwrites the field for the rest of this box's life, so faces span the full 0 to 1
			// range.
			tileWide = fixedOne;
			texCoords[0] = tileWide * 0; // v 2 (x,y)
			texCoords[1] = 0;
			texCoords[2] = tileWide * 1;
			texCoords[3] = 0;
			texCoords[4] = tileWide * 1;
			texCoords[5] = fixedOne;
			texCoords[6] = tileWide * 0;
			texCoords[7] = fixedOne;

			texCoords[8] = tileWide * 0;
			texCoords[9] = fixedOne;
			texCoords[10] = tileWide * 0;
			texCoords[11] = 0;
			texCoords[12] = tileWide * 1;
			texCoords[13] = 0;
			texCoords[14] = tileWide * 1;
			texCoords[15] = fixedOne;
			
			texCoords[16] = tileWide * 0;
			texCoords[17] = fixedOne;
			texCoords[18] = tileWide * 0;
			texCoords[19] = 0;
			texCoords[20] = tileWide * 1;
			texCoords[21] = 0;
			texCoords[22] = tileWide * 1;
			texCoords[23] = fixedOne;

			texCoords[24] = tileWide * 0;
			texCoords[25] = 0;
			texCoords[26] = tileWide * 1;
			texCoords[27] = 0;
			texCoords[28] = tileWide * 1;
			texCoords[29] = fixedOne;
			texCoords[30] = tileWide * 0;
			texCoords[31] = fixedOne;
			
			texCoords[32] = tileWide * 1;
			texCoords[33] = 0;
			texCoords[34] = tileWide * 1;
			texCoords[35] = fixedOne;
			texCoords[36] = tileWide * 0;
			texCoords[37] = fixedOne;
			texCoords[38] = tileWide * 0;
			texCoords[39] = 0;

			texCoords[40] = tileWide * 0;
			texCoords[41] = 0;
			texCoords[42] = tileWide * 1;
			texCoords[43] = 0;
			texCoords[44] = tileWide * 1;
			texCoords[45] = fixedOne;
			texCoords[46] = tileWide * 0;
			texCoords[47] = fixedOne;
			
		} else if (mode == 3) {
			tileWide = fixedOne;
			// Only the front face gets coordinates; the other faces keep the zeros from
			// allocation.
			texCoords[0] = tileWide * 0; // v 2 (x,y)
			texCoords[1] = 0;
			texCoords[2] = tileWide * 1;
			texCoords[3] = 0;
			texCoords[4] = tileWide * 1;
			texCoords[5] = fixedOne;
			texCoords[6] = tileWide * 0;
			texCoords[7] = fixedOne;
		} else if (mode == 4) {
			// Front and top use u 0 to 0.25, left uses 0.25 to 0.5, back uses 0.5 to 0.75, and
			// bottom and right use 0.75 to 1.
			texCoords[0] = tileRow * 0; // v 2 (x,y)
			texCoords[1] = 0;
			texCoords[2] = tileRow * 1;
			texCoords[3] = 0;
			texCoords[4] = tileRow * 1;
			texCoords[5] = fixedOne;
			texCoords[6] = tileRow * 0;
			texCoords[7] = fixedOne;
			
			texCoords[8] = tileRow * 2;
			texCoords[9] = fixedOne;
			texCoords[10] = tileRow * 2;
			texCoords[11] = 0;
			texCoords[12] = tileRow * 3;
			texCoords[13] = 0;
			texCoords[14] = tileRow * 3;
			texCoords[15] = fixedOne;
			
			texCoords[16] = tileRow * 0;
			texCoords[17] = fixedOne;
			texCoords[18] = tileRow * 0;
			texCoords[19] = 0;
			texCoords[20] = tileRow * 1;
			texCoords[21] = 0;
			texCoords[22] = tileRow * 1;
			texCoords[23] = fixedOne;

			texCoords[24] = tileRow * 3;
			texCoords[25] = 0;
			texCoords[26] = tileRow * 4;
			texCoords[27] = 0;
			texCoords[28] = tileRow * 4;
			texCoords[29] = fixedOne;
			texCoords[30] = tileRow * 3;
			texCoords[31] = fixedOne;
			
			texCoords[32] = tileRow * 4;
			texCoords[33] = 0;
			texCoords[34] = tileRow * 4;
			texCoords[35] = fixedOne;
			texCoords[36] = tileRow * 3;
			texCoords[37] = fixedOne;
			texCoords[38] = tileRow * 3;
			texCoords[39] = 0;

			texCoords[40] = tileRow * 1;
			texCoords[41] = 0;
			texCoords[42] = tileRow * 2;
			texCoords[43] = 0;
			texCoords[44] = tileRow * 2;
			texCoords[45] = fixedOne;
			texCoords[46] = tileRow * 1;
			texCoords[47] = fixedOne;
			
			// ---------------------------------------
		} else if (mode == 5) {
			texCoords[0] = (initialU - 2) * tileSmall; // v 2 (x,y)
			texCoords[1] = tileRow * lookupRow;
			texCoords[2] = (initialU - 1) * tileSmall;
			texCoords[3] = tileRow * lookupRow;
			texCoords[4] = (initialU - 1) * tileSmall;
			texCoords[5] = (lookupRow + 1) * tileRow;
			texCoords[6] = (initialU - 2) * tileSmall;
			texCoords[7] = (lookupRow + 1) * tileRow;

			// - - -
			texCoords[8] = texCols * tileSmall;
			texCoords[9] = (texRows - 1) * tileRow;
			texCoords[10] = texCols * tileSmall;
			texCoords[11] = texRows * tileRow;
			texCoords[12] = (texCols - 1) * tileSmall;
			texCoords[13] = texRows * tileRow;
			texCoords[14] = (texCols - 1) * tileSmall;
			texCoords[15] = (texRows - 1) * tileRow;

			// With row 2, each side cell spans v 0.25 to 0.5; for example, E at column 16 gives u
			// 0.9375 to 1.
			texCoords[16] = (texColsD - 1) * tileSmall;
			texCoords[17] = texRowsD * tileRow;
			texCoords[18] = (texColsD - 1) * tileSmall;
			texCoords[19] = (texRowsD - 1) * tileRow;
			texCoords[20] = texColsD * tileSmall;
			texCoords[21] = (texRowsD - 1) * tileRow;
			texCoords[22] = texColsD * tileSmall;
			texCoords[23] = texRowsD * tileRow;			
			
			texCoords[24] = texColsE * tileSmall;
			texCoords[25] = texRowsE * tileRow;
			texCoords[26] = (texColsE - 1) * tileSmall;
			texCoords[27] = texRowsE * tileRow;
			texCoords[28] = (texColsE - 1) * tileSmall;
			texCoords[29] = (texRowsE - 1) * tileRow;
			texCoords[30] = texColsE * tileSmall;
			texCoords[31] = (texRowsE - 1) * tileRow;
			
			
			texCoords[32] = texColsC * tileSmall;
			texCoords[33] = (texRowsC - 1) * tileRow;
			texCoords[34] = texColsC * tileSmall;
			texCoords[35] = texRowsC * tileRow;
			texCoords[36] = (texColsC - 1) * tileSmall;
			texCoords[37] = texRowsC * tileRow;
			texCoords[38] = (texColsC - 1) * tileSmall;
			texCoords[39] = (texRowsC - 1) * tileRow;

			texCoords[40] = (texColsB - 1) * tileSmall;
			texCoords[41] = (texRowsB - 1) * tileRow;
			texCoords[42] = texColsB * tileSmall;
			texCoords[43] = (texRowsB - 1) * tileRow;
			texCoords[44] = texColsB * tileSmall;
			texCoords[45] = texRowsB * tileRow;
			texCoords[46] = (texColsB - 1) * tileSmall;
			texCoords[47] = texRowsB * tileRow;
			
		}

		// -----------------------------------------------
		// init buffers
		//

		if (!useVbo) {
			// Direct buffers are used because GL reads client arrays from native memory.
			texCoordBuffer = allocIntBuffer(texCoords.length);
		} else {
			((GL11)gl).glGenBuffers(1, tmpIds, 0);
			texCoordBufferId = tmpIds[0];
			// A heap buffer wrapping the array is enough here, because glBufferData copies the
			// data into the GL buffer.
			texCoordBuffer = IntBuffer.wrap(texCoords);
		}

		if (!useVbo) {
			indexBuffer = ByteBuffer.allocateDirect(indices.length);
		} else {
			((GL11)gl).glGenBuffers(1, tmpIds, 0);
			indexBufferId = tmpIds[0];
			indexBuffer = ByteBuffer.wrap(indices);
		}

		// fill the buffers
		if (!useVbo) {
			// -----------------------
			// NON-VBO
			// -----------------------
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);

			indexBuffer.put(indices);
			indexBuffer.position(0);
		} else {
			// -----------------------
			// VBO
			// -----------------------
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
			// The size is given in bytes, four per int.
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoordBuffer.capacity()*4, 
					texCoordBuffer, drawUsage);

			// Unbinding keeps later client-array pointer calls from being read as offsets into
			// this buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer,
					drawUsage);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}

	}

	/**
	 * Ray / bounding box intersection test against minX..maxZ.
	 * 
	 * @param origin ray origin
	 * @param dir ray direction
	 * @return true if the ray hits the box
	 */
	public boolean intersect(Vector3 origin, Vector3 dir) {
		// Slab test. For each axis it finds where the ray enters and leaves the two planes of that
		// axis, ordered smaller first, and reports a hit when the three intervals overlap. The
		// sign of t is not checked, so a box behind the origin also hits. For example, origin
		// (0,0,-10), direction (0,0,1) and a box of ±1 give x and y intervals of minus to plus
		// infinity and a z interval of 9 to 11.
		float invDirX = 1.0f / dir.x;
		float tMin;
		float tMax;
		if (invDirX >= 0) {
			tMin = (minX - origin.x) * invDirX;
			tMax = invDirX * (maxX - origin.x);
		} else if (dir.x >= 0) {
			// Reached only when dir.x is -0.0, because its reciprocal is negative infinity while
			// it still compares as not below zero.
			tMin = (minX - origin.x) / dir.x;
			tMax = (maxX - origin.x) / dir.x;
		} else {
			tMin = (maxX - origin.x) / dir.x;
			tMax = (minX - origin.x) / dir.x;
		}
		float tyMin;
		float tyMax;
		if (dir.y >= 0) {
			tyMin = (minY - origin.y) / dir.y;
			tyMax = (maxY - origin.y) / dir.y;
		} else {
			tyMin = (maxY - origin.y) / dir.y;
			tyMax = (minY - origin.y) / dir.y;
		}
		boolean hit;
		if (!(tMin > tyMax) && !(tyMin > tMax)) {
			// Afterwards, tyMin holds the later entry and tMax the earlier exit of the x and y
			// intervals.
			if (!(tyMin > tMin))
				tyMin = tMin;
			if (tyMax < tMax)
				tMax = tyMax;
			float tzMin;
			float tzMax;
			if (dir.z >= 0) {
				tzMin = (minZ - origin.z) / dir.z;
				tzMax = (maxZ - origin.z) / dir.z;
			} else {
				tzMin = (maxZ - origin.z) / dir.z;
				tzMax = (minZ - origin.z) / dir.z;
			}
			hit = !(tyMin > tzMax) && !(tzMin > tMax);
		} else {
			hit = false;
		}
		return hit;
	}

	/**
	 * 
	 * @param elapsed
	 */
	public void move(float elapsed) {
		// Steps along the slot's stored direction by speed times elapsed without checking the end;
		// atDest handles arrival after the move.
		float step = currentAnim.speed * elapsed;
		float dx = currentAnim.dir.x * step;
		float dy = currentAnim.dir.y * step;
		float dz = step * currentAnim.dir.z;
		posX += dx;
		posY += dy;
		posZ += dz;
	}

	public synchronized void removeBoxListener(BoxListener cl) {
		boxListeners.remove(cl);
	}

	private synchronized void notifyBoxListeners() {
		// Runs on the caller's thread while holding this object's lock, so a listener that blocks
		// also holds up add and remove.
		for (int i = 0; i < boxListeners.size(); i++) {
			BoxListener listener = (BoxListener) boxListeners.get(i);
			listener.boxEvent(helper);
		}
	}

	public void rotate(float elapsed) {
		// Mode 1 turns at rateY per elapsed unit without end, subtracting 360 once the angle
		// reaches 360.
		if (currentAnim.modeY == 1) { // only spin
			angleY += rateY * elapsed;
			if (angleY >= 360)
				angleY -= 360;
			
		} else if (currentAnim.modeY == 5) {
			// Mode 5 turns spinLimitY degrees in total, shortening the last step by its overshoot:
			// with a limit of 90, 80 already spun and a step of 15, spinAccumY reaches 95 and the
			// angle moves 10. Setting animIndex to -1 ends the chain without atDest, so no sound
			// plays and no listeners fire.
			float delta = rateY * elapsed;
			spinAccumY += delta;
			if (spinAccumY >= spinLimitY) { // stop it
				angleY = delta * signY + angleY - signY * (spinAccumY - spinLimitY);
				currentAnim.modeY = 0;
				rateY = 0;
				animIndex = -1;
				spinAccumY = 0;
			} else
				angleY += delta * signY;
			if (angleY >= 360)
				angleY -= 360;			
		} else {
			// Any other mode turns yFactor degrees over the whole path in proportion to distance
			// covered: with a length of 10, a move from 4 to 6 and a yFactor of 90, the angle
			// gains 18 degrees.
			float currDist = distFromStart();
			float dd = (currDist - lastDist) / currentAnim.length;
			lastDist = currDist;
			angleY += (dd * currentAnim.yFactor);
		}
	}

	public void rotateRockX(float elapsed) {
		// Swings angleX between -15 and 15 degrees at rockRate, clamping at each limit and
		// reversing.
		float delta = currentAnim.rockRate * elapsed;
		angleX += (delta * rockDir);
		if (angleX >= 15) {
			rockDir = -1;
			angleX = 15;
		} else if (angleX <= -15) {
			rockDir = 1;
			angleX = -15;
		}
	}

	public void rotateX(float elapsed) {
		if (currentAnim.modeX == 1) { // only spin
			angleX += rateX * elapsed;
			if (angleX >= 360)
				angleX -= 360;
		} else if (currentAnim.modeX == 5) {
			// The same clipped spin as mode 5 in rotate, but animIndex is left alone, so an active
			// path keeps running.
			float delta = rateX * elapsed;
			spinAccumX += delta;
			if (spinAccumX >= spinLimitX) { // stop it
				angleX = delta * signX + angleX - signX * (spinAccumX - spinLimitX);
				currentAnim.modeX = 0;
				rateX = 0;
				spinAccumX = 0;
			} else
				angleX += (delta * signX);
			if (angleX >= 360)
				angleX -= 360;
		} else if (currentAnim.modeX == 2) {

			// rotating fixed angle
			float currDist = distFromStart();
			// Mode 2 turns xDelta degrees over the whole path, scaled by speedScale and signX, and
			// carries Z by zDelta when modeZ is 7. For example, angleX 30 with xDelta 90, signX 1
			// and half the path covered gives 75. Once the signed angle passes xTarget, it snaps
			// to the target.
			float dd = (currDist - lastDist) / currentAnim.length;
			lastDist = currDist;
			angleX += currentAnim.xDelta * dd * speedScale * signX;
			if (currentAnim.modeZ == 7) {
				angleZ += (dd * currentAnim.zDelta);
			}

			if (angleX * signX > currentAnim.xTarget) { // finish
				angleX = currentAnim.xTarget * signX;
				currentAnim.modeX = 0;
				rateX = 0;
			}
			
		} else if (currentAnim.modeX == 6) { // spinning an angle, then stop
			// Mode 6 spins xDelta degrees in total, driven by distance like mode 2, counting
			// progress in spinAccum without sign; with xDelta 90, 80 already spun and a step of
			// 15, the final move is 10.
			float currDist = distFromStart();
			float dd = (currDist - lastDist) / currentAnim.length;
			lastDist = currDist;
			float delta = ((currentAnim.xDelta * dd) * speedScale);
			spinAccum += delta;
			if (spinAccum >= currentAnim.xDelta) { // stop it
			   Log.d("GLRenderer", "angleX:" + angleX);
			   // Takes the last step less its part beyond xDelta, so the net spin equals xDelta.
			   angleX += delta * signX + ((spinAccum - currentAnim.xDelta) * -signX);
			   Log.d("GLRenderer", "deltaSum:" + spinAccum + " angleFixedX:" + currentAnim.xDelta + " angleX:" + angleX);
			   currentAnim.modeX = 0;
			   rateX = 0;
			   spinAccum = 0;
			} else
				angleX += (delta * signX);
		}
	}

	public void rotateZ(float elapsed) {
		if (currentAnim.modeZ == 1) { // only spin
			// Mode 1 spins at the slot's rateZ, subtracting 360 once the angle reaches 360.
			angleZ += currentAnim.rateZ * elapsed;
			if (angleZ >= 360)
				angleZ -= 360;
		} else if (currentAnim.modeZ == 3) { // spin dest
			// Mode 3 spins until angleZ reaches zDelta, used here as an absolute angle, then snaps
			// to it and ends the chain the same way as mode 5 in rotate.
			angleZ += currentAnim.rateZ * elapsed;
			if (angleZ >= currentAnim.zDelta) {
				angleZ = currentAnim.zDelta;
				currentAnim.modeZ = 0;
				currentAnim.rateZ = 0;
				animIndex = -1;
			}
		} else {
			// rotating fixed angle
			float currDist = distFromStart();
			// Other modes add zDelta in proportion to the fraction of the path covered.
			float dd = (currDist - lastDist) / currentAnim.length;
			lastDist = currDist;
			angleZ += (dd * currentAnim.zDelta);
		}
	}

	public void setFixedAngleX(float angleX) {
		// Writes the running slot, so that slot must be chosen first. The target is taken from the
		// absolute angle: angleX -30 with 90 gives an xTarget of 120, which is compared against
		// angleX times signX.
		currentAnim.xDelta = angleX;
		currentAnim.xTarget = Math.abs(this.angleX) + angleX;
	}

	public void setFixedAngleZ(float angleZ) {
		currentAnim.zDelta = angleZ;
		// zTarget is absolute, so angleZ 45 with 90 gives 135, which atDest applies in modeZ 2.
		currentAnim.zTarget = this.angleZ + currentAnim.zDelta;
	}

	/**
	 * 
	 * @param w in fixed-point
	 * @param h in fixed-point
	 * @param d in fixed-point
	 */
	public void setWHD(int w, int h, int d) {
		// With w at 65536, the corners land at ±1.0 and the box is two units wide. The method may
		// be called again to resize the box, because the vertex buffer and its GL id are created
		// once and then refilled.
		baseVertices[0] = (float)-w/fixedOne; // v 3 (x,y,z)
		baseVertices[1] = (float)h/fixedOne;
		baseVertices[2] = (float)d/fixedOne;
		baseVertices[3] = (float)w/fixedOne;
		baseVertices[4] = (float)h/fixedOne;
		baseVertices[5] = (float)d/fixedOne;
		baseVertices[6] = (float)-w/fixedOne;
		baseVertices[7] = (float)-h/fixedOne;
		baseVertices[8] = (float)d/fixedOne;
		baseVertices[9] = (float)w/fixedOne;
		baseVertices[10] = (float)-h/fixedOne;
		baseVertices[11] = (float)d/fixedOne;
		// back
		baseVertices[12] = (float)-w/fixedOne; // v 3
		baseVertices[13] = (float)h/fixedOne;
		baseVertices[14] = (float)-d/fixedOne;
		baseVertices[15] = (float)w/fixedOne;
		baseVertices[16] = (float)h/fixedOne;
		baseVertices[17] = (float)-d/fixedOne;
		baseVertices[18] = (float)-w/fixedOne;
		baseVertices[19] = (float)-h/fixedOne;
		baseVertices[20] = (float)-d/fixedOne;
		baseVertices[21] = (float)w/fixedOne;
		baseVertices[22] = (float)-h/fixedOne;
		baseVertices[23] = (float)-d/fixedOne;

		vertexInts[0] = -w; // v 6 (x,y,z)
		vertexInts[1] = -h;
		vertexInts[2] = d;
		vertexInts[3] = w;
		vertexInts[4] = -h;
		vertexInts[5] = d;
		vertexInts[6] = w;
		vertexInts[7] = h;
		vertexInts[8] = d;
		vertexInts[9] = -w;
		vertexInts[10] = h;
		vertexInts[11] = d;
		// back
		vertexInts[12] = -w; // v 6
		vertexInts[13] = -h;
		vertexInts[14] = -d;
		vertexInts[15] = -w;
		vertexInts[16] = h;
		vertexInts[17] = -d;
		vertexInts[18] = w;
		vertexInts[19] = h;
		vertexInts[20] = -d;
		vertexInts[21] = w;
		vertexInts[22] = -h;
		vertexInts[23] = -d;
		// top
		vertexInts[24] = -w;
		vertexInts[25] = h;
		vertexInts[26] = -d;
		vertexInts[27] = -w;
		vertexInts[28] = h;
		vertexInts[29] = d;
		vertexInts[30] = w;
		vertexInts[31] = h;
		vertexInts[32] = d;
		vertexInts[33] = w;
		vertexInts[34] = h;
		vertexInts[35] = -d;
		// bottom
		vertexInts[36] = -w;
		vertexInts[37] = -h;
		vertexInts[38] = -d;
		vertexInts[39] = w;
		vertexInts[40] = -h;
		vertexInts[41] = -d;
		vertexInts[42] = w;
		vertexInts[43] = -h;
		vertexInts[44] = d;
		vertexInts[45] = -w;
		vertexInts[46] = -h;
		vertexInts[47] = d;
		// right
		vertexInts[48] = w;
		vertexInts[49] = -h;
		vertexInts[50] = -d;
		vertexInts[51] = w;
		vertexInts[52] = h;
		vertexInts[53] = -d;
		vertexInts[54] = w;
		vertexInts[55] = h;
		vertexInts[56] = d;
		vertexInts[57] = w;
		vertexInts[58] = -h;
		vertexInts[59] = d;
		// left
		vertexInts[60] = -w;
		vertexInts[61] = -h;
		vertexInts[62] = -d;
		vertexInts[63] = -w;
		vertexInts[64] = -h;
		vertexInts[65] = d;
		vertexInts[66] = -w;
		vertexInts[67] = h;
		vertexInts[68] = d;
		vertexInts[69] = -w;
		vertexInts[70] = h;
		vertexInts[71] = -d;

		// --------------------------------
		// setup buffers
		//
		if (!useVbo) {
			if(vertexBuffer == null)
			  vertexBuffer = allocIntBuffer(vertexInts.length * 3);
			// Writing starts at position 0 and the buffer is rewound afterwards, so a repeated
			// call overwrites the previous data.
			vertexBuffer.put(vertexInts);
			vertexBuffer.position(0);
		} else {
			if(vertexBuffer == null) 
				vertexBuffer = allocIntBuffer(vertexInts.length * 3);
			// A GL buffer id is generated only on first use, so a resize reuses it; this uses the
			// gl field, which both constructors set before initGeometry runs.
			if (vertexBufferId == -1) {
				((GL11) gl).glGenBuffers(1, tmpIds, 0);
				vertexBufferId = tmpIds[0];
			}
			vertexBuffer.put(vertexInts);
			vertexBuffer.position(0);

			GL11 gl11 = (GL11) gl;

			// -----------------------
			// VBO
			// -----------------------

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
			// The vertex buffer remains bound to GL_ARRAY_BUFFER after this upload.
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity()*4, vertexBuffer, drawUsage);
		}
		
	}

	public void stopAnimation() {
		// Jumps straight to the running slot's end and the Y target, ending the chain without
		// atDest's sound, vibration, counter or listener calls; X and Z modes are left as they
		// are.
		posX = currentAnim.end.x;
		posY = currentAnim.end.y;
		posZ = currentAnim.end.z;
		angleY = currentAnim.yTarget;
		currentAnim.active = false;
		currentAnim.modeY = 0;
		lastDist = 0;
		finished = true;
		animIndex = -1;
	}

	public void stopAnimation(boolean finished, boolean pause) {
		// Runs stopAnimation but restores the current Y angle and lets the caller set finished.
		float saveAngleY = angleY;
		stopAnimation();
		this.finished = finished;
		angleY = saveAngleY;
	}
}
