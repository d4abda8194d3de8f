/*
 * Hard-coded integer resource IDs, grouped in nested classes by kind: layouts, view IDs, strings
 * and drawables, each referenced by field name.
 */
package org.dk.ulib;

public final class ResourceIds {
  public static final class Layout { public static final int rng = 0x7f030041; public static final int toast = 0x7f030046; }
  public static final class Id    { public static final int lytMain = 0x7f0d0000; public static final int toast_layout_root2 = 0x7f0d012c; public static final int imgRNG  = 0x7f0d00ff; 
    public static final int text = 0x7f0d00ae; 
    public static final int of_icon = 0x7f0d012d; }
  /**
   * Values do not follow declaration order (bust, bet2 and bet ascend in reverse), so never derive
   * one ID from a neighbour by offset.
   */
  public static final class Strings {
    public static final int app_name = 0x7f0801ab;
    public static final int spades = 0x7f0801ac;
    public static final int heart = 0x7f0801ad;
    public static final int diamond = 0x7f0801ae;
    public static final int club = 0x7f0801af;
    public static final int bet = 0x7f0801b2;
    public static final int bet2 = 0x7f0801b1;
    public static final int bust = 0x7f0801b0;
  }
    
  /**
   * IDs here are far from contiguous; unlocked and tokens, for example, sit well above the rest.
   */
  public static final class Drawable2 {
    public static final int atlas_256  = 0x7f020007;
    public static final int unlocked     = 0x7f020151;
    public static final int bettable     = 0x7f02000c;
    public static final int dice       = 0x7f020012;
    public static final int playtable     = 0x7f02003d;
    public static final int button = 0x7f02000e;

    public static final int tokens = 0x7f02014e;
  }
}
