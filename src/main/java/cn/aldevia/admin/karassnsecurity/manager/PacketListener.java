package cn.aldevia.admin.karassnsecurity.manager;

public interface PacketListener {

	/**
	 * Called with the outcome of a send: 0 on success, -100 on timeout, otherwise an error code.
	 */
	public void onPacketReceived(int result);
}
