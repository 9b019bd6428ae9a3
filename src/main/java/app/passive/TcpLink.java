/*
 * Runs one reader thread per connection. It reads chunks of up to 1024 bytes into a growing buffer
 * and resyncs on the four-byte start mark. It then cuts out each complete frame, whose length is
 * 10 header bytes plus the little-endian body length in bytes 8 and 9. Each frame goes to
 * dispatchFrame, which checks the length and, for type 1, parses, decodes and queues it for
 * inbound handling. Writes go through sendBytes on the caller's thread. Repeated read or write
 * failures, or one read timeout, stop the loop, close the streams and call onLinkLost.
 */
package app.passive;

import android.content.Context;
import android.util.Log;

import app.projection.frame.FrameQueues;
import app.projection.frame.ParsedFrame;
import app.util.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 *
 * TCP链接线程：接收和发送数据
 *
 */
public class TcpLink extends Thread {

    public Context context;

    public Socket     socket;
    public String     deviceId;
    public int        channelId;

    /**
     * Loop flag for run; failure paths here and teardown in TcpCommMgr clear it to end the thread.
     */
    public boolean running=true;

    public InputStream input=null;
    /**
     * linkErrors counts read failures since the last successful read; sendErrors counts write
     * failures and is reset by a successful write.
     */
    public int linkErrors = 0;
    public int sendErrors = 0;


    /**
     * 接收缓冲区长度为1024*8个字节，大约为8K
     */
    public byte[] buffer = null;
    /**
     * Number of valid bytes at the start of buffer; anything past it is stale.
     */
    public int bufferLength=0;

    public TcpConnection.TcpCommListener listener;

    public TcpLink(Context context, Socket s) {
        this.context = context;
        this.socket = s;

        buffer=new byte[1024*8];
        Arrays.fill(buffer, (byte) 0);
        bufferLength=0;

        running=true;
    }

