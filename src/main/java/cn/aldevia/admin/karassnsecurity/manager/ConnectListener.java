/*
 * Callback interface that receives an integer connection state result.
 */
package cn.aldevia.admin.karassnsecurity.manager;

public interface ConnectListener {
    void onConnectResult(int state);
}
