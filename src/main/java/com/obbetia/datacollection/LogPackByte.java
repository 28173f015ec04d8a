/*
 * Builds and parses the binary packet that carries collected log lines to the log server. A Pack
 * holds the header (total length, version, command, sequence number, a length-prefixed backstage
 * field and a length-prefixed name) and, when the command is MULTI_LOG, a MultiLogPack body. That
 * body is a count followed by LogContent entries, each a 2-byte length plus the text bytes. Every
 * encode and decode walks the buffer with a running index through the shared setBytes and getBytes
 * helpers. The copy constructor lets a caller hand a snapshot to another thread and keep filling
 * the original.
 */
package com.obbetia.datacollection;

import java.util.ArrayList;
import java.util.List;

public class LogPackByte {

	/**
	 * Command value that tells encode and decode a MultiLogPack body follows the name; any other
	 * cmd gives a header-only packet.
	 */
	private static final short MULTI_LOG = 0x02;
	/**
	 * 4 len + 2 ver + 2 cmd + 4 seq + 2 backstage length + 2 name length: both length prefixes are
	 * counted, the variable backstage and name bytes are not.
	 */
	private static final int HEAD_LEN = 16;
	/**
	 * Static, so all LogPackByte instances draw from one sequence.
	 */
	private static int m_uiSeq = 0;

	/**递增的包序号*/
	public synchronized int getSeq() {
		return ++m_uiSeq;
	}

	public interface Log {
		byte[] encode();
		void decode(byte[] buf);
	}

	public LogPackByte() {
	}
	
	/**
	 * Copies the header fields and puts the same LogContent objects into a new list, so clearing
	 * the source list later leaves the copy intact; backstage keeps its default of four spaces.
	 */
	public LogPackByte(LogPackByte copyEntity) {
		this.client.len = copyEntity.client.len;
		this.client.ver = copyEntity.client.ver;
		this.client.cmd = copyEntity.client.cmd;
		this.client.uiSeq = copyEntity.client.uiSeq;
		this.client.name = copyEntity.client.name;
		this.client.multiLogPack.logList = new ArrayList<LogContent>(copyEntity.client.multiLogPack.logList);
	}

	public class LogContent implements Log {
		public String content;

		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * Produces a 2-byte length (byte count of the text) followed by the text bytes, so "ab"
		 * gives 4 bytes; null content yields null.
		 */
		public byte[] encode() {
			byte[] bytes = null;
			int index = 0;
			if (null != this.content) {
				short tmpLen = (short) this.content.getBytes().length;
				bytes = new byte[2 + tmpLen];
				byte[] temp = ByteConvert.shortToBytes(tmpLen);
				setBytes(bytes, temp, index);
				index += 2;
				setBytes(bytes, this.content.getBytes(), index);
			}
			return bytes;
		}

		/**
		 * Reads the 2-byte length at offset 0, then exactly that many bytes after it; buf must
		 * start at the entry's length prefix.
		 */
		public void decode(byte[] buf) {
			int index = 0;
			byte[] temp = new byte[2];
			getBytes(temp, buf, index);
			short size = ByteConvert.bytesToShort(temp);
			index += 2;
			byte[] tmpLog = new byte[size];
			getBytes(tmpLog, buf, index);
			this.content = new String(tmpLog);
		}
	}

	public class MultiLogPack implements Log {
		// Multilog
		public List<LogContent> logList = new ArrayList<LogContent>();

