package stub.video;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the video host that StreamRTV (com.jx.video.core) connects to: XGJF0001 framing as
 * JSocket speaks it, the /zcell/video/getrealstream.htm request, then the H.264 clip's access units
 * in a loop at 10 fps, each one message holding a Struct.StreamHeader and the frame data.
 */
public class VideoHost {
	private static final String API_REAL_STREAM = "/zcell/video/getrealstream.htm";
	// Struct.I_FRAME and Struct.P_FRAME
	private static final int I_FRAME = 0;
	private static final int P_FRAME = 1;

	private final File clip;
	private List<byte[]> frames;
	private ServerSocket server;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Set<Socket> streams = ConcurrentHashMap.newKeySet();

	public VideoHost(File h264Clip) {
		clip = h264Clip;
	}

	public int start() throws IOException {
		frames = accessUnits(Files.readAllBytes(clip.toPath()));
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					sockets.add(socket);
					Thread t = new Thread(() -> serve(socket), "video-host-stream");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// server closed
			}
		}, "video-host");
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public int openStreams() {
		return streams.size();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[40];
			in.readFully(head);
			String header = new String(head, "GB2312");
			if (!header.startsWith("XGJF0001")) {
				return;
			}
			String session = header.substring(8, 16);
			byte[] body = new byte[Integer.parseInt(header.substring(32, 40))];
			in.readFully(body);
			JSONObject request = new JSONObject(new String(body, "GB2312"));
			JSONObject params = new JSONObject();
			JSONObject reply = new JSONObject();
			reply.put("version", 0);
			reply.put("kind", 0);
			reply.put("sessionId", request.optString("sessionId", "0"));
			reply.put("api", request.optString("api"));
			reply.put("params", params);
			if (!API_REAL_STREAM.equals(request.optString("api"))) {
				params.put("code", -1);
				params.put("msg", "不支持的请求");
				send(out, session, reply.toString().getBytes("GB2312"));
				return;
			}
			params.put("code", 1);
			params.put("msg", "");
			// StreamRTV skips an empty streamAVParam; nothing in the app reads those parameters.
			params.put("data", new JSONArray().put(new JSONObject().put("streamAVParam", "")));
			send(out, session, reply.toString().getBytes("GB2312"));

			streams.add(socket);
			for (int i = 0; ; i++) {
				byte[] frame = frames.get(i % frames.size());
				ByteBuffer message = ByteBuffer.allocate(12 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
				message.put((byte) 1);
				message.put((byte) (isKeyFrame(frame) ? I_FRAME : P_FRAME));
				message.put((byte) 0);
				message.put((byte) 0);
				message.putInt(frame.length);
				message.putInt(i * 100);
				message.put(frame);
				send(out, session, message.array());
				Thread.sleep(100);
			}
		} catch (Exception e) {
			// the client closed the socket (or the host stopped)
		} finally {
			streams.remove(socket);
			sockets.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** One XGJF0001 message: mark, 8-digit session, 15 '0', "0", 8-digit length, payload. */
	private static void send(OutputStream out, String session, byte[] payload) throws IOException {
		String header = "XGJF0001" + session + "0000000000000000" + String.format("%08d", payload.length);
		out.write(header.getBytes("GB2312"));
		out.write(payload);
		out.flush();
	}

	/** Splits an Annex-B stream into access units (parameter sets and SEI travel with the picture after them). */
	static List<byte[]> accessUnits(byte[] clip) {
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i + 3 <= clip.length; i++) {
			if (clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1) {
				starts.add(i > 0 && clip[i - 1] == 0 ? i - 1 : i);
				i += 2;
			}
		}
		List<byte[]> units = new ArrayList<byte[]>();
		int unitStart = -1;
		boolean hasPicture = false;
		for (int n = 0; n < starts.size(); n++) {
			int start = starts.get(n);
			int header = start + (clip[start + 2] == 1 ? 3 : 4);
			int type = clip[header] & 0x1F;
			boolean slice = type == 1 || type == 5;
			// A new unit begins at a non-slice unit after a picture, or at a slice whose
			// first_mb_in_slice is 0 (its first bit is 1) after a picture.
			boolean newUnit = hasPicture && (slice ? (clip[header + 1] & 0x80) != 0 : type >= 6 && type <= 9);
			if (newUnit) {
				units.add(Arrays.copyOfRange(clip, unitStart, start));
				unitStart = -1;
				hasPicture = false;
			}
			if (unitStart < 0) {
				unitStart = start;
			}
			hasPicture |= slice;
		}
		if (unitStart >= 0 && hasPicture) {
			units.add(Arrays.copyOfRange(clip, unitStart, clip.length));
		}
		return units;
	}

	static boolean isKeyFrame(byte[] unit) {
		for (int i = 0; i + 3 < unit.length; i++) {
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1 && (unit[i + 3] & 0x1F) == 5) {
				return true;
			}
		}
		return false;
	}
}
