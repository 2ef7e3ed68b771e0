/*
 * Sends a command frame held in a WriteBuffer to a device over the XlinkAgent pipe and tracks what
 * happens to it. sendData passes the bytes to sendPipeData. A non-negative result is the SDK's id
 * for that send, and the task is stored in the static tasks map under it so the shared
 * sendPipeListener can find the task when delivery is reported. Tasks with a nonzero msgId are
 * also registered in KCmdManage and get a reply timeout on the single-thread scheduler. Replies
 * report 0 through finishSuccess, timeouts report -100 and errors report their code to the
 * PacketListener. A host whose state is nonzero first goes through an HTTP subscription check and
 * a connect, whose outcome reaches connectDeviceListener and the ConnectListener.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.PacketParse;
import cn.aldevia.admin.karassnsecurity.bean.SubscribeDevice;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.utils.buffer.WriteBuffer;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 发送控制指令 的Task
 */
public class SendTask {

    private static final String TAG = "SendTask";

    /**
     * One thread runs the reply timeouts and connect timeouts of all tasks, so callbacks scheduled
     * here never run at the same time as each other.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**数据已发出，等待结果**/
    public static int STATE_SENDING = 1;

    /**结束MsgListener,Timeout,收到返回数据后的情况**/
    public static int STATE_STOPPED = 2;

    /**
     * Keyed by the id that sendPipeData returned, not by msgId; in this class, entries are removed
     * only when the pipe callback for that id arrives.
     */
    public static final SparseArray<SendTask> tasks = new SparseArray<>();


    /**
     * Static, so all tasks share them; they are read only by connectDeviceListener, which
     * dismisses the dialog when it belongs to this context.
     */
    static Dialog dialog;
    static Context context;

    /**
     * Used both for the reply timeout and for the fallback connect timer; startTimeout skips the
     * reply timeout when it is 0.
     */
    private int timeoutSeconds = 10;
    private ScheduledFuture<?> timeoutFuture;
    private Runnable timeoutRunnable;
    private PacketListener packetListener;
    private ConnectListener connectListener;
    WriteBuffer buffer;
    /**
     * Key under which the task is registered in KCmdManage; 0 means sendData neither registers the
     * task nor starts a timeout.
     */
    private int msgId;
    /**
     * Starts at 0, which matches neither constant, until sendData, a stop or an error sets it.
     */
    private int state;

    private static void log(String msg) {
        MyLog.e(TAG, msg);
    }

    public SendTask() {
    }

    public SendTask(ConnectListener connectListener) {
        if (connectListener != null) {
            this.connectListener = connectListener;
        }
    }

