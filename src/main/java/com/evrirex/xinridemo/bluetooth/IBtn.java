/*
 * Defines two callback interfaces that pass a string message, and in one of them also a string
 * array.
 */
package com.evrirex.xinridemo.bluetooth;

public class IBtn {
	/**
	 * 约定接口
	 */
	public interface IBtnmain {
		public void transfermsg(String msg);
	}

	/**
	 * 约定接口
	 */
	public interface IBtnCallListener {
		public void transfermsg(String msg);
		public void transfermsg(String[] msg);
	}
}
