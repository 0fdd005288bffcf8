package com.dalvaren.inmotion;

/**
 * Interface file to resolve all the permissions required for C2DM.
 */
public final class Manifest {
	/**
	 * Permission names are scoped under the app package name.
	 */
	public static final class permission {
		public static final String ACCESS_DATA = "com.dalvaren.inmotion.permission.ACCESS_DATA";

		public static final String C2D_MESSAGE = "com.dalvaren.inmotion.permission.C2D_MESSAGE";

	}
}
