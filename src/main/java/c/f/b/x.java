/*
 * Abstract property reference built on w. Each getter, setter and delegate query casts
 * getReflected() to c.j.g and forwards to it, and computeReflected supplies that object through
 * ai.a(this). invoke() simply returns get(), so calling the reference reads the property.
 */
package c.f.b;

public abstract class x extends w implements c.j.g {
    public c.j.i.a_2 getGetter_2() {
        return getGetter();
    }

    public c.j.f_2.a_2 getSetter_2() {
        return getSetter();
    }

    public x() {}

    public x(Object receiver) {
        super(receiver);
    }

    public x(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    protected c.j.b_2 computeReflected() {
        return ai.a(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public c.j.j.a_2 getGetter() {
        return ((c.j.g) getReflected()).getGetter();
    }

    @Override
    public c.j.g.a_2 getSetter() {
        return ((c.j.g) getReflected()).getSetter();
    }

    @Override
    public Object getDelegate() {
        return ((c.j.g) getReflected()).getDelegate();
    }
}
