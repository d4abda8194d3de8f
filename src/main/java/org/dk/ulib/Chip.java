/*
 * Chip animates a chip piece sized by shared static board constants. When a pending move reaches
 * its destination, atDest parks the chip at its home position off the table, marks it idle,
 * returns it to GameState's pool for its stack and drops it from the undo list.
 */
package org.dk.ulib;

import javax.microedition.khronos.opengles.GL10;

public final class Chip extends AnimatedBox {
  public static int STATE_IDLE = 0;
  public static int STATE_MOVING = 1;
  public static int STATE_DONE = 2;

  public static int boardWidth, boardHeight, boardDepth;
  public static float cellSize, cellSpacing, cellScale;
  public static final int[] BET_VALUES = { 1, 5, 25, 100, 500, 1000 };
  
  static {
    cellSize = 1f/1.4f; 
    cellSpacing = 1f/1.4f;
    cellScale = cellSize / 1000;
    
    boardWidth   = (int)(fixedOne / 2.8f);
    boardHeight  = (int)(fixedOne / 2.8f);
    // Integer division: boardDepth is 0 unless boardWidth reaches 1000.
    boardDepth   = boardWidth / 1000;
  }

  public int stack;
  public boolean pending;
  public float offTableY, onTableY, homeX;

  public int state;
  
  public Chip(GL10 gl, int _stack) {
    super(gl, 0, _stack, boardWidth, boardHeight, boardDepth, 1);
    stack = _stack;
  }
  
  @Override
  public boolean atDest() {
    // Returns true once per pending move, because pending is cleared here; later calls return
    // false even at the destination.
    if ( super.atDest() && pending ) {
      pending = false;
      posX = homeX;
      posY = offTableY;
      posZ = 0;
      finished = true;
      state = STATE_IDLE;
      GameState.lastStack = stack;
      GameState.stackPool[stack].push(this);
      for ( int i = 0; i < GameState.undoStack.size(); i++ ) {
        if ( GameState.undoStack.elementAt(i) == this ) {
          GameState.undoStack.removeElementAt(i);
          break;
        }
      }
      
      return true;
    } else return false;
  }
}
