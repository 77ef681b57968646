/*
 * Key 1 takes f.r as string bytes through EncryptUtils.getBytesEncrypted, while key 20 takes f.s
 * through h.access$1800. Then com.igexin.push.util.f.a() runs.
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class af extends com.igexin.push.b.d {
    final h a;

    af(h owner) {
        this.a = owner;
    }

    @Override
    public void a() {
        h.access$1700(h.a(), d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.f.r).getBytes()));
        h.access$1700(h.a(), d, 20, h.access$1800(this.a, com.igexin.push.core.f.s));
        com.igexin.push.util.f.a();
    }
}
