/*
 * Builds and reads the fixed 16-byte header that starts a push protocol message.
 */
package push.protocol.header;

public class MessageHeader {
	public static final byte MAGIC[] = { 'u', 'c', 'm', 'd' };
	/** Magic, version, encrypt key type, encoding (encrypt type), type (format), then zeros. */
	public static final int LENGTH = 16;

	public static byte[] build(byte type, byte encoding, byte encryptKeyType) {
		byte[] header = new byte[LENGTH];
		System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
		// Headers built here always carry version 1.
		header[4] = 1;
		header[5] = encryptKeyType;
		header[6] = encoding;
		header[7] = type;
		return header;
	}

	public static byte getEncryptKeyType(byte header[]) {
		// Each reader below only looks at the array when it is longer than LENGTH; 16 bytes or
		// fewer give the fallback value, here 0.
		return header.length > LENGTH ? header[5] : 0;
	}

	public static boolean isValid(byte header[]) {
		if (header.length > LENGTH) {
			return header[0] == MAGIC[0] && header[1] == MAGIC[1]
					&& header[2] == MAGIC[2] && header[3] == MAGIC[3];
		}
		return false;
	}

	public static byte getVersion(byte header[]) {
		// A null array also gives the default version 1.
		if(null != header && header.length > LENGTH) {
			return header[4];
		} else {
			return 1;
		}
	}
	public static byte getType(byte header[]) {
		if(header.length > LENGTH) {
			return header[7];
		}
		return -1;
	}
	
	public static byte getEncoding(byte header[]) {
		if(header.length <= LENGTH) {
			return 0;
		}
		// 只识别 0~4 的编码，其余返回 -1
		byte encoding = header[6];
		// For example, byte 6 equal to 3 returns 3, while 5 or any negative byte returns -1.
		if (encoding >= 0 && encoding <= 4) {
			return encoding;
		}
		return -1;
	}

}
