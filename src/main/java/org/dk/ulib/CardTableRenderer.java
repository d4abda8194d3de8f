/*
 * Abstract OpenGL ES 1 renderer for a card table. The constructor reads preferences and builds the
 * toasts and paints. onSurfaceCreated decides on VBO use, builds a pool of 416 cards, loads four
 * vertically flipped textures and then calls initGame. onDrawFrame runs the subclass's input,
 * physics, graphics and text steps and measures the frame rate. Card order comes either from a
 * local shuffle or from a sequence fetched from random.org, which reaches a handler and is parsed
 * into the static cardOrder list; shuffle turns that list into slot positions and relies on
 * cardCount from setDecks. The static fields are shared by every renderer instance.
 */
package org.dk.ulib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Base card table renderer using the OpenGL ES 1 interface
public abstract class CardTableRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set together by setDecks; cardCount is how many card indexes shuffle orders, and it has to
	 * stay within the 416-entry cards array.
	 */
	protected static int deckCount;
	protected static int slotCount;
	protected static int cardCount;
	protected static int lastSlot;
	public static int selectedIndex = 0;
	public static int gameState;
	public static boolean touchPending;
	public static boolean shakePending;
	public static boolean scrollEnabled;
	public static Vibrator vibrator;
	protected final int stateInit = 1;
	protected final int stateNone = 0;
	protected final int stateRun = 1;
	protected final int stateStop = 2;
	protected final int stateDone = 3;
	protected final int stateWait = 4;
	protected final int stateEnd = 5;
	/**
	 * onDrawFrame compares this with the state constants: stateNone (0) runs frames, and stateInit
	 * (1) is advanced once and triggers dispose.
	 */
	public static int state;
	private final Context context;
	protected GL10 gl; // openGl state
	private final int atlasResId = ResourceIds.Drawable2.atlas_256;
	private final int tokenResId = ResourceIds.Drawable2.tokens;
	private final int buttonResId = ResourceIds.Drawable2.button;
	private final int bettableResId = ResourceIds.Drawable2.bettable;
	private final int playtableResId = ResourceIds.Drawable2.playtable;
	protected int cardBack;// startup backface
	public float zoom;
	protected long frameCount;
	private long startTime;
	protected float  frameRate = 0.0f;
	protected float  avgFrameMs;
	protected long   deltaTime;
	public long   lastFrameTime;
	protected boolean   shakeEnabled;
	protected boolean   vibrateOnDest;
	/**
	 * Static, written by onSurfaceChanged and passed to the unproject call in calcEyeCoords.
	 */
	public static int[] viewport;	// 0, 0, width, height
	public float touchX;
	public float touchY;
	public float lastDragY;
	public float accelX;
	public float accelY;
	public float accelZ;
	public int keyCode = -1;
	protected Hud hud;
	protected TextureGrid[] cards; // card objects for up to 8 decks
	protected int[] drawOrder;
	public boolean ready;
	protected MatrixState matrices; // store matrix state
	protected TextView endMessageText;
	protected TextView endTitleText;
	protected TextView toastText; 
	protected ImageView icon;
	protected Toast toast; 
	public int phaseStartTime;
	protected int phaseElapsed;
	public int touchAction;
	public static Vector3 cameraOffset = new Vector3();
	protected static Vector3 cameraBase = new Vector3();
	protected Texture atlasTexture;
	protected Texture tokenTexture;
	protected Texture bettableTexture;
	protected Texture playtableTexture;
	/**
	 * Shared permutation of card indexes 0..cardCount-1; shuffle reads its first cardCount
	 * entries, so it must be filled before it is read.
	 */
	protected static List cardOrder = new ArrayList();
	protected String[] suitNames;
	protected Paint whitePaint;
	protected Paint greenPaint;
	protected Paint redPaint;
	protected int[] cursorSlot = new int[4];
	private boolean useVbo;
	/**
	 * Receives the unprojected touch point in calcEyeCoords.
	 */
	protected float[] worldPoint = {0f, 0f, 0f, 0f};
	protected Vector3 eyeOffset = new Vector3(); // cursor position in world space
	protected Random rng;
	private SharedPreferences prefs;
	/**
	 * Raw ';'-joined text from the random.org handler; shuffle consumes it and clears it once it
	 * parses.
	 */
	private String pendingSequence;
	private  int  filterMode = 0;
	/**
	 * Created lazily by getRandomListAsync and reused for every later request.
	 */
	Handler randomHandler;
	/** Prepare application, most of the initialization is done here */
	protected CardTableRenderer(Context context) {
		this.context = context;
		state = stateNone;
		cards = new TextureGrid[416];
		drawOrder = new int[416];
		viewport = new int[4];
		rng = new Random(System.currentTimeMillis());
		prefs = PreferenceManager.getDefaultSharedPreferences(context);			
		useVbo = prefs.getBoolean("", false);
		// Chooses the texture filter in onSurfaceCreated; it is stored as a string, and the
		// default 1 gives linear filtering.
		filterMode = Integer.parseInt(prefs.getString("filter", "1"));		
		// The default 9 is replaced below by rng.nextInt(9), which gives 0 to 8, so TextureGrid
		// never receives 9.
		cardBack = Integer.parseInt(prefs.getString("cardBackface", "9"));
		// 9 selects a random backface
		if (cardBack == 9)
			cardBack = rng.nextInt(9);
		shakeEnabled = prefs.getBoolean("useShake", true);
		GameState.shakeSense = prefs.getInt("shakeSense", 40);		
		vibrateOnDest = prefs.getBoolean("", false);
		// The toast views are inflated once here, so customToast only changes their text and icon
		// later.
		createCustomToast();
		suitNames = new String[4];
		suitNames[0] = context.getResources().getString(ResourceIds.Strings.spades);
		suitNames[1] = context.getResources().getString(ResourceIds.Strings.diamond);
		suitNames[2] = context.getResources().getString(ResourceIds.Strings.club);
		suitNames[3] = context.getResources().getString(ResourceIds.Strings.heart);
		cameraOffset.x = 0.0f;
		cameraOffset.y = 0.0f;
		matrices = new MatrixState();
		greenPaint = new Paint();
		greenPaint.setTextSize(32);                     // make it 32 pixels
		greenPaint.setAntiAlias(true);                  // smooth it 
		greenPaint.setARGB(255, 0, 255, 0);     	// green
		redPaint = new Paint();
		redPaint.setTextSize(32);                     // make it 32 pixels
		redPaint.setAntiAlias(true);                  // smooth it 
		redPaint.setARGB(255, 255, 0, 0);     	// red
		whitePaint = new Paint();
		whitePaint.setTextSize(24);                     // make it 24 pixels
		whitePaint.setAntiAlias(true);                  // smooth it 
		whitePaint.setARGB(255, 255, 255, 255); // white
		// centerToast exists only when shuffleSource is 1; shuffle null-checks it before showing
		// it after a random.org order is accepted.
		if (GameState.shuffleSource == 1) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			View layout = inflater.inflate(ResourceIds.Layout.rng,null);
			centerToast = new Toast(this.context);
			centerToast.setGravity(Gravity.TOP, 0, 0);
			centerToast.setDuration(Toast.LENGTH_SHORT);
			centerToast.setView(layout);
		}
	}
	Toast centerToast;
	/**
	 * Replaces cardOrder with 0..max-1 in random order, e.g. [2, 0, 1] for max 3; max 0 leaves the
	 * list empty.
	 */
	private static void fillOrder(int max) {	
		cardOrder.clear();
		for (int i=0;i<max;i++) {
			cardOrder.add(Integer.valueOf(i));
		}
		Collections.shuffle(cardOrder);			
	}

	// builds the card order from the ';' separated sequence
	private boolean parseOrder(int max) {
		try {
			String[] ar = pendingSequence.split("[;]");
			if (max==ar.length) {
				cardOrder.clear();
				for (int i = 0; i < ar.length; i++){
					int value = Integer.parseInt(ar[i]);
					if (value < 0 || value >= max) {
						cardOrder.clear();
						return false;
					}
					cardOrder.add(value);
				}
			} else {
				return false;
			}
		
		} catch(Exception nfe) {
			return false;	
		}
		return true;
	}
	/**
	 * pattern is a regular expression: removeChar("[;]", "1;2") returns "12".
	 */
	public static String removeChar(String pattern, String content) {
		return content.replaceAll(pattern,"");
	}
	/**
	 * Queues a request for a permutation of 0..max-1; the reply arrives later on the handler's
	 * thread, so shuffle only uses it if it came first. Exceptions while building or queuing are
	 * dropped, leaving pendingSequence as it was.
	 */
	public void getRandomListAsync(int max) {
		try {
			// new Handler() binds to the looper of the calling thread, so the first call must come
			// from a thread that has one.
			if (randomHandler == null) {
				randomHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Only the completed message (2) is used; started (0) and error (1) are
						// ignored. parseOrder gets cardCount rather than max, so the two must
						// match for the order to be accepted.
						case 2:
                		   pendingSequence = (String) msg.obj;
                		   parseOrder(cardCount);
						   break;
						}
					}
				};	
			}
			StringBuilder sb = new StringBuilder();
			sb.append("https://www.random.org/sequences/?min=");
			sb.append(0);
			sb.append("&max=");		
			// Asks for the range 0..max-1, e.g. 0..103 for 104 cards, which is the token count
			// parseOrder expects.
			sb.append(max-1);	
			sb.append("&col=1&format=plain&rnd=new");
			
			new HttpRequestTask(randomHandler).get(sb.toString());
		} catch (Exception ex) {
		}
	}		
	/**
	 * Turns the last touch into a world point minus cameraOffset, stored in eyeOffset. It flips
	 * touchY in place, so a second call for the same touch flips it back. It reads the current
	 * model-view but reuses the projection cached by onSurfaceChanged.
	 */
	protected void calcEyeCoords(GL10 gl) {
		// stick to right hand frame
		touchY = viewport[3] - touchY;
		matrices.getCurrentModelView(gl);
		MatrixUtils.gluUnProject(touchX, touchY, 0.9976f, matrices.modelView, 0,
				matrices.projection, 0, viewport, 0, worldPoint, 0);
		// eliminate camera offset in world space
		eyeOffset.x = worldPoint[0] - cameraOffset.x;
		eyeOffset.y = worldPoint[1] - cameraOffset.y;
		eyeOffset.z = worldPoint[2] - cameraOffset.z;
	}

	protected abstract void dispose();

	/**
	 * Toast stuff
	 */
	protected void createCustomToast() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(ResourceIds.Layout.toast,null);
		icon = (ImageView) layout.findViewById(ResourceIds.Id.of_icon);
		toastText = (TextView) layout.findViewById(ResourceIds.Id.text);
		toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG );
		toast.setView(layout);
	}		
	/**
	 * Posts the update to the UI thread, since Toast views may only be changed there; context must
	 * be an Activity or the cast throws. Kinds 1 and 2 set the icon, and any other kind keeps the
	 * previous icon.
	 */
	protected void customToast(final String str, final int kind) {
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (kind == 1) {
					icon.setImageResource(ResourceIds.Drawable2.unlocked);
				} else if (kind == 2) {
					icon.setImageResource(ResourceIds.Drawable2.unlocked);
				}
				toastText.setText(str);
				toast.show();
			}
		});
	}				
	/**
	 * Applies one pending key per frame as a camera move of 0.1, then resets keyCode to -1 so the
	 * key is not applied again; unknown codes are cleared with no effect.
	 */
	protected void doKey() {		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			cameraOffset.y += 0.1;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			cameraOffset.y -= 0.1;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			cameraOffset.x -= 0.1;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			cameraOffset.x += 0.1;
			break;
		case KeyEvent.KEYCODE_Q:
			cameraOffset.z += 0.1;
			break;
		case KeyEvent.KEYCODE_A:
			cameraOffset.z -= 0.1;
			break;
		}
		keyCode = -1;
	}
	protected abstract void doTouch(GL10 gl);
	/**
	 * Each texture is set to null after dispose, so a repeated call skips it.
	 */
	protected void freeTextures() {
		if (this.atlasTexture != null) {
			atlasTexture.dispose();
			atlasTexture = null;
		}
		if (this.tokenTexture != null) {
			tokenTexture.dispose();
			tokenTexture = null;
		}
		if (this.bettableTexture != null) {
			bettableTexture.dispose();
			bettableTexture = null;
		}
		if (this.playtableTexture != null) {
			playtableTexture.dispose();
			playtableTexture = null;
		}
	}
	protected abstract void initGame(GL10 gl);
	/**
	 * Variant 1 fills all 416 slots: 8 decks times 4 suits times 13 values (2 to 14). Values 2-9
	 * keep their number, 10-13 count 10, and 14 gets 1 in values[0] and 11 in values[1]. Any other
	 * variant leaves cards untouched.
	 */
	protected void makeDeck(GL10 gl, int variant) {
		int ind = 0;
		switch (variant) {
		case 1: // 8 decks, 4 suits, values 2-A
			for (int ss = 0; ss < 8; ss++) {
				for (int i = 0; i < 4; i++) {
					for (int val = 2; val < 15; val++) {
						int num = 1;
						if (val == 14)
							num = 2;
						cards[ind] = new TextureGrid(gl, i, val, num, cardBack);
						if (val > 9) { // 10 and face cards
							cards[ind].values[0] = 10;
							if (val == 14) { // Ace counts 1 or 11
								cards[ind].values[0] = 1;
								cards[ind].values[1] = 11;
							}
						} else { // 2-9
							cards[ind].values[0] = val;
						}
						// Each card copies the current vibrator reference and setting, so later
						// changes to the static vibrator do not reach cards already built.
						cards[ind].vibrator = vibrator;
						cards[ind].vibrateOnDest = vibrateOnDest;
						ind++;
					}
				}
			}
		}
	} 
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (state == stateNone) {
			updateInput(gl);
			updatePhysics(gl);
			updateGraphics(gl);
			updateText(gl);
			long now = System.currentTimeMillis();
			// Wall time since the previous frame, or since onSurfaceCreated for the first frame.
			deltaTime = now - lastFrameTime;
			lastFrameTime = now;
			// counters
			frameCount++;
			long delta = now - startTime;
			// limit window for calibration
			if (delta > 5000) {
				frameRate = frameCount * 1000.f / delta;
				avgFrameMs = delta / frameCount;
				// reset data
				startTime = System.currentTimeMillis();
				frameCount = 0;
			}
		} else if (state == stateInit) {
			// Advancing to 2 before dispose means later frames match neither branch, so dispose
			// runs once.
			state += 1;
			dispose();
		} 
	}
	/** Called when the surface changed size. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		gl.glViewport(0, 0, width, height);
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = width;
		viewport[3] = height;
		// Reset the projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Calculate The Aspect Ratio Of The Window
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 1.0f,
				100.0f);
		// Caches the projection for calcEyeCoords; because the model-view is read last, GL is left
		// in model-view mode for drawing.
		matrices.getCurrentState(gl);
	}
	/**
	 * Initialize values for the graphics here.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// basic setup
		this.gl = gl;
		// The timers restart here, so the first deltaTime and the first rate window count from
		// surface creation.
		lastFrameTime = System.currentTimeMillis();
		startTime = lastFrameTime;
		frameCount = 0;
		// VBO extension will be used if available
		if (useVbo) {
			String ext = gl.glGetString(GL10.GL_EXTENSIONS);
			// The surrounding spaces let the trailing-space match find the extension even when it
			// is the last entry.
			ext = " " + ext + " ";
			final String renderer = gl.glGetString(GL10.GL_VERSION);
			final String vendor = gl.glGetString(GL10.GL_RENDERER);
			boolean isEmulator = vendor.contains("PixelFlinger");
			boolean skipVbo = renderer.contains(" 1.0");
			boolean hasVBOext = ext.contains("vertex_buffer_object ");
			TextureGrid.useVbo =  !isEmulator && (!skipVbo || hasVBOext);
		} else {
			TextureGrid.useVbo = false;
		}
		// game content setup
		makeDeck(gl, 1);
		// GL view settings
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc( GL10.GL_LEQUAL );
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glEnable(GL10.GL_BLEND);

		// texture settings
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);
		// fog parameters
		gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		gl.glFogf(GL10.GL_FOG_DENSITY, 0.35f);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
		gl.glFogf(GL10.GL_FOG_START, 1.0f);
		gl.glFogf(GL10.GL_FOG_END, 5.0f);
		int filter = GL10.GL_NEAREST;
		int magFilter = GL10.GL_NEAREST;
		Matrix flip = new Matrix();
		// Flips bitmaps vertically, because GL texture rows start at the bottom while Android
		// bitmaps start at the top.
		flip.postScale(1f, -1f);

		// Mode 0 is nearest, 1 is linear, and 2 is mipmapped linear minification with linear
		// magnification; any other value keeps nearest.
		switch (filterMode) {
		case 0:
			filter = GL10.GL_NEAREST;
			magFilter = GL10.GL_NEAREST;
			break;
		case 1:
			filter = GL10.GL_LINEAR;
			magFilter = GL10.GL_LINEAR;
			break;
		case 2:
			filter = GL10.GL_LINEAR_MIPMAP_LINEAR;
			magFilter = GL10.GL_LINEAR;
			break;
		}
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
				atlasResId);
		Bitmap inverted = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), flip, true);
		// The decoded bitmap is recycled once its flipped copy exists, and the copy once the
		// Texture is built.
		temp.recycle();
		atlasTexture = new Texture(gl, inverted, filter,
				magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
		inverted.recycle();
		
		temp = BitmapFactory.decodeResource(context.getResources(),
				tokenResId);
		inverted = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), flip, true);
		temp.recycle();
		tokenTexture = new Texture(gl, inverted, filter,
				magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
		inverted.recycle();
		
		temp = BitmapFactory.decodeResource(context.getResources(),
				bettableResId);
		inverted = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), flip, true);
		bettableTexture = new Texture(gl, inverted, filter,
				magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
		temp.recycle();
		inverted.recycle();	
		
		temp = BitmapFactory.decodeResource(context.getResources(),
				playtableResId);
		inverted = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), flip, true);
		temp.recycle();
		playtableTexture = new Texture(gl, inverted, filter,
				magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
		inverted.recycle();	
		
		// override for game screen
		initGame(gl);
	}
	/**
	 * Common helpers
	 * 
	 * @param cnt
	 *            : number of decks
	 */
	public void setDecks(int cnt, int cardsPerDeck) {
		// Example: cnt 2 with cardsPerDeck 52 gives slotCount 104, cardCount 104 and lastSlot 103.
		// cardCount always uses 52 per deck, whatever cardsPerDeck is.
		deckCount = cnt;
		slotCount = cardsPerDeck * cnt;
		cardCount = 52 * cnt;
		lastSlot = slotCount - 1;
	}
	// mode 2: reshuffle current order, 0: new local order, otherwise use the random.org sequence if present
	protected void shuffle(int padding, boolean skipBottomCircle, int mode) {
		int dlta = 0;		
		if ( mode==2 ) {
			// Requires cardOrder to already hold cardCount entries from an earlier shuffle.
			Collections.shuffle(cardOrder);
		} else if (mode==0) {
			fillOrder( cardCount );
		} else {
			// pendingSequence is set on the random.org callback
			if ( pendingSequence == null ) {
				fillOrder(cardCount);
			} else if ( parseOrder( cardCount )==false ) {// fall back to local shuffle
				fillOrder(cardCount);
			} else {
				Activity act = (Activity)context;
				act.runOnUiThread( new Runnable() {
                	@Override
                	public void run() {
                		if ( centerToast != null ) {
				        	centerToast.show();
                		}
					}
				});
			    // Clearing it means each fetched sequence serves one shuffle at most.
			    pendingSequence = null;
			}
		}	
		int k = 0;
		// Lays cards out in cardOrder sequence. With skipBottomCircle, rank-10 cards get pileState
		// 5 and holdFlag false, so updateObject skips them. Every other card gets pileState 1 and
		// the next free slot, which keeps slotIndex and drawOrder packed from 0.
		for (int i=0; i < cardCount; i++) {
			k = (Integer)cardOrder.get(i);
			if (skipBottomCircle && cards[k].rank == 10) {
				cards[k].pileState = 5;
				cards[k].holdFlag = false;
			} else {
				cards[k].pileState = 1;
				cards[k].slotIndex = dlta;
				drawOrder[dlta] = k;
				dlta++;
			}
		}
	}
	
	/**
	 * Sets finished on every card, so each card drawn through updateObject recomputes its bounding
	 * box.
	 */
	protected void smudgeBoundingBoxes() {
		for (int i=0;i<cardCount;i++) {
			cards[i].finished = true;
		}
	}
	// each game screen implements GL matrix calls differently
	protected abstract void updateGraphics(GL10 gl);
	/**
	 * Touch is handled before keys; onDrawFrame calls this once per running frame.
	 */
	protected void updateInput(GL10 gl) {
			doTouch(gl);
			doKey();
	}
	/**
	 * Draws only objects whose holdFlag is set. It translates, then rotates about Y, X and Z in
	 * that order, all inside a push/pop so neighbouring objects keep the parent matrix.
	 */
	protected void updateObject(GL10 gl, AnimatedBox ab) {
		if (!ab.holdFlag)
			return;
		gl.glPushMatrix();
		gl.glTranslatef(ab.posX, ab.posY, ab.posZ);
		gl.glRotatef(ab.angleY, 0, 1.0f, 0);
		gl.glRotatef(ab.angleX, 1.0f, 0, 0);
		gl.glRotatef(ab.angleZ, 0, 0, 1.0f);
		ab.draw(gl);
		if (ab.finished) {
			matrices.getCurrentModelView(gl);
			// Read inside the push/pop, while the object's transform is still on the model-view
			// stack.
			ab.calcBoundingBox(matrices.modelView);
		}
		gl.glPopMatrix();
	}
	protected abstract void updatePhysics(GL10 gl);
	protected abstract void updateText(GL10 gl);
}
