package com.tornenex.tracker.socket;

import com.tornenex.tracker.datamanager.ByteStream;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Builds and parses the wire packets exchanged with the tracker server. Each packet is an 8-byte
 * header (tag, type, length, sequence, CRC) followed by a type-specific body. Multi-byte numbers
 * are little-endian, and IMEI, account and token fields are BCD-packed.
 */
public class IODataPackage {

	/**
	 * Little-endian: the low byte comes first. For example, 0x1234 becomes {0x34, 0x12}. The
	 * header, sequence and CRC fields all rely on this order.
	 */
	public static byte[] short2Byte(short number) 
	{
		byte[] b=new byte[2]; 
		b[0]=(byte) number; 
		b[1]=(byte) (number>>8); 
		return b; 
	}

	/**
	 * Reads the first two bytes of b as a little-endian short; any further bytes are ignored. For
	 * example, {0x34, 0x12} gives 0x1234.
	 */
	private static short byteToShort(byte[] b)
	{ 
		short s=0; 
		// The & 0xff stops a negative byte from sign-extending. Without it, 0x80 would become
		// 0xFF80 and overwrite the high byte in the OR below.
		short s0=(short)(b[0] & 0xff);// 最低位 
		short s1=(short)(b[1] & 0xff); 
		s1<<=8; 
		s=(short) (s0|s1); 
		return s; 
	} 

	/**
	 * Reads the first four bytes as a little-endian int. Each byte is masked into its own 8-bit
	 * lane, so negative bytes cannot spill into higher bits. For example, {0x78, 0x56, 0x34, 0x12}
	 * gives 0x12345678.
	 */
	private static int bytesToInt(byte[] bytes) {  
	    int addr = bytes[0] & 0xFF;  
	    addr |= ((bytes[1] << 8) & 0xFF00);  
	    addr |= ((bytes[2] << 16) & 0xFF0000);  
	    addr |= ((bytes[3] << 24) & 0xFF000000);  
	    return addr;  
	}

	private static String bytesToAccount(byte[] bytes)
	{
		// Each BCD byte expands to two characters. The extra 2 bytes give BCD2String room past the
		// digits, but only bytes.length*2 characters go into the String. For example, 6 account
		// bytes give 12 characters.
		byte[] acount=new byte[bytes.length*2+2];
		IODefine.BCD2String(bytes.length, acount, bytes);
		return new String(acount, 0, bytes.length*2);
	}
	
	private static String bytesToIMEI(byte[] bytes)
	{
		// A 7-byte BCD IMEI expands to 14 characters. The extra 2 bytes in the buffer are left out
		// of the returned String.
		byte[] imei=new byte[bytes.length*2+2];
		IODefine.BCD2String(bytes.length, imei, bytes);
		return new String(imei, 0, bytes.length*2);
	}
	
	private static String bytesToToken(byte[] bytes)
	{
		// Every byte after the fixed fields is expanded to two characters. For example, 10 bytes
		// give a 20-character string.
		byte[] token=new byte[bytes.length*2+2];
		IODefine.BCD2String(bytes.length, token, bytes);
		return new String(token, 0, bytes.length*2);
	}
	
	private static void AccountToBytes(String account, byte[] out)
	{
		IODefine.PhoneString2BCD(account, out);
	}
	
	private static void IMEIToBytes(String imei, byte[] out)
	{
		// The output length is set by the caller's array, which is always 7 bytes for an IMEI
		// here.
		IODefine.String2BCD(out.length, imei, out);
	}
	
	/**
	 * size is the number of packed bytes to write, not the number of characters in tokenStr.
	 */
	private static void TokenToBytes(String tokenStr, byte[] out, short size)
	{
		IODefine.String2BCD(size, tokenStr, out);
	}
	
