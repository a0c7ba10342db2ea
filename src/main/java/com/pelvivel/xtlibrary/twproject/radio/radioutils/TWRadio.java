/*
 * Shares one TWRadio instance and counts how many times it has been opened. The first open
 * registers the listed codes and starts it. Only the close that brings the count back to zero
 * stops and closes it.
 */
package com.pelvivel.xtlibrary.twproject.radio.radioutils;

import android.tw.john.TWUtil;

public class TWRadio extends TWUtil {
	
	private static int mCount = 0;

	private TWRadio(int serviceID) {
		super(serviceID);
	}

	public static TWRadio open() {
		if (mCount++ == 0) {
			if (TWCommandHolder.mTW.open(new short[] {
											0x201, 0x203, 0x401, 0x402,
											0x404, 0x405, 0x406, (short) 0x9E00,
											0x10A, 0x301,
								}) != 0) {
				// A nonzero open result undoes the increment, so a later open tries again.
				mCount--;
				return null;
			}
			TWCommandHolder.mTW.start();
		}
		return TWCommandHolder.mTW;
	}

	@Override
	public void close() {
		if (mCount > 0 && --mCount == 0) {
			super.stop();
			super.close();
		}
	}

	public int getOem() {
		int oem = open().write(65521);
		close();
		return oem;
	}

	private static class TWCommandHolder {
		private static final TWRadio mTW = new TWRadio(1);
		
	}

}
