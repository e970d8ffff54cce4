// Stands in for c.j.h (obfuscated kotlin.reflect.KProperty1, Kotlin stdlib): a property read from a
// receiver by a(receiver) or invoke(receiver); a() is its Getter.
package c.j;

public interface h extends i {
    Object a(Object receiver);

    Object invoke(Object receiver);

    k.a_2 a();
}
