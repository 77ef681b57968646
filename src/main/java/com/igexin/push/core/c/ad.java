/*
 * a() calls h.access$1300 with d, 2 and f.z. It then stores f.r as a string under key 1 and f.s
 * under key 20, each through h.access$1800. Finally it calls the owner's h().
 */
package com.igexin.push.core.c;

class ad extends com.igexin.push.b.d {
    final h a;

    ad(h owner) {
        this.a = owner;
    }

    @Override
    public void a() {
        h instance = h.a();
        h.access$1300(instance, d, 2, com.igexin.push.core.f.z);
        h.access$1700(instance, d, 1, h.access$1800(this.a, String.valueOf(com.igexin.push.core.f.r)));
        h.access$1700(instance, d, 20, h.access$1800(this.a, com.igexin.push.core.f.s));
        this.a.h();
    }
}
