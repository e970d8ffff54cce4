/*
 * Concrete x: get() calls the reflected getter, and set(value) calls the reflected setter.
 */
package c.f.b;

public class y extends x {
    /**
     * Owner is ((h) property).a(), so property must be an h. Flags is 0 for a c.j.c_2 and 1
     * otherwise.
     */
    public y(c.j.d_2 property, String name, String signature) {
        super(
                NO_RECEIVER,
                ((h) property).a(),
                name,
                signature,
                !(property instanceof c.j.c_2) ? 1 : 0
        );
    }

    public y(Class owner, String name, String signature, int flags) {
        super(NO_RECEIVER, owner, name, signature, flags);
    }

    public y(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public Object get() {
        return getGetter().call();
    }

    public void set(Object value) {
        getSetter().call(value);
    }
}
