/*
 * Parses fixed-size little-endian binary records from byte arrays into plain objects. Each nested
 * class gives its byte length in Size() and fills its public fields in ReadFormBuff(buff, pos),
 * which first checks that Size() bytes fit after pos. It returns false without reading when they
 * do not fit, and also false if reading throws. STREAM_AV_PARAM nests VIDEO_PARAM and AUDIO_PARAM
 * and reads them at fixed offsets after its own 36-byte prefix. The private helpers decode 2- and
 * 4-byte values with the low byte first.
 */
package com.jx.video.core;

public class Struct {
    public final static int B_FRAME = 2;
    public final static int P_FRAME = 1;
    public final static int I_FRAME = 0;
    public final static int A_FRAME = 10;
    public final static int O_FRAME = 11;

    /**
     * Reads four bytes low byte first as a signed int: 01 02 00 00 gives 513, and FF FF FF FF
     * gives -1.
     */
    private static int ByteToInt(byte[] buff, int pos){
        return (buff[pos + 0] & 0xFF) | ((buff[pos + 1] & 0xFF) << 8)
                | ((buff[pos + 2] & 0xFF) << 16) | ((buff[pos + 3] & 0xFF) << 24);
    }
    /**
     * Reads two bytes low byte first: 34 12 gives 0x1234 (4660); with a high byte of 0x80 or more
     * the cast makes the result negative.
     */
    private static short ByteToShort(byte[] buff, int pos){
        short s0 = (short) (buff[pos + 0] & 0xFF);
        short s1 = (short) (buff[pos + 1] & 0xFF);
        s1 <<= 8;
        return (short) (s0 | s1);
    }
    /**
     * Same 4-byte little-endian read as ByteToInt, returned as an unsigned long: FF FF FF FF gives
     * 4294967295.
     */
    private static long ByteTolong(byte[] buff, int pos){
        // The long cast on the top byte keeps bit 31 from sign-extending; the lower three terms
        // stay below 2^24, so int arithmetic is enough for them.
        return (buff[pos + 0] & 0xFF) | ((buff[pos + 1] & 0xFF) << 8)
                | ((buff[pos + 2] & 0xFF) << 16) | ((long) (buff[pos + 3] & 0xFF) << 24);
    }

    /**
     * A 12-byte header: version at 0, type at 1, two reserved bytes at 2, then length at 4 and
     * timestamp at 8 as signed ints.
     */
    public static class StreamHeader{
        public byte version;
        public byte type;
        public byte Reverse[] = new byte[2];
        public int length;
        public int timestamp;