    /**
     * 包解析
     */
    public final boolean dispatchFrame(byte[] messageData, int valid) {

        if (messageData == null) {
            return false;
        }

        try {
            boolean isValid = false;
            if (messageData.length >= 10)
            {
                // The body length is unsigned, 0 to 65535, as the read loop reads it.
                if (NetUtils.toUnsigned(messageData[9]) * 256
                        + NetUtils.toUnsigned(messageData[8]) + 10 == messageData.length) {
                    isValid = true;
                }
            }

            if (isValid) {
                // The frame type is the little-endian 16-bit value in bytes 4 and 5. For example,
                // byte 4 = 1 and byte 5 = 0 give type 1, the only type that is parsed; any other
                // type returns false.
                short t = (short) (NetUtils.toUnsigned(messageData[5]) * 256 + NetUtils.toUnsigned(messageData[4]));

                ParsedFrame frame = null;
                if (t == 1) {
                    frame = new ParsedFrame(context);
                    frame.prjId = deviceId;
                }

                if (frame != null) {
                    if (frame.parse(messageData)) {
                        frame.decode();

                        // A parsed frame goes to the shared inbound queue, and true is returned
                        // only in that case.
                        FrameQueues.offerInbound(frame);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
        super.run();

        linkErrors=0;

        while(running) {
            try {
                input = socket.getInputStream();
                int valid = 0;
                byte[] messageData = null;
                byte[] receivedBytes=new byte[1024];
                Arrays.fill(receivedBytes, (byte) 0);

                /**
                 * 读到缓冲区
                 */
                valid = input.read(receivedBytes, 0, receivedBytes.length);

                // read returns -1 at end of stream; that adds to linkErrors with a 20 ms pause
                // instead of ending the loop at once.
                if (valid != -1){
                    linkErrors = 0;

                    // The buffer grows to fit. For example, 8000 held bytes plus a 1024-byte read
                    // make it 9024 bytes, and later shifts keep that larger size.
                    if (bufferLength + valid > buffer.length) {
                        buffer = Arrays.copyOf(buffer, bufferLength + valid);
                    }
                    System.arraycopy(receivedBytes, 0, buffer, bufferLength, valid);
                    bufferLength+=valid;

                    // 起始标记 0x12 0x34 0x56 0x78
                    int mark=-1;
                    // The scan covers positions 0 to bufferLength-5 and takes the first mark
                    // found.
                    for (int i=0;i<bufferLength-4;i++){
                        if(buffer[i]==0x12
                            && buffer[i+1]==0x34
                            && buffer[i+2]==0x56
                            && buffer[i+3]==0x78) {
                            mark = i;
                            break;
                        }
                    }
                    if (mark==-1) {
                        /**
                         * 起始标记未找到
                         * 只保留末尾4字节，继续接收下一包数据
                         */
                        if (bufferLength > 4) {
                            // Keeping the last four bytes lets a start mark that is split across
                            // two reads be found after the next read.
                            System.arraycopy(buffer, bufferLength - 4, buffer, 0, 4);
                            bufferLength = 4;
                        }
                        continue;
                    }
                    // Drops the bytes before the mark so that the header starts at index 0. For
                    // example, a mark at 3 with 20 bytes buffered leaves 17.
                    if (mark>0){
                        /**
                         * 清除掉[0-mark-1]
                         */
                        byte[] tmp=new byte[buffer.length];
                        Arrays.fill(tmp, (byte) 0);
                        for(int j=mark;j<bufferLength;j++) {
                            tmp[j-mark]=buffer[j];
                        }
                        buffer=tmp;
                        bufferLength-=mark;
                    }

                    /**
                     * 读出帧头10字节
                     * 缓冲区数据长度bufferLength >= 帧头10字节 + dataLength不断循环
                     * 缓冲区剩余数据长度bufferLength < 帧头10字节 + dataLength退出循环
                     */
                    while(bufferLength >= 10) {
                        Arrays.fill(receivedBytes, (byte) 0);
                        // The body length is little-endian. Byte 8 = 0x2C and byte 9 = 0x01 give
                        // 300, so the whole frame is 310 bytes.
                        int dataLength=NetUtils.toUnsigned(buffer[9])*256 + NetUtils.toUnsigned(buffer[8]);
                        valid=dataLength+10;
                        if(bufferLength < valid) {
                            /**
                             * 消息不完整，等待下次接收数据后再解析
                             */
                            break;
                        }
                        messageData=new byte[valid];
                        System.arraycopy(buffer, 0, messageData, 0, valid);

                        // Shifts the leftover bytes to index 0. The next pass reads the following
                        // header from there without searching for a mark again.
                        byte[] tmp=new byte[buffer.length];
                        Arrays.fill(tmp, (byte) 0);
                        for(int j=valid;j<bufferLength;j++) {
                            tmp[j-valid]=buffer[j];
                        }
                        buffer=tmp;
                        bufferLength-=valid;

                        dispatchFrame(messageData, valid);
                    }
                }else{
                    Log.d("PrjScreen", "Link Break");
                    linkErrors++;
                    NetUtils.sleep(20L);
                    if(linkErrors>20){
                        running = false;
                        Log.d("PrjScreen", "do Break");

                        closeStreams();
                        socket.close();
                        if(listener != null) {
                            listener.onLinkLost(deviceId);
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                running = false;
                closeStreams();
                Log.d("PrjScreen", "do Break IO");

                if(listener != null) {
                    listener.onLinkLost(deviceId);
                }
            } catch (Exception e) {
                Log.d("PrjScreen", "Exception Link Break " + e.getMessage());
                linkErrors++;
                NetUtils.sleep(50L);
                if(linkErrors>10){
                    running = false;
                    closeStreams();
                    Log.d("PrjScreen", "do Break IO");
                    if(listener != null) {
                        listener.onLinkLost(deviceId);
                    }
                }
            }
        }
    }

    /**
     * 发送消息
     */
    public boolean sendBytes(byte[] message){

        // A socket that is not connected fails the send at once. Once failures pass 10, the link
        // is stopped, the socket closed and the loss reported.
        if(!socket.isConnected()){
            sendErrors++;

            try {
                if(sendErrors>10){
                    running = false;
                    closeStreams();
                    socket.close();
                    if(listener != null) {
                        listener.onLinkLost(deviceId);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        boolean ret = true;
        try {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(message);
            outputStream.flush();
            // Reset after the write, so a success clears earlier send failures.
            sendErrors = 0;
        } catch (Exception e) {
            sendErrors++;
            // Write failures use the same limit of more than 10, but this path leaves the socket
            // open and only closes the streams.
            if(sendErrors>10){
                running = false;
                closeStreams();
                if(listener != null) {
                    listener.onLinkLost(deviceId);
                }
            }
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     *  关闭流
     */
    public void closeStreams(){
        // Exceptions are printed and swallowed, so callers on any thread can call this during
        // teardown without handling errors.
        try {
            if (!socket.isClosed()) {
                if (!socket.isInputShutdown())
                    input.close();
                if (!socket.isOutputShutdown())
                    socket.getOutputStream().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
