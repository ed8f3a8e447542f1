/*
 * Checks three routines in isolation: BluExplain.setdata splitting a 17-value frame into strings,
 * BluExplain.writ building a 14-byte command frame, and SetBluetooth.getrssi folding ten samples
 * into one value.
 */
package com.evrirex.xinridemo.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evrirex.xinridemo.AppTestRunner;
import com.evrirex.xinridemo.Jobs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** BluExplain's frame parse and command frame, and SetBluetooth's ten-sample RSSI average. */
@RunWith(AppTestRunner.class)
public class BikeRulesTest {
	@Test
	public void frameParseCommandFrameAndRssiAverage() {
		BluExplain explain = new BluExplain();
		int[] frame = { 0xff, 0, 0, 0, 0x0a, 0x1b, 0xff, 0, 25, 7, 48, 60, 0xb6, 0x81, 35, 1, 2 };
		// f[0] is bytes 4 to 6 as hex, and f[2] to f[5] are bytes 8 to 11 in decimal; changing
		// byte 14 from 35 to 0xe0 must change fields 21 to 23.
		String[] f = explain.setdata(frame);
		assertEquals("0a1bff", f[0]);
		assertEquals("196866", f[1]);
		assertEquals(Arrays.asList("25", "7", "48", "60"), Arrays.asList(f).subList(2, 6));
		assertEquals(Arrays.asList("2", "1", "1", "0", "1", "1", "0"), Arrays.asList(f).subList(6, 13));
		assertEquals(Arrays.asList("1", "0", "0", "0", "0", "0", "0", "1"), Arrays.asList(f).subList(13, 21));
		assertEquals(Arrays.asList("1", "0", "0"), Arrays.asList(f).subList(21, 24));
		frame[14] = 0xe0;
		assertEquals(Arrays.asList("3", "1", "1"), Arrays.asList(explain.setdata(frame)).subList(21, 24));

		// writ returns the same array from each call, so the second call overwrites lock and its
		// byte 8 becomes 3.
		byte[] lock = explain.writ(new int[] { 1, 0 }, 26, 48, 120);
		assertArrayEquals(new byte[] { (byte) 0xff, 0x55, (byte) 0xaa, (byte) 0xfa, 0x0a, 0x1b, (byte) 0xff, 2, 1, 0, 26, 48, 120, 0 }, lock);
		assertSame(lock, explain.writ(new int[] { 3, 1 }, 16, 36, 60));
		assertEquals(3, lock[8]);

		SetBluetooth link = new SetBluetooth(Jobs.app(), null, "00:00:00:00:00:01", null, null, null, null);
		// Five -50s and five -51s sum to -505, and -50 is expected; a single 0 among the samples
		// makes the result 0.
		assertEquals(-50, link.getrssi(new int[] { -50, -50, -50, -50, -50, -51, -51, -51, -51, -51 }));
		assertEquals(0, link.getrssi(new int[] { -50, -50, -50, -50, 0, -51, -51, -51, -51, -51 }));
		link.del();
	}
}
