/*
 * Checks that guessResolutionSize maps the byte count of a 720*1280 picture to width and height,
 * swapped when portrait is set, and that a size with no match gives zeros.
 */
package cn.valrivik.util.mtk.logo.bin;

import static org.junit.Assert.*;

import org.junit.Test;

public class RGABRawHelperTest {

	@Test
	public void guessesWidthAndHeightAndSwapsThemInPortrait() {
		assertArrayEquals(new int[] { 720, 1280 }, RGABRawHelper.guessResolutionSize(720 * 1280 * 4));
		// The portrait flag is static and shared with other tests, so finally always restores
		// false.
		LogoBin.setIsPortrait(true);
		try {
			assertArrayEquals(new int[] { 1280, 720 }, RGABRawHelper.guessResolutionSize(720 * 1280 * 4));
		} finally {
			LogoBin.setIsPortrait(false);
		}
	}

	@Test
	public void unknownSizeLeavesZeros() {
		// 28 bytes match no resolution in the guess list.
		assertArrayEquals(new int[] { 0, 0 }, RGABRawHelper.guessResolutionAndCheckSize(7 * 4));
	}
}