		/**
		 * Flattens every entry into one byte list and prepends a 2-byte entry count; an empty list
		 * returns null, which Pack.encode treats as no body. Example: one entry "ab" gives 2 + (2
		 * + 2) = 6 bytes.
		 */
		public byte[] encode() {
			byte[] retBytes = null;
			int index = 0;
			if (logList.isEmpty()) {
				System.err
						.println("LogPackByte.MultiLogPack.encode()， logList.isEmpty");
				return retBytes;
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			for (int i = 0; i < logList.size(); i++) {
				LogContent con = logList.get(i);
				byte[] tmpbytes = con.encode();
				for (int k = 0; k < tmpbytes.length; k++) {
					tmpList.add(tmpbytes[k]);
				}
			}
			Object[] bytes = tmpList.toArray();
			retBytes = new byte[bytes.length + 2];
			byte[] temp = ByteConvert.shortToBytes((short) logList.size());
			setBytes(retBytes, temp, index);
			index += 2;
			for (int i = 0; i < bytes.length; i++) {
				retBytes[i + 2] = (Byte) bytes[i];
			}
			return retBytes;
		}

		/**
		 * A buffer of 2 bytes or fewer leaves logList untouched; otherwise the list is replaced by
		 * the entries read.
		 */
		public void decode(byte[] buf) {
			if (buf.length > 2) {
				int index = 0;
				byte[] temp = new byte[2];
				getBytes(temp, buf, index);
				int size = ByteConvert.bytesToShort(temp);
				index += 2;
				logList.clear();
				for (int i = 0; i < size; i++) {
					// Peeks the entry's length prefix without advancing, because LogContent.decode
					// reads the prefix itself.
					getBytes(temp, buf, index);
					short logSize = ByteConvert.bytesToShort(temp);
					// Entry slice includes its 2-byte prefix, so index then advances by length +
					// 2.
					byte[] tmpbuf = new byte[logSize + 2];
					getBytes(tmpbuf, buf, index);
					LogContent con = new LogContent();
					con.decode(tmpbuf);
					logList.add(con);
					index += tmpbuf.length;
				}
			}
		}

	}

	public class Pack implements Log {
		/**head*/
		public int len;
		public short ver;
		public short cmd = MULTI_LOG;
		public int uiSeq;

		/**backstage*/
		public byte[] backstage = new byte[] { ' ', ' ', ' ', ' ' };


		public String name;

		public MultiLogPack multiLogPack = new MultiLogPack();

		public Pack() {

		}

		/**
		 * Writes the header and name, appends the body, then overwrites the first four bytes with
		 * the real total length, so len set beforehand has no effect. Example: name "pc_test" and
		 * default backstage give 16 + 4 + 7 = 27 header bytes; one log "ab" adds 6, so 33 is
		 * written.
		 */
		public byte[] encode() {
			byte[] retBytes = null;

			int index = 0;
			byte[] bytes = new byte[HEAD_LEN + backstage.length + name.length()];
			// 1.uiLen
			byte[] temp = ByteConvert.intToBytes(len);
			setBytes(bytes, temp, index);
			index += 4;

			// 2.ver
			temp = ByteConvert.shortToBytes(ver);
			setBytes(bytes, temp, index);
			index += 2;

			// 3.cmd
			temp = ByteConvert.shortToBytes(cmd);
			setBytes(bytes, temp, index);
			index += 2;

			// 4.seq
			temp = ByteConvert.intToBytes(uiSeq);
			setBytes(bytes, temp, index);
			index += 4;

			// 5.backstage
			temp = ByteConvert.shortToBytes((short) backstage.length);
			setBytes(bytes, temp, index);
			index += 2;
			setBytes(bytes, backstage, index);
			// Jumps to just past the backstage bytes: 14 fixed bytes plus backstage length, which
			// is HEAD_LEN minus the 2-byte name prefix.
			index = HEAD_LEN + backstage.length - 2;

			// 6.ucName
			temp = ByteConvert.shortToBytes((short) name.length());
			setBytes(bytes, temp, index);
			index += 2;
			setBytes(bytes, name.getBytes(), index);
			index += name.getBytes().length;

			// 7.LogPack
			byte[] contentBytes = null;
			// Only MULTI_LOG packets carry a body.
			if (cmd == MULTI_LOG) {
				contentBytes = multiLogPack.encode();
			}
			if (contentBytes != null) {
				retBytes = new byte[bytes.length + contentBytes.length];
				index = 0;
				setBytes(retBytes, bytes, index);
				index += bytes.length;
				setBytes(retBytes, contentBytes, index);
				index += contentBytes.length;
			} else {
				// no log: the pack is the head and name alone
				retBytes = bytes;
			}

			// 1.uiLen
			setBytes(retBytes,ByteConvert.intToBytes(retBytes.length), 0);
			return retBytes;
		}

