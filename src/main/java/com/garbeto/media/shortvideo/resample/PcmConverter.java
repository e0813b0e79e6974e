/*
 * Converts and mixes interleaved PCM held in byte arrays. Two-byte samples are read and written by
 * bytesToShort and shortToBytes in the platform's native byte order, taken from isBigEndian.
 * mixSample scales, adds and clamps samples, and scaleVolume and mixBuffers apply it across whole
 * buffers. convertBits chains convertSampleWidth and convertChannels; AudioResampler calls it with
 * 16 bits on both sides. All methods are static and keep no state.
 */
package com.garbeto.media.shortvideo.resample;

import java.nio.ByteOrder;

/**
 * 针对pcm数据转换为各种格式<br>
 */

public class PcmConverter {

    /**
     * @param b1           first byte of sample 1
     * @param b2           second byte of sample 1
     * @param b3           first byte of sample 2
     * @param b4           second byte of sample 2
     * @param volume1      the volume for sample 1
     * @param volume2      the volume for sample 2
     * @param isbigEndian  true: byteorder = BigEndian <BR>
     *                     false byteorder = LittleEndian
     * @return a mixed 16 bits sample，java中short是有符号的，其范围是-32768~32767
     */
    public static short mixSample(byte b1, byte b2, byte b3, byte b4, float volume1, float volume2, boolean isbigEndian) {
        short sample1 = bytesToShort(b1, b2, isbigEndian);// 第一个声音的采样点
        short sample2 = bytesToShort(b3, b4, isbigEndian);// 第二个声音的采样点
        // For example, 20000 * 1.0 + 20000 * 1.0 = 40000, which the checks below clamp to 32767
        // rather than letting the cast wrap to a negative value.
        int result = (int) (sample1 * volume1 + sample2 * volume2);// 第一个声音 * volume1 + 第二个声音 * volume2=合成之后的采样点
        if (result > 32767) {// java中short是有符号的，其范围是-32768~32767,所以判断是否溢出
            result = 32767;
        }
        if (result < -32768) {
            result = -32768;
        }
        return (short) result;
    }

    /**
     * 按字节序将两个字节合成一个16位采样
     */
    public static short bytesToShort(byte b1, byte b2, boolean isbigEndian) {
        short result;
        if (isbigEndian) {
            // Masking with 0xff stops sign extension of each byte. The bytes b1 = 0x34 and b2 =
            // 0x12 give 0x3412 here, and 0x1234 in the little-endian branch.
            result = (short) (((short) (b1 & 0xff) << 8) | (b2 & 0xff));
        } else {
            result = (short) ((b1 & 0xff) | ((short) (b2 & 0xff) << 8));
        }
        return result;
    }

