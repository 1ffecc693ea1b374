/*
 * Command-line tool that undoes a repeating-key XOR: the first argument is Base64-decoded when
 * possible, then each byte is XORed with the UTF-8 bytes of the second argument and printed as
 * text.
 */
package tools;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Unscrambler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(Unscrambler.class); 
    
    public static void main(String[] args) {
        if (args.length!=2) {
            System.out.println("Usage: java -jar unscrambler.jar [scrambled password] [user]");
            return;
        }
        try {
            System.out.println(new String(scrambleBytes(Base64.getDecoder().decode(args[0]), args[1])));
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            // If Base64 decoding or anything else fails, the argument's raw bytes are XORed
            // instead.
            System.out.println(new String(scrambleBytes(args[0].getBytes(), args[1])));
        }
    }

	public static byte[] scrambleBytes(byte[] pass, String key) {
	   	if (key.length()==0) {
	   		return null;
	   	}
	    byte[] s;
		try {
			s = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
			throw new Error(e);
		}
		byte r[] = new byte[pass.length];
		for (int i=0; i<pass.length; i++) {
		    // Key bytes repeat, so with a 2-byte key the bytes at positions 0, 1 and 2 use key
		    // bytes 0, 1 and 0; applying the XOR twice restores the input.
		    r[i] = (byte) (pass[i]^s[i%s.length]);
		}
		return r;
	}
}
