/*
 * Streams one recorded file from a server. RunBefore asks for a replay stream of the file in
 * m_fileInfo, each Run pass reads one chunk from that socket into m_buffArray, and RunAfter
 * disconnects and clears the buffer once the loop ends. Other threads steer it through m_isPause,
 * m_isControl and setStopFlag, and Control sends a separate replaycontrol request for the same
 * session.
 */
package com.jx.video.core;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamVOD extends StreamDefine {
    private String m_hostId = "";
    private int m_channelIndex = -1;
    /**
     * Must hold string keys fileName, startTime, endTime and sessionId and int keys fileSize,
     * fileIndex and fileLocation, or the start request fails with a JSONException.
     */
    private JSONObject m_fileInfo = null;

    /**
     * Set on a failed start or read; this class never clears it, so the thread then idles until
     * setStopFlag(true).
     */
    public boolean m_isStop = false;
    /**
     * While true, Run sleeps 10 ms per pass instead of reading.
     */
    public volatile boolean m_isPause = false;
    /**
     * While true, chunks are still read from the socket but dropped instead of queued.
     */
    public volatile boolean m_isControl = false;

    public StreamVOD(String taskId, String address, int port, String hostId, int channelIndex, JSONObject fileInfo) {
        super(taskId, address, port);
        this.m_hostId = hostId;
        this.m_channelIndex = channelIndex;
        this.m_fileInfo = fileInfo;
        this.m_type = 1;
    }

    @Override
    public void setStopFlag(boolean isStopFlag) {
        this.m_isTerminated = isStopFlag;

        // The socket is dropped right away as well as in RunAfter; setting false only changes the
        // loop flag and reconnects nothing.
        if (m_isTerminated) {
            m_socket.DisConnect();
        }
    }

    @Override
    protected void RunBefore() {
        if (!StartRecvVideoStream()) {
            m_isStop = true;
            return;
        }
    }

    @Override
    protected void Run() {
        try {
            // The short sleep keeps the ThreadDefine loop from spinning while paused or stopped.
            if (m_isStop || m_isPause) {
                sleep(10);
                return;
            }

            if (!RecvVideoStream()) {
                m_isStop = true;
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void RunAfter() {
        StopRecvVideoStream();

        ClearDataBuffer();
    }

    private boolean StartRecvVideoStream() {
        boolean ok = false;

        // An open connection is reused, otherwise it connects with a 5000 timeout; a failed
        // connect, request or refusal disconnects the socket.
        if (m_socket.IsConnected() || m_socket.Connect(m_address, m_port, 5000)) {
            m_socket.SetReceiveBufferSize(102400);

            Json _request = new Json();
            Json _response = new Json();

            try {
                _request.setApi("/zcell/video/getreplaystream.htm");
                _request.setData("taskId", m_taskId);
                _request.setData("hostId", m_hostId);
                _request.setData("channelIndex", m_channelIndex);
                _request.setData("fileName", m_fileInfo.getString("fileName"));
                _request.setData("fileSize", m_fileInfo.getInt("fileSize"));
                _request.setData("fileIndex", m_fileInfo.getInt("fileIndex"));
                _request.setData("startTime", m_fileInfo.getString("startTime"));
                _request.setData("endTime", m_fileInfo.getString("endTime"));
                _request.setData("fileLocation", m_fileInfo.getInt("fileLocation"));
                _request.setData("sessionId", m_fileInfo.getString("sessionId"));
                // Succeeds only when Request returns 1 and the reply code is 1, waiting up to
                // 60000.
                int iRet = m_socket.Request(_request.toString(), _response, 60000);
                if ((iRet == 1) && (_response.Code() == 1)) {
                    boolean _bFill = Boolean.parseBoolean(_response.Params("bufFill").toString());
                    int _videoSocket = Integer.parseInt(_response.Params("videoSocket").toString());

                    // An empty streamAVParam still counts as success and leaves _STREAM_AV_PARAM
                    // unchanged, and the ReadFormBuff result is not checked.
                    if (_bFill && (_videoSocket > 0)) {
                        String _sB64StreamAVParam = _response.Params("streamAVParam").toString();
                        if (!_sB64StreamAVParam.isEmpty()) {
                            byte[] _buff = Base64.decode(_sB64StreamAVParam, Base64.DEFAULT);
                            _STREAM_AV_PARAM.ReadFormBuff(_buff);
                        }
                        ok = true;
                    } else {
                        m_socket.DisConnect();
                    }
                } else {
                    Log.i("StreamVOD", _response.Msg());
                    m_socket.DisConnect();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            m_socket.DisConnect();
        }

        return ok;
    }

    private boolean StopRecvVideoStream() {
        if (m_socket != null) {
            m_socket.DisConnect();
        }
        return true;
    }

    private boolean RecvVideoStream() {
        boolean ok = true;

        if ((m_socket != null) && m_socket.IsConnected()) {
            // Waits up to 30000 for a chunk; null or empty is treated as the end and closes the
            // socket, so Run marks the stream stopped.
            ByteBuffer _buffer = m_socket.Read(30000);
            if ((_buffer != null) && (_buffer.limit() > 0)) {
                if (!m_isControl) {
                    BuffArray.BuffInfo _info = new BuffArray.BuffInfo();
                    if (_info != null) {
                        // limit() is stored as the length because the backing array may be longer
                        // than the data.
                        _info.setBuff(_buffer.array());
                        _info.setLen(_buffer.limit());
                        m_buffArray.InsertOneBuff(_info);
                    }
                }
            } else {
                m_socket.DisConnect();
                ok = false;
            }
        } else {
            ok = false;
        }

        return ok;
    }

    /**
     * Uses its own short-lived connection so the streaming socket keeps receiving; returns true
     * only when Request returns 1 and the reply code is 1, and false on a failed connect or
     * request or a missing m_fileInfo key.
     */
    public boolean Control(int controlkind, int progressCode, long controlFlag) {
        boolean ok = false;
        JSocket _socket = new JSocket();

        if (_socket.Connect(m_address, m_port, 5000)) {
            Json _request = new Json();
            Json _response = new Json();

            try {
                _request.setApi("/zcell/video/replaycontrol.htm");
                _request.setData("hostId", m_hostId);
                _request.setData("taskId", m_taskId);

                _request.setData("sessionId", m_fileInfo.getString("sessionId"));
                _request.setData("channelIndex", m_channelIndex);
                _request.setData("controlkind", controlkind);
                _request.setData("progresscode", progressCode);
                _request.setData("controlFlag", controlFlag);

                _request.setData("fileName", m_fileInfo.getString("fileName"));
                _request.setData("fileIndex", m_fileInfo.getInt("fileIndex"));
                _request.setData("fileLocation", m_fileInfo.getInt("fileLocation"));

                int iRet = _socket.Request(_request.toString(), _response, 10000);
                if ((iRet == 1) && (_response.Code() == 1)) {
                    ok = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            _socket.DisConnect();
        } else {
            _socket.DisConnect();
        }

        return ok;
    }
}
