package cn.aldevia.admin.karassnsecurity.manager;

public interface PacketListener {

	/**
	 * Called with the command id of a received packet.
	 */
	public void onPacketReceived(int nCmdId);
}
