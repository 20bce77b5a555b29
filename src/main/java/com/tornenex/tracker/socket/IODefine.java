/*
 * Holds byte and length constants, grouped into nested classes of packet type codes, command
 * codes, query codes, audio quality codes and packet status codes, plus four stateless converters
 * between text and packed BCD bytes. String2BCD packs pairs of hex characters into bytes, and
 * BCD2String unpacks bytes into ASCII digits. PhoneString2BCD and BCD2PhoneString do the same for
 * decimal phone numbers, using 0xE as a filler nibble and stopping at the first non-digit nibble
 * when unpacking. Every converter writes into a caller-supplied array, so the caller must size it.
 */
package com.tornenex.tracker.socket;

import com.tornenex.tracker.utils.TrackerLog;

import java.io.UnsupportedEncodingException;

public class IODefine {
    public static final short MAX_TEXT_LEN = 158;
    public static final short MAX_VOICE_LEN = 19984;
    public static final short MAX_JPG_LEN = 20459;
    public static final short IMAGE_RECEIVE_HEADER_SIZE = 21;
    public static final short VOICE_SEND_HEADER_SIZE = 16;
    public static final short MAX_PACKAGE_LEN = 20000;
    public static final short DEV_SN_LEN = 7;
    public static final short APP_ACCOUNT_LEN = 6;
    public static final short MAX_APP_TOKEN_LEN = 64;
    public static final short PKT_HEADER_SIZE = 6;
    /**
     * Java bytes are signed, so this tag and the negative type codes below stand for byte values
     * of 0x80 and above; compare them against raw received bytes, because an int read as b & 0xff
     * is positive and never equals a negative constant.
     */
    public static final byte PKT_TAG = -89;
    public static final short CRC_LENGTH = 2;

    public static class PackageFromDevStatusType {
        public static final byte DEV_FROM_APP_TEXT_PKT_TYPE = -60;
        public static final byte DEV_FROM_APP_VOICE_PKT_TYPE = -61;
        /**
         * Same value as DEV_FROM_APP_VOICE_PKT_TYPE, so the two cannot both be case labels in one
         * switch.
         */
        public static final byte DEV_FROM_APP_PKT_START_TYPE = -61;

        public static final byte DEV_TO_DEV_DL_VOICE_PKT_TYPE = -65;
        public static final byte DEV_HEARTBEAT_DL_PKT_TYPE = -52;
        public static final byte DEV_NEAR_DEV_RSP_PKT_TYPE = -53;
        public static final byte DEV_PAIRED_FRIEND_RSP_DL_PKT_TYPE = -54;
        public static final byte DEV_PAIR_FRIEND_REQ_DL_PKT_TYPE = -55;
        public static final byte DEV_FRIENDS_UPDATE_PKT_TYPE = -67;
        public static final byte DEV_WEATHER_UPDATE_PKT_TYPE = -68;
        public static final byte SET_TIME_PKT_TYPE = -69;
        public static final byte SET_SCHOOL_TIME_PKT_TYPE = -70;
        public static final byte SET_INTERVAL_PKT_TYPE = -71;
        public static final byte SET_DISABLE_POWERKEY_PKT_TYPE = -72;
        public static final byte SET_SPORT_SENSOR_PKT_TYPE = -73;
        public static final byte SET_ADMIN_PKT_TYPE = -74;
        public static final byte SET_PHONEBOOK_PKT_TYPE = -75;
        public static final byte LOGIN_RSP_PKT_TYPE = -76;
        public static final byte DEV_DOWNLINK_END_TYPE = -51;
        /**
         * Same value as GET_CNF_PKT_TYPE; a switch can use only one of them as a case label.
         */
        public static final byte DEV_CNF_REQ_END_TYPE = -66;
        public static final byte SET_TRANSPARENT_TYPE = -50;
        public static final byte SET_APPCMD_PKT_TYPE = -56;
        public static final byte GET_LOC_PKT_TYPE = -59;
        public static final byte GET_CNF_PKT_TYPE = -66;
        public static final byte GET_VOICE_PKT_TYPE = -58;
        public static final byte GET_CAM_SHOT_PKT_TYPE = -57;
    }

