package com.garmin.android.hud.library;

import java.nio.ByteBuffer;

class HudUtils {
	
	/**
	 * Reads the two bytes back unsigned: -1 gives 65535 and -32768 gives 32768.
	 */
	public static int int16ToUnigned( short value )
	{
		ByteBuffer valueBuf = ByteBuffer.allocate( 2 ).putShort( value );
		return ( (valueBuf.get( 0 ) & 0xFF) << 8 ) | (valueBuf.get( 1 ) & 0xFF);
	}

	/**
	 * -1 gives 4294967295; nonnegative values are unchanged.
	 */
	public static long int32ToUnigned( int value )
	{
		ByteBuffer valueBuf = ByteBuffer.allocate( 4 ).putInt( value );
		long x1 = valueBuf.get( 0 ) & 0xFF;
		long x2 = valueBuf.get( 1 ) & 0xFF;
		long x3 = valueBuf.get( 2 ) & 0xFF;
		long x4 = valueBuf.get( 3 ) & 0xFF;

		return ( (x1 << 24) | (x2 << 16) | (x3 << 8) | x4 );
	}

	/**
	 * -1 gives 255 and -128 gives 128.
	 */
	public static short int8ToUnigned( byte value )
	{
		return (short) (value & 0xFF);
	}	

	/**
	 * Re-maps a number from one range to another. That is, a value of fromLow would get mapped to toLow, a value of fromHigh
	 * to toHigh, values in-between to values in-between, etc.
	 * 
	 * @param value: the incoming value to be converted
	 * @param fromLow: lower bound of the value's current range
	 * @param fromHigh: upper bound of the value's current range
	 * @param toLow: lower bound of the value's target range
	 * @param toHigh: upper bound of the value's target range
	 * @return remapped value
	 */
	public static double map( double value, double fromLow, double fromHigh, double toLow, double toHigh )
	{
		// No clamping: map(20, 0, 10, 0, 100) gives 200. Equal fromLow and fromHigh divide by zero
		// and yield Infinity or NaN.
		return ( ( value - fromLow ) * ( toHigh - toLow ) / ( fromHigh - fromLow ) ) + toLow;
	}

}