		/**
		 * Mirrors encode field by field; the backstage length read from the buffer decides where
		 * the name starts.
		 */
		public void decode(byte[] buf) {
			int index = 0;
			/** 1.len */
			byte[] temp = new byte[4];
			getBytes(temp, buf, index);
			len = ByteConvert.bytesToInt(temp);
			index += 4;
			/** 2.ver */
			temp = new byte[2];
			getBytes(temp, buf, index);
			ver = ByteConvert.bytesToShort(temp);
			index += 2;
			/** 3.cmd */
			temp = new byte[2];
			getBytes(temp, buf, index);
			cmd = ByteConvert.bytesToShort(temp);
			index += 2;
			/** 4.seq */
			temp = new byte[4];
			getBytes(temp, buf, index);
			uiSeq = ByteConvert.bytesToInt(temp);
			index += 4;
			/** 5.backstage */
			byte[] temp2 = new byte[2];
			getBytes(temp2, buf, index);
			short backlen = ByteConvert.bytesToShort(temp2);
			index += 2;
			backstage = new byte[backlen];
			getBytes(backstage, buf, index);
			index = HEAD_LEN + backstage.length - 2;

			/** 6.packagename */
			temp2 = new byte[2];
			getBytes(temp2, buf, index);
			// This local len holds the name length and hides the len field, which was already
			// filled from the first four bytes.
			short len = ByteConvert.bytesToShort(temp2);
			index += 2;
			byte[] tmpName = new byte[len];
			getBytes(tmpName, buf, index);
			index += tmpName.length;
			name = new String(tmpName);
			if (cmd == MULTI_LOG) {
				// Everything after the name: the total minus HEAD_LEN, backstage and name bytes.
				// In the 33-byte example that is 33 - 16 - 4 - 7 = 6.
				byte[] buf2 = new byte[buf.length -HEAD_LEN - backstage.length - tmpName.length];
				getBytes(buf2, buf, index);
				multiLogPack.decode(buf2);
				index += buf2.length;
			}

		}

	}

	/**
	 * The one packet this object builds or parses; the copy constructor reads and writes through
	 * it.
	 */
	public Pack client = new Pack();

	/**
	 * Copies temp into bytes from index on, stopping at the end of bytes, so an overflowing source
	 * is cut short rather than throwing.
	 */
	private void setBytes(byte[] bytes, byte[] temp, int index) {
		for (int i = 0; i < temp.length; i++) {
			if (i < bytes.length - index) {
				bytes[i + index] = temp[i];
			} else {
				break;
			}
		}
	}

	/**
	 * Copies from temp starting at index into bytes, stopping at whichever array ends first.
	 */
	private void getBytes(byte[] bytes, byte[] temp, int index) {
		for (int i = 0; i < temp.length - index; i++) {
			if (i < bytes.length) {
				bytes[i] = temp[i + index];
			} else {
				break;
			}
		}
	}

	public static void main(String[] args) {
		LogPackByte pack = new LogPackByte();
		testLogPack(pack);
	}

	/**
	 * getLogList returns an empty list, so encode takes the header-only branch and decode finds
	 * nothing to rebuild in the body.
	 */
	private static void testLogPack(LogPackByte log) {
		log.client.name = "pc_test";
		log.client.ver = 10001;
		log.client.cmd = MULTI_LOG;
		log.client.multiLogPack = getMultiLogPack(log);
		byte[] bytes = log.client.encode();
		System.out.println("after bytes = " + bytes);
		System.out.println("string = " + new String(bytes));
		log.client.decode(bytes);
		System.out.println("name = " + log.client.name);
		System.out.println("ver = " + log.client.ver);
		System.out.println("cmd = " + log.client.cmd);
		System.out.println("uiSeq = " + log.client.uiSeq);
		List<LogContent> logList = log.client.multiLogPack.logList;
		for (LogContent logContent : logList) {
			System.out.println("content = " + logContent.content);
		}
	}

	private static List<LogContent> getLogList(LogPackByte log) {
		String[] processes = new String[] { "com.obbetia.tvos.userservice",
				"com.obbetia.tvos.deservice", "com.skworth.tvos.systemservice" };
		String[] activitys = new String[] { "\u641c\u7d22", "\u5728\u7ebf\u5f71\u89c6",
				"\u5386\u53f2", "我的收藏", "推送" };
		System.out.println("LogPackTest.getLogList()");
		List<LogContent> logList = new ArrayList<LogContent>();
		return logList;
	}

	private static MultiLogPack getMultiLogPack(LogPackByte log) {
		System.out.println("LogPackTest.getMultiLogPack()");
		MultiLogPack multiLogPack = log.new MultiLogPack();
		multiLogPack.logList = getLogList(log);
		return multiLogPack;
	}
	
	/**
	 * Writes each queued entry to the Android log under the "collector" tag before submission.
	 */
	public static void printLogList(LogPackByte logPack) {
		for (int i = 0; i < logPack.client.multiLogPack.logList.size(); i++) {
			android.util.Log.i("collector", i + ", log = " + logPack.client.multiLogPack.logList.get(i).content);
		}
	}
	
}
