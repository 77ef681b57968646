// Stand-in for the GeTui push SDK's GTNotificationMessage (com.igexin.sdk, not on Maven Central): a notification message (none arrive without a push server).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
}