    public static class PackageCommandType{
        public static final byte APP_LOGINED = 10;
        public static final byte APP_VIB_SET = 11;
        public static final byte APP_SOUND_SET = 12;
        public static final byte APP_POWER_OFF_DEV = 13;
        public static final byte APP_RESET_DEV = 14;
        public static final byte APP_MUTE_ADMIN_SPEAKER = 15;
    }
    public static class PackageQueryCommandType{
        /**
         * The casts are required because 0x80 to 0x82 exceed Byte.MAX_VALUE as int literals; they
         * wrap to -128, -127 and -126.
         */
        public static final byte PHONE_CHARGE_QUERY = (byte) 0x80;
        public static final byte FLOW_QUERY = (byte) 0x81;
        public static final byte CUSTOM_QUERY = (byte) 0x82;
    }

    public static class PackageType{
        public static final byte APP_TO_DEV_TEXT_PKT_TYPE = 100;
        public static final byte APP_TO_DEV_VOICE_PKT_TYPE = 101;
        public static final byte APP_TO_DEV_GET_LOC_PKT_TYPE = 102;
        public static final byte APP_TO_DEV_GET_VOICE_PKT_TYPE = 103;
        public static final byte APP_TO_DEV_GET_CAM_PKT_TYPE = 104;
        public static final byte APP_TO_DEV_SET_CMD_PKT_TYPE = 105;
        public static final byte APP_TO_DEV_GET_ONLINE_STATUS_PKT_TYPE = 106;
        public static final byte APP_HEARTBEAT_UP_PKT_TYPE = 107;
        public static final byte APP_FROM_DEV_CAM_PKT_TYPE = 110;
        public static final byte APP_FROM_DEV_VOICE_PKT_TYPE = 109;
        public static final byte APP_FROM_DEV_OFFLINE_STATUS_PKT_TYPE = 111;
        public static final byte APP_FROM_DEV_PKT_STATUS_PKT_TYPE = 112;
        public static final byte APP_HEARTBEAT_DL_PKT_TYPE = 113;
        public static final byte APP_FROM_FALIMY_VOICE_PKT_TYPE = 114;
        public static final byte APP_LOGIN_PKT_TYPE = 99;
        public static final byte APP_LOGIN_RSP_PKT_TYPE = 108;

        public static final byte APP_FROM_DEV_TRANSPARENT_PKT_TYPE = 118;
        /**
         * Shares 108 with APP_LOGIN_RSP_PKT_TYPE, as APP_DOWNLINE_MAX_TYPE shares 118 with
         * APP_FROM_DEV_TRANSPARENT_PKT_TYPE, so each pair cannot both be case labels in one
         * switch.
         */
        public static final byte APP_DOWNLINK_START_TYPE = 108;
        public static final byte APP_DOWNLINK_END_TYPE = 115;
        public static final byte APP_DOWNLINE_MAX_TYPE = 118;

        public static final byte APP_TO_DEV_DIAL_VOICE_PKT_TYPE = 116;
        public static final byte APP_TO_DEV_TRANSPARENT_PKT_TYPE = 117;
    }

    public static class RecordQualityType{
        public static final byte AUD_REC_QUALITY_LOW = 0;
        public static final byte AUD_REC_QUALITY_MED = 1;
        public static final byte AUD_REC_QUALITY_HIGH = 2;
        public static final byte AUD_REC_QUALITY_AUTO = 3;
        public static final byte AUD_REC_QUALITY_AMR_4_75 = 4;
        public static final byte AUD_REC_QUALITY_AMR_5_15 = 5;
        public static final byte AUD_REC_QUALITY_AMR_5_9 = 6;
        public static final byte AUD_REC_QUALITY_AMR_6_7 = 7;
        public static final byte AUD_REC_QUALITY_AMR_7_4 = 8;
        public static final byte AUD_REC_QUALITY_AMR_7_95 = 9;
        public static final byte AUD_REC_QUALITY_AMR_10_2 = 10;
        public static final byte AUD_REC_QUALITY_AMR_12_2 = 11;
    }

    public static class PktStatus{
        public static final byte PKT_STATUS_READY = 0;