        public StreamHeader(){
            version = 0;
            type = 0;
            length = 0;
            timestamp = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                // The bound check uses Size(), so a buffer one byte short, such as 11 bytes at pos
                // 0, returns false with no field changed.
                if ((Size() + pos) <= buff.length){
                    version = buff[0 + pos];
                    type = buff[1 + pos];
                    // Reverse receives a copy of the two bytes rather than sharing the buffer.
                    System.arraycopy(buff, 2 + pos, Reverse, 0, 2);
                    length = ByteToInt(buff, 4 + pos);
                    timestamp = ByteToInt(buff, 8 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 12;
        }
    }

    /**
     * A 276-byte block: 256 raw codec bytes followed by five 4-byte ints at 256, 260, 264, 268 and
     * 272.
     */
    public static class AUDIO_PARAM{
        public byte codec[] = new byte[256];
        public int samplerate;	//采样率
        public int bitspersample;	//采样位
        public int channels;	//采样通道
        public int framerate;
        public int bitrate;

        public AUDIO_PARAM(){
            samplerate = 0;
            bitspersample = 0;
            channels = 0;
            framerate = 0;
            bitrate = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                if ((Size() + pos) <= buff.length){
                    // codec is overwritten in place, so its array stays the one allocated by the
                    // field initializer.
                    System.arraycopy(buff, 0 + pos, codec, 0, 256);
                    samplerate = ByteToInt(buff, 256 + pos);
                    bitspersample = ByteToInt(buff, 260 + pos);
                    channels = ByteToInt(buff, 264 + pos);
                    framerate = ByteToInt(buff, 268 + pos);
                    bitrate = ByteToInt(buff, 272 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 276;
        }
    }

    /**
     * A 536-byte block: 256 codec bytes, five ints from 256 to 272, 256 bytes of vol_data at 276
     * and vol_length at 532, so 532 + 4 = 536.
     */
    public static class VIDEO_PARAM{
        public byte codec[] = new byte[256];
        public int width;
        public int height;
        public int colorbits;
        public int framerate;
        public int bitrate;
        public byte vol_data[] = new byte[256];
        public int vol_length;

        public VIDEO_PARAM(){
            width = 0;
            height = 0;
            colorbits = 0;
            framerate = 0;
            bitrate = 0;
            vol_length = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                if ((Size() + pos) <= buff.length){
                    System.arraycopy(buff, 0 + pos, codec, 0, 256);
                    width = ByteToInt(buff, 256 + pos);
                    height = ByteToInt(buff, 260 + pos);

                    colorbits = ByteToInt(buff, 264 + pos);
                    framerate = ByteToInt(buff, 268 + pos);
                    bitrate = ByteToInt(buff, 272 + pos);
                    // All 256 vol_data bytes are copied whatever vol_length says; vol_length is
                    // only stored, not used to trim.
                    System.arraycopy(buff, 276 + pos, vol_data, 0, 256);
                    vol_length = ByteToInt(buff, 532 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 536;
        }
    }

    /**
     * Laid out as 32 bytes of ProtocolName, two 2-byte flags at 32 and 34, VIDEO_PARAM at 36 and
     * AUDIO_PARAM at 36 + 536 = 572, giving 572 + 276 = 848 bytes.
     */
    public static class STREAM_AV_PARAM{
        public byte ProtocolName[] = new byte[32];
        public short bHaveVideo;
        public short bHaveAudio;

        public VIDEO_PARAM videoParam;
        public AUDIO_PARAM audioParam;

        public STREAM_AV_PARAM(){
            bHaveVideo = 0;
            bHaveAudio = 0;
            videoParam = new VIDEO_PARAM();
            audioParam = new AUDIO_PARAM();
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                // Checking the full 848 bytes up front means both nested reads below pass their
                // own bound checks.
                if ((Size() + pos) <= buff.length){
                    System.arraycopy(buff, 0 + pos, ProtocolName, 0, 32);
                    bHaveVideo = ByteToShort(buff, 32 + pos);
                    bHaveAudio = ByteToShort(buff, 34 + pos);
                    // The audio block is read only if the video block succeeded; if the audio read
                    // fails, the video fields already hold new values.
                    ok = videoParam.ReadFormBuff(buff, 36 + pos)
                            && audioParam.ReadFormBuff(buff, pos + 36 + videoParam.Size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 848;
        }
    }

    /**
     * A 16-byte frame header: streamType and three extra bytes, then three unsigned 32-bit values
     * at 4, 8 and 12, read into longs so values above 2^31 stay positive.
     */
    public static class FrameHeadInfoEx{
        public byte streamType;    //流类型 0:音视频，1：仅视频，2：仅音频
        public byte extra1;        //预留
        public byte extra2;        //预留
        public byte extra3;        //预留

        public long lStreamLen;    //当前帧长度
        public long lExtraLen;    //拓展段字节数
        public long lControlFlag;    //当前视频文件码流时间秒数

        public FrameHeadInfoEx(){
            streamType = 0;
            extra1 = 0;
            extra2 = 0;
            extra3 = 0;

            lStreamLen = 0;
            lExtraLen = 0;
            lControlFlag = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                if ((Size() + pos) <= buff.length){
                    streamType = buff[0 + pos];
                    extra1 = buff[1 + pos];
                    extra2 = buff[2 + pos];
                    extra3 = buff[3 + pos];

                    lStreamLen = ByteTolong(buff, 4 + pos);
                    lExtraLen = ByteTolong(buff, 8 + pos);
                    lControlFlag = ByteTolong(buff, 12 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 16;
        }
    }

    /**
     * A single unsigned 32-bit progress value, 4 bytes long.
     */
    public static class ExtraFrameInfo{
        public long dwProgressCode;
        public ExtraFrameInfo(){
            dwProgressCode = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                if ((Size() + pos) <= buff.length){
                    dwProgressCode = ByteTolong(buff, 0 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 4;
        }
    }

    /**
     * Three unsigned 32-bit values at 0, 4 and 8, 12 bytes in all.
     */
    public static class RecordFrame{
        public long dwSize;
        public long dwtimestamp;
        public long dwType;

        public RecordFrame(){
            this.dwSize = 0;
            this.dwtimestamp = 0;
            this.dwType = 0;
        }

        public boolean ReadFormBuff(byte[] buff){
            return ReadFormBuff(buff, 0);
        }

        public boolean ReadFormBuff(byte[] buff, int pos){
            boolean ok = false;
            try {
                if ((Size() + pos) <= buff.length){
                    dwSize = ByteTolong(buff, 0 + pos);
                    dwtimestamp = ByteTolong(buff, 4 + pos);
                    dwType = ByteTolong(buff, 8 + pos);
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        public int Size() {
            return 4 * 3;
        }
    }
}
