// Stands in for c.f.b.ai (obfuscated kotlin.jvm.internal.Reflection, Kotlin stdlib): turns a
// property reference into its reflected form; without Kotlin reflection that is the reference itself.
package c.f.b;

public final class ai {
    private ai() {
    }

    public static c.j.g a(x reference) {
        return reference;
    }

    public static c.j.h a(z reference) {
        return reference;
    }
}