    public SendTask(WriteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The message id is the unescaped frame's byte at offset 9, sign-extended to int. Without a
     * packet listener msgId stays 0, and sendData then skips KCmdManage registration and the
     * timeout.
     */
    public SendTask(WriteBuffer buffer, PacketListener packetListener) {
        this.buffer = buffer;
        if (packetListener != null) {
            this.packetListener = packetListener;
            this.msgId = PacketParse.unescape(getData())[9];
            L.logInfo("msgId","init" + this.msgId);
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public PacketListener getPacketListener() {
        return packetListener;
    }

    /**
     * Reads msgId from the same unescaped offset 9 as the constructor. The buffer must already be
     * set when a non-null listener is passed.
     */
    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
        if (packetListener != null) {
            msgId = XlinkUtils.byteToInt(PacketParse.unescape(getData()),9);
        }
    }

    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }


    /**
     * The connect step for a host with nonzero state is asynchronous, so the pipe send below runs
     * at once on the current connection without waiting for it.
     */
    public void sendData(Host host) {
        if (host == null || buffer == null) {
            return;
        }

        if (host.getState() != 0) {
            connectAndSend(host);
        }

        int result = XlinkAgent.getInstance().sendPipeData(host.getXDevice(), getData(), sendPipeListener);
        log("send data:" + XlinkUtils.bytesToHex(getData()));
        if (result < 0) {
            /**发送数据错误**/
            onSendError(result);
            // Marking the host -1 makes the next sendData for it go through connectAndSend first.
            setDeviceStatus(host.getXDevice(), false);
            // The result code chooses the recovery: the -6 branch re-initializes the device in the
            // SDK, the -4 branch restarts the agent and logs in again only when the network is up,
            // and the other branches show a message tied to msgId.
            switch (result) {
                case -6:
                    log(MyApp.getInstance().getString(R.string.notfound_device_tips));
                    XlinkAgent.getInstance().initDevice(host.getXDevice());
                    break;
                case -10:    //发送数据不可用
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.send_data_net_error_tips), getMsgId());
                    break;
                case -4:
                    if (XlinkUtils.isNetworkAvailable()) {
                        XlinkAgent.getInstance().start();
                        MyApp.getInstance().relogin();
                    }

                    log(MyApp.getInstance().getString(R.string.send_data_error_tips));
                    break;
                default:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.send_data_other_error_tips, result), getMsgId());
                    break;
            }
        } else {
            // Storing the task under the SDK send id lets sendPipeListener find it later. Only a
            // nonzero msgId leads to KCmdManage registration and a timeout, and startTimeout
            // further requires a packet listener.
            state = STATE_SENDING;
            tasks.put(result, this);

            if (getMsgId() != 0) {
                KCmdManage.getInstance().addTask(getMsgId(), this);
                startTimeout();
            }
        }
    }

    /**
     * Returns null when there is no buffer; the logging in the error and timeout paths checks for
     * this.
     */
    private byte[] getData() {
        return buffer == null ? null : buffer.toByteArray();
    }

    /**
     * A negative synchronous result is handled at once. Otherwise a fallback timer calls the
     * listener with 200 after timeoutSeconds, and a real SDK callback cancels that timer first.
     */
    private void connectDevice(final Host host) {
        if (host == null) {
            return;
        }

        int result = XlinkAgent.getInstance().connectDevice(host.getXDevice(), host.getAccessKey(), connectDeviceListener);

        Log.i("connectDevice", host.getMacAddress() + "==" + result);
        if (result < 0) {
            // Runs before the code-specific branch, so the ConnectListener always receives the raw
            // negative code.
            onConnectError(result);
            setDeviceStatus(host.getXDevice(), false);
            switch (result) {
                case -6:
                    XlinkAgent.getInstance().initDevice(host.getXDevice());
                    break;
                // -7 gets no handling beyond the listener call and device status above.
                case -7:
                    break;
                case -4:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.conn_net_error_tips), getMsgId());
                    if (XlinkUtils.isNetworkAvailable()) {
                        XlinkAgent.getInstance().start();
                        MyApp.getInstance().relogin();
                    }
                    break;
                case -10:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.conn_net_error_tips), getMsgId());
                    break;
                case -9:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.device_id_err_tips), getMsgId());
                    break;
                default:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.conn_device_other_err_tips, host.getMacAddress(), result + ""), getMsgId());
                    break;
            }
        } else {
            // 连接超时后以结果码200回调
            connectFuture = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Runs on the scheduler thread and goes through the same listener as an SDK
                    // result, so the timeout is handled by that listener's 200 branch.
                    connectDeviceListener.onConnectDevice(host.getXDevice(), 200);
                }
            }, timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Holds the pending fallback connect timer from connectDevice so that onConnectDevice can
     * cancel it.
     */
    private ScheduledFuture<?> connectFuture;

    /**
     * Sends nothing itself; it starts the subscription check with isConn true, which leads to
     * connectDevice with this task's listeners.
     */
    public void connectAndSend(Host host) {
        checkSubscribeAndConnect(host,true);
    }

    /**
     * Removes whatever KCmdManage holds under msgId. onTimeout, onXlinkError and onSendError first
     * check that this entry is this task.
     */
    public void stop() {
        log("stop send task time ");
        state = STATE_STOPPED;
        KCmdManage.getInstance().removeTaskById(msgId);
        cancelTimeout();
    }

    /**
     * Stops before reporting 0. A timeout run that has already started still sees STATE_STOPPED
     * and does not report -100 afterwards.
     */
    public void finishSuccess() {
        stop();
        if (packetListener != null) {
            packetListener.onPacketReceived(0);
            log("sendTask: succeed:" + Arrays.toString(getData()));
        }
    }

    /**
     * Also sets STATE_STOPPED, so a timer run that cancel cannot interrupt in time does nothing.
     */
    public void cancelTimeout() {
        state = STATE_STOPPED;
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            timeoutFuture = null;
        }
    }

    /**
     * Cancels any earlier timer, so each task has at most one timeout pending. The runnable
     * rechecks state because a cancelled or late run must not report after the task has ended.
     */
    public void startTimeout() {
        L.logInfo("sendTimeOut","1");
        if (getPacketListener() != null) {
            L.logInfo("sendTimeOut","2");
            if (timeoutSeconds != 0) {
                L.logInfo("sendTimeOut","3");
                if (timeoutFuture != null) {
                    timeoutFuture.cancel(true);
                    timeoutFuture = null;
                }
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (state == STATE_SENDING) {
                            L.logInfo("sendTimeOut","123");
                            onTimeout();
                        }
                    }
                };

                timeoutFuture = scheduler.schedule(timeoutRunnable, timeoutSeconds, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reports -100, the same code the pipe listener receives for an SDK timeout, so listeners see
     * one code whichever timeout fires. The ownership check keeps a newer task registered under
     * the same msgId from being removed.
     */
    private void onTimeout() {
        state = STATE_STOPPED;
        if (packetListener != null) {
            packetListener.onPacketReceived(-100);
            if (getData() != null) {
                log("sendTask: onTimeout:" + XlinkUtils.bytesToHex(getData()));
            }
        }


        if ( KCmdManage.getInstance().getTask(getMsgId())!=null && KCmdManage.getInstance().getTask(getMsgId()).equals(this)) {
            stop();//仅当KCmdManage中登记的仍是本task时才停止

        }

    }

    /**
     * Reached only from sendPipeListener while the task is STATE_SENDING, with the pipe callback's
     * code: 1, 5, 10 or any code without its own case.
     */
    private void onXlinkError(int errorCode) {
        state = STATE_STOPPED;
        if (packetListener != null) {
            packetListener.onPacketReceived(errorCode);
            if (getData() != null) {
                log("sendTask: onXlinkError code:" + errorCode + XlinkUtils.bytesToHex(getData()));
            }
        }


        if ( KCmdManage.getInstance().getTask(getMsgId())!=null && KCmdManage.getInstance().getTask(getMsgId()).equals(this)) {
            stop();//仅当KCmdManage中登记的仍是本task时才停止

        }

    }

    /**
     * Reports the negative synchronous result of sendPipeData; at this point this send has not
     * added the task to tasks or KCmdManage.
     */
    private void onSendError(int errorCode) {
        state = STATE_STOPPED;
        if (packetListener != null) {
            packetListener.onPacketReceived(errorCode);
            if (getData() != null) {
                log("sendTask: Error code:" + errorCode + XlinkUtils.bytesToHex(getData()));
            }
        }


        if ( KCmdManage.getInstance().getTask(getMsgId())!=null && KCmdManage.getInstance().getTask(getMsgId()).equals(this)) {
            stop();//仅当KCmdManage中登记的仍是本task时才停止
        }

    }

    private void onConnectError(int errorCode) {
        // A send still pending keeps its state, so its own result or timeout is still reported.
        if (state != STATE_SENDING) {
            state = STATE_STOPPED;
        }
        if (connectListener != null) {
            connectListener.onConnectResult(errorCode);
        }
    }

    /**
     * State 0 lets sendData send without connecting first, and any other value makes it call
     * connectAndSend. Devices that HostManage does not return are left unchanged.
     */
    private void setDeviceStatus(XDevice xDevice, boolean isSuccess) {
        L.logInfo("setDeviceStatus","status==" +isSuccess);
        Host host = HostManage.getInstance().getHost(xDevice);
        if (host != null) {
            host.setState(isSuccess ? 0 : -1);
        }
    }

    /**
     * Shared by every task. The task handled is the one stored in tasks under the callback's
     * msgId, which is not necessarily the one owning this listener, and may be null. getMsgId()
     * and checkSubscribeAndConnect below refer to the owner.
     */
    public final SendPipeListener sendPipeListener = new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(XDevice xDevice, int errorCode, int msgId) {
            // Deleting the entry before handling means a repeated callback for the same id finds
            // no task.
            SendTask sendTask = tasks.get(msgId);
            tasks.delete(msgId);

            L.logInfo("publicPipeListener", "code==" + errorCode);
            // Each failure branch reports only while the found task is STATE_SENDING, so a task
            // already ended by its own timer or a reply is not reported twice.
            switch (errorCode) {
                case 0:
                    setDeviceStatus(xDevice, true);
                    log("发送数据" + XlinkUtils.bytesToHex(sendTask == null ? new byte[]{0} : sendTask.getData()) + "成功");
                    break;
                case 1:
                    // Codes 1 and 5 start a background subscription check with isConn false, which
                    // reconnects without a listener and shows no permission message.
                    checkSubscribeAndConnect(HostManage.getInstance().getHost(xDevice),false);

                    if (sendTask != null) {
                        if (sendTask.state == STATE_SENDING) {
                            sendTask.onXlinkError(errorCode);
                        }
                    }

                    L.logError("Tips", "SERVER_CODE_INVALID_PARAM");
                    setDeviceStatus(xDevice, false);
                    break;
                case 5:
                    L.logError("Tips", "SERVER_CODE_UNAUTHORIZED");
                    if (sendTask != null) {
                        if (sendTask.state == STATE_SENDING) {
                            sendTask.onXlinkError(errorCode);
                        }
                    }
                    checkSubscribeAndConnect(HostManage.getInstance().getHost(xDevice),false);
                    break;
                case 10:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.device_offline_tips), getMsgId());

                    if (sendTask != null) {
                        if (sendTask.state == STATE_SENDING) {
                            sendTask.onXlinkError(errorCode);
                        }
                    }
                    setDeviceStatus(xDevice, false);
                    break;
                // The SDK's timeout goes through onTimeout like the local timer does; whichever
                // arrives first wins, because the other then finds STATE_STOPPED.
                case -100://TimeOut
                    log("发送数据超时：" + XlinkUtils.bytesToHex(sendTask == null || sendTask.getData() == null ? new byte[]{0} : sendTask.getData()));

                    if (sendTask != null) {
                        if (sendTask.state == STATE_SENDING) {
                            sendTask.onTimeout();
                        }
                    }
                    break;
                default:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.kongzhi_other_error_tips, errorCode), getMsgId());

                    if (sendTask != null) {
                        if (sendTask.state == STATE_SENDING) {
                            sendTask.onXlinkError(errorCode);
                        }
                    }
                    setDeviceStatus(xDevice, false);
                    log("控制设备其他错误码:" + errorCode);
                    break;
            }
        }
    };


    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

        @Override
        public void onConnectDevice(XDevice xDevice, int result) {
            // Cancels the fallback timer so that a real result which arrives first is not followed
            // by a 200 call.
            connectFuture.cancel(true);


            // The shared dialog is dismissed only if it was created for the shared context; errors
            // from dismiss are printed and ignored.
            if (dialog != null && dialog.isShowing() && context.equals(dialog.getContext())) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            L.logInfo("connect result","result==" + result);
            // Every result, success included, goes to connectListener and sets the task to
            // STATE_STOPPED unless a send is still pending.
            onConnectError(result);

            switch (result) {
                // Results 0 and 1 both add the host and mark it connected; only 0 also sends a
                // probe.
                case 0:
                    HostManage.getInstance().addOrUpdateHost(xDevice);
                    XlinkAgent.getInstance().sendProbe(xDevice); //连接成功后，立即probe一下，获取设备状态
                    setDeviceStatus(xDevice, true);
                    break;
                case 1:
                    HostManage.getInstance().addOrUpdateHost(xDevice);
                    setDeviceStatus(xDevice, true);
                    break;
                case 110:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.device_offline_tips), getMsgId());
                    setDeviceStatus(xDevice, false);
                    break;
                case 111:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.connect_device_offline_no_login_tips), getMsgId());
                    setDeviceStatus(xDevice, false);
                    break;
                case 102:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.connect_device_invalid_key_tips), getMsgId());
                    setDeviceStatus(xDevice, false);
                    break;
                case 104:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.connect_device_server_error_tips), getMsgId());
                    setDeviceStatus(xDevice, false);
                    break;
                case 200:
                    //回调中自己计时,看下连接是否超时,自行处理
                    setDeviceStatus(xDevice, false);
                    break;
                default:
                    XlinkUtils.showMessage(MyApp.getInstance().getString(R.string.connect_other_error_tips), getMsgId());
                    setDeviceStatus(xDevice, false);
                    break;
            }
        }
    };

    /**
     * Requests the app's subscription list over HTTP and continues only if an entry matches both
     * the host's MAC and its product id. With isConn true it connects with this task's listeners
     * and tells the user when there is no match; with false it reconnects without a message. An
     * HTTP error ends the flow with no further action.
     */
    public void checkSubscribeAndConnect(final Host host, final boolean isConn) {
        HttpManage.getInstance().getSubscribeList(MyApp.getInstance().getAppId(), 0, new HttpManage.ResultCallback() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                List<SubscribeDevice> subscribedDevices = (List<SubscribeDevice>) response;
                handleSubscribeList(statusCode, subscribedDevices);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {

            }


            public void handleSubscribeList(int result, List<SubscribeDevice> subList) {

                boolean subscribed = false;
                for (int i = 0; i < subList.size(); i++) {
                    SubscribeDevice subscribedDevice = subList.get(i);
                    // A host with no MAC never matches, so it takes the not-subscribed path.
                    if (host.getMacAddress() != null && subscribedDevice.getMac().equals(host.getMacAddress()) && subscribedDevice.getProduct_id().equals(host.getXDevice().getProductId())) {
                        subscribed = true;
                        break;
                    }
                }

                if (subscribed) {
                    connectOrBind(host, isConn);
                } else {
                    if (isConn) {
                        XlinkUtils.showMessage(UIUtils.getString(R.string.tips_no_permission), getMsgId());
                    }
                }

            }
        });
    }

    /**
     * With isConn false the connect passes no listener, so connectDeviceListener, its fallback
     * timer and connectListener take no part.
     */
    private void connectOrBind(Host host, boolean isConn) {
        if (host == null) {
            return;
        }

        if (isConn) {
            connectDevice(host);
        } else {
            XlinkAgent.getInstance().connectDevice(host.getXDevice(), host.getAccessKey(), null);
        }
    }
}
