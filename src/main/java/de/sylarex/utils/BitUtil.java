/*
 * Stateless mask helpers that test and change flag bits within a single byte, so calls can come in
 * any order.
 */
package de.sylarex.utils;

/**
 * Helpers for the flag bytes of list items and adapters.
 */
public class BitUtil {

	/**
	 * True only when every bit of bits is set in value.
	 */
	public static final boolean bitsSet(byte value, byte bits) {
		// Every bit of bits must be present: value 0b0110 with bits 0b0011 masks to 0b0010, which
		// differs from bits, so the result is false; bits of 0 always gives true.
		return (value & bits) == bits;
	}

	/**
	 * Returns value with the given bits set (set is true) or cleared (set is false); other bits
	 * stay as they are.
	 */
	public static final byte setBits(boolean set, byte value, byte bits) {
		// The bitwise operators work on ints, so the result is cast back to byte; for example
		// setBits(false, 0b0110, 0b0010) keeps 0b0100.
		return (byte) (set ? value | bits : value & ~bits);
	}
}