	/**
		Bit31~Bit26:年份-2000
	
		Bit25~Bit22:月份
	
		Bit21~Bit17:日
	
		Bit16~Bit12:小时
	
		Bit11~Bit6 :分钟
	
		Bit5~Bit0  :秒
	 */
	private static Date bytesToDate(int time)
	{
		// Splits the packed timestamp according to the bit layout above. Year is stored as an
		// offset from 2000 in 6 bits, so it covers 2000 to 2063. The fields are formatted without
		// zero padding, and parsing relies on SimpleDateFormat accepting single-digit fields.
		int year 		= (time >> 26)&0x3f, 
			mon 		= (time >> 22)&0x0f,
			day 		= (time >> 17)&0x1f,
			hour 		= (time >> 12)&0x1f,
			min 		= (time >> 6)&0x3f,
			sec 		= (time)&0x3f;
		year=year+2000;
		String dateStr = year+"-"+mon+"-"+day+" "+hour+":"+min+":"+sec;
		// The result is whatever Utils returns for this string. Callers check it for null and fall
		// back to the current time.
		Date date = Utils.dateFromStringWithFormat(dateStr, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		return date;
	}

	/**
	 * Reads the whole file into memory. On an IOException the error is swallowed and null is
	 * returned, so callers must handle a null buffer.
	 */
	private static byte[] GetBytesFromFile(String path){  
    File file = new File(path);  

	    byte[] buffer = null;  
	    try {  
	        FileInputStream fis = new FileInputStream(file);  
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	        byte[] b = new byte[1024];  
	        int n;  
	        while ((n = fis.read(b)) != -1)  
	        {  
	            bos.write(b, 0, n);  
	        }  
	        fis.close();  
	        bos.close();  
	        buffer = bos.toByteArray(); 
	        TrackerLog.println(TrackerLog.getFileLineMethod(), "buffer length = "+buffer.length);
	    } catch (IOException e) {  
	    }
	    return buffer;
	}    

	/**
	 * Pads short input with trailing zeros, so the fixed-offset reads in the Decompose methods do
	 * not throw on truncated packets. Missing fields then read as zero. When the buffer is already
	 * long enough, the same array is returned.
	 */
	private static byte[] withMinimumLength(byte[] buffer, int minLength)
	{
		return buffer.length >= minLength ? buffer : Arrays.copyOf(buffer, minLength);
	}
	

	//=========================================================================================================
	//---------------------------------------------------------------------------------------------------------
	//========================================  package  ======================================================
	//
	public static class PackageBase {
		/**
		 * Header layout on the wire: [0] tag, [1] type, [2..3] length, [4..5] sequence, [6..7]
		 * CRC, then the body starts at offset 8.
		 */
		public byte pkt_tag;		//包头		固定包头(0xA7)
		public byte pkt_type;		//包类型	见包类型
		public short pkt_len;		//包长度	包头+校验+包体长度
		public short pkt_seq;		//包序号	用来管理数据流程
		public short pkt_crc;		//包校验	本包除了校验域以外的16位CRC校验码
		
		ByteStream headerByteStream = new ByteStream();
		ByteStream bodyByteStream = new ByteStream();

		/**
		 * Pushes only the first 6 header bytes; the CRC is appended later by CreateCRC. Body bytes
		 * must be pushed after this call and before CreateCRC. pkt_len counts the whole packet, so
		 * a 7-byte body gives pkt_len 15.
		 */
		public void ComposePackageHeader(byte f_pkt_type, short body_len, short f_pkt_seq)
		{
		    pkt_tag=(byte)0xA7;
		    pkt_type=f_pkt_type;
		    // The +8 is the header size, including the two CRC bytes that are not pushed yet.
		    pkt_len=(short)(body_len+8);
		    pkt_seq=f_pkt_seq;
		    headerByteStream.push(pkt_tag);
		    headerByteStream.push(pkt_type);
		    headerByteStream.push(pkt_len);
		    headerByteStream.push(pkt_seq);
		}
		
		/**
		 * Reads the fixed 8-byte header. Input shorter than 8 bytes is zero-padded first, so
		 * missing fields come out as 0.
		 */
		public void DecomposePackageHeader(byte[] bytes)
		{
			bytes = withMinimumLength(bytes, 8);
			pkt_tag 	= bytes[0];
			pkt_type 	= bytes[1];

			byte[] array = new byte[2];
			System.arraycopy(bytes, 2, array, 0, 2);
			pkt_len = byteToShort(array);
			System.arraycopy(bytes, 4, array, 0, 2);
			pkt_seq = byteToShort(array);
			System.arraycopy(bytes, 6, array, 0, 2);
			pkt_crc = byteToShort(array);
		}

		/**
		 * The CRC is computed over the full packet with its own field set to zero. Bytes 0..5 are
		 * the header, 6..7 are zero, and the rest is the body. The buffer argument is not read.
		 * This must run exactly once, after all body pushes, because it appends the CRC to the
		 * header stream.
		 */
		public void CreateCRC(byte[] buffer)
		{
            byte[] crcbuff = new byte[pkt_len];
            byte[] crcbuff2 = new byte[2];
		    System.arraycopy(headerByteStream.array(), 0, crcbuff, 0, headerByteStream.size());
		    // crcbuff2 is all zeros; it stands in for the CRC field while the checksum is
		    // computed.
		    System.arraycopy(crcbuff2, 0,crcbuff, headerByteStream.size(), 2);
		    System.arraycopy(bodyByteStream.array(), 0, crcbuff, headerByteStream.size()+2, pkt_len-headerByteStream.size()-2);

		    pkt_crc = (short) CRC.CrcGen(crcbuff);
		    TrackerLog.println(TrackerLog.getFileLineMethod(), "---------------- crc : "+pkt_crc+", hex : "+String.format("%04x", pkt_crc));
		    // After this push the header stream holds 8 bytes, so GetPackageBytes places the CRC
		    // at offsets 6..7.
		    headerByteStream.push(pkt_crc);
		    crcbuff = GetPackageBytes();
		    TrackerLog.println(TrackerLog.getFileLineMethod(), "package bytes length = "+crcbuff.length);
		}

		/*
		 * CRC生成
		 * 参数：
		 *     buffer：数据包。
		 * 返回： short
		 *		校验码。
		 */
	    public native short CrcGen(byte[] buffer);
	    
		/**
		 * Copies header then body into an array of exactly pkt_len bytes. If this is called before
		 * CreateCRC, the header is only 6 bytes long, so the body lands at offset 6 and the last
		 * two body bytes are cut off.
		 */
		public byte[] GetPackageBytes()
		{
	        byte[] Bytes = new byte[pkt_len];
			System.arraycopy(headerByteStream.array(), 0, Bytes, 0, headerByteStream.size());
			System.arraycopy(bodyByteStream.array(), 0, Bytes, headerByteStream.size(), pkt_len-headerByteStream.size());
	        return Bytes;
		}
	}

	//==========================================  IOReceivedTransparentPackage   ==================
	public static class IOReceivedTransparentPackage extends PackageBase {
		public String 	imei;
		public byte  	eid;	//实例ID
		public int 	    result;	//返回数值
		public int 	    time;	//时间
	    public Date     date;

		public String    content;   // 透传命令 长度最大1024字节

		/**
		 * Fixed part is 24 bytes: an 8-byte header, 7-byte IMEI, 1-byte eid, 4-byte result and
		 * 4-byte time. Everything after that is content, capped at 1024 bytes and decoded as
		 * UTF-16LE.
		 */
		public static IOReceivedTransparentPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			int len = 1024;
			recvBuffer = withMinimumLength(recvBuffer, 24);
			IOReceivedTransparentPackage bp = new IOReceivedTransparentPackage();
			bp.DecomposePackageHeader(recvBuffer);
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imei = bytesToIMEI(imeiBytes);
				index += 7;
			}
			bp.eid 		= recvBuffer[index];
			index += 1;
			
			{
                byte[] resultBytes = new byte[4];
                System.arraycopy(recvBuffer, index, resultBytes, 0, 4);
			    bp.result=bytesToInt(resultBytes);
			    index+=4;
			}
			
			{
                byte[] timeBytes = new byte[4];
                System.arraycopy(recvBuffer, index, timeBytes, 0, 4);
			    bp.time=bytesToInt(timeBytes);
			   // An undecodable timestamp falls back to the local receive time.
			   if(bytesToDate(bp.time)==null)
			       bp.date=new Date(System.currentTimeMillis());
			   else
			       bp.date=bytesToDate(bp.time);
			   index+=4;
			}
            // The content length is the remaining bytes, up to 1024. For example, a 100-byte
            // packet gives 76 bytes, which decode to 38 UTF-16 characters.
            if (recvBuffer.length-24 <= 1024) {
                len = recvBuffer.length-24;
            }
			byte[] contentBytes = new byte[len];
		    System.arraycopy(recvBuffer, index, contentBytes, 0, len);
            try {
                bp.content=new String(contentBytes, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
			return bp;
		}

	}
	
	//==========================================  IOSendTransparentPackage   ==================
	public static class IOSendTransparentPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public byte[] content;   // 透传命令 长度最大20480字节

		/**
		 * Body is a 7-byte IMEI followed by the content. At most 20480 content bytes go into the
		 * packet, and pkt_len = len + 7 + 8.
		 */
		public static IOSendTransparentPackage ComposePackage(short sequences, String imei, byte[] content)	//发送 
		{
			int len = 20480;
		    IOSendTransparentPackage bp = new IOSendTransparentPackage();
		    byte[] imeiBytes = new byte[7];
		    IMEIToBytes(imei, imeiBytes);
		    
		    bp.imeiString = imei; 
		    bp.content = content;
		    if(content.length<=20480) {
		        len = content.length;
		    }
		    bp.ComposePackageHeader((byte) 117, (short) (len+7), sequences);
		    
            bp.bodyByteStream.push(imeiBytes, 7);
            bp.bodyByteStream.push(content, len);
		    
		    bp.CreateCRC(bp.GetPackageBytes());
		    
		    return bp;
		}

	}
	