        public static final byte PKT_STATUS_RECEIVED = 1;

        public static final byte PKT_STATUS_PROCESSING = 2;

        public static final byte PKT_STATUS_COMPLETED = 3;

        public static final byte PKT_STATUS_REJECT = 4;

        public static final byte PKT_STATUS_MODEL_ERROR = 5;

        public static final byte PKT_STATUS_USER_UNEXIST = 6;

        public static final byte PKT_STATUS_UNKNOWN_ERROR = 7;

        public static final byte PKT_STATUS_SUCCESS = 8;

        public static final byte PKT_STATUS_MANUAL_REJECT = 9;
    }

    /**
     * Fills buffer[0..length-1], each byte from two characters of data, high nibble first; it
     * reads 2*length characters, so data must hold at least 2*length-1 characters and buffer at
     * least length bytes.
     */
    public static void String2BCD(int length, String data, byte[] buffer)
    {
        byte[] src;
        byte tmpByte;
        // The extra slot holds a zero after the text, so with an odd length the last pair's low
        // nibble is read from that zero and becomes 0.
        src = new byte[data.length() + 1];
        try {
            System.arraycopy(data.getBytes("UTF-8"), 0, src, 0, data.length());
            //null char at string end
            src[data.length()] = 0;
            // Logs the character count of data before packing.
            TrackerLog.println(TrackerLog.getFileLineMethod(),
                    "lenth="+data.length());
            // Example: data "1A2", length 2 gives '1','A' -> 0x1A, then '2' and the trailing zero
            // -> 0x20, so buffer starts {0x1A, 0x20}.
            for(int i = 0;i < length;i ++)
            {
                tmpByte = src[i * 2];
                // Upper and lower case hex letters both map to 10..15; any other non-digit
                // character silently becomes 0 instead of raising an error.
                if((tmpByte >='A')&&(tmpByte <= 'F'))//A ~ F
                    tmpByte =(byte)(tmpByte + 10 - 'A');
                else if ((tmpByte >= 'a') && (tmpByte <= 'f'))
                    tmpByte = (byte) (tmpByte + 10 - 'a');
                else if ((tmpByte >= '0') && (tmpByte <= '9')) {
                    tmpByte = (byte) (tmpByte - '0');
                } else
                    tmpByte = 0;
                // Assigning the high nibble first clears whatever the byte held before, so the
                // later |= only adds the low nibble.
                buffer[i] = (byte) (tmpByte <<4);

                tmpByte = src[i * 2 + 1];
                if((tmpByte >='A')&&(tmpByte <= 'F'))//A ~ F
                    tmpByte =(byte)(tmpByte + 10 - 'A');
                else if ((tmpByte >= 'a') && (tmpByte <= 'f'))
                    tmpByte = (byte) (tmpByte + 10 - 'a');
                else if((tmpByte >= '0') && (tmpByte <= '9'))
                    tmpByte = (byte) (tmpByte - '0');
                else
                    tmpByte = 0;
                buffer[i] |= (byte) (tmpByte);

            }
        } catch (UnsupportedEncodingException e) {
            // getBytes("UTF-8") declares this checked exception, but every Java platform must
            // support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    /**
     * Reads from data and writes into buffer, two ASCII digits per input byte plus a final zero,
     * so buffer needs 2*length+1 bytes; a bad argument returns without writing anything.
     */
    public static void BCD2String(int length,byte[] buffer,byte[] data)
    {
        /*must check input parameter */
        if ((length == 0) || (data == null) || (data.length < length))
            return ;
        int dstIndex = 0;

        for(int index = 0;index < length; index++){
            byte leftByte;
            byte rightByte;

            rightByte = (byte)(data[index] & 0x0f);
            // Masking with 0xf0 before shifting keeps the promoted int non-negative, so a byte
            // such as 0xF3 yields 15 rather than a sign-extended negative value.
            leftByte = (byte)((data[index] & 0xf0) >> 4);
            // Unlike BCD2PhoneString, a nibble above 9 writes a zero byte and conversion keeps
            // going, so {0x12, 0x3F} gives '1','2','3',0 followed by the terminator.
            if(leftByte > 9){
                //not a digit, write a null byte
                buffer[dstIndex] = '\0';
                dstIndex ++;
            }else{
                buffer[dstIndex] = (byte)(leftByte + '0');
                dstIndex ++;
            }
            if(rightByte > 9){
                //not a digit, write a null byte
                buffer[dstIndex] = '\0';
                dstIndex ++;
            }else{
                buffer[dstIndex] = (byte)(rightByte + '0');
                dstIndex ++;
            }
        }
        // Terminator at index 2*length, written on every path that passes the argument check.
        buffer[dstIndex] = 0;
    }

    /**
     * Packs decimal digits two per byte; for an odd count the final byte carries the last digit in
     * its high nibble and 0xE in its low nibble. Null or empty input, a null buffer, or a buffer
     * shorter than half the digit count returns without writing.
     */
    public static void PhoneString2BCD(String data, byte[] buffer)
    {
        byte[] src;
        byte tmpByte;
        /*packs the ASCII phone digits two per byte, high nibble first*/
        /*check the input param at first*/
        if ((data == null) || (data.length() == 0) || (buffer == null) || ((buffer.length << 1) < data.length()))
            return;

        src = new byte[data.length()+1];
        try {
            System.arraycopy(data.getBytes("UTF-8"), 0, src, 0, data.length());
            // Declared outside the loop so that after the loop it indexes the next output byte for
            // the odd-length case.
            int i = 0;
            for(i = 0;i < (data.length() >> 1);i ++){
                tmpByte = src[i * 2];
                // Non-digits such as '+' or '*' are stored as 0xE, the same nibble used as the
                // odd-length filler.
                if((tmpByte >= '0') && (tmpByte <= '9'))
                    tmpByte = (byte) (tmpByte - '0');
                else /*use 0xe for any non-digit char*/
                    tmpByte = 0xe;
                buffer[i] = (byte) (tmpByte <<4);

                tmpByte = src[i * 2 + 1];
                if((tmpByte >= '0') && (tmpByte <= '9'))
                    tmpByte = (byte) (tmpByte - '0');
                else
                    tmpByte = 0xe;
                buffer[i] |= (byte) (tmpByte);
            }
            /*for odd length, the last digit goes to the high four bits and the low four bits are 0xe*/
            if ((data.length() & 0x1) == 1){
                // Example: "135" packs '1','3' into 0x13 in the loop, leaving i at 1, then '5'
                // gives 0x50 | 0x0E = 0x5E.
                tmpByte = src[i*2];
                if((tmpByte >= '0') && (tmpByte <= '9'))
                    tmpByte = (byte) (tmpByte - '0');
                else
                    tmpByte = 0xe;
                buffer[i] = (byte) (tmpByte <<4);
                buffer[i] |= 0xe;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of PhoneString2BCD: reads data and writes ASCII digits into buffer, stopping at the
     * first nibble above 9, such as the 0xE filler. With the same argument checks as BCD2String,
     * buffer needs up to 2*length+1 bytes.
     */
    public static void BCD2PhoneString(int length,byte[] buffer,byte[] data)
    {
        /*must check input parameter */
        if ((length == 0) || (data == null) || (data.length < length))
            return ;
        int dstIndex = 0;

        for(int index = 0;index < length; index++){
            byte leftByte;
            byte rightByte;

            rightByte = (byte)(data[index] & 0x0f);
            leftByte = (byte)((data[index] & 0xf0) >> 4);
            if(leftByte > 9){
                //not a digit, must stop
                buffer[dstIndex] = '\0';
                dstIndex ++;
                // Returns right after writing the zero, so the terminator step at the end is
                // skipped; {0x13, 0x5E} yields "135" followed by one zero byte.
                return;
            }else{
                buffer[dstIndex] = (byte)(leftByte + '0');
                dstIndex ++;
            }
            if(rightByte > 9){
                //not a digit, must stop
                buffer[dstIndex] = '\0';
                dstIndex ++;
                return;
            }else{
                buffer[dstIndex] = (byte)(rightByte + '0');
                dstIndex ++;
            }
        }
        // Reached only when every nibble was a digit, putting the terminator at index 2*length.
        buffer[dstIndex] = 0;
    }


}
