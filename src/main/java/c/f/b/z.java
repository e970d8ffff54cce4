/*
 * Abstract one-argument property reference over w. invoke(obj) delegates to a(obj), and a()
 * returns the accessor of the object that computeReflected builds through ai.a(this).
 */
package c.f.b;

public abstract class z extends w implements c.j.h {

    public z() {}

    public z(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    protected c.j.b_2 computeReflected() {
        return ai.a(this);
    }

    @Override
    public Object invoke(Object obj) {
        return a(obj);
    }

    @Override
    public c.j.k.a_2 a() {
        return ((c.j.h) getReflected()).a();
    }
}
