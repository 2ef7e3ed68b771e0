/* Stand-in for the HiFlying SmartLink SDK: the provisioning callbacks (see v7.MulticastSmartLinker). */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
