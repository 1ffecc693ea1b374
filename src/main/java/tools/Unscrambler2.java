/*
 * Scrambles and unscrambles strings with a repeating-key XOR over UTF-8 bytes and stores the
 * result as hex text. scramble goes string, bytes, XOR, toHex; unscramble goes toBytes, the same
 * XOR, string, so the two directions depend on toHex and toBytes reversing each other. main
 * unscrambles its first argument with the second.
 */
package tools;

import java.io.UnsupportedEncodingException;

public class Unscrambler2
{
	final static String ENCODING = "UTF-8";

	public static void main( String[] args )
	{
		if ( args.length != 2 )
		{
			System.out.println( "Usage: java -jar unscrambler.jar [scrambled password] [key]" );
			return;
		}

		try
		{
			System.out.println( unscramble( args[0], args[1] ) );
		}
		catch ( Exception e )
		{
			System.err.print( e.getLocalizedMessage() );
		}
	}

	public static String scramble( String unscrambled, String key )
	{
		try
		{
			return toHex( scrambleUnscrambleBytes( unscrambled.getBytes( ENCODING ), key ) );
		}
		catch ( final UnsupportedEncodingException e )
		{
			System.err.println( e.getLocalizedMessage() );
			throw new Error( e );
		}
	}

	public static byte[] scrambleUnscrambleBytes( final byte[] pass, String key )
	{
		if ( key.length() == 0 )
		{
			// An empty key is replaced by a fixed built-in key, so scrambling and unscrambling
			// still agree.
			key = "default-key-placeholder";
		}

		byte[] s;
		try
		{
			s = key.getBytes( ENCODING );
		}
		catch ( final Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			throw new Error( e );
		}

		final byte r[] = new byte[pass.length];
		for ( int i = 0; i < pass.length; i++ )
		{
			r[i] = (byte) ( pass[i] ^ s[i % s.length] );
		}
		return r;
	}

	// inverse of toHex: values above 127 map back to negative bytes
	public static byte[] toBytes( String hex )
	{
		// Null or odd-length input yields an empty array instead of an error.
		if ( hex == null || hex.length() % 2 != 0 )
			return new byte[0];

		final byte[] bytes = new byte[hex.length() / 2];

		try
		{
			for ( int i = 0; i < bytes.length; i++ )
			{
				int x = Integer.parseInt( hex.substring( 2 * i, 2 * i + 2 ), 0x10 );
				// Example: "80" parses to 128 and becomes -(1) = -1, the byte that toHex writes as
				// "80".
				if ( x > 127 )
					x = -( x - 127 );
				bytes[i] = (byte) x;
			}
		}
		catch ( final Exception e )
		{
			// After a parse failure, that byte and all later bytes stay zero.
			System.err.println( e.getLocalizedMessage() );
		}
		return bytes;
	}

	// two hex digits per byte; a negative byte b is written as -b + 127
	public static String toHex( byte[] bytes )
	{
		String s = "";

		for ( final byte b : bytes )
		{
			int i;

			// Negative bytes map to 128..255 and so always give two digits; small positives need
			// the leading zero, e.g. 10 becomes "0a".
			if ( b < 0 )
				i = -b + 127;
			else
			{
				if ( b < 16 )
					s = s + "0";
				i = b;
			}

			s = s + Integer.toHexString( i );
		}

		return s;
	}

	public static String unscramble( String scrambled, String key )
	{
		try
		{
			return new String( scrambleUnscrambleBytes( toBytes( scrambled ), key ), ENCODING );
		}
		catch ( final UnsupportedEncodingException e )
		{
			System.err.println( e.getLocalizedMessage() );
			throw new Error( e );
		}
	}
}
