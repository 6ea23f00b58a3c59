package com.jw.droid21;

/**
 * Card count values and properties of the supported counting systems:
 * Hi-Lo, Hi-Opt I, Hi-Opt II, KO, Omega II, Zen Count and a custom system.
 */

public class CountingSystem {

	
	//Card values for Hi-Lo
	private static final int[] HILO_VAL    = {-1, 1, 1, 1, 1, 1, 0, 0, 0,-1,-1,-1,-1};

	//Card values for Hi-Opt I
	private static final int[] HIOPTI_VAL  = {0, 0, 1, 1, 1, 1, 0, 0, 0,-1,-1,-1,-1};
	
	//Card values for Hi-Opt II
	private static final int[] HIOPTII_VAL = {0, 1, 1, 2, 2, 1, 1, 0, 0,-2,-2,-2,-2};
	
	//Card values for KO
	private static final int[] KO_VAL      = {-1, 1, 1, 1, 1, 1, 1, 0, 0,-1,-1,-1,-1};
	
	//Card values for Omega II
	private static final int[] OMEGAII_VAL = {0, 1, 1, 2, 2, 2, 1, 0,-1,-2,-2,-2,-2};
	
	//Card values for Zen Count
	private static final int[] ZEN_VAL     = {-1, 1, 1, 2, 2, 2, 1, 0, 0,-2,-2,-2,-2};
	
	//Constants for the different systems
	public  static final int HILO    = 0;
	public  static final int HIOPTI  = 1;
	public  static final int HIOPTII = 2;
	public  static final int KO      = 3;
	public  static final int OMEGAII = 4;
	public  static final int ZEN     = 5;
	public  static final int CUSTOM  = 6;
	

	/**
	 * Aliases one of the shared static arrays, not a copy, so writing into it would change every
	 * instance using the same system.
	 */
	private int[] mCountValues;
	private int   mSystem;
	private int   mInitialValue;
	/**
	 * Defaults to false, so an unknown sys code leaves the system unbalanced with 13 zero count
	 * values.
	 */
	private boolean mBalanced;
	
	/**
	 * 
	 * @param sys the system like KO or Hi-Lo
	 * @param numDecks the number of decks you are playing with
	 */
	public CountingSystem(int sys, int numDecks) {
		// Reset first so that only KO ends up with a non-zero starting count.
		mInitialValue = 0;
		mSystem = sys;
		// Replaced by every known case; only an unrecognised sys keeps this all-zero array.
		mCountValues = new int[13];
		switch(mSystem) {
		case HILO:
			mCountValues = HILO_VAL;
			mBalanced = true;
			break;
		case HIOPTI:
			mCountValues = HIOPTI_VAL;
			mBalanced = true;
			break;
		case HIOPTII:
			mCountValues = HIOPTII_VAL;
			mBalanced = true;
			break;
		case KO:
			mCountValues = KO_VAL;
			mBalanced = false;
			// KO starts 4 lower per extra deck: 1 deck gives 0, 2 decks give -4, 6 decks give -20.
			mInitialValue = 4 - 4 * numDecks;
			break;
		case OMEGAII:
			mCountValues = OMEGAII_VAL;
			mBalanced = true;
			break;
		case ZEN:
			mCountValues = ZEN_VAL;
			mBalanced = true;
			break;
		case CUSTOM:
			// custom_val is an instance field, so its initializer has run before this body and it
			// is never null here.
			mCountValues = custom_val;
			mBalanced = false;
			break;
		}

	}
	
	/**
	 * Constructs a Hi-Lo card counter by default.
	 */
	public CountingSystem() {
		this(HILO, 1);
	}
	
	/**
	 * Updates an existing CountingSystem with new values.
	 * @param sys the system like KO or Hi-Lo
	 * @param numDecks the number of decks you are playing with
	 */
	public void set(int sys, int numDecks) {
		// Same steps as the constructor and must stay in step with it. An unknown sys keeps the
		// previous mBalanced value here.
		mInitialValue = 0;
		mSystem = sys;
		mCountValues = new int[13];
		switch(mSystem) {
		case HILO:
			mCountValues = HILO_VAL;
			mBalanced = true;
			break;
		case HIOPTI:
			mCountValues = HIOPTI_VAL;
			mBalanced = true;
			break;
		case HIOPTII:
			mCountValues = HIOPTII_VAL;
			mBalanced = true;
			break;
		case KO:
			mCountValues = KO_VAL;
			mBalanced = false;
			// Same formula as the constructor: 8 decks give 4 - 4 * 8 = -28.
			mInitialValue = 4 - 4 * numDecks;
			break;
		case OMEGAII:
			mCountValues = OMEGAII_VAL;
			mBalanced = true;
			break;
		case ZEN:
			mCountValues = ZEN_VAL;
			mBalanced = true;
			break;
		case CUSTOM:
			mCountValues = custom_val;
			mBalanced = false;
			break;
		}
	}
	
	/**
	 * @return the initial count of the system
	 */
	public int getInitialValue() {
		// Non-zero only for KO; every other system starts counting from 0.
		return mInitialValue;
	}

	/**
	 * A balanced count system is one in which the sum of the count values is 0,
	 * for every card that has a positive count value, there is another 
	 * equivalent card that has an equal, but negative count value.
	 * @return True if the count is balanced, false if unbalanced.
	 */
	public boolean isBalanced() {
		// Fixed per system in set() or the constructor, not computed from the values, so editing a
		// value table does not update this flag.
		return mBalanced;
	}
	
	/**
	 * @return The current system being used
	 * Counting system constants: HILO, HIOPTI, HIOPTII, KO, OMEGAII, ZEN, CUSTOM
	 */
	public int getCountSystem() {
		// One of the constants HILO to CUSTOM, or whatever unknown code was passed in.
		return mSystem;
	}

	/**
	 * @param card has values 1-13, 1 represents Ace, 10-13 represent 
	 * Ten-valued cards (10,J,Q,K)
	 * @return The count value that the card holds.
	 */
	public int getCardCountValue(int card) {
		// Index 0 is the Ace, so card 1 reads index 0 and card 13 reads index 12. A card outside
		// 1-13 throws ArrayIndexOutOfBoundsException.
		return mCountValues[card - 1]; 
	}
	
	public String toString() {
		String system;
		switch(mSystem) {
		case HILO:
			system = "Hi-Lo";
			break;
		case HIOPTI:
			system = "Hi-Opt I";
			break;
		case HIOPTII:
			system = "Hi-Opt II";
			break;
		case KO:
			system = "KO";
			break;
		case OMEGAII:
			system = "Omega II";
			break;
		case ZEN:
			system = "Zen Count";
			break;
		case CUSTOM:
			system = "Custom";
			break;
		default:
			// Reached only for a sys code with no matching constant.
			system = "ERROR";
			break;
		}
		
		return system;
	}

	/* CUSTOM SYSTEM CODE */
	private int[] custom_val = {-1, 1,  1,  1,  1,  1,  0,  0,  0, -1, -1, -1, -1};
	
}
