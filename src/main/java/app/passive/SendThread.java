/*
 * Sends one outbound frame on its own thread. It fills and encodes the frame, copies the 10-byte
 * header plus body out of the frame's buffer, and writes the copy to the connection registered for
 * the frame's device id. Failures are logged rather than thrown.
 */
package app.passive;

import android.util.Log;

import app.projection.frame.OutboundFrame;

public class SendThread extends Thread {
	
	public OutboundFrame   message;
	
	public SendThread(OutboundFrame frame) {
		this.message = frame;
	}
	
	@Override
	public void run() {
		super.run();
		
		if(this.message != null){
			try {
				this.message.fillBody();

				boolean ret = false;
				this.message.encode();

				// The header is 10 bytes, so a 200-byte body gives a 210-byte copy.
				int frameLength = message.bodyLength+10;
				byte[] msg = new byte[frameLength];
				System.arraycopy(message.buffer, 0, msg, 0, frameLength);

                TcpCommMgr mgr = TcpCommMgr.getInstance();
                TcpConnection conn = mgr.getConnection(this.message.prjId);
                // getConnection returns null for an unknown device; the frame is then logged as
                // not sent.
                ret = conn != null && conn.send(msg);
				if(!ret){
					Log.e("PrjScreen",this.message.prjId + "Error SendMsg Type=" + (int) this.message.type);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

	}
}
