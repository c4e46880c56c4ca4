/*
 * Declares permission name strings for code to refer to, kept alongside the build's own manifest.
 */
package com.ralrarix.customer;

/**
 * 用于手动添加配置
 */
public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "io.rong.app.permission.C2D_MESSAGE";
		public static final String MIPUSH_RECEIVE = "io.rong.app.permission.MIPUSH_RECEIVE";
	}

}
