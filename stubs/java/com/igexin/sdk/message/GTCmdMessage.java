// Stand-in for the GeTui push SDK's GTCmdMessage (com.igexin.sdk, not on Maven Central): a command result (none arrive without a push server).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
