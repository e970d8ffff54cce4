// Stands in for c.j.j (obfuscated kotlin.reflect.KProperty0, Kotlin stdlib): a property without
// receiver, read by get() or invoke(); a_2 is its Getter.
package c.j;

public interface j extends i {
    Object get();

    Object getDelegate();

    Object invoke();

    a_2 getGetter();

    interface a_2 extends i.a_2 {
    }
}