    /**
     * 当前的byteorder<BR>
     * 常用于解析音频数据
     */
    public static boolean isBigEndian() {
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            return true;
        }
        return false;
    }

    /**
     * 两个16位采样取平均输出<br>
     * 常用于双声道转单声道<br>
     */
    public static byte[] averageSamples(byte b1, byte b2, byte b3, byte b4, boolean isbigEndian) {
        short s1 = bytesToShort(b1, b2, isbigEndian);
        short s2 = bytesToShort(b3, b4, isbigEndian);
        // Each sample is halved before adding, so the sum cannot leave the short range: 32767 and
        // 32767 give 16383 + 16383 = 32766, with integer division truncating toward zero.
        short result = (short) (s1 / 2 + s2 / 2);
        return shortToBytes(result, isbigEndian);
    }

    /**
     * 转换声道数，bpc为每个采样的字节数
     */
    public static byte[] convertChannels(int fromChannels, int toChannels, int bpc, byte[] input, int byteNums) {

        // 单声道转双声道
        if (fromChannels == 1 && toChannels == 2) {
            byte[] outPut;
            switch (bpc) {
                case 1:
                    // For eight-bit mono to stereo, each byte is written twice, so the output
                    // length is byteNums * 2.
                    outPut = new byte[byteNums * 2];
                    for (int i = 0; i < byteNums; i++) {
                        outPut[i * 2] = input[i];
                        outPut[i * 2 + 1] = input[i];
                    }
                    return outPut;
                case 2:
                    outPut = new byte[byteNums * 2];
                    // Sixteen-bit samples step by two input bytes. The sample at input[i] lands at
                    // output[i * 2] and again at output[i * 2 + 2], so input bytes A B C D become
                    // A B A B C D C D.
                    for (int i = 0; i < byteNums; i += 2) {
                        byte b1 = input[i];
                        byte b2 = input[i + 1];
                        outPut[i * 2] = b1;
                        outPut[i * 2 + 1] = b2;
                        outPut[i * 2 + 2] = b1;
                        outPut[i * 2 + 3] = b2;
                    }
                    return outPut;
                case 3:
                case 4:
                default:
                    // Three- and four-byte samples come back unchanged, as does any channel pair
                    // other than 1 to 2 and 2 to 1.
                    return input;
            }
        } else if (fromChannels == 2 && toChannels == 1) {// 双声道转单声道
            byte[] outPut;
            switch (bpc) {
                case 1:
                    outPut = new byte[byteNums / 2];
                    for (int i = 0; i < outPut.length; i++) {
                        // Adds the left and right bytes as signed values and shifts right by one
                        // to halve the sum.
                        outPut[i] = (byte) (((short) input[i * 2] + (short) input[i * 2 + 1]) >> 1);
                    }
                    return outPut;
                case 2:
                    outPut = new byte[byteNums / 2];
                    // The output index i steps by two and reads the four input bytes starting at i
                    // * 2, so each left/right sample pair becomes one averaged two-byte sample.
                    for (int i = 0; i < outPut.length; i += 2) {
                        byte[] bs = averageSamples(input[i * 2], input[i * 2 + 1], input[i * 2 + 2], input[i * 2 + 3], isBigEndian());
                        outPut[i] = bs[0];
                        outPut[i + 1] = bs[1];
                    }
                    return outPut;
                case 3:
                case 4:
                default:
                    return input;
            }
        } else {
            return input;
        }
    }

    /**
     * fromBytes and toBytes are bytes per sample, because convertBits passes bit / 8. When they
     * are equal the input is returned as is.
     */
    public static byte[] convertSampleWidth(int fromBytes, int toBytes, byte[] input, int byteNums) {

        // 8位转16位
        if (fromBytes == 1 && toBytes == 2) {
            byte[] outPut = new byte[byteNums * 2];
            for (int i = 0; i < byteNums; i++) {
                // Widens by multiplying the signed byte by 256, so 16 becomes 4096, written in
                // native byte order.
                short s1 = (short) (input[i] * 256);
                byte[] bytes = shortToBytes(s1, isBigEndian());
                outPut[i * 2] = bytes[0];
                outPut[i * 2 + 1] = bytes[1];
            }
            return outPut;
        } else if (fromBytes == 2 && toBytes == 1) {// 16位转8位
            byte[] outPut = new byte[byteNums / 2];
            for (int i = 0; i < outPut.length; i++) {
                short s1 = bytesToShort(input[i * 2], input[i * 2 + 1], isBigEndian());
                // Narrows by integer division by 256, keeping the high part: 4096 becomes 16.
                outPut[i] = (byte) (s1 / 256);
            }
            return outPut;
        } else {
            return input;
        }
    }

    public static byte[] shortToBytes(short s1, boolean isBigEndian) {
        byte[] bytes = new byte[2];
        if (isBigEndian) {
            // The right shift is arithmetic, so the high byte keeps the sign. 0x1234 gives 0x12
            // 0x34 big-endian and 0x34 0x12 little-endian.
            bytes[1] = (byte) (s1 & 0xff);
            s1 >>= 8;
            bytes[0] = (byte) (s1 & 0xff);
        } else {
            bytes[0] = (byte) (s1 & 0xff);
            s1 >>= 8;
            bytes[1] = (byte) (s1 & 0xff);
        }
        return bytes;
    }

    /**
     * 按volumMagnitude调整16位pcm数据的音量
     */
    public static byte[] scaleVolume(byte[] buffer, int offset, float volumMagnitude) {
        // offset is both the number of bytes processed and the output length. Each sample goes
        // through mixSample with a silent second sample, so the scaled value is clamped to the
        // short range. With an odd offset the last output byte stays 0.
        byte[] outBytes = new byte[offset];
        for (int k = 0; k < offset / 2; k++) {
            byte[] bs = shortToBytes(mixSample(buffer[k * 2], buffer[k * 2 + 1], (byte) 0, (byte) 0, volumMagnitude, 0, isBigEndian()), isBigEndian());
            outBytes[k * 2] = bs[0];
            outBytes[k * 2 + 1] = bs[1];
        }
        return outBytes;
    }

    /**
     * 先转换位深，再转换声道数
     */
    public static byte[] convertBits(byte[] input, int fromChannels, int fromBits, int toChannels, int toBits) {
        // The bit depth is converted first, so channel conversion works on samples of the target
        // width toBits / 8.
        byte[] output = convertSampleWidth(fromBits / 8, toBits / 8, input, input.length);
        // With fromBits and toBits both 16, convertSampleWidth returns its input unchanged, so
        // only the channel conversion has an effect.
        return convertChannels(fromChannels, toChannels, toBits / 8, output, output.length);
    }

    public static byte[] mixBuffers(byte[] buffer1, byte[] buffer2, int len1, int len2, float volume1, float volume2) {
        // Samples within the shorter length are mixed, and the rest of the longer buffer is copied
        // unchanged. For len1 6 and len2 4, the first two samples are mixed and bytes 4 and 5 come
        // from buffer1.
        int len = Math.min(len1, len2);
        int maxLen = Math.max(len1, len2);
        byte[] outBytes = new byte[maxLen];
        int k = 0;
        for (k = 0; k < len / 2; k++) {
            byte[] bs = shortToBytes(mixSample(buffer1[k * 2], buffer1[k * 2 + 1], buffer2[k * 2], buffer2[k * 2 + 1], volume1, volume2, isBigEndian()), isBigEndian());
            outBytes[k * 2] = bs[0];
            outBytes[k * 2 + 1] = bs[1];
        }
        if (len1 != len2) {
            if (len1 > len2) {
                for (int i = k * 2; i < maxLen; i++) {
                    outBytes[i] = buffer1[i];
                }
            } else {
                for (int i = k * 2; i < maxLen; i++) {
                    outBytes[i] = buffer2[i];
                }
            }
        }
        return outBytes;
    }
}
