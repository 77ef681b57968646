/*
 * a() passes d, key 22, and the stored string a after h.access$1800 to h.access$1700.
 */
package com.igexin.push.core.c;

class w extends com.igexin.push.b.d {
    final h b;
    final String a;

    w(h owner, String value) {
        this.b = owner;
        this.a = value;
    }

    @Override
    public void a() {
        h instance = h.a();
        h.access$1700(instance, d, 22, h.access$1800(this.b, this.a));
    }
}
