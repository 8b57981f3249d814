package com.ZallaVio.Heroes_of_Dungeon;

public final class Manifest {

	/**
     * Permission to use C2D messaging.
     */
	public static final class permission {
    	
    	/**
    	 * Relative name; it only becomes a full permission once prefixed with a package name
    	 * elsewhere.
    	 */
    	public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    	
    }
    
}
