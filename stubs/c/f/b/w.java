// Stands in for c.f.b.w (obfuscated kotlin.jvm.internal.CallableReference, Kotlin stdlib), base of
// the in-source property references c/f/b/x, y, z: the bound receiver, owner, name and signature of
// the referenced member, and the reflected form computeReflected() gives. Without Kotlin reflection
// a reference reflects itself, which getReflected() reports as unsupported.
package c.f.b;

public abstract class w implements c.j.b_2 {
    public static final Object NO_RECEIVER = new Object();

    protected final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;
    private final int flags;
    private c.j.b_2 reflected;

    public w() {
        this(NO_RECEIVER);
    }

    public w(Object receiver) {
        this(receiver, null, null, null, 0);
    }

    public w(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    protected abstract c.j.b_2 computeReflected();

    public c.j.b_2 getReflected() {
        if (reflected == null) {
            reflected = computeReflected();
        }
        if (reflected == this) {
            // Throws UnsupportedOperationException here, where Kotlin's CallableReference throws
            // KotlinReflectionNotSupportedError, which is an Error rather than an exception.
            throw new UnsupportedOperationException("Kotlin reflection is not available for " + name + " " + signature);
        }
        return reflected;
    }

    @Override
    public Object call(Object... args) {
        return getReflected().call(args);
    }
}
