/*
 * a() calls h.access$1700 on h.a() with the inherited d, key 50 when flag a is set or 49
 * otherwise, and b passed through h.access$1800.
 */
package com.igexin.push.core.c;

class ab extends com.igexin.push.b.d {
    final h c;
    final boolean a;
    final String b;

    ab(h owner, boolean flag, String value) {
        this.c = owner;
        this.a = flag;
        this.b = value;
    }

    @Override
    public void a() {
        h instance = h.a();
        h.access$1700(instance, d, this.a ? 50 : 49, h.access$1800(this.c, this.b));
    }
}