	//==========================================  IOReadPKTStatusPackage   ==================
	public static class IOReadPKTStatusPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public short sequenceFromApp;	//15-16 应用回复包的序列号
		public byte typeFromDev;	//17 操作类型
		public byte pktStatus;	//18 发送包状态

		public static IOReadPKTStatusPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 19);
			IOReadPKTStatusPackage bp = new IOReadPKTStatusPackage();
			bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			
			{
                byte[] sequenceBytes = new byte[2];
                System.arraycopy(recvBuffer, index, sequenceBytes, 0, 2);
                bp.sequenceFromApp=byteToShort(sequenceBytes);
			    index+=2;
			}

			bp.typeFromDev 	= recvBuffer[index];
			index += 1;
			bp.pktStatus 	= recvBuffer[index];

			return bp;
		}

	}
	
	//==========================================  IOReadOnlineStatusPackage   ==================
	public static class IOReadOnlineStatusPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public short sequenceFromApp;	//15-16 应用回复包的序列号
		public byte typeFromDev;	//17 操作类型
		public byte isOnline;		//18 连接状态

		public static IOReadOnlineStatusPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 19);
			IOReadOnlineStatusPackage bp = new IOReadOnlineStatusPackage();
			bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index+=7;
			}
			{
                byte[] sequenceBytes = new byte[2];
                System.arraycopy(recvBuffer, index, sequenceBytes, 0, 2);
                bp.sequenceFromApp=byteToShort(sequenceBytes);
			    index+=2;
			}
		    
			bp.typeFromDev = recvBuffer[index];
			index += 1;
			bp.isOnline = recvBuffer[index];
		    
			return bp;
		}

	}
	
	//==========================================  IOReadPhotoPackage   ==================
	public static class IOReadPhotoPackage extends PackageBase {
		public int timestamp;	//8-11拍照时间
	    public Date date;
		public short totalSegment;	//12总段数。
		public short currentSegment;	//13当前段数。
		public String imeiString;		//14-20设备IMEI号
		public byte[] photoContent;   // 拍照内容

		public static IOReadPhotoPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 21);
			IOReadPhotoPackage bp = new IOReadPhotoPackage();
			bp.DecomposePackageHeader(recvBuffer);
			
			int index = 8, remain = 0;
			{
                byte[] timeBytes = new byte[4];
                System.arraycopy(recvBuffer, index, timeBytes, 0, 4);
			    bp.timestamp=bytesToInt(timeBytes);
			    if(bytesToDate(bp.timestamp)==null)
                    bp.date=new Date(System.currentTimeMillis());
			    else
			        bp.date=bytesToDate(bp.timestamp);
				index+=4;
			}
			// Reads the byte as unsigned (0..255). For example, 0xC8 is -56 as a signed byte, and
			// -56 + 256 gives 200 segments.
			remain = recvBuffer[index] >= 0 ? recvBuffer[index] : recvBuffer[index] + 256;
            bp.totalSegment=(short) remain;
            // The pre-increment moves to offset 13, so index must not be advanced again before
            // this line.
            remain = recvBuffer[++index] >= 0 ? recvBuffer[index] : recvBuffer[index] + 256;
            bp.currentSegment=(short) remain;
            index++;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			
			// Fixed part is 21 bytes: header 8, time 4, two segment bytes and IMEI 7. The
			// remainder is photo data, so a packet of exactly 21 bytes yields an empty array.
			int tempLenth = recvBuffer.length-21;
            bp.photoContent = new byte[tempLenth];
            System.arraycopy(recvBuffer, index, bp.photoContent, 0, tempLenth);

			return bp;
		}

	}

	//==========================================  IOReadFamilyVoicePackage   ==================
	public static class IOReadFamilyVoicePackage extends PackageBase {
	    public byte roleIndex;	//8角色序号
		public Date date;
		public String imeiString;		//9-15设备IMEI号
		public byte[] recordContent;   // 语音内容

		public static IOReadFamilyVoicePackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 16);
			IOReadFamilyVoicePackage bp = new IOReadFamilyVoicePackage();
			bp.DecomposePackageHeader(recvBuffer);
			// This packet carries no timestamp, so the receive time is used.
			bp.date=new Date(System.currentTimeMillis());
			int index = 8;
			bp.roleIndex=recvBuffer[index];
			index++;
            {
                byte[] imeiBytes=new byte[7];
                System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
                bp.imeiString = bytesToIMEI(imeiBytes);
                index += 7;
            }
			// Fixed part is 16 bytes: header 8, role 1 and IMEI 7. The rest is audio.
			int tempLenth = recvBuffer.length-16;
            bp.recordContent = new byte[tempLenth];
            System.arraycopy(recvBuffer, index, bp.recordContent, 0, tempLenth);

			return bp;
		}
	}
	
	//==========================================  IOReadVoicePackage   ==================
	public static class IOReadVoicePackage extends PackageBase {
		public int timestamp;	//8-11时间
		public Date date;
		public short totalSegment;	//12总段数。
		public short currentSegment;	//13当前段数。
		public String imeiString;		//14-20设备IMEI号
		public byte[] recordContent;   // 语音内容

		public static IOReadVoicePackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 21);
			IOReadVoicePackage bp = new IOReadVoicePackage();
			bp.DecomposePackageHeader(recvBuffer);
			
			int index = 8, remain = 0;
			{
                byte[] timeBytes = new byte[4];
                System.arraycopy(recvBuffer, index, timeBytes, 0, 4);
                bp.timestamp=bytesToInt(timeBytes);
                if(bytesToDate(bp.timestamp)==null)
                    bp.date=new Date(System.currentTimeMillis());
                else
                    bp.date=bytesToDate(bp.timestamp);
				index+=4;
			}
			// Segment counts are unsigned bytes, giving a range of 0 to 255.
			remain = recvBuffer[index] >= 0 ? recvBuffer[index] : recvBuffer[index] + 256;
			bp.totalSegment=(short) remain;
			remain = recvBuffer[++index] >= 0 ? recvBuffer[index] : recvBuffer[index] + 256;
			bp.currentSegment=(short) remain;
			index++;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			int tempLenth = recvBuffer.length-21;
			bp.recordContent = new byte[tempLenth];
			System.arraycopy(recvBuffer, index, bp.recordContent, 0, tempLenth);

			return bp;
		}

	}
	
	//==========================================  IOWriteTextPackage   ==================
	public static class IOWriteTextPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public String    textString;   // 发送的UNICODE字符串

		/**
		 * Two body forms exist. If text starts with "FFFF" and is exactly 8 characters, it is sent
		 * as two little-endian 16-bit hex values. Otherwise it is sent as UTF-16 text with the
		 * byte order mark removed, capped at 158 bytes (79 UTF-16 code units).
		 */
		public static IOWriteTextPackage ComposePackage(short sequences, String imei, String text)	//发送
		{
			IOWriteTextPackage bp = new IOWriteTextPackage();
            byte[] imeiBytes = new byte[7];
            IMEIToBytes(imei, imeiBytes);
            byte[] textArray = null, textIntArray = new byte[4];
            byte[] textBuffer = null;
			short len = 0;
			if(text.startsWith("FFFF")) {
			    if(text.length()==8) {
		            // For example, "FFFF0012" yields the body bytes FF FF 12 00. A "FFFF" text of
		            // any other length sends four zero bytes.
		            int temp = Integer.valueOf(text.subSequence(0, 4).toString(), 16);
		            byte[] start = short2Byte((short)temp);
		            System.arraycopy(start, 0, textIntArray , 0, 2);
		            temp = Integer.valueOf(text.subSequence(4, 8).toString(), 16);
		            byte[] end = short2Byte((short)temp);
                    System.arraycopy(end, 0, textIntArray , 2, 2);
		        } 
            	TrackerLog.println(TrackerLog.getFileLineMethod(), "text="+text);
			} else {
                try {
                    // Java's "UTF-16" encoder writes a 2-byte byte order mark followed by
                    // big-endian code units, which is why copying starts at offset 2.
                    textBuffer = text.getBytes("UTF-16");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
	            TrackerLog.println(TrackerLog.getFileLineMethod(), "text original:"+text+", finally:"+(textBuffer!=null ? Arrays.toString(textBuffer) : 0));
	            TrackerLog.println(TrackerLog.getFileLineMethod(), "text original length:"+text.length()+", finally length:"+(textBuffer!=null ? textBuffer.length : 0));
	            // skip the 2-byte byte order mark
	            len = (short) Math.max(textBuffer.length-2, 0);
	            // The 158-byte cap keeps the body at or under 165 bytes (7 + 158). Truncating at
	            // an even count never splits a UTF-16 code unit, but it can split a surrogate
	            // pair.
	            if (len <= 158) {
	                textArray = new byte[len];
	            } else {
	                len = 158;
                    textArray = new byte[len];
	            }
				if (len > 0)
					System.arraycopy(textBuffer, 2, textArray , 0, len);
			}
			bp.imeiString = imei;
			bp.textString = text;
	        if (text.startsWith("FFFF")) {
	            bp.ComposePackageHeader((byte) 100, (short) (textIntArray.length+7), sequences);
	        } else {
                bp.ComposePackageHeader((byte) 100, (short) (len+7), sequences);
	        }
			bp.bodyByteStream.push(imeiBytes, 7);
	        if (text.startsWith("FFFF")) {
	            bp.bodyByteStream.push(textIntArray, textIntArray.length);
	        } else {
	            bp.bodyByteStream.push(textArray, len);
	        }
			bp.CreateCRC(bp.GetPackageBytes());
			return bp;
		}

		/**
		 * Everything after the 15-byte header and IMEI is expanded as BCD characters, not decoded
		 * as UTF-16.
		 */
		public static IOWriteTextPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 15);
		    IOWriteTextPackage bp = new IOWriteTextPackage();
            bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
                index+=7;
			}
			int tempLenth = recvBuffer.length-15;
			byte[] textBytes = new byte[tempLenth];
		    System.arraycopy(recvBuffer, index, textBytes, 0, tempLenth);
			bp.textString = bytesToToken(textBytes);
			return bp;        
		}
	}
	
	//==========================================  IOWriteVoicePackage   ==================
	public static class IOWriteVoicePackage extends PackageBase {
	    public byte isGroup;		//是否群组
	    public String   imeiString;		//9-15设备IMEI号
		public byte[] 	voiceContent;   // 语音内容

		/**
		 * Body is a 1-byte group flag, the 7-byte IMEI, then the file bytes. The header length
		 * uses the file size capped at 19984 bytes plus 8.
		 */
		public static IOWriteVoicePackage ComposePackage(short sequences, String source, String fileName, int isGroup)	//发送
		{
			IOWriteVoicePackage bp = new IOWriteVoicePackage();
			bp.isGroup=(byte) isGroup;
			byte[] sourceBytes = new byte[7];
			IODataPackage.IMEIToBytes(source, sourceBytes);
			bp.imeiString=source;
			bp.voiceContent = GetBytesFromFile(fileName);
			
			
			int tempLenth = bp.voiceContent!=null ? bp.voiceContent.length : 0;
			TrackerLog.println(TrackerLog.getFileLineMethod(), "voice content original length : "+tempLenth);
			if(tempLenth>19984)
				tempLenth = 19984;
			TrackerLog.println(TrackerLog.getFileLineMethod(), "voice content finally length : "+tempLenth);
			bp.ComposePackageHeader((byte) 101, (short) (tempLenth+8), sequences);
			bp.bodyByteStream.push(bp.isGroup);
			bp.bodyByteStream.push(sourceBytes, 7);
			if (bp.voiceContent != null)
				bp.bodyByteStream.push(bp.voiceContent, bp.voiceContent.length);
			
			bp.CreateCRC(bp.GetPackageBytes());	
			return bp;
		}

		public static IOWriteVoicePackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 16);
		    IOWriteVoicePackage bp = new IOWriteVoicePackage();
		    bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			bp.isGroup = recvBuffer[index];
			index += 1;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index+=7;
			}
			
	        // Everything after the 16-byte header, group flag and IMEI is treated as voice data.
	        int tempLenth = recvBuffer.length-16;
	        bp.voiceContent = new byte[tempLenth];
	        System.arraycopy(recvBuffer, index, bp.voiceContent, 0, tempLenth);

			return bp;        
		}
	}
	
	//==========================================  IOWriteGetLocationPackage   ==================
	public static class IOWriteGetLocationPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public byte    method;   // 定位方式

		public static IOWriteGetLocationPackage ComposePackage(short sequences, String imei, byte method)	//发送
		{
			IOWriteGetLocationPackage bp = new IOWriteGetLocationPackage();
			byte[] imeiBytes = new byte[7];
			IMEIToBytes(imei, imeiBytes);

			bp.imeiString = imei;
			bp.method = method;

			// Body length 8 = 7-byte IMEI + 1-byte method.
			bp.ComposePackageHeader((byte) 102, (short) 8, sequences);
			
			bp.bodyByteStream.push(imeiBytes, 7);
			bp.bodyByteStream.push(method);
			
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteGetLocationPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 16);
		    IOWriteGetLocationPackage bp = new IOWriteGetLocationPackage();
		    bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			bp.method = recvBuffer[index];
			return bp;
		}

	}
	
	//==========================================  IOWriteGetRecordPackage   ==================
	public static class IOWriteGetRecordPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public byte    quality;   // 语音质量
		public byte    duration;   // 语音时长

		public static IOWriteGetRecordPackage ComposePackage(short sequences, String imei, byte quality, byte duration)	//发送
		{
			IOWriteGetRecordPackage bp = new IOWriteGetRecordPackage();
			byte[] imeiBytes = new byte[7];
			IMEIToBytes(imei, imeiBytes);

			bp.imeiString = imei;
			bp.quality = quality;
			bp.duration = duration;

			// Body length 9 = 7-byte IMEI + quality + duration.
			bp.ComposePackageHeader((byte) 103, (short) 9, sequences);
			
			bp.bodyByteStream.push(imeiBytes, 7);
			bp.bodyByteStream.push(quality);
			bp.bodyByteStream.push(duration);
			
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteGetRecordPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 17);
		    IOWriteGetRecordPackage bp = new IOWriteGetRecordPackage();
		    bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			bp.quality = recvBuffer[index];
			index += 1;
			bp.duration = recvBuffer[index];
			return bp;
		}

	}
	
	//==========================================  IOWriteGetPhotoPackage   ==================
	public static class IOWriteGetPhotoPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public byte    quality;   // 照片质量
		public byte    size;   // 精度

		public static IOWriteGetPhotoPackage ComposePackage(short sequences, String imei, byte quality, byte size)	//发送
		{
			IOWriteGetPhotoPackage bp = new IOWriteGetPhotoPackage();
			byte[] imeiBytes = new byte[7];
			IMEIToBytes(imei, imeiBytes);

			bp.imeiString = imei;
			bp.quality = quality;
			bp.size = size;

			// Body length 9 = 7-byte IMEI + quality + size.
			bp.ComposePackageHeader((byte) 104, (short) 9, sequences);
	      
			bp.bodyByteStream.push(imeiBytes, 7);
			bp.bodyByteStream.push(quality);
			bp.bodyByteStream.push(size);
	        
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteGetPhotoPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 17);
		    IOWriteGetPhotoPackage bp = new IOWriteGetPhotoPackage();
            bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			bp.quality = recvBuffer[index];
			index += 1;
			bp.size = recvBuffer[index];
			return bp;
		}

	}
	
	//==========================================  IOWriteCommandPackage   ==================
	public static class IOWriteCommandPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		public byte    cid;   // 指令
		public byte    value;
		
		public static IOWriteCommandPackage ComposePackage(short sequences, String imei, byte commandId, byte comandValue)	//发送
		{
			IOWriteCommandPackage bp = new IOWriteCommandPackage();
			byte[] imeiBytes = new byte[7];
			IMEIToBytes(imei, imeiBytes);

			bp.imeiString = imei;
			bp.cid=commandId;
			bp.value=comandValue;
			
			// Body length 9 = 7-byte IMEI + command id + value.
			bp.ComposePackageHeader((byte) 105, (short) 9, sequences);
	      
			bp.bodyByteStream.push(imeiBytes, 7);
			bp.bodyByteStream.push(commandId);
			bp.bodyByteStream.push(comandValue);
			
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteCommandPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 17);
		    IOWriteCommandPackage bp = new IOWriteCommandPackage();
		    bp.DecomposePackageHeader(recvBuffer);
		    
			int index = 8;
			{
				byte[] imeiBytes=new byte[7];
				System.arraycopy(recvBuffer, index, imeiBytes, 0, 7);
				bp.imeiString = bytesToIMEI(imeiBytes);
				index += 7;
			}
			bp.cid = recvBuffer[index];
			index += 1;
			bp.value = recvBuffer[index];
			return bp;
		}

	}
	
	//==========================================  IOWriteGetOnlineStatusPackage   ==================
	public static class IOWriteGetOnlineStatusPackage extends PackageBase {
		public String 	imeiString;		//8-14 设备IMEI号, ASCII
		
		public static IOWriteGetOnlineStatusPackage ComposePackage(short sequences, String imei)	//发送
		{
			IOWriteGetOnlineStatusPackage bp = new IOWriteGetOnlineStatusPackage();
			byte[] imeiBytes = new byte[7];
			IODataPackage.IMEIToBytes(imei, imeiBytes);

			bp.imeiString = imei;

			// The body is only the 7-byte IMEI.
			bp.ComposePackageHeader((byte) 106, (short) 7, sequences);
	      
			bp.bodyByteStream.push(imeiBytes, 7);
			
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteGetOnlineStatusPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
		    recvBuffer = withMinimumLength(recvBuffer, 15);
		    IOWriteGetOnlineStatusPackage bp = new IOWriteGetOnlineStatusPackage();
            bp.DecomposePackageHeader(recvBuffer);
            {
                byte[] imeiBytes=new byte[7];
                System.arraycopy(recvBuffer, 8, imeiBytes, 0, 7);
                bp.imeiString = bytesToIMEI(imeiBytes);
            }
            return bp;
		}

	}
	
	//==========================================  IOReadHeartbeatPackage   ==================
	public static class IOReadHeartbeatPackage extends PackageBase {
		public String imeiString;
		public byte sequenceFromApp;	//应用回复包的序列号
		public byte typeFromDev;	//操作类型
		public byte pktStatus;	//发送包状态

		/**
		 * Only the header is parsed; the other fields stay at their defaults.
		 */
		public static IOReadHeartbeatPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			IOReadHeartbeatPackage bp = new IOReadHeartbeatPackage();
			bp.DecomposePackageHeader(recvBuffer);
			
			return bp;
		}

	}
    
	
	//==========================================  IOWriteHeartbeatPackage   ==================
	public static class IOWriteHeartbeatPackage extends PackageBase {

		public static IOWriteHeartbeatPackage ComposePackage(short sequences)	//发送
		{
			IOWriteHeartbeatPackage bp = new IOWriteHeartbeatPackage();
			// Header-only packet: with an empty body, pkt_len is 8.
			bp.ComposePackageHeader((byte) 107, (short) 0, sequences);
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOWriteHeartbeatPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			IOWriteHeartbeatPackage bp = new IOWriteHeartbeatPackage();
			bp.DecomposePackageHeader(recvBuffer);

			return bp;
		}

	}
	
	//==========================================  IOLoginPackage   ==================
	public static class IOLoginPackage extends PackageBase {
		public String accountString;		//账号
		public String tokenString;    //: 密码字符串

		public static IOLoginPackage ComposePackage(short sequences, String account, String token)	//发送
		{
			IOLoginPackage bp = new IOLoginPackage();
			byte[] accountArray = new byte[6];
			IODataPackage.AccountToBytes(account, accountArray);
			// Two hex characters pack into one BCD byte, and an odd count rounds up. For example,
			// "abc" needs 2 bytes and "abcd" needs 2. The result is capped at 64 bytes (128
			// characters).
			short tokenLen = (short) (token.length()/2 + token.length()%2);
			byte[] tokenArray = null;
			if(tokenLen<=64) {
			    tokenArray = new byte[tokenLen];
			} else {
			    tokenLen = 64;
	            tokenArray = new byte[tokenLen];
			}
			IODataPackage.TokenToBytes(token, tokenArray, tokenLen);

			bp.accountString = account;
			bp.tokenString = token;

			// Body = 6-byte account + token bytes. For example, a 64-byte token gives pkt_len 78.
			bp.ComposePackageHeader((byte) 99, (short) (tokenLen+6), sequences);
			
			bp.bodyByteStream.push(accountArray, 6);
	        bp.bodyByteStream.push(tokenArray, tokenLen);
	        
			bp.CreateCRC(bp.GetPackageBytes());

			return bp;
		}

		public static IOLoginPackage DecomposePackage(byte[] recvBuffer)	//接收
		{
			recvBuffer = withMinimumLength(recvBuffer, 14);
			IOLoginPackage bp = new IOLoginPackage();
			bp.DecomposePackageHeader(recvBuffer);
			
			int index = 8;
			{
				byte[] accountBytes=new byte[6];
				System.arraycopy(recvBuffer, index, accountBytes, 0, 6);
				bp.accountString = bytesToAccount(accountBytes);
				index += 6;
			}
			// Fixed part is 14 bytes: header 8 and account 6. The rest is the token.
			int tempLenth = recvBuffer.length-14;
			byte[] temp=new byte[tempLenth];
            System.arraycopy(recvBuffer, index, temp, 0, tempLenth);
			bp.tokenString = bytesToToken(temp);
			return bp;
		}

	}
    
    
    //==========================================  IOLoginResponsePackage   ==================
    public static class IOLoginResponsePackage extends PackageBase {
        public byte status;     // 登录状态

        public static IOLoginResponsePackage DecomposePackage(byte[] recvBuffer)    //接收
        {
            // The status byte sits right after the header at offset 8. A header-only reply is
            // padded, so the status reads as 0.
            recvBuffer = withMinimumLength(recvBuffer, 9);
            IOLoginResponsePackage bp = new IOLoginResponsePackage();
            bp.DecomposePackageHeader(recvBuffer);
            
            
            bp.status = recvBuffer[8];
            return bp;
        }

    }
	
}
