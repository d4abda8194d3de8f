/*
 * Stores the game's state in one SQLite file with three tables: X keeps a single row of player
 * statistics and a lock flag, Y keeps achievement rows per player, and N keeps a single row of
 * device identity data. The nested helper creates the tables and seeds one row each in X and N
 * when the file is first created, and on a version change drops all three and rebuilds them.
 * open() must be called before any update, insert or getter, since they all go through the
 * database field it sets. Most column values are written through MainActivity.dcWrite with their
 * column name, and the device ID is read back through MainActivity.dcRead.
 */
package org.dk.banluck;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public final class BanluckDatabase {
	/**
	 * Used by the constructor to build the helper and by deleteDB, and cast to Activity in close()
	 * to show a toast, so that error path needs an Activity here.
	 */
	final Context context;
    /**
     * Creates the schema the first time getWritableDatabase finds no file, and rebuilds it
     * whenever the version passed to the constructor differs from the stored one.
     */
    private static final class SchemaHelper extends SQLiteOpenHelper{
    	private Context context;

    	public SchemaHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
    		super(context, name, factory, version);
    	    this.context = context;
    	}
    	
    	@Override
    	public final void onCreate(SQLiteDatabase db) {
    		// PD is the only integer primary key; every other column is declared text or string
    		// and receives whatever dcWrite returns, so numeric statistics are not stored as plain
    		// numbers.
    		db.execSQL("create  table  X  (PD  integer  primary  key " 
    			+", PN text  not  null"
    			+", BR string  not  null, BX string  not  null"
    			+", BM string, PH string"

    			+", PW string, PL string, PT string, PS string"
    			+", WS string, LS string, TS string"

    			+", PB string, DB string, BP string, BD string"
    			+", DW string, DL string, DT string"
    			+", SW string, SL string, ST string"
    			+", SY string"
    			+", SN string"
   	   			+", IW string, IL string"	

    			+", TP string"
    			+", TN string"
    			
    			+", SP string"
    			+", LV string"
    			+", LO string"

    			+" );"
    		);   
    		
	        // Each row links one achievement to one player; AN starts at 0 and is set to 1 by
	        // updateAchievmentsNotSeen.
	        db.execSQL("create  table  Y  (AD string not null, PD integer  not  null, AB integer  not  null, AU string  not  null, AN integer  not  null);");  
	        
	        // N has no key; it holds one row because it is inserted once here and every later
	        // write updates it with no where clause.
	        db.execSQL("create  table  N  (PI  string,PX integer,SI string);");   
	    		        
	        String deviceID; 
	            // The ID comes from the first non-empty source: the telephony device ID, then
	            // Settings.Secure ANDROID_ID, then a fixed literal, and pxi follows that choice.
	            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            String td = tm.getDeviceId();
		        int pxi = 0;
	            // PX records the source of the id: 0 telephony, 1 Android ID, 2 fallback
	            if(!(td != null && td.length() > 0)){
	            	td = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	            	pxi = 1;
	            }           
	            
	            if(!(td != null && td.length() > 0)){
	            	pxi = 2;
	            	td = "0123456789";
	            }           

                deviceID = td;
            ContentValues values = new ContentValues();
    		// Assign values for each row.
            values.put("PI", MainActivity.dcWrite(deviceID, "PI", 0));
            values.put("PX", pxi);
            // SI is stored as a plain empty string, not through dcWrite, until updateSIM
            // overwrites it.
            values.put("SI", "");            
            
            db.insert("N", null, values);     		
    		
    		ContentValues playerValues = new ContentValues();
    		
    		// Assign values for each row.
    		playerValues.put("PD", 0);
    		playerValues.put("PN", MainActivity.dcWrite("", "PN", 0));

    		// Seed values: BR and BM start at 1000, the name is empty, LO starts as "L", and every
    		// other statistic starts at 0.
    		playerValues.put("BR", MainActivity.dcWrite(1000, "BR", 0));
    		playerValues.put("BX", MainActivity.dcWrite(0, "BX", 0));
    		playerValues.put("BM", MainActivity.dcWrite(1000, "BM", 0));
    		playerValues.put("PH", MainActivity.dcWrite(0, "PH", 0));
    		 
    		playerValues.put("PW", MainActivity.dcWrite(0, "PW", 0));
    		playerValues.put("PL", MainActivity.dcWrite(0, "PL", 0));
    		playerValues.put("PT", MainActivity.dcWrite(0, "PT", 0));
    		playerValues.put("PS", MainActivity.dcWrite(0, "PS", 0));
    		playerValues.put("WS", MainActivity.dcWrite(0, "WS", 0));
    		playerValues.put("LS", MainActivity.dcWrite(0, "LS", 0));
    		playerValues.put("TS", MainActivity.dcWrite(0, "TS", 0));      

    		playerValues.put("PB", MainActivity.dcWrite(0, "PB", 0));
    		playerValues.put("DB", MainActivity.dcWrite(0, "DB", 0));
    		playerValues.put("BP", MainActivity.dcWrite(0, "BP", 0));
    		playerValues.put("BD", MainActivity.dcWrite(0, "BD", 0));      
    		playerValues.put("DW", MainActivity.dcWrite(0, "DW", 0));
    		playerValues.put("DL", MainActivity.dcWrite(0, "DL", 0));
    		playerValues.put("DT", MainActivity.dcWrite(0, "DT", 0));      
    			
     		playerValues.put("SW", MainActivity.dcWrite(0, "SW", 0));
    		playerValues.put("SL", MainActivity.dcWrite(0, "SL", 0));
    		playerValues.put("ST", MainActivity.dcWrite(0, "ST", 0));      

    		playerValues.put("SY", MainActivity.dcWrite(0, "SY", 0));      
    		playerValues.put("SN", MainActivity.dcWrite(0, "SN", 0));      

    		playerValues.put("IW", MainActivity.dcWrite(0, "IW", 0));      
    		playerValues.put("IL", MainActivity.dcWrite(0, "IL", 0));      

    		playerValues.put("TP", MainActivity.dcWrite(0, "TP", 0));      
    		playerValues.put("TN", MainActivity.dcWrite(0, "TN", 0));      
    			
    		playerValues.put("SP", MainActivity.dcWrite(0, "SP", 0));
    		playerValues.put("LV", MainActivity.dcWrite(0, "LV", 0));
    		// updateLock later replaces this with "U"; getLock returns the stored value without
    		// dcRead.
    		playerValues.put("LO", MainActivity.dcWrite("L", "LO", 0));

    		// Insert the row into your table
    		db.insert("X", null, playerValues);
    		
    		// Runs on every fresh schema build, including after an upgrade, because onUpgrade ends
    		// by calling onCreate.
    		MainActivity.sessionFlag = false;   		
    	}
    	
    	@Override
    	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// An upgrade discards every statistic and achievement and reseeds defaults; with the
    		// version fixed at 1 in the constructor this runs only if that number changes.
    		db.execSQL("DROP  TABLE  IF  EXISTS  X");
    		db.execSQL("DROP  TABLE  IF  EXISTS  Y");
    		db.execSQL("DROP  TABLE  IF  EXISTS  N");

    		onCreate(db);
    	}
    }

    private SchemaHelper helper;
    private SQLiteDatabase database;
        
    public BanluckDatabase(Context context) {
	    this.context = context;
        // Building the helper does not open or create the file; that happens in open().
        this.helper = new SchemaHelper(this.context, "BANLUCK.db", null, 1);
    }  
    
    // Opens the database.
    public final BanluckDatabase open() {
        // The first call on a device creates the file and runs SchemaHelper.onCreate before
        // returning.
        database = helper.getWritableDatabase();
        return this;
    }
    
    // Closes the open database.
    public final void close() {
    	// Any exception from close, including the NullPointerException raised when open() was
    	// never called, is shown as a long toast posted to the UI thread.
    	try{
    		database.close(); // Closing database	
    	}catch(Exception ex){
    		final String mes = ex.getMessage();
    		((Activity)this.context).runOnUiThread(new Runnable() {    	         
   	           public final void run(){ 	       	                                           	       	   
   	        	   Toast.makeText(context, mes, Toast.LENGTH_LONG).show();    
   	           }                        
   	        });	
    	}
    }        
    
    public final void deleteDB(){
    	// Removes the file by the same name the helper uses; the helper and database fields are
    	// left as they are.
    	this.context.deleteDatabase("BANLUCK.db");
    }
    
    /**
     * AD and AU go through dcWrite with playerD as its third argument, while PD and AB are stored
     * raw and AN starts at 0; the result is the new row ID, or -1 if SQLiteDatabase.insert fails.
     */
    public final long insertPLAYER_ACHIEVMENT(final int achiD,final int playerD,final int achiUnlocked,final int achiBase) {

	    	ContentValues values = new ContentValues();
    	
	    	values.put("AD", MainActivity.dcWrite(achiD, "AD", playerD));
	    	values.put("PD", playerD);
	    	values.put("AU", MainActivity.dcWrite(achiUnlocked, "AU", playerD));
	    	values.put("AB", achiBase);
	    	values.put("AN", 0);

    	return this.database.insert("Y", null, values);
    }    
    
    /**
     * Repeats the ID fallback used at creation inside a try: if any call throws, deviceID becomes
     * the fixed literal and pxi keeps the value it had reached, for example 0 when getDeviceId
     * itself throws. The ANDROID_ID lookup uses MainActivity.appContext rather than the context
     * argument. Returns true when at least one N row was updated.
     */
    public final boolean updateDeviceID(final Context context) {    	
    	ContentValues values = new ContentValues();    	
    	
        String deviceID;
        	int pxi = 0;
            String td;
			try {
	            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				td = tm.getDeviceId();
           
            if(!(td != null && td.length() > 0)){
            	pxi = 1;
            	td = android.provider.Settings.Secure.getString(MainActivity.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            else
            	pxi = 0;            
            
            if(!(td != null && td.length() > 0)){
            	pxi = 2;
            	td = "0123456789";
            }           

            deviceID = td;            
			} catch (Exception e) {
				deviceID = "0123456789";
			}
           
        values.put("PI", MainActivity.dcWrite(deviceID, "PI", 0));
        values.put("PX", pxi);
    	
        return this.database.update("N", values, null, null) > 0;
    }    

    /**
     * The empty where string updates every X row, which is only the seeded one; any exception is
     * swallowed and reported as false.
     */
    public final boolean updateLock() {    
    	boolean result = false;
    	
    	try{
        	ContentValues values = new ContentValues();
        	values.put("LO", MainActivity.dcWrite("U", "LO", 0));            	
        	
        	result = this.database.update("X", values, "", null) > 0;
    	}catch(Exception ex){
    	}
    	
        return result;
    }      
    
    /**
     * A missing permission, a throwing TelephonyManager or a null serial all end up storing an
     * empty string through dcWrite.
     */
    public final boolean updateSIM(final Context context){
         
        String simSerialNumber = ""; 
        
        try{
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);                        
            simSerialNumber = tm.getSimSerialNumber();                
        }
        catch(Exception ex0){
        }

        if(simSerialNumber == null)
        	simSerialNumber = "";
        
        boolean result = false;
        
        try{                
                
                ContentValues values = new ContentValues();
            
                values.put("SI", MainActivity.dcWrite(simSerialNumber, "SI", 0));				
                
                result = this.database.update("N", values, null, null) > 0;
        	
        }catch(Exception ex){        	
        }
        
        return result;
    }       
    
    /**
     * Only integers are concatenated into the where clause; returns false when the player has no
     * achievement with AN = 0 left to mark.
     */
    public final boolean updateAchievmentsNotSeen(final int playerID) {

    	ContentValues values = new ContentValues();
    	
    	values.put("AN", 1);
    	
    	String where = "PD="+playerID+" and AN = 0";
    	
        return this.database.update("Y", values, where, null) > 0;
    }

    /**
     * Copies the fields of the static MainActivity.player into the X row, so that object must be
     * populated first; PD, PN and LO are not written here, and with no where clause every X row is
     * updated.
     */
    public final boolean updatePlayer() {
    	boolean result = false;
    	ContentValues values = new ContentValues();
        
 	    	// Assign values for each Row.
    		values.put("BR", MainActivity.dcWrite(MainActivity.player.money, "BR", 0));
    		values.put("BX", MainActivity.dcWrite(MainActivity.player.maxMoney, "BX", 0));
    		values.put("BM", MainActivity.dcWrite(MainActivity.player.casinoMoney, "BM", 0));
    		values.put("PH", MainActivity.dcWrite(MainActivity.player.handsPlayed, "PH", 0));
    		values.put("PW", MainActivity.dcWrite(MainActivity.player.wins, "PW", 0));   
    		values.put("PL", MainActivity.dcWrite(MainActivity.player.losses, "PL", 0));             
    		values.put("PT", MainActivity.dcWrite(MainActivity.player.pushes, "PT", 0));   
    		values.put("PS", MainActivity.dcWrite(MainActivity.player.escapes, "PS", 0));
    		
    		values.put("WS", MainActivity.dcWrite(MainActivity.player.maxWinStreak, "WS", 0));   
    		values.put("LS", MainActivity.dcWrite(MainActivity.player.maxLossStreak, "LS", 0));   
    		values.put("TS", MainActivity.dcWrite(MainActivity.player.maxPushStreak, "TS", 0));     
    		
    		values.put("PB", MainActivity.dcWrite(MainActivity.player.playerBusts, "PB", 0));   
    		values.put("DB", MainActivity.dcWrite(MainActivity.player.dealerBusts, "DB", 0));   
    		values.put("BP", MainActivity.dcWrite(MainActivity.player.banluckWins, "BP", 0));   
    		values.put("BD", MainActivity.dcWrite(MainActivity.player.dealerBanluckWins, "BD", 0));       
    		values.put("DW", MainActivity.dcWrite(MainActivity.player.pairWins, "DW", 0));  
    		values.put("DL", MainActivity.dcWrite(MainActivity.player.dl, "DL", 0));
    		values.put("DT", MainActivity.dcWrite(MainActivity.player.dt, "DT", 0));
    		
    		values.put("SW", MainActivity.dcWrite(MainActivity.player.dragonHands, "SW", 0));  
    		values.put("SL", MainActivity.dcWrite(MainActivity.player.dealerDragonHands, "SL", 0));  
    		values.put("ST", MainActivity.dcWrite(MainActivity.player.st, "ST", 0));    

    		values.put("SY", MainActivity.dcWrite(MainActivity.player.sy, "SY", 0));      
    		values.put("SN", MainActivity.dcWrite(MainActivity.player.sn, "SN", 0));   	
    		
    		values.put("IW", MainActivity.dcWrite(MainActivity.player.banbanWins, "IW", 0));
    		values.put("IL", MainActivity.dcWrite(MainActivity.player.dealerBanbanWins, "IL", 0));
    		
    		values.put("TP", MainActivity.dcWrite(MainActivity.player.totalTurnTime, "TP", 0));
        	values.put("TN", MainActivity.dcWrite(MainActivity.player.turnCount, "TN", 0));
        	
        	values.put("LV", MainActivity.dcWrite(MainActivity.player.level, "LV", 0));
        	
    		values.put("SP", MainActivity.dcWrite(MainActivity.player.bonusPoints, "SP", 0));
    			
            result = this.database.update("X", values, null, null) > 0;
                       
        return result;
    }

    // Selects rows from a table.
    public final Cursor getRows(String table,String selectC) {
        // selectC is used unchanged as the where clause, with null selecting all rows; the caller
        // owns the returned cursor and must close it.
        return this.database.query(table,new String[]{"*"} , selectC, null, null, null, null);
    }   
    
    /**
     * Reads PI from the first N row and decodes it with dcRead, passing adX2 through; it relies on
     * the seeded row, since with no rows getString throws.
     */
    public final String getDeviceID(final boolean adX2){
 	    String[] res = new String[]{"PI"};
        Cursor c = this.database.query("N", res, null, null, null, null, null);
        c.moveToFirst();   
        
        final String st = c.getString(0);
        
        c.close();        

        return MainActivity.dcRead(st, "PI", 0, adX2);
    }
    
    /**
     * Returns the stored source code for the device ID: 0, 1 or 2 as chosen when it was written.
     */
    public final int getIDX(){
 	    String[] res = new String[]{"PX"};
        Cursor c = this.database.query("N", res, null, null, null, null, null);
        c.moveToFirst();   

        int pxi = c.getInt(0);
        
        c.close();

        return pxi;
    }    
    
    /**
     * Returns SI exactly as stored, the dcWrite output or the seeded empty string, without
     * decoding.
     */
    public final String getSIM(){
 	    String[] res = new String[]{"SI"};
        Cursor c = this.database.query("N", res, null, null, null, null, null);
        c.moveToFirst();   
        
        String st = c.getString(0);
        
        c.close();

        return st;
    }    
    
    /**
     * Returns LO exactly as stored, without dcRead, so callers compare the dcWrite output of "L"
     * or "U".
     */
    public final String getLock(){
 	    String[] res = new String[]{"LO"};
        Cursor c = this.database.query("X", res, null, null, null, null, null);
        c.moveToFirst();            

        String st = c.getString(0);
        
        c.close();

        return st;
    }     

}
