/*
 * Wraps Android's Base64 to encode a byte range as one unbroken line.
 */
package com.RaltaRo;

import android.util.Base64;

public class TBase64
{
	/**
	 * Standard Base64, on one line, of iLength bytes of pData from iOffset.
	 */
	public static String encode(byte[] pData, int iOffset, int iLength)
	{
		return Base64.encodeToString(pData, iOffset, iLength, Base64.NO_WRAP);
	}
}
