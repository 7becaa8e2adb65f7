/*
 * Reads twelve frames from a video host stub serving the built clip. The frames are read once,
 * over one socket request, and shared by the tests. They must pass the stream header checks, and
 * the native decoder must first report the clip size and then decode them into RGB565 pictures.
 * Other tests check that a request with multi-byte text is accepted. They also check that
 * four-byte record fields are read as unsigned values.
 */
package com.jx.video.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabetra.control.VideoDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.video.VideoHost;

/**
 * Job 12: the frames the video host sends pass the checks VideoPlay makes on them, and the decoder
 * library turns them into the clip's pictures. The frames are read as StreamRTV reads them.
 */
public class VideoStreamTest {
	// The clip the build makes (pom.xml, execution video-native): ffmpeg testsrc2, 320x240.
	private static final int CLIP_WIDTH = 320;
	private static final int CLIP_HEIGHT = 240;

	/**
	 * Set in readFrames and shared by every test; the host stays up until stopHost so other tests
	 * can connect again.
	 */
	private static VideoHost host;
	private static int port;
	private static final List<byte[]> messages = new ArrayList<byte[]>();

	@BeforeClass
	public static void readFrames() throws Exception {
		host = new VideoHost(new File("target/video/clip.h264"));
		JSocket socket = new JSocket();
		port = host.start();
		assertTrue(socket.Connect("127.0.0.1", port, 5000));
		Json request = new Json();
		Json response = new Json();
		request.setApi("/zcell/video/getrealstream.htm");
		request.setData("hostId", "H1");
		request.setData("channelIndex", 1);
		request.setData("streamCode", 0);
		// Both Request's return and the response code are 1 on success; after that the host
		// streams frames on the same socket.
		assertEquals(1, socket.Request(request.toString(), response, 5000));
		assertEquals(1, response.Code());
		for (int i = 0; i < 12; i++) {
			messages.add(socket.Read(5000).array());
		}
		// The frames are copied out, so the tests work on bytes and not on a live socket.
		socket.DisConnect();
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	@Test
	public void hostFramesPassTheStreamHeaderChecks() {
		for (byte[] message : messages) {
			Struct.StreamHeader header = new Struct.StreamHeader();
			assertTrue(header.ReadFormBuff(message));
			// The header's length field equals the payload bytes after the header.
			assertEquals(message.length - header.Size(), header.length);
		}
		Struct.StreamHeader first = new Struct.StreamHeader();
		first.ReadFormBuff(messages.get(0));
		assertEquals(Struct.I_FRAME, first.type);
		// An 11-byte message is too short to hold a header, so ReadFormBuff must fail.
		assertFalse(new Struct.StreamHeader().ReadFormBuff(Arrays.copyOf(messages.get(0), 11)));
	}

	@Test
	public void decoderReportsTheClipSizeThenDecodesPictures() {
		// Init and Release bracket the decoder; the finally releases it even when an assertion
		// fails.
		VideoDecoder.Sys_H264Init();
		try {
			// As VideoPlay._Render: DecodeWH until a size comes out, then Decode from that frame on.
			int[] size = new int[2];
			int n = 0;
			// size[0] stays 0 until DecodeWH writes a width; n then points one past the frame that
			// gave it.
			while (size[0] <= 0 && n < messages.size()) {
				byte[] data = data(messages.get(n++));
				VideoDecoder.Sys_H264DecodeWH(data, data.length, size);
			}
			assertEquals(CLIP_WIDTH, size[0]);
			assertEquals(CLIP_HEIGHT, size[1]);
			// Two bytes per pixel: 320*240*2 = 153600.
			byte[] pixel = new byte[CLIP_WIDTH * CLIP_HEIGHT * 2];
			// Decoding starts again at the frame that gave the size, n - 1, as the render loop
			// does.
			for (int i = n - 1; i < messages.size(); i++) {
				byte[] data = data(messages.get(i));
				assertTrue(VideoDecoder.Sys_H264Decode(data, data.length, pixel) > 0);
			}
			Set<Integer> colours = new HashSet<Integer>();
			for (int p = 0; p < CLIP_WIDTH * CLIP_HEIGHT; p++) {
				colours.add(rgb565(pixel, p));
			}
			assertTrue(colours.size() > 16);
			// testsrc2's first bar (left, below the clock) is red: RGB565 little-endian puts red in
			// the top five bits of the second byte.
			int red = rgb565(pixel, 120 * CLIP_WIDTH + 20);
			// Pixel 120*320+20 is row 120, column 20. Strong red means red above 24 of 31 and
			// green below 8 of 63. Blue must also be below 4 of 31.
			assertTrue(Integer.toHexString(red), (red >> 11) > 24 && ((red >> 5) & 0x3F) < 8 && (red & 0x1F) < 4);
		} finally {
			VideoDecoder.Sys_H264Release();
		}
	}

	@Test
	public void requestWithChineseTextIsFramedByItsBytes() {
		// A second connection to the host still running from readFrames.
		JSocket socket = new JSocket();
		assertTrue(socket.Connect("127.0.0.1", port, 5000));
		Json request = new Json();
		Json response = new Json();
		request.setApi("/zcell/video/getrealstream.htm");
		request.setData("hostId", "前门主机");
		// Each of these characters takes more than one byte, so the request must be framed by its
		// byte length for the host to answer.
		assertEquals(1, socket.Request(request.toString(), response, 5000));
		assertEquals(1, response.Code());
		socket.DisConnect();
	}

	@Test
	public void fourByteFieldsAreReadUnsigned() {
		byte[] frame = new byte[12];
		Arrays.fill(frame, 4, 8, (byte) 0xFF);
		// Bytes 4-7 all 0xFF and a 0x80 in byte 11 only fit if dwtimestamp is bytes 4-7 and dwType
		// is bytes 8-11 with its high byte last. Held in long, they stay positive.
		frame[11] = (byte) 0x80;
		Struct.RecordFrame record = new Struct.RecordFrame();
		assertTrue(record.ReadFormBuff(frame, 0));
		assertEquals(0xFFFFFFFFL, record.dwtimestamp);
		assertEquals(0x80000000L, record.dwType);
	}

	private static byte[] data(byte[] message) {
		// Strips the stream header, leaving only the payload bytes the decoder takes.
		return Arrays.copyOfRange(message, new Struct.StreamHeader().Size(), message.length);
	}

	private static int rgb565(byte[] pixel, int p) {
		// Low byte first: red is the top five bits of the second byte.
		return (pixel[2 * p] & 0xFF) | ((pixel[2 * p + 1] & 0xFF) << 8);
	}
}
